/*
 * Loads a compressor's history data for a time range and shows each returned chart as
 * server-rendered HTML in its own WebView. The flow starts when onCreateView calls initData, which
 * sets a three-hour default window and calls requestHistory. The response goes through
 * handleResponse, which keeps the x axis and chart models in fields and sets up selectedFlags.
 * renderCharts then builds one container per chart, fills each through loadChart and
 * requestChartHtml, and shows or hides containers from the flags. The filter dialog edits the same
 * flags and the time range; its confirm button discards the old WebViews and requests again.
 */
package com.fentevik.iot_device.fragment.air.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.FrameLayout;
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

//空压机数据曲线
public class AirDetailHistoryFragment extends Fragment {
    /**
     * Bound by ViewUtils.inject in onCreateView, so these stay null until then.
     */
    @ViewInject(R.id.loading_lay)                    private RelativeLayout loadingLayout;
    @ViewInject(R.id.flow_history_content)           private ScrollView historyScroll;
    @ViewInject(R.id.llRemark)                       private LinearLayout remarkLayout;
    @ViewInject(R.id.flow_detail_time)               private TextView detailTimeText;
    @ViewInject(R.id.flow_detail_table)              private TableLayout detailTable;
    @ViewInject(R.id.flow_detail_ll)                 private LinearLayout detailLayout;
    @ViewInject(R.id.flow_nodata_rl)                 private RelativeLayout noDataLayout;
    /**
     * Chart count of the last response that had charts; it bounds the visibility loop in
     * renderCharts and the loop in bindChartClicks.
     */
    private int chartCount;
    /**
     * The filter dialog indexes this by chip position, and renderCharts reads it, so both screens
     * share one selection.
     */
    private boolean[] selectedFlags;
    /**
     * Feeds the filter dialog's chips; it stays empty until the first render, so the dialog shows
     * no chips before that.
     */
    private List<String> chartTitles = new ArrayList<>();
    /**
     * Rebuilt in renderCharts in the same order as the response, and passed whole to the landscape
     * chart screen.
     */
    private List<AirShowDataBean.AirShowData.AirChartModel> chartModelList = new ArrayList<>();
    /**
     * The response's in_date values; each chart request serializes them as its x axis.
     */
    private List<String> xAxisList;
    private List<AirShowDataBean.AirShowData.AirChartModel> chartModels;
    private AirShowDataBean showData;

