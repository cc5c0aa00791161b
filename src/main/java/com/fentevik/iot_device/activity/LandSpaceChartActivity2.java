/*
 * Shows one device chart full-screen in a WebView, for a time range chosen either from four preset
 * range tabs or from two date-picker buttons with a search icon. Setup reads the chart index,
 * chart id, mode flag, preset range and start/end times from the launching intent. loadChartData
 * then posts the id and range, parses the returned chart models and two x-axis label lists, and
 * passes one model with its matching list to loadChart, which posts them again and renders the
 * returned HTML. The fields chartIndex, startTime and endTime are shared state: tabs, pickers and
 * the chart chooser write them, and every reload reads them.
 */
package com.fentevik.iot_device.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirShowDataBean;
import com.fentevik.iot_device.bean.airdevice.AirShowDataBean.AirShowData.AirChartModel;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LandSpaceChartActivity2 extends Activity {

    @ViewInject(R.id.landspace_back)
    private ImageView backButton;
    @ViewInject(R.id.air_landspace_tv)
    private TextView landspaceText;
    @ViewInject(R.id.air_landspace_chart)
    private WebView chartWebView;
    @ViewInject(R.id.air_land_nodata_rl)
    private RelativeLayout noDataLayout;

    @ViewInject(R.id.air_landspace_tv2)
    private TextView searchModeButton;
    @ViewInject(R.id.air_page4_bt1)
    private Button tabButton1;
    @ViewInject(R.id.air_page4_bt2)
    private Button tabButton2;
    @ViewInject(R.id.air_page4_bt3)
    private Button tabButton3;
    @ViewInject(R.id.air_page4_bt4)
    private Button tabButton4;
    @ViewInject(R.id.air_page4_ll1)
    private LinearLayout accurateSearchLayout;
    @ViewInject(R.id.air_page4_ll2)
    private LinearLayout fastSearchLayout;

    @ViewInject(R.id.air_page4_bt5)
    private Button startTimeButton;
    @ViewInject(R.id.air_page4_bt6)
    private Button endTimeButton;
    @ViewInject(R.id.air_page4_search)
    private ImageView searchView;

    @ViewInject(R.id.air_landspace_tips)
    private TextView landspaceTips;

    private String uid;
    private String token;
    /**
     * Selects which control group is shown. When true, fastSearchLayout and the search icon are
     * visible and the two time buttons carry startTime/endTime. When false, accurateSearchLayout
     * is visible instead. It starts from the intent extra and is flipped by searchModeButton.
     */
    private boolean fastSearch;
    /**
     * Preset range from the intent. Values 1 to 4 match tabButton1 to tabButton4, and any other
     * value leaves the intent's start/end times in place.
     */
    private int whichDay;
    /**
     * Range bounds sent as "starttime"/"endtime". They are overwritten by the tab handlers, the
     * two date pickers and the whichDay presets, and read by the search icon and every reload.
     */
    private String startTime;
    private String endTime;
    /**
     * Holds only the most recently opened picker. Each time button builds a fresh one.
     */
    private CustomDatePicker datePicker;
    /**
     * Position of the displayed chart within the server's chartModel list. The chooser dialog
     * updates it, so later range reloads keep showing the chosen chart.
     */
    private int chartIndex;
    /**
     * Sent as "id" on every data request. It comes only from the intent extras.
     */
    private int chartId;
    /**
     * Optional. When non-empty, it is added as "device_type" to both the data and chart requests.
     */
    private String deviceType;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landspace_chart2);
        // Must run before any @ViewInject field is touched. Every field annotated above stays null
        // until this call fills it from the layout.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LandSpaceChartActivity2.this.finish();
            }
        });

        // Must precede the data load, because initState fills chartId, deviceType, chartIndex and
        // the time range that loadChartData sends. For whichDay 1 to 4 in the non-fast mode,
        // initState has already issued one request. This line then issues another with the same
        // fields.
        initState();
        loadChartData(landspaceText, chartIndex, startTime, endTime);//初始化数据
        bindListeners();

        // Switches only the visible controls and this button's label. No data is reloaded until a
        // tab or the search icon is pressed.
        searchModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!fastSearch) {
                    searchModeButton.setText(getResources().getString(R.string.fast_search));
                    fastSearch = true;
                    accurateSearchLayout.setVisibility(View.GONE);
                    fastSearchLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);

                    // Copies the current range onto the two time buttons. The pickers later open
                    // at whatever text these buttons hold.
                    startTimeButton.setText(startTime);
                    endTimeButton.setText(endTime);
                } else {
                    searchModeButton.setText(getResources().getString(R.string.accurate_search));
                    fastSearch = false;
                    accurateSearchLayout.setVisibility(View.VISIBLE);
                    fastSearchLayout.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                }

            }
        });

    }


    /**
     * Asks the server to render one chart as an HTML page and shows it. xValue is the JSON array
     * of x-axis labels, and chartSettings is one chart model as JSON. isLarge is sent as
     * given, and every caller passes 1.
     */
    protected void loadChart(String xValue, String chartSettings, int isLarge) {
        // Builds the form for the chart-render call. The x labels and model arrive already
        // serialized as JSON strings by the caller.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("in_date", xValue);
        params.put("chartModel", chartSettings);
        params.put("isLarge", String.valueOf(isLarge));
        if (!TextUtils.isEmpty(deviceType)) {
            params.put("device_type", deviceType);
        }
        // On success, the response body itself is treated as an HTML page, not as JSON.
        HttpHelper.postRequestSimple(LandSpaceChartActivity2.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.reportEchartData, params, 0,
                new HttpCallBackListener2() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void success(int code, String content) {
                        // Settings and client are reapplied on every successful render. The
                        // returned page needs JavaScript enabled to draw its chart.
                        chartWebView.getSettings().setJavaScriptEnabled(true);
                        chartWebView.setHorizontalScrollBarEnabled(false);//滚动条水平不显示

                        chartWebView.getSettings().setUseWideViewPort(true);//适应分辨率

                        // Shows landspaceTips while the WebView is loading and hides it once the
                        // page finishes, so the tip covers the rendering gap.
                        chartWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);

                                landspaceTips.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url,
                                                      Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                landspaceTips.setVisibility(View.VISIBLE);
                            }
                        });
                        // With a null base URL, the HTML string is loaded directly as text/html in
                        // UTF-8.
                        chartWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8",
                                null);
                    }

                    @Override
                    public void error(HttpException error) {
                        // On failure, only a toast appears. The previously rendered chart stays in
                        // the WebView.
                        Toast.makeText(LandSpaceChartActivity2.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches chart data for the range and shows one chart. factorText receives the current
     * chart's title and becomes the trigger for the chart chooser. index selects the model to
     * render, and every caller passes chartIndex.
     */
    private void loadChartData(final TextView factorText, final int index, String startTime, String endTime) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(chartId));
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        if (!TextUtils.isEmpty(deviceType)) {
            params.put("device_type", deviceType);
        }

        HttpHelper.postRequestSimple(LandSpaceChartActivity2.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorShowData, params, 1,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String content) {
                        // The body is parsed twice. The first parse reads only the common code/msg
                        // envelope to choose the branch. The full AirShowDataBean parse happens
                        // only when code is 0.
                        CommonRespBean responseMsg = JSON.parseObject(content, CommonRespBean.class);
                        if (responseMsg.code == 0) {
                            noDataLayout.setVisibility(View.GONE);
                            AirShowDataBean resultObj = JSON.parseObject(content, AirShowDataBean.class);
                            final List<String> chartTitles = new ArrayList<String>();
                            final List<String> xValues = new ArrayList<String>();
                            final List<String> xValues2 = new ArrayList<String>();
                            final List<AirChartModel> chartModes = new ArrayList<AirChartModel>();
                            // The server returns two label lists. in_date is used for models whose
                            // xAxis is "in_date", and time_date is used for all other models.
                            xValues.addAll(resultObj.data.in_date);
                            xValues2.addAll(resultObj.data.time_date);
                            chartModes.addAll(resultObj.data.chartModel);
                            // Titles are collected in the same order as the models, so a dialog
                            // position maps straight to a model index.
                            for (int i = 0; i < chartModes.size(); i++) {
                                chartTitles.add(chartModes.get(i).title);
                            }

                            try {
                                // If chartIndex is past the end of the titles (for example 5 with
                                // three models), the exception is swallowed and the label keeps
                                // its previous text.
                                factorText.setText(chartTitles.get(chartIndex));
                            } catch (IndexOutOfBoundsException e) {
                            }
                            // The listener is replaced on each successful load. The chooser
                            // therefore always works on the lists from the latest range.
                            factorText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    showChartChooser(chartTitles, xValues, xValues2, chartModes);
                                }
                            });
                            // An empty model list counts as no data. The WebView is hidden and the
                            // no-data layout is shown instead.
                            if (chartModes.size() > 0) {
                                chartWebView.setVisibility(View.VISIBLE);

                                // Example: a model with xAxis "in_date" is sent with the
                                // serialized in_date list. A model with any other xAxis value is
                                // sent with the time_date list.
                                if (chartModes.get(index).xAxis.equals("in_date")) {
                                    String x = JSON.toJSONString(xValues);
                                    String m = JSON.toJSONString(chartModes.get(index));
                                    loadChart(x, m, 1);
                                } else {
                                    String x = JSON.toJSONString(xValues2);
                                    String m = JSON.toJSONString(chartModes.get(index));
                                    loadChart(x, m, 1);
                                }

                            } else {
                                chartWebView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (responseMsg.code == 404) {
                            // Code 404 is handled as a lost session. It shows the server message,
                            // clears the stored "mobile" preference, opens LoginActivity and
                            // closes this screen.
                            Toast.makeText(LandSpaceChartActivity2.this, responseMsg.msg, Toast.LENGTH_SHORT).show();
                            PrefsUtils.putValue(LandSpaceChartActivity2.this, "mobile", "");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            LandSpaceChartActivity2.this.finish();
                        } else {
                            // Any other code is shown as the no-data state, without a message.
                            chartWebView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void error(HttpException error) {
                        Toast.makeText(LandSpaceChartActivity2.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initState() {
        // Reads every launch parameter from the intent extras. Missing int keys read as 0, which
        // matches no whichDay case, and a missing boolean reads as false.
        Bundle bundle = getIntent().getExtras();
        chartIndex = bundle.getInt("air_which_chart");
        chartId = bundle.getInt("air_device_chart_id");
        fastSearch = bundle.getBoolean("air_fast");
        whichDay = bundle.getInt("which_day");
        startTime = bundle.getString("air_stime");
        endTime = bundle.getString("air_etime");
        deviceType = bundle.getString("device_type");
        // Both values are read from preferences but are not sent by either request here.
        uid = (String) PrefsUtils.getValue(LandSpaceChartActivity2.this, "uid", "");
        token = (String) PrefsUtils.getValue(LandSpaceChartActivity2.this, "token", "");

        // Default highlight and label for the first tab. The label is the first ten characters of
        // AppUtils.getCurrentDateTime(). The whichDay switch below may restyle all four tabs.
        tabButton1.setBackgroundResource(R.drawable.bg_blue_left); // 当天
        tabButton1.setText(AppUtils.getCurrentDateTime().substring(0, 10));

        // Applies the mode flag to the controls. This is the same layout change as the
        // searchModeButton toggle, but without flipping the flag.
        if (!fastSearch) {
            searchModeButton.setText(getResources().getString(R.string.accurate_search));
            fastSearch = false;
            accurateSearchLayout.setVisibility(View.VISIBLE);
            fastSearchLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        } else {
            searchModeButton.setText(getResources().getString(R.string.fast_search));
            fastSearch = true;
            accurateSearchLayout.setVisibility(View.GONE);
            fastSearchLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);

            startTimeButton.setText(startTime);
            endTimeButton.setText(endTime);
        }
        // In the non-fast mode, a preset recomputes the range as now minus the preset span,
        // highlights its tab and loads data. In the fast mode, the intent's start/end times are
        // kept and only the range controls are refreshed, with no load here.
        switch (whichDay) {
            case 1:
                if (!fastSearch) {
                    // Example for whichDay 1: endTime becomes AppUtils.getCurrentDateTime() and
                    // startTime becomes AppUtils.getThreeHoursAgo(). This overrides the
                    // "air_stime"/"air_etime" extras.
                    endTime = AppUtils.getCurrentDateTime();
                    startTime = AppUtils.getThreeHoursAgo();

                    tabButton1.setBackgroundResource(R.drawable.bg_blue_left);
                    tabButton1.setTextColor(getResources().getColor(R.color.white));
                    tabButton2.setBackgroundResource(R.color.white);
                    tabButton2.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton3.setBackgroundResource(R.color.white);
                    tabButton3.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton4.setBackgroundResource(R.drawable.bg_white_right);
                    tabButton4.setTextColor(getResources().getColor(R.color.login_button_color));
                    loadChartData(landspaceText, chartIndex, startTime, endTime);
                } else {
                    searchModeButton.setText(getResources().getString(R.string.fast_search));
                    fastSearch = true;
                    accurateSearchLayout.setVisibility(View.GONE);
                    fastSearchLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);

                    startTimeButton.setText(startTime);
                    endTimeButton.setText(endTime);
                }
                break;
            case 2:
                if (!fastSearch) {
                    endTime = AppUtils.getCurrentDateTime();
                    startTime = AppUtils.getWeekAgo();
                    tabButton1.setBackgroundResource(R.drawable.bg_white_left);
                    tabButton1.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton2.setBackgroundResource(R.color.login_button_color);
                    tabButton2.setTextColor(getResources().getColor(R.color.white));
                    tabButton3.setBackgroundResource(R.color.white);
                    tabButton3.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton4.setBackgroundResource(R.drawable.bg_white_right);
                    tabButton4.setTextColor(getResources().getColor(R.color.login_button_color));

                    loadChartData(landspaceText, chartIndex, startTime, endTime);
                } else {
                    searchModeButton.setText(getResources().getString(R.string.fast_search));
                    fastSearch = true;
                    accurateSearchLayout.setVisibility(View.GONE);
                    fastSearchLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);

                    startTimeButton.setText(startTime);
                    endTimeButton.setText(endTime);
                }
                break;
            case 3:
                if (!fastSearch) {
                    endTime = AppUtils.getCurrentDateTime();
                    startTime = AppUtils.getMonthAgo();
                    tabButton1.setBackgroundResource(R.drawable.bg_white_left);
                    tabButton1.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton2.setBackgroundResource(R.color.white);
                    tabButton2.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton3.setBackgroundResource(R.color.login_button_color);
                    tabButton3.setTextColor(getResources().getColor(R.color.white));
                    tabButton4.setBackgroundResource(R.drawable.bg_white_right);
                    tabButton4.setTextColor(getResources().getColor(R.color.login_button_color));
                    loadChartData(landspaceText, chartIndex, startTime, endTime);
                } else {
                    searchModeButton.setText(getResources().getString(R.string.fast_search));
                    fastSearch = true;
                    accurateSearchLayout.setVisibility(View.GONE);
                    fastSearchLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);

                    startTimeButton.setText(startTime);
                    endTimeButton.setText(endTime);
                }
                break;
            case 4:
                if (!fastSearch) {
                    endTime = AppUtils.getCurrentDateTime();
                    startTime = AppUtils.getThreeMonthsAgo();
                    tabButton1.setBackgroundResource(R.drawable.bg_white_left);
                    tabButton1.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton2.setBackgroundResource(R.color.white);
                    tabButton2.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton3.setBackgroundResource(R.color.white);
                    tabButton3.setTextColor(getResources().getColor(R.color.login_button_color));
                    tabButton4.setBackgroundResource(R.drawable.bg_blue_right);
                    tabButton4.setTextColor(getResources().getColor(R.color.white));
                    loadChartData(landspaceText, chartIndex, startTime, endTime);
                } else {
                    searchModeButton.setText(getResources().getString(R.string.fast_search));
                    fastSearch = true;
                    accurateSearchLayout.setVisibility(View.GONE);
                    fastSearchLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);

                    startTimeButton.setText(startTime);
                    endTimeButton.setText(endTime);
                }
                break;
        }
    }

    private void bindListeners() {
        // Each tab recomputes the range ending now, with start from a different AppUtils helper:
        // getThreeHoursAgo, getWeekAgo, getMonthAgo or getThreeMonthsAgo. It then restyles all
        // four tabs and reloads with the current chartIndex.
        tabButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                endTime = AppUtils.getCurrentDateTime();
                startTime = AppUtils.getThreeHoursAgo();

                // Highlight pattern shared by all four tabs: the chosen tab gets a blue or
                // login_button_color background with white text, and the rest get white
                // backgrounds with login_button_color text. The outer tabs use left and right
                // drawables.
                tabButton1.setBackgroundResource(R.drawable.bg_blue_left);
                tabButton1.setTextColor(getResources().getColor(R.color.white));
                tabButton2.setBackgroundResource(R.color.white);
                tabButton2.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton3.setBackgroundResource(R.color.white);
                tabButton3.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton4.setBackgroundResource(R.drawable.bg_white_right);
                tabButton4.setTextColor(getResources().getColor(R.color.login_button_color));
                loadChartData(landspaceText, chartIndex, startTime, endTime);
            }
        });

        tabButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                endTime = AppUtils.getCurrentDateTime();
                startTime = AppUtils.getWeekAgo();
                tabButton1.setBackgroundResource(R.drawable.bg_white_left);
                tabButton1.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton2.setBackgroundResource(R.color.login_button_color);
                tabButton2.setTextColor(getResources().getColor(R.color.white));
                tabButton3.setBackgroundResource(R.color.white);
                tabButton3.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton4.setBackgroundResource(R.drawable.bg_white_right);
                tabButton4.setTextColor(getResources().getColor(R.color.login_button_color));

                loadChartData(landspaceText, chartIndex, startTime, endTime);
            }
        });

        tabButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                endTime = AppUtils.getCurrentDateTime();
                startTime = AppUtils.getMonthAgo();
                tabButton1.setBackgroundResource(R.drawable.bg_white_left);
                tabButton1.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton2.setBackgroundResource(R.color.white);
                tabButton2.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton3.setBackgroundResource(R.color.login_button_color);
                tabButton3.setTextColor(getResources().getColor(R.color.white));
                tabButton4.setBackgroundResource(R.drawable.bg_white_right);
                tabButton4.setTextColor(getResources().getColor(R.color.login_button_color));
                loadChartData(landspaceText, chartIndex, startTime, endTime);
            }
        });

        tabButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                endTime = AppUtils.getCurrentDateTime();
                startTime = AppUtils.getThreeMonthsAgo();
                tabButton1.setBackgroundResource(R.drawable.bg_white_left);
                tabButton1.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton2.setBackgroundResource(R.color.white);
                tabButton2.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton3.setBackgroundResource(R.color.white);
                tabButton3.setTextColor(getResources().getColor(R.color.login_button_color));
                tabButton4.setBackgroundResource(R.drawable.bg_blue_right);
                tabButton4.setTextColor(getResources().getColor(R.color.white));

                loadChartData(landspaceText, chartIndex, startTime, endTime);
            }
        });

        // Highlights the start button, dims the end button and opens the start picker. Choosing a
        // time updates startTime only, and nothing reloads until the search icon is pressed.
        startTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startTimeButton.setBackgroundResource(R.drawable.bg_blue_left);
                startTimeButton.setTextColor(getResources().getColor(R.color.white));

                endTimeButton.setBackgroundResource(R.drawable.bg_white_right);
                endTimeButton.setTextColor(getResources().getColor(R.color.login_button_color));

                showStartDatePicker(startTimeButton);
            }
        });

        // Mirror of the start button. It highlights the end button and opens a picker that writes
        // endTime.
        endTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startTimeButton.setBackgroundResource(R.drawable.bg_white_left);
                startTimeButton.setTextColor(getResources().getColor(R.color.login_button_color));

                endTimeButton.setBackgroundResource(R.drawable.bg_blue_right);
                endTimeButton.setTextColor(getResources().getColor(R.color.white));

                showEndDatePicker(endTimeButton);
            }
        });
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reloads only when AppUtils.isEndTimeNotEarlier accepts the pair. Otherwise a
                // time_wrong toast appears and the chart is left as it was.
                if (!AppUtils.isEndTimeNotEarlier(startTime, endTime)) {
                    Toast.makeText(LandSpaceChartActivity2.this, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    loadChartData(landspaceText, chartIndex, startTime, endTime);
                }
            }
        });
    }


    /**
     * 显示开始日期选择器
     *
     * @param button 显示并接收开始时间的按钮
     */
    private void showStartDatePicker(final Button button) {
        // Formats now as "yyyy-MM-dd HH:mm", giving the latest selectable time. The earliest is
        // the fixed literal passed below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String currentTime = sdf.format(new Date());
        // The handler writes the picked text into the button and then reads it back, trimmed, into
        // startTime. The button and the field therefore stay equal after a pick.
        datePicker = new CustomDatePicker(LandSpaceChartActivity2.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                button.setText(time);
                startTime = button.getText().toString().trim();
            }
        }, "2016-01-01 00:00", currentTime);
        // Opens the picker at the button's current text. That text is the startTime copied in by
        // the mode setup, or a previous pick.
        datePicker.show(button.getText().toString());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(true);
    }

    /**
     * 显示结束日期选择器
     *
     * @param button 显示并接收结束时间的按钮
     */
    private void showEndDatePicker(final Button button) {
        // Same bounds as the start picker: a fixed earliest literal up to the current minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String currentTime = sdf.format(new Date());
        datePicker = new CustomDatePicker(LandSpaceChartActivity2.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picked text becomes both the end button's label and endTime.
                button.setText(time);
                endTime = button.getText().toString().trim();
            }
        }, "2016-01-01 00:00", currentTime);
        datePicker.show(button.getText().toString());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(true);
    }


    /**
     * Lets the user switch among the charts from the latest load without another data request.
     * Only the render call is repeated.
     */
    private void showChartChooser(List<String> chartTitles, final List<String> xValues, final List<String> xValues2,
                                  final List<AirChartModel> chartModes) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(LandSpaceChartActivity2.this);
        builder.setTitle(getResources().getString(R.string.please_select));

        // Copies the titles into an array for setItems. The array order matches chartModes, so a
        // dialog position is a valid model index.
        final String[] titles = new String[chartTitles.size()];
        for (int i = 0; i < chartTitles.size(); i++) {
            titles[i] = chartTitles.get(i);
        }

        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setItems(titles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen position is stored in chartIndex, so the next tab press or search
                // reloads the same chart for the new range.
                chartIndex = which;
                landspaceText.setText(titles[which]);
                // Uses the same label-list rule as loadChartData: in_date for an "in_date" xAxis,
                // and time_date otherwise.
                if (chartModes.get(which).xAxis.equals("in_date")) {
                    String x = JSON.toJSONString(xValues);
                    String m = JSON.toJSONString(chartModes.get(which));
                    loadChart(x, m, 1);
                } else {
                    String x = JSON.toJSONString(xValues2);
                    String m = JSON.toJSONString(chartModes.get(which));
                    loadChart(x, m, 1);
                }
                builder.create().dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the analytics agent. The two calls are paired
        // with the Activity lifecycle.
        MobclickAgent.onResume(LandSpaceChartActivity2.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(LandSpaceChartActivity2.this);
    }
}
