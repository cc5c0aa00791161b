/*
 * Shows history charts for one device. setData reads the stored uid and token, sets a default
 * range from AppUtils' current time and "three hours ago" values, and calls getData. getData posts
 * the device id, the range and device_type "6"; parseData checks the response code and hands the
 * series to parseChart. parseChart builds one container per series with a WebView, a loading label
 * and an enlarge icon, then requests each chart's HTML through sendChartData. The filter dialog
 * edits the time range and the shared mSelected array, and its confirm button clears the old views
 * and reloads. Views built at runtime are found again by the ids 1000+i, 2000+i and 3000+i.
 */
package com.fentevik.iot_device.function.device.drymeter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.flowmeter.LandSpaceChartActivity3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirShowDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DryerDetailHistoryFragment extends BaseFragment {
    /**
     * Set in newInstance from the bundle bean, but setData overwrites it with the host activity's
     * intent extra "id" (default 0), so the request sends the intent value.
     */
    private int air_id;

    private Context context;
    @ViewInject(R.id.flow_history_content)
    private ScrollView contentView;
    @ViewInject(R.id.flow_detail_table)
    private TableLayout table;
    @ViewInject(R.id.flow_detail_time)
    private TextView mDeitalTime;
    @ViewInject(R.id.flow_detail_ll)
    private LinearLayout llContent;
    @ViewInject(R.id.flow_nodata_rl)
    private RelativeLayout nodata;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.llRemark)
    private LinearLayout mLlRemark;
    /**
     * Chart titles in response order, rebuilt on each load. The dialog copies this list and puts
     * "all" in front, so chip position i matches mSelected[i].
     */
    private List<String> titletList = new ArrayList<>();
    /**
     * The same series as titletList, passed whole to the landscape chart screen when an enlarge
     * icon is tapped.
     */
    private List<AirShowDataBean.AirShowData.AirChartModel> chartList = new ArrayList<AirShowDataBean.AirShowData.AirChartModel>();
    private AirShowDataBean bean;
    /**
     * Shared x axis dates for every series. Each is created as an ArrayList in parseData, which
     * lets setChartListener cast xValues for the bundle.
     */
    private List<String> xValues;
    private List<AirShowDataBean.AirShowData.AirChartModel> yValues;
    /**
     * chartNumber is the series count of the last load that had charts and drives the visibility
     * and listener loops; yNumber is the data count of the first series.
     */
    private int chartNumber, yNumber;
    private String text, unit, Ytitle;
    private String currentTime, starTime;
    private Dialog mBottomDialog;
    /**
     * Read by parseChart to decide visibility and by the filter dialog to draw and toggle chips;
     * it stays null until a load returns at least one chart.
     */
    private boolean[] mSelected;
    private CustomDatePicker customDatePicker;
    /**
     * Only setData assigns these, so the dialog always prefills the default range, not the range
     * the user last applied.
     */
    private String initStart, initEnd;
    private String uid, token;
    /**
     * Assigned twice in setData and ends up holding the display's vertical dots per inch, not a
     * pixel height.
     */
    private float height;

    /**
     * 初始化
     */
    public static BaseFragment newInstance(Bundle bundle) {
        // The title is set only when it is not blank; air_id from the bean is later replaced in
        // setData.
        DryerDetailHistoryFragment flowDetialHistoryFragment = new DryerDetailHistoryFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.title))
                    flowDetialHistoryFragment.setTitle(bean.title);
                flowDetialHistoryFragment.air_id = Integer.valueOf(bean.id);
            }
        }
        return flowDetialHistoryFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here and cleared in onDetach; callbacks test it for null to drop responses that
        // arrive after the fragment has left its activity.
        context = getActivity();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_flow_history, container, false);
        // Injection has to run before any annotated field is touched, and the next line already
        // uses mLlRemark.
        ViewUtils.inject(DryerDetailHistoryFragment.this, rootView);
        mLlRemark.setVisibility(View.GONE);
        CustomGifView customGifView = (CustomGifView) (loading
                .findViewById(R.id.home_loading_gif));
        customGifView.setMovieResource(R.drawable.loading_gif);
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    protected void initData() {
        setData();
    }

    //不需要设置默认的标题
    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so the start and end
        // events match.
        MobclickAgent.onPageStart(DryerDetailHistoryFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DryerDetailHistoryFragment.class.getSimpleName());
    }

    /**
     * 设置数据
     */
    private void setData() {
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        currentTime = AppUtils.getCurrentDateTime();
        starTime = AppUtils.getThreeHoursAgo();
        initStart = starTime;
        initEnd = currentTime;
        // Shows the range as "start--end", the same form the dialog's confirm button writes.
        mDeitalTime.setText(initStart + "--" + initEnd);
        air_id = getActivity().getIntent().getIntExtra("id", 0);
        table.setStretchAllColumns(true);
        // getData returns at once and its callback runs later, so the display metrics below do not
        // delay the request.
        getData(starTime, currentTime);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Replaces the pixel height read just above with the display's vertical dpi.
        height = dm.ydpi;

    }

    /**
     * 获取数据
     */
    private void getData(String startTime, String endTime) {
        // Both callbacks hide this overlay again, so it never stays up after a response or a
        // failure.
        loading.setVisibility(View.VISIBLE);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", String.valueOf(air_id));
        paramsMap.put("starttime", startTime);
        paramsMap.put("endtime", endTime);
        // The type is fixed at "6" for this screen and sent to the compressorShowData path on the
        // backup base URL.
        paramsMap.put("device_type", "6");
        HttpHelper.postRequestWithCallback2(getActivity().getApplicationContext(),
                ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorShowData, paramsMap, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String result) {
                        loading.setVisibility(View.GONE);
                        // Only the body is passed on; the code argument is ignored and parseData
                        // reads the code from the JSON.
                        parseData(result);
                    }

                    @Override
                    public void error(HttpException ex) {
                        loading.setVisibility(View.GONE);
                        // On a network failure the scroll content is hidden and the no-data layout
                        // shown in its place.
                        contentView.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                        if (context != null)
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * 解析数据
     */
    protected void parseData(String result) {
        // A null context means the fragment is detached, so the response is dropped before any
        // view or toast is touched.
        if (context == null) {
            return;
        }
        // Parsed twice: first as the common envelope to read code and msg, then as the full typed
        // bean only when code is 0.
        CommonRespBean rbcBean = JSON.parseObject(result, CommonRespBean.class);
        if (rbcBean.code == 0) {
            bean = JSON.parseObject(result, AirShowDataBean.class);
            if (bean.code == 0) {
                // The table is hidden on every successful load; nodata is hidden before checking
                // whether any series came back.
                table.setVisibility(View.GONE);
                nodata.setVisibility(View.GONE);
                if (bean.data.chartModel.size() > 0) {
                    xValues = new ArrayList<String>();
                    yValues = new ArrayList<AirShowDataBean.AirShowData.AirChartModel>();
                    xValues.addAll(bean.data.in_date);
                    yValues.addAll(bean.data.chartModel);

                    text = bean.data.chartModel.get(0).text;
                    // The unit comes from the first point of the first series when that series has
                    // at least one data entry.
                    if (bean.data.chartModel.get(0).data.size() > 0) {
                        // When the first series has no entries this line is skipped and unit keeps
                        // its value from an earlier load, or null on the first one.
                        unit = bean.data.chartModel.get(0).data.get(0).unit;
                    }
                    Ytitle = bean.data.chartModel.get(0).title;
                    yNumber = bean.data.chartModel.get(0).data.size();
                    chartNumber = bean.data.chartModel.size();
                    if (mSelected == null || mSelected.length != chartNumber + 1) {
                        // Allocated on the first load that has charts and kept across later reloads
                        // while the chart count stays the same, so the filter survives a new time
                        // range. Slot 0 means "all" and slot i+1 means chart i, so three charts give
                        // a four-slot array with only slot 0 set.
                        mSelected = new boolean[chartNumber + 1];
                        mSelected[0] = true;
                    }
                    parseChart(bean);
                } else {
                    loading.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        } else if (rbcBean.code == 404) {
            // Code 404 ends the session: the saved "mobile" value is cleared, the login screen
            // opens and the host activity finishes.
            Toast.makeText(context, rbcBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            getActivity().finish();
        } else if (rbcBean.code == 10) {
            // Code 10 shows the no-data layout with no toast.
            contentView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(context, rbcBean.msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Bound to the filter button through the xUtils annotation; the dialog gets the titles from
     * the last load.
     */
    @OnClick({R.id.flow_shaixuan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flow_shaixuan:
                showSelDialog(titletList);
                break;
        }
    }

    /**
     * 曲线图
     */
    private void parseChart(AirShowDataBean bean) {
        if (getActivity() == null || context == null) {
            return;
        }
        // Both lists are cleared so a reload does not pile up old titles. llContent is emptied by
        // the dialog's confirm button, not here.
        titletList.clear();
        chartList.clear();
        for (int i = 0; i < bean.data.chartModel.size(); i++) {
            titletList.add(bean.data.chartModel.get(i).title);
            chartList.add(bean.data.chartModel.get(i));
        }

        for (int i = 0; i < bean.data.chartModel.size(); i++) {

            RelativeLayout rl = new RelativeLayout(context);
            TextView tips = new TextView(context);
            tips.setText(context.getResources().getString(R.string.loading));
            tips.setGravity(Gravity.CENTER);
            WebView chartView = new WebView(context);
            chartView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700));
            ImageView imgChart = new ImageView(context);
            imgChart.setImageResource(R.mipmap.icon_amplification);
            // For chart 2 the WebView gets id 1002, the icon 2002 and the container 3002. Later
            // loops use these ids to find the views through the activity.
            chartView.setId(1000 + i);
            imgChart.setId(2000 + i);
            rl.setId(3000 + i);
            rl.addView(chartView);
            // Added in this order so the loading label sits over the WebView and the icon over
            // both; the WebViewClient in sendChartData shows and hides the label.
            rl.addView(tips);
            rl.addView(imgChart);
            // A 15dp square icon pinned to the right edge, 25dp from the right and 36dp from the
            // top.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getActivity().getApplicationContext(), 15f), DensityUtils.dp2px(getActivity().getApplicationContext(), 15f));
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.rightMargin = DensityUtils.dp2px(getActivity().getApplicationContext(), 25f);
            rp.topMargin = DensityUtils.dp2px(getActivity().getApplicationContext(), 36f);
            imgChart.setLayoutParams(rp);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);

            // The chart request goes out before the container is attached; its callback runs
            // later, so the WebView is in the layout by the time HTML loads.
            setchart2(chartView, i, imgChart, tips);
            llContent.addView(rl, llp);
        }
        // The content appears once every container is attached, before any chart HTML arrives;
        // each chart keeps its loading label until its page finishes.
        loading.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        for (int i = 0; i < chartNumber; i++) {
            // With three charts and mSelected {false, true, false, true}, containers 3000 and 3002
            // are shown and 3001 hidden; a true slot 0 shows all of them. If every slot is false,
            // every chart is hidden.
            RelativeLayout rl = (RelativeLayout) getActivity().findViewById(3000 + i);
            if (mSelected[0]) {
                rl.setVisibility(View.VISIBLE);
            } else {
                if (mSelected[i + 1]) {
                    rl.setVisibility(View.VISIBLE);
                } else {
                    rl.setVisibility(View.GONE);
                }
            }
        }

        // Runs after the containers are attached because the icons are found by id through the
        // activity's view tree.
        setChartListener();
    }


    /**
     * 设置曲线图
     */
    private void setchart2(WebView chartView, int i, View imgChart, TextView tips) {
        View noData = new View(context);
        TextView tvnoData = new TextView(context);
        // Sends the shared x axis and series i as JSON strings with isLarge 0.
        sendChartData(JSON.toJSONString(xValues), JSON.toJSONString(yValues.get(i)), 0, chartView, imgChart, tips);
    }

    /**
     * 筛选弹窗
     */

    private void showSelDialog(List<String> titles) {
        // A copy, so putting "all" in front does not change titletList.
        List<String> items = new ArrayList<String>();
        items.clear();
        items.addAll(titles);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_electricity_chart_select, null);
        ImageView cancelView = (ImageView) view.findViewById(R.id.dialog_fcs_close);
        final TextView starttime = (TextView) view.findViewById(R.id.dialog_flow_starttime);
        final TextView endtime = (TextView) view.findViewById(R.id.dialog_flow_endtime);
        Button sure = (Button) view.findViewById(R.id.dialog_flow_sure);
        mBottomDialog = AppUtils.createBottomDialog(context, view);
        final FlowLayout mFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);

        if (TextUtils.isEmpty(initStart)) {
            starttime.setText(AppUtils.getCurrentDateTime());
            endtime.setText(AppUtils.getCurrentDateTime());
        } else {
            starttime.setText(initStart);
            endtime.setText(initEnd);
        }
        mFlowLayout.removeAllViews();

        String all = context.getResources().getString(R.string.all);
        if (titles.size() > 0) {
            // "all" goes in only when there are titles, which keeps chip i in line with
            // mSelected[i].
            items.add(0, all);
        }
        if (items != null && items.size() != 0) {
            final int size = items.size();

            for (int i = 0; i < size; i++) {
                // A null title stops the loop, so no chips are built for it or for any title after
                // it.
                if (items.get(i) == null) {
                    break;
                }
                View itemView = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                TextView tb = (TextView) itemView.findViewById(R.id.tv_content);
                tb.setText(items.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = DensityUtils.dp2px(context, 5f);
                mFlowLayout.addView(itemView, lp);
                // Chips start highlighted from mSelected, so the last filter shows when the dialog
                // opens again.
                if (mSelected[i]) {
                    mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                }
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a chart chip while "all" is set clears "all" and selects that
                        // chart. Tapping "all" selects it and clears every other slot; any other
                        // tap toggles its own slot. Changes go into mSelected at once but take
                        // effect only on the next parseChart, and closing the dialog keeps them.
                        if (index != 0 && mSelected[0]) {
                            mSelected[0] = false;
                            mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_blue_stroke);
                            ((TextView) mFlowLayout.getChildAt(0).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                            mSelected[index] = true;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

                        } else {
                            if (index == 0) {
                                mSelected[0] = true;
                                mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_login_button);
                                ((TextView) mFlowLayout.getChildAt(0).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

                                for (int i = 1; i < size; i++) {
                                    mSelected[i] = false;
                                    mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                    ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                                }

                            } else {
                                if (mSelected[index]) {
                                    mSelected[index] = false;
                                    mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_blue_stroke);
                                    ((TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                                } else {
                                    mSelected[index] = true;
                                    mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                                    ((TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                                }
                            }

                        }
                    }
                });
            }
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is checked before anything is cleared, so an invalid range leaves the
                // current charts in place.
                boolean isTrue = AppUtils.isEndTimeNotEarlier(starttime, endtime);
                if (!isTrue) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    // parseChart appends containers to llContent, so the old ones have to go
                    // before the new load.
                    llContent.removeAllViews();
                    table.removeAllViews();
                    mDeitalTime.setText(starttime.getText().toString().trim() + "--" + endtime.getText().toString().trim());
                    getData(starttime.getText().toString().trim(), endtime.getText().toString().trim());
                    // The dialog closes right after the request is sent; the charts are rebuilt
                    // when the response arrives.
                    mBottomDialog.dismiss();
                }

            }
        });

        // The dialog is shown before the time fields get their listeners; those are set in this
        // same call, before any tap can be handled.
        mBottomDialog.show();
        starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePick(starttime);
            }
        });
        endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePick(endtime);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
    }


    /**
     * 时间选择
     */
    private void showTimePick(final TextView timeView) {
        // The picker's upper bound is the current minute, in the same "yyyy-MM-dd HH:mm" form the
        // picker uses.
        String curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA).format(new Date());
        // 初始化日期，并进行显示
        customDatePicker = new CustomDatePicker(context,
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) { // 回调接口，获得选中的时间
                        timeView.setText(time);
                    }
                }, "2016-01-01 00:00", curTime);
        // The picker opens at the field's current text, and the handler writes the chosen time
        // back into that same field.
        customDatePicker.show(timeView.getText().toString());
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true);
    }

    private void setChartListener() {
        for (int i = 0; i < chartNumber; i++) {
            final int j = i;
            // Finds icon i by id 2000+i and captures its index in j for the click.
            View imgChart = getActivity().findViewById(i + 2000);
            imgChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            LandSpaceChartActivity3.class);
                    Bundle bundle = new Bundle();
                    // The landscape screen gets the chart index, the x axis and the whole series
                    // list; xValues is read when the icon is tapped, so it reflects the latest
                    // load.
                    bundle.putInt("which_chart", j);
                    bundle.putStringArrayList("x_axis",
                            (ArrayList<String>) xValues); // x轴数据
                    bundle.putSerializable("chart", (Serializable) chartList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });
        }
    }


    /**
     * Posts the x axis JSON, one series' JSON and the isLarge flag to the reportEchartData path,
     * then loads the returned HTML into the given WebView.
     */
    protected void sendChartData(final String inDate, final String chartModel, final int isLarge, final WebView web, final View view1, final TextView tips) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("in_date", inDate);
        paramsMap.put("chartModel", chartModel);
        paramsMap.put("isLarge", String.valueOf(isLarge));
        HttpHelper.postRequestSimple(getActivity().getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.reportEchartData, paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String result) {
                // The WebView is configured only after a successful response, and JavaScript is
                // enabled so scripts in the returned page can run.
                web.getSettings().setJavaScriptEnabled(true);
                web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                web.setHorizontalScrollBarEnabled(false);
                web.getSettings().setUseWideViewPort(true);
                // API 11 and above uses a software layer; the else branch applies only below that
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                else
                    web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        tips.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        tips.setVisibility(View.VISIBLE);
                    }
                });
                // The body is loaded as UTF-8 HTML with no base URL, so each load triggers the
                // page start and finish callbacks above.
                web.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);

            }

            @Override
            public void error(HttpException ex) {
                // On failure only a toast is shown, and that chart's loading label stays visible.
                if (context != null)
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes the pending callbacks that check for null stop before
        // touching views or showing toasts.
        context = null;
    }
}
