/*
 * Shows a device's historical readings as a vertical stack of charts, each rendered as
 * server-supplied HTML in its own WebView. initData calls setData, which builds a default time
 * range and calls getData; that posts the device id and range, and parseData reads the JSON reply
 * into shared axis lists and a selection array before parseChart builds one container per chart,
 * with sendChartData filling each WebView. The filter dialog edits the shared mSelected flags and
 * picks a new range, and confirming clears the charts and runs getData again. Chart views are
 * found again through fixed id offsets plus the chart index, so setChartListener and the
 * visibility pass must run after parseChart has added them. context is set in onAttach and cleared
 * in onDetach, and the network callbacks check it before touching the screen.
 */
package com.fentevik.iot_device.function.device.dewpoint.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

/**
 * 历史数据fragment
 */
public class DewDetailHistoryFragment extends BaseFragment {
    /**
     * Label showing the range on screen as "start--end"; setData and the dialog's confirm button
     * update it.
     */
    @ViewInject(R.id.flow_detail_time)
    private TextView mDeitalTime;
    /**
     * Host activity, kept from onAttach until onDetach sets it to null; parseData, parseChart and
     * the error toasts skip their work while it is null.
     */
    private Context context;
    private String uid;
    private String token;
    /**
     * Device id taken from the creation bundle and sent as the "id" request parameter; it stays 0
     * when no bundle or bean was supplied.
     */
    private int air_id;
    @ViewInject(R.id.flow_history_content)
    private ScrollView contentView;
    private AirShowDataBean bean;
    /**
     * Time axis from the last good reply (in_date). Every chart request sends it as JSON, and the
     * enlarge button passes it to the landscape activity.
     */
    private List<String> xValues;
    /**
     * One chart model per chart, in the same order as the containers; setchart2 sends entry j for
     * chart j.
     */
    private List<AirShowDataBean.AirShowData.AirChartModel> yValues;
    /**
     * Chart count of the last good reply; it bounds the visibility loop in parseChart and the
     * listener loop in setChartListener.
     */
    private int chartNumber;
    private int yNumber;
    private String text;
    private String unit;
    private String currentTime;
    private String starTime;
    /**
     * Chart titles in chart order, rebuilt by parseChart; the dialog puts an "All" chip in front,
     * so title i becomes chip i + 1.
     */
    private List<String> titletList = new ArrayList();
    private String Ytitle;
    @ViewInject(R.id.flow_detail_ll)
    private LinearLayout llContent;
    /**
     * Filter flags shared by the dialog and parseChart: index 0 means all charts, and index i + 1
     * means chart i.
     */
    private boolean[] mSelected;
    @ViewInject(R.id.flow_detail_table)
    private TableLayout table;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.flow_nodata_rl)
    private RelativeLayout nodata;
    /**
     * Default range, set once in setData. The dialog always prefills these values, not a range
     * confirmed later.
     */
    private String initStart;
    private String initEnd;
    private float height;
    /**
     * Copy of the chart models handed to the landscape activity as a Serializable extra.
     */
    private List<AirShowDataBean.AirShowData.AirChartModel> chartList = new ArrayList();
    /**
     * Bottom dialog for filter and time range, built again each time showSelDialog runs.
     */
    private Dialog mBottomDialog;
    private CustomDatePicker customDatePicker;
    @ViewInject(R.id.llRemark)
    private LinearLayout mLlRemark;

    /**
     * Reads an ElectricityDetailMsgPagerBean stored under "bundleBean", applies its title when
     * that is not empty and parses its id with Integer.valueOf, so an id that is not numeric
     * throws NumberFormatException here.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        DewDetailHistoryFragment fragment = new DewDetailHistoryFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean detailMsgPagerBean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (detailMsgPagerBean != null) {
                if (!TextUtils.isEmpty(detailMsgPagerBean.title)) {
                    fragment.setTitle(detailMsgPagerBean.title);
                }
                fragment.air_id = Integer.valueOf(detailMsgPagerBean.id);
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in a field so that async callbacks can check whether the fragment is still
        // attached; onDetach clears it.
        context = getActivity();
    }


    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_flow_history, container, false);
        // Injection must run before any @ViewInject field below is used, or those fields are still
        // null.
        ViewUtils.inject(this, contentView);
        mLlRemark.setVisibility(View.GONE);
        CustomGifView customGifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        // Marks the page as visible to the user as soon as its views exist.
        setUserVisibleHint(true);
        return contentView;
    }

    @Override
    protected void initData() {
        setData();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start, paired with the onPageEnd call in onPause under the same
        // class-name key.
        MobclickAgent.onPageStart(DewDetailHistoryFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DewDetailHistoryFragment.class.getSimpleName());
    }


    /**
     * Reads the stored credentials, sets the default range from AppUtils (start from
     * getThreeHoursAgo, end from getCurrentDateTime), shows it and starts the first load.
     */
    private void setData() {
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        currentTime = AppUtils.getCurrentDateTime();// 当前时间
        starTime = AppUtils.getThreeHoursAgo();
        initStart = starTime;
        initEnd = currentTime;

        mDeitalTime.setText(initStart + "--" + initEnd);
        table.setStretchAllColumns(true);
        getData(starTime, currentTime);
        // height is first set to the display height in pixels, then replaced by the vertical dpi
        // from the display metrics.
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.ydpi;
    }

    /**
     * Shows the loading overlay and posts the id, range and a fixed device_type of "7". On success
     * the raw reply goes to parseData; on failure the content is hidden, the no-data view is shown
     * and a toast appears if the fragment is still attached.
     */
    private void getData(String startime, String endtime) {
        loading.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("id",String.valueOf(air_id));
        params.put("starttime", startime);
        params.put("endtime", endtime);
        params.put("device_type","7");
        HttpHelper.postRequestSimple(getContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorShowData, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String successData) {
                loading.setVisibility(View.GONE);
                parseData(successData);
            }

            @Override
            public void error(HttpException error) {
                loading.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                if (context != null) {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Parses the reply twice: first as CommonRespBean to read code, then as AirShowDataBean when
     * code is 0. Code 404 shows the message, clears the stored "mobile" value, opens LoginActivity
     * and finishes the host activity; code 10 shows the no-data view; any other code only shows
     * the message.
     */
    protected void parseData(String jsonResult) {
        if (context != null) {
            CommonRespBean commonRespBean = JSON.parseObject(jsonResult, CommonRespBean.class);
            if (commonRespBean.code == 0) {
                bean = JSON.parseObject(jsonResult, AirShowDataBean.class);
                if (bean.code == 0) {
                    table.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    if (bean.data.chartModel.size() > 0) {
                        xValues = new ArrayList<>();
                        yValues = new ArrayList<>();
                        xValues.addAll(bean.data.in_date);
                        yValues.addAll(bean.data.chartModel);
                        text = bean.data.chartModel.get(0).text;
                        // The unit is taken from the first data entry of the first chart when that
                        // chart carries at least one entry.
                        if (bean.data.chartModel.get(0).data.size() > 0) {
                            unit = bean.data.chartModel.get(0).data.get(0).unit;
                        }
                        Ytitle = bean.data.chartModel.get(0).title;
                        yNumber = bean.data.chartModel.get(0).data.size();
                        chartNumber = bean.data.chartModel.size();
                        // Example: three charts give mSelected = [true, false, false, false]. If a
                        // later reply has two charts, the length no longer matches 2 + 1 and the
                        // array is reset to [true, false, false].
                        if (mSelected == null || mSelected.length != chartNumber + 1) {
                            // mSelected[0] stands for "All" and mSelected[i + 1] for chart i, so
                            // the array is one longer than the chart count. It is created on the
                            // first successful load and kept across later reloads while the chart
                            // count stays the same, so the filter choice survives a new time range.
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
            } else if (commonRespBean.code == 404) {
                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(context, "mobile", "");
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (commonRespBean.code == 10) {
                contentView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bound through xUtils. Before the first good load titletList is empty, so the dialog shows no
     * chips and never reads mSelected while it is still null.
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
     * Rebuilds the title and model lists, then adds one container per chart to llContent, each
     * holding a 700 px WebView, a "loading" label and an enlarge icon. Containers are only
     * appended, so the dialog's confirm button empties llContent before it loads again.
     */
    private void parseChart(AirShowDataBean bean) {
        if (getActivity() == null || context == null) {
            return;
        }
        titletList.clear();
        chartList.clear();
        for (int i = 0; i < bean.data.chartModel.size(); i++) {
            titletList.add(bean.data.chartModel.get(i).title);
            chartList.add(bean.data.chartModel.get(i));
        }

        for (int i = 0; i < bean.data.chartModel.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            TextView loadingView = new TextView(context);
            loadingView.setText(context.getResources().getString(R.string.loading));
            loadingView.setGravity(Gravity.CENTER);
            WebView webView = new WebView(context);
            webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 700));
            ImageView amplificationView = new ImageView(context);
            amplificationView.setImageResource(R.mipmap.icon_amplification);
            // Ids are offset by chart index (WebView 1000 + i, icon 2000 + i, container 3000 + i)
            // so that the loop below and setChartListener can look the views up again through the
            // activity.
            webView.setId(i + 1000);
            amplificationView.setId(i + 2000);
            relativeLayout.setId(i + 3000);
            relativeLayout.addView(webView);
            relativeLayout.addView(loadingView);
            relativeLayout.addView(amplificationView);
            // The enlarge icon is 15 dp square, pinned to the right edge with 25 dp right and 36
            // dp top margins, so it sits over the chart's upper-right corner.
            RelativeLayout.LayoutParams relLp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getContext(), 15), DensityUtils.dp2px(getContext(), 15));
            relLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relLp.rightMargin = DensityUtils.dp2px(getContext(), 25);
            relLp.topMargin = DensityUtils.dp2px(getContext(), 36);
            amplificationView.setLayoutParams(relLp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);
            setchart2(webView, i, amplificationView, loadingView);
            llContent.addView(relativeLayout, params);
        }

        loading.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // Applies the filter. With mSelected[0] set every chart shows; otherwise chart i shows
        // only when mSelected[i + 1] is set. Example: [false, true, false] shows chart 0 and hides
        // chart 1, and all flags false hides every chart.
        for (int i = 0; i < chartNumber; i++) {
            // getActivity().findViewById only finds the container because llContent was just
            // attached to the activity's view tree above.
            RelativeLayout relp = (RelativeLayout) getActivity().findViewById(i + 3000);
            if (mSelected[0]) {
                relp.setVisibility(View.VISIBLE);
            } else if (mSelected[i + 1]) {
                relp.setVisibility(View.VISIBLE);
            } else {
                relp.setVisibility(View.GONE);
            }
        }
        setChartListener();
    }

    /**
     * Sends the whole time axis and chart j's model as JSON strings with isLarge 0, so the page is
     * rendered at normal size inside the list.
     */
    private void setchart2(WebView webView, int j, View amplificationView, TextView loading) {
        new View(context);
        new TextView(context);
        sendChartData(JSON.toJSONString(xValues), JSON.toJSONString(yValues.get(j)), 0, webView, amplificationView, loading);

    }

    /**
     * Builds the filter dialog. Chip i maps to mSelected[i], with index 0 being the "All" chip
     * added below. Taps change mSelected at once, even when the dialog is then closed without
     * confirming, and the flags only affect what is shown at the next parseChart.
     */
    private void showSelDialog(final List<String> title) {
        //获取临时数据title
        List title2 = new ArrayList();
        title2.clear();
        // Works on a copy, so inserting "All" at index 0 leaves titletList, which parseChart owns,
        // unchanged.
        title2.addAll(title);
        // 初始化dialog
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_electricity_chart_select, null);
        ImageView close = (ImageView) dialogView.findViewById(R.id.dialog_fcs_close);
        final TextView starttime = (TextView) dialogView.findViewById(R.id.dialog_flow_starttime);
        final TextView endtime = (TextView) dialogView.findViewById(R.id.dialog_flow_endtime);
        Button sure = (Button) dialogView.findViewById(R.id.dialog_flow_sure);
        mBottomDialog = AppUtils.createBottomDialog(context, dialogView);
        final FlowLayout mFlowLayout = (FlowLayout) dialogView.findViewById(R.id.flowLayout);
        if (TextUtils.isEmpty(initStart)) {
            starttime.setText(AppUtils.getCurrentDateTime());
            endtime.setText(AppUtils.getCurrentDateTime());
        } else {
            starttime.setText(initStart);
            endtime.setText(initEnd);
        }

        mFlowLayout.removeAllViews();
        String text2 = context.getResources().getString(R.string.all);
        if (title.size() > 0) {
            title2.add(0, text2);
        }
        if (title2 != null && title2.size() != 0) {
            final int size = title2.size();
            for (int i = 0; i < size; i++) {
                // A null title stops chip creation there, so no chips are made for any later
                // title.
                if (title2.get(i) == null) {
                    break;
                }
                View view = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_content);
                tv.setText((CharSequence) title2.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(context, 5);
                mFlowLayout.addView(view, layoutParams);

                // Shows the chips that are already selected, so the dialog opens with the current
                // filter.
                if (mSelected[i]) {
                    mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    TextView tv2 = (TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content);
                    tv2.setTextColor(getResources().getColor(R.color.white));
                }

                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chart chip tapped while "All" is on turns "All" off and selects only
                        // that chip. Tapping "All" selects it and clears every other chip. Any
                        // other tap toggles that chip alone.
                        if (index != 0 && mSelected[0]) {
                            mSelected[0] = false;
                            mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_blue_stroke);
                            TextView tv = (TextView) mFlowLayout.getChildAt(0).findViewById(R.id.tv_content);
                            tv.setTextColor(getResources().getColor(R.color.login_button_color));
                            mSelected[index] = true;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                            TextView tv2 = (TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content);
                            tv2.setTextColor(getResources().getColor(R.color.white));
                        } else if (index == 0) {
                            mSelected[0] = true;
                            mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_login_button);
                            TextView tv = (TextView) mFlowLayout.getChildAt(0).findViewById(R.id.tv_content);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            for (int i = 1; i < size; i++) {
                                mSelected[i] = false;
                                mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                TextView tv2 = (TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content);
                                tv2.setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        } else if (mSelected[index]) {
                            mSelected[index] = false;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_blue_stroke);
                            TextView tv2 = (TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content);
                            tv2.setTextColor(getResources().getColor(R.color.login_button_color));
                        } else {
                            mSelected[index] = true;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                            TextView tv2 = (TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content);
                            tv2.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
            }
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is rejected with a toast unless AppUtils finds the end time not
                // earlier than the start; otherwise the charts are cleared and reloaded for the
                // new range.
                if (!AppUtils.isEndTimeNotEarlier(starttime, endtime)) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    llContent.removeAllViews();
                    table.removeAllViews();
                    mDeitalTime.setText(starttime.getText().toString().trim() + "--" + endtime.getText().toString().trim());
                    getData(starttime.getText().toString().trim(), endtime.getText().toString().trim());
                    mBottomDialog.dismiss();
                }

            }
        });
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

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
    }

    /**
     * Opens a date-time picker limited to the span from 2016-01-01 00:00 to the current minute,
     * starting at the TextView's current text. The chosen value is written back into that
     * TextView, which the confirm button later reads.
     */
    private void showTimePick(final TextView tv) {
        String startTime = "2016-01-01 00:00";
        // The pattern matches the picker bounds and the text shown in the time fields.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);//设置日期格式
        String now = df.format(new Date());// 获取当前时间
        customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                tv.setText(time);
            }
        }, startTime, now);

        customDatePicker.show(tv.getText().toString());
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true);
    }

    /**
     * Wires each chart's enlarge icon (id 2000 + i) to open LandSpaceChartActivity3 with the chart
     * index, the full time axis and all chart models, so the landscape screen can show any chart.
     */
    private void setChartListener() {

        for (int i = 0; i < chartNumber; i++) {
            final int j = i;
            getActivity().findViewById(i + 2000).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LandSpaceChartActivity3.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("which_chart", j);
                    // The cast works because parseData always assigns xValues a fresh ArrayList
                    // before parseChart reaches this point.
                    bundle.putStringArrayList("x_axis", (ArrayList<String>) xValues);
                    bundle.putSerializable("chart", (Serializable) chartList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 发送chart请求
     */
    protected void sendChartData(String in_date, String charModel, int isLarge, final WebView web, final View view, final TextView text) {

        // The server renders the chart and replies with an HTML page; isLarge 0 is the in-list
        // size.
        Map<String, String> params = new HashMap<>();
        params.put("in_date", in_date);
        params.put("chartModel", charModel);
        params.put("isLarge", String.valueOf(isLarge));
        HttpHelper.postRequestSimple(DewDetailHistoryFragment.this.getContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.reportEchartData, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String successData) {

                // The WebView is set up again on each success before loading, with JavaScript
                // enabled so the returned page can draw its chart.
                WebSettings webSettings = web.getSettings();
                webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                web.setHorizontalScrollBarEnabled(false);
                web.getSettings().setUseWideViewPort(true);
                // Software layer rendering is used on API 11 and above, and a hardware layer below
                // that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else {
                    web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The "loading" label stays over the WebView from page start until the
                        // page finishes. On a request error it is never hidden, and only a toast
                        // appears.
                        text.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        text.setVisibility(View.VISIBLE);
                    }
                });
                // With a null base URL the HTML is loaded from the string itself, so relative
                // links in it do not resolve against any server.
                web.loadDataWithBaseURL(null, successData, "text/html", "utf-8", null);
            }

            @Override
            public void error(HttpException error) {
                if (context != null) {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach see null and skip their toasts and
        // parsing.
        context = null;
    }
}
