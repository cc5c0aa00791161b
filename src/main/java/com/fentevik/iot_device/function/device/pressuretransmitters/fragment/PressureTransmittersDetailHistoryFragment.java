/*
 * Shows a device's history over a chosen time range: a table of title and value pairs plus one
 * chart per chart model, each chart rendered from HTML the server returns. initData calls setData,
 * which calls getData; the response goes to parseData, which builds the table and hands the charts
 * to parseChart, setchart2 and sendChartData, and setChartListener then opens a landscape view on
 * a tap. The filter button opens showSelDialog, which edits the shared mSelected flags and the
 * time range, then clears the table and charts and calls getData again. The flags, axis lists and
 * chart lists are fields shared by these steps, and callbacks check context because onDetach sets
 * it to null.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.flowmeter.LandSpaceChartActivity3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowShowDataBean;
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

/**
 * Views marked with ViewInject are filled by ViewUtils.inject in initViews, so they are null
 * before initViews runs.
 */
public class PressureTransmittersDetailHistoryFragment extends BaseFragment {
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    private Context context;
    @ViewInject(R.id.flow_nodata_rl)
    private RelativeLayout nodata;
    private String uid;
    private String token;
    private String currentTime;
    private String starTime;
    @ViewInject(R.id.flow_history_content)
    private ScrollView contentView;
    @ViewInject(R.id.flow_detail_ll)
    private LinearLayout llContent;
    /**
     * Chart titles for the filter dialog, rebuilt by parseChart on each load, so the dialog's
     * index i+1 matches chart i.
     */
    private List<String> titletList = new ArrayList<>();
    /**
     * Same chart models as the response, handed whole to the landscape chart activity so it can
     * show any chart by index.
     */
    private List<FlowShowDataBean.FlowShowData.FlowChartModel> chartList = new ArrayList<>();
    private FlowShowDataBean bean;
    private List<String> xValues;
    private List<FlowShowDataBean.FlowShowData.FlowChartModel> yValues;
    private int chartNumber;
    /**
     * Filter flags shared by showSelDialog, which edits them, and parseChart, which applies them
     * as chart visibility.
     */
    private boolean mSelected[];
    private float height;
    private String text;
    private String unit;
    private String Ytitle;
    private int yNumber;
    @ViewInject(R.id.flow_detail_table)
    private TableLayout table;
    @ViewInject(R.id.flow_detail_remark)
    private TextView flow_detail_remark;
    @ViewInject(R.id.flow_detail_time)
    private TextView flow_detail_time;
    private Dialog mBottomDialog;
    private String initStart, initEnd;
    private CustomDatePicker customDatePicker;
    private int flow_id;
    /**
     * Sent as device_type with both the data request and the chart request.
     */
    private static final String device_type = "31";

