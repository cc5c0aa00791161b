/*
 * Shows the history of one flow meter. When the view is built, init reads the meter id from the
 * activity's intent and loadData posts a request for the window from three hours ago until now.
 * handleResponse fills the header texts and a key/value table, then renderCharts adds one WebView
 * per chart; each WebView gets its HTML from a second request in requestChartHtml. A bottom dialog
 * sets the shared selected flags and a new time range, and confirming it clears the layouts and
 * reloads. The view ids 1000+i, 2000+i and 3000+i tie each built chart to the later lookups that
 * change its visibility and bind its zoom icon.
 */
package com.fentevik.iot_device.fragment.flow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class FlowDetailHistoryFragment extends Fragment
{

    /**
     * Set in onAttach and cleared in onDetach; the network callbacks check it for null so they
     * skip UI work after the fragment has left its activity.
     */
    private Context context;
    /**
     * Shown before each request, and hidden by success, by error or by renderCharts.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.flow_history_content)
    private ScrollView historyContent;
    @ViewInject(R.id.flow_detail_remark)
    private TextView remarkText;
    @ViewInject(R.id.flow_detail_time)
    private TextView timeText;
    /**
     * Receives one TableRow per data row of each response; rows are appended, so the dialog's
     * confirm button empties it before a reload.
     */
    @ViewInject(R.id.flow_detail_table)
    private TableLayout detailTable;
    /**
     * Holds one RelativeLayout per chart, whose first child is the WebView; destroyChartWebViews
     * depends on that order.
     */
    @ViewInject(R.id.flow_detail_ll)
    private LinearLayout detailLayout;
    @ViewInject(R.id.flow_nodata_rl)
    private RelativeLayout noDataLayout;

    private String userId;
    private String token;

    private String startTime;
    private String endTime;
    /**
     * Sent as the "id" request parameter; it is 0 when the intent lacks the extra.
     */
    private int flowId;
    /**
     * Serialized into every chart request and handed to the landscape activity; it is created as
     * an ArrayList, so the cast in bindChartClicks holds.
     */
    private List<String> xAxisDates;
    /**
     * Index i picks the model that is serialized for the chart WebView i.
     */
    private List<FlowShowDataBean.FlowShowData.FlowChartModel> chartModels;
    private int dataCount;
    /**
     * Number of charts in the last successful response; it bounds the id lookups in renderCharts
     * and bindChartClicks and sizes selected.
     */
    private int chartCount;
    private String chartText;
    private String unit;
    private String chartTitle;


    /**
     * Flag 0 is "All" and flag k+1 is chart k; the chips in the dialog and the visibility loop in
     * renderCharts both read it by these positions.
     */
    private boolean[] selected;
    private Dialog dialog;
    /**
     * Time range the server reported; it prefills the dialog, and before the first success it is
     * empty, so the dialog shows the current time instead.
     */
    private String selectedStart;
    private String selectedEnd;
    private CustomDatePicker datePicker;
    private float dpi;
    /**
     * Filled by renderCharts and shown as chips in the dialog; it is empty until charts have been
     * rendered, so an early dialog has no chips.
     */
    private List<String> chartTitles = new ArrayList<>();
    /**
     * Passed whole to the landscape activity, which gets the index of the tapped chart alongside
     * it.
     */
    private List<FlowShowDataBean.FlowShowData.FlowChartModel> chartModelList = new ArrayList<>();
    private FlowShowDataBean flowData;

    /**
     * 界面创建前将activity赋值给本地。
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // After super.onAttach the fragment is attached, so getActivity returns the same activity
        // that was passed in.
        context = getActivity();
    }

    /**
     * 初始化界面。生成View实例。并且加载相应的资源。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_flow_history, container, false);
        // Must run before any annotated field is read; the gif lookup and init below use the
        // injected views, and this also binds the @OnClick handler.
        ViewUtils.inject(this, rootView);
        CustomGifView gifview = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifview.setMovieResource(R.drawable.loading_gif);
        // init starts the first request only after the views exist, because its callbacks write to
        // them.
        init();
        return rootView;
    }

    /**
     * 页面统计
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The same page name goes to onPageEnd in onPause so that the two analytics calls pair up.
        MobclickAgent.onPageStart("PressureTransmittersDetailHistoryFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("PressureTransmittersDetailHistoryFragment");
    }

    private void init()
    {
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        endTime = AppUtils.getCurrentDateTime();
        startTime = AppUtils.getThreeHoursAgo();

        // The key must match the one used by the activity that starts this screen; without it
        // flowId stays 0.
        flowId = getActivity().getIntent().getIntExtra("flow_detai_id", 0);

        // Every column stretches, so the cells of a row share the table width.
        detailTable.setStretchAllColumns(true);

        // The query runs from startTime (three hours ago) to endTime (now).
        loadData(startTime, endTime);

        dpi = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dpi = dm.ydpi;
    }

    //加载数据
    private void loadData(String stime, String etime)
    {
        // The two times are sent as the strings they are; from the dialog they are its trimmed
        // texts. Request code 0 marks this call, and the chart requests use 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(flowId));
        params.put("starttime", stime);
        params.put("endtime", etime);
        loadingLayout.setVisibility(View.VISIBLE);

        //加载流量计历史数据接口
        HttpHelper.postRequestSimple(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowShowData, params, 0,
                new HttpCallBackListener2()
                {
                    @Override
                    public void success(int requestCode, String response)
                    {
                        // The loading overlay goes away before parsing; handleResponse then
                        // decides whether the content or the no-data view shows.
                        loadingLayout.setVisibility(View.GONE);
                        handleResponse(response);
                    }

                    @Override
                    public void error(HttpException e)
                    {
                        // A response that arrives after onDetach must not touch views or make a
                        // toast.
                        if (context == null)
                            return;
                        loadingLayout.setVisibility(View.GONE);
                        historyContent.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void handleResponse(String repoJson)
    {
        // Drops a response that arrives after onDetach.
        if (context == null)
            return;
        // The first parse reads only code and msg; the full bean is parsed only when code is 0.
        CommonRespBean repoBean = JSON.parseObject(repoJson, CommonRespBean.class);
        if (repoBean.code == 0)
        {
            flowData = JSON.parseObject(repoJson, FlowShowDataBean.class);
            // A nonzero inner code leaves the screen as it is, with no message.
            if (flowData.code == 0)
            {
                // Kept so that the next dialog opens with the range the server used.
                selectedStart = flowData.data.baseInfo.starttime;
                selectedEnd = flowData.data.baseInfo.endtime;

                remarkText.setText(flowData.data.baseInfo.remark);
                timeText.setText(flowData.data.baseInfo.starttime + "--" + flowData.data.baseInfo.endtime);

                // An empty table only hides the table; whether the whole content or the no-data
                // view shows is decided by the chart branch below.
                if (flowData.data.dataTable.size() == 0)
                {
                    detailTable.setVisibility(View.GONE);
                }
                else
                {
                    noDataLayout.setVisibility(View.GONE);
                    detailTable.setVisibility(View.VISIBLE);
                    // dataTable[0] is the list of rows, each row is a list of cells, and each cell
                    // holds the key at 0 and the value at 1. The column count is taken from row 0.
                    // For example, [[["A","1"],["B","2"]]] gives one row with the cells A over 1
                    // and B over 2.
                    for (int i = 0; i < flowData.data.dataTable.get(0).size(); i++)
                    {
                        TableRow tableRow = new TableRow(context);
                        for (int j = 0; j < flowData.data.dataTable.get(0).get(0).size(); j++)
                        {
                            // Each cell is a vertical LinearLayout with the key above a smaller
                            // grey value.
                            LinearLayout view = new LinearLayout(context);
                            view.setOrientation(LinearLayout.VERTICAL);

                            TextView key = new TextView(context);
                            TextView value = new TextView(context);
                            //对key，value赋值
                            key.setText(flowData.data.dataTable.get(0).get(i).get(j).get(0));
                            value.setText(flowData.data.dataTable.get(0).get(i).get(j).get(1));
                            key.setGravity(Gravity.CENTER);
                            value.setGravity(Gravity.CENTER);
                            key.setTextSize(12);
                            value.setTextSize(10);
                            value.setTextColor(Color.GRAY);
                            view.addView(key);
                            view.addView(value);
                            tableRow.addView(view);
                        }
                        detailTable.addView(tableRow);
                    }
                }
                if (flowData.data.chartModel.size() > 0)
                {
                    xAxisDates = new ArrayList<>();
                    chartModels = new ArrayList<>();

                    // The lists are copied into new lists; loadChart later reads xAxisDates and
                    // chartModels by index.
                    xAxisDates.addAll(flowData.data.in_date);
                    chartModels.addAll(flowData.data.chartModel);
                    // Text, unit and title come from the first chart; the unit comes from its first
                    // data point when that chart has at least one data entry.
                    chartText = flowData.data.chartModel.get(0).text;
                    if (flowData.data.chartModel.get(0).data.size() > 0)
                    {
                        unit = flowData.data.chartModel.get(0).data.get(0).unit;
                    }
                    chartTitle = flowData.data.chartModel.get(0).title;
                    dataCount = flowData.data.chartModel.get(0).data.size();
                    chartCount = flowData.data.chartModel.size();
                    if (selected == null || selected.length != chartCount + 1)
                    {
                        // Index 0 stands for "All" and index k+1 for chart k, so three charts need
                        // four flags. The array is rebuilt only when the chart count changes, so
                        // otherwise the selection carries over to later reloads.
                        selected = new boolean[chartCount + 1];
                        selected[0] = true;
                    }

                    // The flags must be sized before this call, because renderCharts reads
                    // selected[i+1] for every chart.
                    renderCharts(flowData);
                }
                else
                {
                    // With no charts, the no-data view shows even if the table was filled above.
                    loadingLayout.setVisibility(View.GONE);
                    historyContent.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        else if (repoBean.code == 404)
        {
            // Code 404: shows the server message, clears the stored "mobile" value, opens the
            // login screen and finishes this activity.
            Toast.makeText(context, repoBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            getActivity().finish();
        }
        else if (repoBean.code == 10)
        {
            // Code 10 shows the no-data view with no message.
            historyContent.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(context, repoBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.flow_shaixuan})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.flow_shaixuan:

                // Titles come from the last render, so before any chart loads the dialog offers
                // only the time range.
                showChartSelectDialog(chartTitles);
                break;

            default:
                break;
        }
    }

    private void renderCharts(FlowShowDataBean data)
    {
        // The callback that leads here can arrive after the fragment is detached.
        if (getActivity() == null || context == null)
        {
            return;
        }

        // Cleared first so that each reload does not add the titles a second time.
        chartTitles.clear();
        chartModelList.clear();
        for (int i = 0; i < data.data.chartModel.size(); i++)
        {
            chartTitles.add(data.data.chartModel.get(i).title);
            chartModelList.add(data.data.chartModel.get(i));
        }

        for (int i = 0; i < data.data.chartModel.size(); i++)
        {
            //添加图表
            RelativeLayout.LayoutParams rl_lp;
            // Each container stacks the WebView, a loading text and a zoom icon. The ids add the
            // chart index to 1000, 2000 and 3000, so chart 2's container is 3002; the lookups
            // through the activity depend on these ids being unique there.
            RelativeLayout rl = new RelativeLayout(context); //图表内容的容器
            TextView loadingText = new TextView(context);
            loadingText.setText(context.getResources().getString(R.string.loading));
            loadingText.setGravity(Gravity.CENTER);
            WebView webView = new WebView(context);
            // The WebView and its container are both 700 pixels high.
            webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 700));
            ImageView resizeView = new ImageView(context); //放大图标的ImageView
            resizeView.setImageResource(R.mipmap.icon_amplification);

            webView.setId(i + 1000);  //加载webView的id
            resizeView.setId(i + 2000); //加载图标
            rl.setId(i + 3000);  //包含图标和webView的rl

            rl.addView(webView);
            rl.addView(loadingText);
            rl.addView(resizeView);
            // The zoom icon is a 15dp square, 25dp from the right edge and 36dp from the top.
            rl_lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getContext(), 15), DensityUtils.dp2px(getContext(), 15)); //图标的大小15dp
            rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_lp.rightMargin = DensityUtils.dp2px(getContext(), 25);//图标距离右边边框的距离25dp
            rl_lp.topMargin = DensityUtils.dp2px(getContext(), 36);//图标距离顶部的距离36dp
            resizeView.setLayoutParams(rl_lp);
            LinearLayout.LayoutParams  ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700);//图表容器布局参数
            // This only starts a request; the WebView gets its page later in the callback, after
            // the container has been added.
            loadChart(webView, i, resizeView, loadingText);
            detailLayout.addView(rl, ll_lp); //添加图表到detail布局中
        }
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        historyContent.setVisibility(View.VISIBLE);

        // When flag 0 is set, every chart shows; otherwise chart i shows only when selected[i+1]
        // is set. With two charts and selected = [false, true, false], chart 0 shows and chart 1
        // is hidden.
        for (int i = 0; i < chartCount; i++)
        {
            RelativeLayout rl = (RelativeLayout) getActivity().findViewById(i + 3000);//按选中状态显示或隐藏各图表
            if (selected[0])
            {
                rl.setVisibility(View.VISIBLE);
            }
            else
            {
                if (selected[i + 1])
                {
                    rl.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl.setVisibility(View.GONE);
                }
            }
        }
        // Must come after the containers are in the layout, because the icons are found by id
        // through the activity.
        bindChartClicks();
    }

    //加载图表
    private void loadChart(WebView webView, int i, View resizeView, TextView loadingText)
    {
        View loadingView = new View(context);
        TextView loadingText1 = new TextView(context);
        // Both values go to the server as JSON text: the date list as an array and the chart model
        // as an object.
        String in_date = JSON.toJSONString(xAxisDates);
        String chartModel = JSON.toJSONString(chartModels.get(i));
        requestChartHtml(in_date, chartModel, 0, webView, resizeView, loadingText);
    }

    private void showChartSelectDialog(List<String> texts)
    {
        // Works on a copy, so adding "All" does not change chartTitles.
        final List<String> items = new ArrayList<>();
        items.clear();
        items.addAll(texts);
        View bottomView = LayoutInflater.from(context).inflate(R.layout.dialog_electricity_chart_select, null);
        ImageView closeImage = (ImageView) bottomView.findViewById(R.id.dialog_fcs_close);
        final TextView startTime = (TextView) bottomView.findViewById(R.id.dialog_flow_starttime);
        final TextView endTime = (TextView) bottomView.findViewById(R.id.dialog_flow_endtime);
        Button sure = (Button) bottomView.findViewById(R.id.dialog_flow_sure);

        // The dialog field is replaced each time the dialog opens; the sure and close handlers
        // dismiss the latest one.
        dialog = AppUtils.createBottomDialog(context, bottomView);
        final FlowLayout flowLayout = (FlowLayout) bottomView.findViewById(R.id.flowLayout);

        if (TextUtils.isEmpty(selectedStart))
        {
            startTime.setText(AppUtils.getCurrentDateTime());
            endTime.setText(AppUtils.getCurrentDateTime());
        }
        else
        {
            startTime.setText(selectedStart);
            endTime.setText(selectedEnd);
        }

        flowLayout.removeAllViews();
        final String allStr = context.getResources().getString(R.string.all);
        // "All" goes first only when there are titles, so chip i lines up with selected[i].
        if (texts.size() > 0) items.add(0, allStr);

        if (items != null && items.size() != 0)
        {
            final int count = items.size();

            for (int i = 0; i < count; i++)
            {
                // Stops at the first null title; no chips are built after it.
                if (items.get(i) == null)
                {
                    break;
                }

                final View view = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);

                TextView tv_maodian = (TextView) view.findViewById(R.id.tv_content);
                tv_maodian.setText(items.get(i));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtils.dp2px(context, 5);
                flowLayout.addView(view, params);

                // Chips start with the current flags, so the dialog shows the last choice.
                if (selected[i])
                {
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    TextView tv2 = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content);
                    tv2.setTextColor(getResources().getColor(R.color.white));
                }

                final int index = i;
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //取消"全部"，选中当前项
                        if (index != 0 && selected[0])
                        {
                            selected[0] = false;
                            flowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_blue_stroke);
                            TextView tv = (TextView) flowLayout.getChildAt(0).findViewById(R.id.tv_content);
                            tv.setTextColor(getResources().getColor(R.color.login_button_color));
                            selected[index] = true;
                            flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                            TextView tv1 = (TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content);
                            tv1.setTextColor(getResources().getColor(R.color.white));
                        }
                        else if (index == 0) //选择全部，其余为非选中
                        {
                            selected[0] = true;
                            flowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_login_button);
                            TextView tv1 = (TextView) flowLayout.getChildAt(0).findViewById(R.id.tv_content);
                            tv1.setTextColor(getResources().getColor(R.color.white));
                            // count is the chip count, so this clears the flags for every chart
                            // chip.
                            for (int i = 1; i < count; i++)
                            {
                                selected[i] = false;
                                flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                TextView tv = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content);
                                tv.setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        }
                        else
                        {
                            // When "All" is off, tapping a chart chip toggles it. Starting from
                            // [true,false,false]: tapping chip 2 gives [false,false,true], tapping
                            // it again gives [false,false,false], and tapping chip 0 gives
                            // [true,false,false]. Chip taps only change flags; charts are shown or
                            // hidden in renderCharts after the reload.
                            if (selected[index])
                            {
                                selected[index] = false;
                                flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_blue_stroke);
                                TextView tv = (TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content);
                                tv.setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                            else
                            {
                                selected[index] = true;
                                flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                                TextView tv1 = (TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content);
                                tv1.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                    }
                });
            }
        }


        sure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The range is used only when the end time is not earlier than the start time.
                if (AppUtils.isEndTimeNotEarlier(startTime, endTime))
                {
                    // The WebViews are destroyed before they are removed. The layout and table are
                    // emptied because handleResponse and renderCharts append to them.
                    destroyChartWebViews();
                    detailLayout.removeAllViews();
                    detailTable.removeAllViews();

                    // Reloads with the dialog texts; the flags carry over unless the chart count
                    // changes, and renderCharts applies them to the new charts.
                    loadData(startTime.getText().toString().trim(), endTime.getText().toString().trim());
                    dialog.dismiss();
                }
                else
                {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();

        startTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePicker(startTime);
            }
        });
        endTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePicker(endTime);
            }
        });


        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    //展示时间选择器
    private void showDatePicker(final TextView tv)
    {
        // The picker lets the user choose from 2016-01-01 00:00 up to now, in this
        // minute-precision format, and writes the chosen time into tv.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        final String now = format.format(date);
        datePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler()
        {
            @Override
            public void handle(String time)
            { // 回调接口，获得选中的时间
                tv.setText(time);
            }
        }, "2016-01-01 00:00", now);

        // Opens at tv's current text, so that text is expected to be in the same format.
        datePicker.show(tv.getText().toString());
        datePicker.showSpecificTime(true);

        datePicker.setIsLoop(true);
    }

    //绑定点击放大图标事件
    private void bindChartClicks()
    {
        for (int i = 0; i < chartCount; i++)
        {
            final int position = i;
            // Zoom icons have the ids 2000+i, as set in renderCharts.
            getActivity().findViewById(i + 2000).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(context, LandSpaceChartActivity3.class);

                    Bundle bundle = new Bundle();
                    // The activity gets the index of the tapped chart together with the full chart
                    // list and the x axis.
                    bundle.putInt("which_chart", position);
                    bundle.putStringArrayList("x_axis", (ArrayList<String>) xAxisDates);
                    bundle.putSerializable("chart", (Serializable) chartModelList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    //加载图表
    protected void requestChartHtml(String in_date, String which_chart, int isLarge, final WebView webView,
                                    final View resizeView, final TextView loadingText)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("in_date", in_date); //日期数组
        params.put("chartModel", which_chart);
        params.put("isLarge", String.valueOf(isLarge));//是否放大
        // Request code 1 marks chart requests; the callback does not read it.
        HttpHelper.postRequestSimple(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.reportEchartData, params, 1,
                new HttpCallBackListener2()
                {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void success(int requestCode, String response)
                    {
                        // The WebView is set up only when its HTML arrives; JavaScript is turned
                        // on before loading so that the returned page's scripts run.
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        webView.setHorizontalScrollBarEnabled(false);
                        webView.getSettings().setUseWideViewPort(true);
                        if (Build.VERSION.SDK_INT >= 11)
                        {
                            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        else
                        {
                            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }

                        webView.setWebViewClient(new WebViewClient()
                        {
                            /**
                             * 在页面加载结束时调用。隐藏加载提示。
                             */
                            @Override
                            public void onPageFinished(WebView view, String url)
                            {
                                super.onPageFinished(view, url);
                                loadingText.setVisibility(View.GONE);
                            }

                            /**
                             * 在页面加载开始时调用。
                             */
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon)
                            {
                                super.onPageStarted(view, url, favicon);
                                loadingText.setVisibility(View.VISIBLE);
                            }
                        });
                        // The HTML from the response is loaded straight into the view as UTF-8
                        // text/html, with no base URL.
                        webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                    }

                    @Override
                    public void error(HttpException e)
                    {
                        // On failure only a toast appears; that chart's loading text stays
                        // visible.
                        if (context == null)
                            return;
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void destroyChartWebViews()
    {
        // Each container's child 0 is the WebView, because renderCharts adds it first.
        for (int i = 0; i < detailLayout.getChildCount(); i++)
        {
            View child = detailLayout.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof WebView)
            {
                ((WebView) ((ViewGroup) child).getChildAt(0)).destroy();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // detailLayout is null when the view was never injected, so there are no WebViews to
        // destroy.
        if (detailLayout != null)
        {
            destroyChartWebViews();
        }
        super.onDestroyView();
    }

    /**
     * 销毁。抛空。
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing context makes the pending callbacks return early.
        context = null;
    }

}