    /**
     * Replaced each time showFilterDialog runs, so the confirm and close listeners dismiss the
     * dialog that is currently open.
     */
    private Dialog dialog;
    private int pointCount;
    private String chartText;
    private String unit;
    private String chartTitle;
    private String userId;
    private String token;
    private String endTime;
    private String startTime;
    /**
     * The range shown above the charts and prefilled in the dialog; it changes only when a filter
     * is confirmed.
     */
    private String selectedStartTime;
    private String selectedEndTime;
    private float yDpi;
    private Context context;
    private CustomDatePicker datePicker;
    /**
     * Read from the intent extra "air_id"; it falls back to 0 when the extra is absent, and is
     * sent as the request id.
     */
    private int airId;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared in onDetach; callbacks test it for null so they do no UI work after detach.
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow_history, container, false);
        // Must run before any injected field is touched; it also binds the @OnClick handler below.
        ViewUtils.inject(this,view);
        remarkLayout.setVisibility(View.GONE);
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        // initData starts the first network request, so loading begins as soon as the view exists.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both keyed by the class's simple name.
        MobclickAgent.onPageStart(AirDetailHistoryFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AirDetailHistoryFragment.class.getSimpleName());
    }

    private void initData() {
        userId = (String) PrefsUtils.getValue(context,"uid","");
        token = (String) PrefsUtils.getValue(context,"token","");
        // The default window runs from three hours ago to now; the same values seed the selected
        // range shown in the dialog.
        endTime = AppUtils.getCurrentDateTime();
        startTime = AppUtils.getThreeHoursAgo();
        selectedStartTime=startTime;
        selectedEndTime = endTime;
        detailTimeText.setText(selectedStartTime + "--" + selectedEndTime);
        airId = getActivity().getIntent().getIntExtra("air_id",0);
        detailTable.setStretchAllColumns(true);
        // This only starts the request; the data arrives later through the callback in
        // requestHistory.
        requestHistory(startTime,endTime);
        // The display height stored here is overwritten a few lines later by the vertical dpi from
        // DisplayMetrics.
        yDpi = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        yDpi = dm.ydpi;

    }

    /**
     * 获取历史数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    private void requestHistory(String startTime, String endTime) {
        // The overlay stays up until one of the two callbacks hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        Map<String,String> map = new HashMap<>();
        // The request sends the device id, the time window and a fixed device_type of "1".
        map.put("id",String.valueOf(airId));
        map.put("starttime",startTime);
        map.put("endtime",endTime);
        map.put("device_type","1");
        String url = ApiEndpoints.backupBaseUrl+ApiEndpoints.compressorShowData;
        HttpHelper.postRequestSimple(getContext(), url, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String data) {
                // The overlay is hidden before parsing, so a response without charts still clears
                // it.
                loadingLayout.setVisibility(View.GONE);
                handleResponse(data);
            }

            @Override
            public void error(HttpException e) {
                // On a network error the chart list is swapped for the no-data view; the toast
                // appears only while the fragment is attached.
                loadingLayout.setVisibility(View.GONE);
                historyScroll.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                if(context != null){
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //处理响应结果
    protected void handleResponse(String data) {
        // Responses that arrive after onDetach are dropped here.
        if(context != null){
            // The body is parsed twice: first as CommonRespBean to read code and msg, and again as
            // AirShowDataBean only when the code is 0.
            CommonRespBean respBean = JSON.parseObject(data, CommonRespBean.class);
            if(respBean.code == 0){
                showData = JSON.parseObject(data, AirShowDataBean.class);
                if(showData.code == 0){
                    detailTable.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    //获取图表的绘制依赖
                    if(showData.data.chartModel.size() > 0){
                        // New lists replace the previous response's lists; in_date becomes the
                        // shared x axis and each chartModel entry becomes one chart.
                        xAxisList = new ArrayList<>();
                        chartModels = new ArrayList<>();
                        xAxisList.addAll(showData.data.in_date);
                        chartModels.addAll(showData.data.chartModel);
                        // chartText, unit, chartTitle and pointCount all come from the first chart
                        // only; unit keeps its old value when that chart has no data.
                        chartText = showData.data.chartModel.get(0).text;
                        // When the first chart has at least one data entry, its first entry
                        // supplies the unit.
                        if(showData.data.chartModel.get(0).data.size() > 0){
                            unit = showData.data.chartModel.get(0).data.get(0).unit;
                        }
                        chartTitle = showData.data.chartModel.get(0).title;
                        pointCount = showData.data.chartModel.get(0).data.size();
                        chartCount = showData.data.chartModel.size();
                        // The flags are allocated on the first response with charts, and again
                        // only when a later response has more charts than they cover, so the
                        // chart selection survives later filter requests. Index 0 is the "all"
                        // chip and index i+1 is chart i, so three charts give an array of length
                        // 4.
                        if(selectedFlags == null || selectedFlags.length < chartCount+1){
                            selectedFlags = new boolean[chartCount+1];
                            selectedFlags[0] = true;
                        }
                        // renderCharts appends to detailLayout; the filter confirm clears that
                        // layout first, so charts are not stacked twice.
                        renderCharts(showData);
                    } else {
                        // A successful response with an empty chart list shows the no-data view
                        // instead.
                        loadingLayout.setVisibility(View.GONE);
                        historyScroll.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                }
            } else if (respBean.code == 404){
                // Code 404 shows the server message, clears the stored "mobile" value, opens the
                // login screen and finishes this activity.
                Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(context,"mobile","");
                startActivity(new Intent(context, LoginActivity.class));
                getActivity().finish();
            }else if(respBean.code == 10){//没有数据
                historyScroll.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

            }else {
                // Any other code only shows the message; whatever charts are on screen stay
                // unchanged.
                Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The filter button opens the dialog with the titles from the last render.
     */
    @OnClick({R.id.flow_shaixuan})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.flow_shaixuan:
                showFilterDialog(chartTitles);
                break;
            default:
                break;
        }
    }
    /**
     * 根据标题绘制图表
     */
    private void renderCharts(final AirShowDataBean showData) {
        // getActivity is needed for the id lookups below, and context for building views.
        if(getActivity() != null){
            if(context != null){
                // Both lists are rebuilt in response order, so chip i+1 in the dialog and chart i
                // refer to the same model.
                chartTitles.clear();
                chartModelList.clear();
                //在大图中使用，因此内容要与chartModels一致
                for (int i = 0; i < showData.data.chartModel.size(); i++) {
                    chartTitles.add(showData.data.chartModel.get(i).title);
                    chartModelList.add(showData.data.chartModel.get(i));
                }

                for (int i = 0; i < showData.data.chartModel.size(); i++) {
                    // Each container holds the WebView first, which is where destroyChartWebViews
                    // looks for it. The loading text sits over the WebView and the expand icon is
                    // added last, so it is drawn on top.
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    //loading
                    TextView textView = new TextView(context);
                    textView.setText(context.getResources().getString(R.string.loading));
                    textView.setGravity(Gravity.CENTER);

                    final WebView webView = new WebView(context);
                    // WebView and container both use a fixed height of 700 pixels.
                    webView.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 700));

                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.mipmap.icon_amplification);

                    //设置id
                    webView.setId(1000+i);
                    // Ids are derived from the index: the icon's 2000+i is used by bindChartClicks
                    // and the container's 3000+i by the visibility loop. For example, chart 2 gets
                    // ids 1002, 2002 and 3002.
                    imageView.setId(2000+i);
                    relativeLayout.setId(3000+i);

                    //添加视图
                    relativeLayout.addView(webView);
                    relativeLayout.addView(textView);

                    relativeLayout.addView(imageView);
                    // The expand icon is 15dp square, pinned to the right with 25dp right and 36dp
                    // top margins.
                    RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getContext(),15), DensityUtils.dp2px(getContext(),15));
                    imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageViewLayoutParams.rightMargin = DensityUtils.dp2px(getContext(),25);
                    imageViewLayoutParams.topMargin = DensityUtils.dp2px(getContext(),36);
                    imageView.setLayoutParams(imageViewLayoutParams);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 700);

                    // The chart request is asynchronous, so each WebView fills in after the
                    // container has been added.
                    loadChart(webView,i,imageView,textView);

                    detailLayout.addView(relativeLayout, layoutParams);
                }
                // The list is shown once every container is added, even though chart pages may
                // still be loading.
                loadingLayout.setVisibility(View.GONE);
                historyScroll.setVisibility(View.VISIBLE);


                // When the "all" flag is set every chart is shown; otherwise chart i shows only if
                // flag i+1 is set. With three charts, flags [false,true,false,true] show charts 0
                // and 2.
                for (int i = 0; i < chartCount; i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(3000+i);
                    if(selectedFlags[0] == true){
                        relativeLayout.setVisibility(View.VISIBLE);
                    }else if(selectedFlags[i+1] == true){
                        relativeLayout.setVisibility(View.VISIBLE);
                    }else {
                        relativeLayout.setVisibility(View.GONE);
                    }
                }

                // Runs after the containers are attached, because bindChartClicks finds the icons
                // by id through the activity.
                bindChartClicks();
            }
        }

    }

    /**
     * Sends the full x axis and the chart at this index as JSON, with isLarge 0 for the in-page
     * size.
     */
    private void loadChart(WebView webView, int index, View imageView, TextView textView) {
        final View itemTitle = new View(context);
        final TextView itemText = new TextView(context);
        requestChartHtml(JSON.toJSONString(xAxisList),JSON.toJSONString(chartModels.get(index)),0,webView,imageView,textView);
    }

    /**
     * 弹出筛选对话框，选择要显示的图表和时间段
     */
    private void showFilterDialog(List<String> chartTitleArr) {
        // Works on a copy, so inserting the "all" chip at index 0 leaves chartTitles unchanged.
        final List<String> filterTitleArr = new ArrayList<>();
        filterTitleArr.clear();
        filterTitleArr.addAll(chartTitleArr);
        View filterDialog = LayoutInflater.from(context).inflate(R.layout.dialog_electricity_chart_select, null);
        ImageView dismissDialog = (ImageView) filterDialog.findViewById(R.id.dialog_fcs_close);
        final TextView filterStartTime = (TextView) filterDialog.findViewById(R.id.dialog_flow_starttime);
        final TextView filterEndTime = (TextView) filterDialog.findViewById(R.id.dialog_flow_endtime);
        Button filterSure = (Button) filterDialog.findViewById(R.id.dialog_flow_sure);
        // Each opening builds a new dialog and stores it in the field.
        dialog = AppUtils.createBottomDialog(context, filterDialog);
        final FlowLayout flowLayout = (FlowLayout) filterDialog.findViewById(R.id.flowLayout);
        //未选择时间时显示当前时间
        if (TextUtils.isEmpty(selectedStartTime)) {
            filterStartTime.setText(AppUtils.getCurrentDateTime());
            filterEndTime.setText(AppUtils.getCurrentDateTime());
        }else {
            filterStartTime.setText(selectedStartTime);
            filterEndTime.setText(selectedEndTime);
        }
        flowLayout.removeAllViews();
        String all = context.getResources().getString(R.string.all);
        // The "all" chip is added only when there are titles, so chip position i lines up with
        // selectedFlags[i].
        if(chartTitleArr.size() > 0){
            filterTitleArr.add(0,all);
        }
        if (filterTitleArr != null && filterTitleArr.size() != 0) {
            final int size = filterTitleArr.size();
            for (int i = 0; i < size; i++) {
                // Chip creation stops at the first null title.
                if (filterTitleArr.get(i) == null)
                    break;
                View rootLayout = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                TextView textView = (TextView) rootLayout.findViewById(R.id.tv_content);
                textView.setText(filterTitleArr.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(context, 5);
                flowLayout.addView(rootLayout, layoutParams);
                // Chips start highlighted from the current flags, so the selection carries across
                // openings and requests.
                if(selectedFlags[i] == true){
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    ((TextView)flowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

                }
                final int finalI = i;
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chart chip while "all" is on turns "all" off and selects that
                        // chart. Tapping "all" selects it and clears every chart chip. Any other
                        // tap toggles the chip. For example, [true,false,false] becomes
                        // [false,false,true] after tapping chip 2. Flags change on tap, not on
                        // confirm.
                        if(finalI != 0 && selectedFlags[0] == true){
                            selectedFlags[0] = false;
                            flowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_blue_stroke);
                            ((TextView)flowLayout.getChildAt(0).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                            selectedFlags[finalI] = true;
                            flowLayout.getChildAt(finalI).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView)flowLayout.getChildAt(finalI).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                        }else if(finalI == 0){
                            // Tapping "all" while it is already on keeps it on and clears the
                            // chart chips again.
                            selectedFlags[0] = true;
                            flowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView)flowLayout.getChildAt(0).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

                            for (int j = 1; j < size; j++) {
                                    selectedFlags[j] = false;
                                    flowLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_blue_stroke);
                                    ((TextView)flowLayout.getChildAt(j).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        } else if(selectedFlags[finalI]){
                            // Turning off the last selected chart chip leaves every flag false,
                            // and the next render then hides every chart.
                            selectedFlags[finalI] = false;
                            flowLayout.getChildAt(finalI).setBackgroundResource(R.drawable.bg_blue_stroke);
                            ((TextView)flowLayout.getChildAt(finalI).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                        }else{
                            selectedFlags[finalI] = true;
                            flowLayout.getChildAt(finalI).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView)flowLayout.getChildAt(finalI).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
            }
        }

        filterSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接刷新数据时间段
                if (!AppUtils.isEndTimeNotEarlier(filterStartTime, filterEndTime)) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The WebViews are destroyed before their containers are removed, because
                    // destroyChartWebViews walks detailLayout's children.
                    destroyChartWebViews();
                    detailLayout.removeAllViews();
                    detailTable.removeAllViews();
                    // The chosen range is stored and displayed before the new request, so the
                    // dialog prefills it next time.
                    selectedStartTime = filterStartTime.getText().toString().trim();
                    selectedEndTime = filterEndTime.getText().toString().trim();
                    detailTimeText.setText(selectedStartTime + "--" + selectedEndTime);
                    // The chip selection is applied when the new response is rendered.
                    requestHistory(filterStartTime.getText().toString().trim(),filterEndTime.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();



        // Each time field opens the picker, which writes the picked value back into that same
        // field.
        filterStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(filterStartTime);
            }
        });
        filterEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(filterEndTime);
            }
        });
        dismissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showDatePicker(final TextView timeText) {
        // The picker's upper bound is the current minute in "yyyy-MM-dd HH:mm" form; the lower
        // bound is the fixed start string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String currentDateAndTime = sdf.format(new Date());
        datePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                timeText.setText(time);
            }
        }, "2016-01-01 00:00", currentDateAndTime);

        // The picker opens at the date currently in the tapped field.
        datePicker.show(timeText.getText().toString()); // 设置当前显示的日期
        datePicker.showSpecificTime(true); // 显示时和分
        datePicker.setIsLoop(true);
    }


    /**
     * Each expand icon opens LandSpaceChartActivity3 with the chart's index, the x axis and the
     * full chart list. The cast to ArrayList holds because handleResponse always creates ArrayList
     * instances.
     */
    private void bindChartClicks(){
        for (int i=0;i<chartCount;i++){
            //将i,放在外面，避免i++导致错位
            final int finalI = i;
            // The icon is found by its 2000+i id through the activity's view tree.
            getActivity().findViewById(2000+i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LandSpaceChartActivity3.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("which_chart", finalI);
                    bundle.putStringArrayList("x_axis", (ArrayList<String>) xAxisList);
                    bundle.putSerializable("chart", (Serializable) chartModelList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }
    /*请求图表页面并加载到WebView中*/
    protected void requestChartHtml(String in_date, String chartModel, int isLarge, final WebView webView, final View imageView, final TextView textView){
        // Three parameters are sent: the serialized x axis, the serialized chart model and the
        // isLarge flag.
        Map<String,String> map = new HashMap<>();
        map.put("in_date",in_date);
        map.put("chartModel",chartModel);
        map.put("isLarge",String.valueOf(isLarge));
        String url = ApiEndpoints.backupBaseUrl+ApiEndpoints.reportEchartData;
        HttpHelper.postRequestSimple(getContext(), url, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String data) {
                // The WebView is set up only on success, and JavaScript is enabled before the
                // returned HTML is loaded.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setUseWideViewPort(true);
                // On API 11 and above the WebView uses a software layer.
                if( Build.VERSION.SDK_INT >= 11){
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                }
                // The client shows the loading text when the page starts and hides it when the
                // page finishes.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        textView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        textView.setVisibility(View.VISIBLE);
                    }
                });
                // The response body is loaded as an HTML string with no base URL.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8",null);
            }

            @Override
            public void error(HttpException e) {
                // On failure only a toast appears; the WebView stays empty and its loading text
                // stays visible.
                if(context != null){
                    Toast.makeText(context, R.string.net_wrong,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only children that are ViewGroups with a WebView at index 0 are affected, which matches the
     * containers renderCharts builds.
     */
    private void destroyChartWebViews() {
        for (int i = 0; i < detailLayout.getChildCount(); i++) {
            View child = detailLayout.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof WebView) {
                ((WebView) ((ViewGroup) child).getChildAt(0)).destroy();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // detailLayout is set only by injection, so it is checked for null before the WebViews are
        // destroyed.
        if (detailLayout != null) {
            destroyChartWebViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the context makes pending callbacks skip their work through their null checks.
        context = null;
    }
}