    /**
     * Reads the Serializable stored under "bundleBean" and takes its title and id. A non-numeric
     * id makes Integer.valueOf throw, and null args or a missing bean leave flow_id at 0.
     */
    public static BaseFragment newInstance(Bundle args) {
        PressureTransmittersDetailHistoryFragment fragment = new PressureTransmittersDetailHistoryFragment();
        if (args != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) args.getSerializable("bundleBean");
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.title)) {
                    fragment.setTitle(bean.title);
                }
                fragment.flow_id = Integer.valueOf(bean.id);
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Held as a field so the HTTP callbacks can test it against null after onDetach clears it.
        context = getActivity();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_flow_history, container, false);
        // Binds the ViewInject fields to views inside the inflated layout, so it must run before
        // initData touches loading, table or llContent.
        ViewUtils.inject(this, contentView);
        setUserVisibleHint(true);
        return contentView;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    protected void initData() {
        // The loading gif sits inside the loading layout that getData shows and the callbacks
        // hide.
        CustomGifView homeTips = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        homeTips.setMovieResource(R.drawable.loading_gif);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // tracked as one page view.
        MobclickAgent.onPageStart("PressureTransmittersDetailHistoryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PressureTransmittersDetailHistoryFragment");
    }

    /**
     * Reads the saved session values, sets the default range from AppUtils.getThreeHoursAgo to the
     * current time, and requests the first load.
     */
    private void setData() {
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        currentTime = AppUtils.getCurrentDateTime();
        starTime = AppUtils.getThreeHoursAgo();
        // This replaces the id set in newInstance with the activity's "id" extra. It
        // falls back to 0 when the extra is missing.
        flow_id = getActivity().getIntent().getIntExtra("id", 0);
        // Stretching all columns spreads the cells parseData adds evenly across the table width.
        table.setStretchAllColumns(true);
        getData(starTime, currentTime);

        // height first gets the display height in pixels, then the vertical dpi from the metrics
        // replaces it.
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        //获取屏幕ydpi
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.ydpi;
    }

    /**
     * Posts the device id, range and device type. The loading overlay stays up until either
     * callback hides it, and a network error also swaps the content for the no-data view.
     */
    private void getData(String startime, String endtime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(flow_id));
        map.put("starttime", startime);
        map.put("endtime", endtime);
        map.put("device_type", device_type);
        loading.setVisibility(View.VISIBLE);
        HttpHelper.postRequestSimple(context, ApiEndpoints.baseUrl + ApiEndpoints.flowShowData, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String string) {
                loading.setVisibility(View.GONE);
                parseData(string);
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
     * The body is parsed twice: once as CommonRespBean to read code and msg, and again as
     * FlowShowDataBean only when code is 0. Code 404 sends the user to login, code 10 shows the
     * no-data view, and other codes show msg.
     */
    protected void parseData(String result) {
        if (context != null) {
            CommonRespBean resp = JSON.parseObject(result, CommonRespBean.class);
            if (resp.code == 0) {
                bean = JSON.parseObject(result, FlowShowDataBean.class);
                // A nonzero inner code leaves the screen as it was, with loading already hidden by
                // the success callback.
                if (bean.code == 0) {
                    initStart = bean.data.baseInfo.starttime;
                    initEnd = bean.data.baseInfo.endtime;
                    //remark field
                    flow_detail_remark.setText(bean.data.baseInfo.remark);
                    flow_detail_time.setText(bean.data.baseInfo.starttime + "--" + bean.data.baseInfo.endtime);
                    // An empty table only hides the table; the no-data view is decided later by
                    // whether any charts came back.
                    if (bean.data.dataTable.size() == 0) {
                        table.setVisibility(View.GONE);
                    } else {
                        nodata.setVisibility(View.GONE);
                        table.setVisibility(View.VISIBLE);
                        // dataTable.get(0) holds the rows, and each cell is a pair of title and
                        // value. The column count comes from the first row, so 2 rows with 3 cells
                        // each give 2 TableRows of 3 stacked title and value cells.
                        for (int j = 0; j < bean.data.dataTable.get(0).size(); j++) {
                            TableRow tableRow = new TableRow(context);
                            for (int i = 0; i < bean.data.dataTable.get(0).get(0).size(); i++) {
                                LinearLayout ll = new LinearLayout(context);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                TextView tvTitle = new TextView(context);
                                TextView tvContent = new TextView(context);
                                tvTitle.setText(bean.data.dataTable.get(0).get(j).get(i).get(0));

                                tvContent.setText(bean.data.dataTable.get(0).get(j).get(i).get(1));
                                tvTitle.setGravity(Gravity.CENTER);
                                tvContent.setGravity(Gravity.CENTER);
                                tvTitle.setTextSize(12);
                                tvContent.setTextSize(10);
                                tvContent.setTextColor(Color.GRAY);
                                ll.addView(tvTitle);
                                ll.addView(tvContent);
                                tableRow.addView(ll);
                            }
                            table.addView(tableRow);
                        }
                    }

                    // With no chart models the whole content view is hidden and the no-data view
                    // shown, even if the table was filled.
                    if (bean.data.chartModel.size() > 0) {

                        xValues = new ArrayList<>();
                        yValues = new ArrayList<>();

                        xValues.addAll(bean.data.in_date);
                        yValues.addAll(bean.data.chartModel);

                        //下面是获取y轴的数据
                        text = bean.data.chartModel.get(0).text;
                        // The unit is read from the first chart's first data series when it has one.
                        if (bean.data.chartModel.get(0).data.size() > 0) {
                            unit = bean.data.chartModel.get(0).data.get(0).unit;
                        }
                        Ytitle = bean.data.chartModel.get(0).title;
                        yNumber = bean.data.chartModel.get(0).data.size();
                        chartNumber = bean.data.chartModel.size();

                        if (mSelected == null || mSelected.length != chartNumber + 1) {
                            // mSelected is allocated on the first successful load and again when
                            // the chart count changes, so the chart filter survives other reloads.
                            // Slot 0 means "all" and slot i+1 means chart i, so its length is
                            // chartNumber + 1.
                            mSelected = new boolean[chartNumber + 1];
                            mSelected[0] = true;
                        }

                        parseChart(bean);//重新绘制图表
                    } else {
                        loading.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }
            } else if (resp.code == 404) {
                Toast.makeText(context, resp.msg, Toast.LENGTH_SHORT).show();
                // Clearing the saved "mobile" value and finishing the host activity leave the
                // login screen as the next thing shown.
                PrefsUtils.putValue(context, "mobile", "");
                Intent i = new Intent(context, LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            } else if (resp.code == 10) {
                // Here loading is not hidden again because the success callback already hid it.
                contentView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, resp.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick({R.id.flow_shaixuan})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flow_shaixuan:
                showSelDialog(titletList);
                break;
        }
    }

    /**
     * Runs after each successful load with charts. The title and chart lists are cleared first, so
     * reloads through the filter dialog do not add duplicate entries.
     */
    private void parseChart(FlowShowDataBean bean) {
        if (getActivity() != null && context != null) {
            titletList.clear();
            chartList.clear();

            for (int i = 0; i < bean.data.chartModel.size(); i++) {
                titletList.add(bean.data.chartModel.get(i).title);
                chartList.add(bean.data.chartModel.get(i));
            }


            // Each chart gets a 700 px RelativeLayout holding the WebView, a loading label and a
            // see-through cover, added in that order so the cover is on top and takes the taps.
            // IDs are i+1000, i+2000 and i+3000, which later findViewById calls depend on.
            for (int i = 0; i < bean.data.chartModel.size(); i++) {
                RelativeLayout rll = new RelativeLayout(context);
                TextView tv = new TextView(context);
                tv.setText(context.getResources().getString(R.string.loading));
                tv.setGravity(Gravity.CENTER);

                WebView wb = new WebView(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);
                wb.setLayoutParams(params);
                View view = new View(context);
                view.setLayoutParams(params);
                view.setBackgroundResource(R.color.translucent);
                wb.setId(i + 1000); //设置wb id
                view.setId(i + 2000); //view id
                rll.setId(i + 3000); //设置rll id
                rll.addView(wb); //将web 添加至rl
                rll.addView(tv); //将提示字段添加至rl
                rll.addView(view); //透明的view添加至rl
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);//定好rl 的宽高
                // Starts the chart request before the container is attached; the WebView is filled
                // when that request answers.
                setchart2(wb, i, view, tv);
                llContent.addView(rll, mParams);
            }

            loading.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            //从这开始显示隐藏的层
            for (int i = 0; i < chartNumber; i++) {
                RelativeLayout rll = (RelativeLayout) getActivity().findViewById(i + 3000);
                if (mSelected[0]) {
                    rll.setVisibility(View.VISIBLE); //全部显示
                } else {
                    if (mSelected[i + 1]) {
                        rll.setVisibility(View.VISIBLE); //显示一个
                    } else {
                        rll.setVisibility(View.GONE);  //隐藏一个
                    }
                }
            }
            // Listeners go on the cover views, which lie above the WebViews and would otherwise
            // take their taps.
            setChartListener();
        }
    }

    /**
     * Sends the shared x axis and chart j's model as JSON, always with isLarge 0.
     */
    private void setchart2(final WebView view, final int j, final View cover, TextView tv) {
        final View kongbai = new View(context);
        final TextView kongbaitv = new TextView(context);
        sendChartData(JSON.toJSONString(xValues), JSON.toJSONString(yValues.get(j)), 0, view, cover, tv);
    }

    /**
     * 弹出bottom dialog
     */
    private void showSelDialog(List<String> str) {
        // A copy is taken so adding the "all" entry does not change titletList.
        List<String> mVals = new ArrayList<String>();
        mVals.clear();
        mVals.addAll(str);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_electricity_chart_select, null);
        ImageView close = (ImageView) view.findViewById(R.id.dialog_fcs_close);
        final TextView starttime = (TextView) view.findViewById(R.id.dialog_flow_starttime);
        final TextView endtime = (TextView) view.findViewById(R.id.dialog_flow_endtime);
        Button ok = (Button) view.findViewById(R.id.dialog_flow_sure);
        mBottomDialog = AppUtils.createBottomDialog(context, view);

        final FlowLayout mFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
        // Before any successful load both pickers start at the current time; after one they show
        // the range the server reported.
        if (TextUtils.isEmpty(initStart)) {
            starttime.setText(AppUtils.getCurrentDateTime());
            endtime.setText(AppUtils.getCurrentDateTime());
        } else {
            starttime.setText(initStart);
            endtime.setText(initEnd);
        }
        mFlowLayout.removeAllViews();

        String all = context.getResources().getString(R.string.all);
        // Putting "all" at index 0 lines the chips up with mSelected: 3 charts give 4 chips at
        // indexes 0 to 3, matching an mSelected of length 4.
        if (str.size() > 0) {
            mVals.add(0, all);
        }
        if (mVals != null && mVals.size() != 0) {
            final int size = mVals.size();
            // The loop stops at the first null title, so chips after it are not built.
            for (int i = 0; i < size && mVals.get(i) != null; i++) {

                View child = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                //设置子view内容
                ((TextView) child.findViewById(R.id.tv_content)).setText(mVals.get(i));
                LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //设置右边间距
                linParams.rightMargin = DensityUtils.dp2px(context, 5);
                //添加子view到流布局
                mFlowLayout.addView(child, linParams);

                // The chip for every set slot starts highlighted, so reopening the dialog shows
                // the filter from the last load.
                if (mSelected[i]) {
                    mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                }
                // The listener needs its own final copy of the loop index to know which chip and
                // slot it changes.
                final int index = i;//这里必须声明一个
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a chart while "all" is on turns "all" off and selects just that
                        // chart.
                        if (index != 0 && mSelected[0]) {
                            mSelected[0] = false;
                            mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_blue_stroke);
                            ((TextView) mFlowLayout.getChildAt(0).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));

                            mSelected[index] = true;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView) mFlowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

                        } else if (index == 0) {
                            mSelected[0] = true;
                            mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView) mFlowLayout.getChildAt(0).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                            for (int i = 1; i < size; i++) {
                                mSelected[i] = false;
                                mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                            }

                        } else {
                            // Otherwise the chart's chip toggles; turning off the last one leaves
                            // no slot set.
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
                });
            }
        }
        // Chip choices only change mSelected; they take effect when OK reloads and parseChart runs
        // again. Views are cleared first because parseData and parseChart only append rows and
        // chart containers.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An end time earlier than the start time is rejected with a toast and the dialog
                // stays open.
                if (!AppUtils.isEndTimeNotEarlier(starttime, endtime)) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    llContent.removeAllViews();
                    table.removeAllViews();
                    getData(starttime.getText().toString().trim(), endtime.getText().toString().trim());
                    mBottomDialog.dismiss();
                }
            }
        });
        mBottomDialog.show();
        starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePick(starttime);
            }
        });
        endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Opens a picker whose range ends at the current minute in "yyyy-MM-dd HH:mm" format, starts
     * at the TextView's current text, and writes the chosen time back into that TextView.
     */
    private void showTimePick(final TextView tv) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv.setText(time);
            }
        }, "2016-01-01 00:00", now);
        customDatePicker.show(tv.getText().toString());
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
    }

    /**
     * Cover i+2000 opens the landscape chart for chart i, passing the x axis and the full chart
     * list. The ArrayList cast holds because parseData creates xValues as an ArrayList.
     */
    private void setChartListener() {
        for (int i = 0; i < chartNumber; i++) {
            final int num = i;
            getActivity().findViewById(i + 2000).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, LandSpaceChartActivity3.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("which_chart", num);
                    bundle.putStringArrayList("x_axis", (ArrayList<String>) xValues);
                    bundle.putSerializable("chart", (Serializable) chartList);
                    it.putExtras(bundle);
                    startActivity(it);
                }
            });
        }
    }

    /**
     * 发送图表数据到服务器
     *
     * @param xAxis
     * @param chart
     * @param isLarge
     */
    protected void sendChartData(String xAxis, String chart, int isLarge, final WebView wb, final View view, final TextView tv) {
        HashMap<String, String> map = new HashMap<>();
        map.put("in_date", xAxis);
        map.put("chartModel", chart);
        map.put("isLarge", String.valueOf(isLarge));
        map.put("device_type", device_type);
        HttpHelper.postRequestSimple(context, ApiEndpoints.baseUrl + ApiEndpoints.reportEchartData, map, 1, new HttpCallBackListener2() {
            @Override
            @SuppressLint("SetJavaScriptEnabled")
            public void success(int responseCode, String string) {
                wb.getSettings().setJavaScriptEnabled(true);
                wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                wb.setHorizontalScrollBarEnabled(false);
                wb.getSettings().setUseWideViewPort(true);
                // Software layers are used on API levels from HONEYCOMB up; the hardware branch
                // only runs below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else {
                    wb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                wb.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        tv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        tv.setVisibility(View.VISIBLE);
                    }
                });
                // A null base URL loads the returned HTML as-is, with no page address for relative
                // links.
                wb.loadDataWithBaseURL(null, string, "text/html", "utf-8", null);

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
        // Clearing context lets pending callbacks detect that the fragment is no longer attached.
        context = null;
    }
}
