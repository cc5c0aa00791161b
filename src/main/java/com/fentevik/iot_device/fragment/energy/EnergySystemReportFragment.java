/*
 * Shows a paged list of energy statistics reports for one energy id, switchable between week,
 * month and year tabs, plus a bottom filter dialog that opens a web report instead. On creation
 * the views are injected, the id is read from the host activity's intent and page 1 is loaded.
 * reloadData, pull-to-refresh and load-more all end in requestReportList, whose callback passes
 * the JSON to handleResponse. handleResponse fills the shared reportList, binds or updates the
 * adapter and switches between the list, no-data, no-network and loading views. The page counter,
 * the refresh and load-more flags and the selected report type are fields shared by these paths,
 * so they must be set before a request is sent.
 */
package com.fentevik.iot_device.fragment.energy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.adapter.flow.StatisticsReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 统计报表列表
 *
 */
public class EnergySystemReportFragment extends Fragment {
    /**
     * Set from the host activity on attach and cleared on detach; the success callback checks it
     * for null so responses arriving after detach are dropped.
     */
    private Context context;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;                //无网络

    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;            //无数据

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;            //加载动画

    @ViewInject(R.id.statics_report_refresh)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.statics_report_lv)
    private ListView listView;

    @ViewInject(R.id.statics_report_week)
    private TextView weekTextView;                    //周

    @ViewInject(R.id.statics_report_mon)
    private TextView monthTextView;                //月

    @ViewInject(R.id.statics_report_year)
    private TextView yearTextView;                //年

    @ViewInject(R.id.iv_shaixuan)
    private ImageView filterImageView;            //筛选报表

    /**
     * Created by handleResponse on the first non-empty page and reused for later pages; set to
     * null whenever the list is rebuilt so the next page binds a fresh one.
     */
    private StatisticsReportListAdapter adapter;
    /**
     * Last confirmed filter range, kept between openings of the filter dialog; empty until the
     * first confirm, in which case the dialog shows the current date-time.
     */
    private String endTime, startTime;
    private String deviceSn;
    private String energyId;//id

    /**
     * Tell handleResponse whether the pending request came from pull-to-refresh or load-more,
     * which decides whether rows are cleared first and how an empty page is treated. reloadData
     * leaves both as they were.
     */
    private boolean isRefreshing, isLoadingMore;
    /**
     * currentPage starts at 1 and only load-more raises it; reportType is 0 for week, 1 for month
     * and 2 for year, and is sent as the type parameter.
     */
    private int currentPage = 1, reportType;
    /**
     * Backing list handed to the adapter; each page is appended to it, and it is cleared on reload
     * and on refresh.
     */
    private ArrayList<FlowReportListBean.DataBean.ListBean> reportList = new ArrayList<>();
    private int pendingTypeIndex = 0;//选中的index，没有确定
    private int typeIndex = 0;//上次确定的index
    /**
     * Kept as a field so the Sure and close handlers built in showFilterDialog can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_statics, container, false);
        // Must run before initView: it fills the ViewInject fields and binds the OnClick handler,
        // which are null or inactive until then.
        ViewUtils.inject(this, rootView);

        initView();
        // Runs after initView because the request needs the energyId and reportType set there.
        reloadData();

        return rootView;
    }

    /**
     * Restarts the current tab from page 1. With a network it drops the old rows and adapter, so
     * the first response builds a new adapter; without one it sends no request and shows only the
     * no-network view.
     */
    private void reloadData() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            reportList.clear();
            adapter = null;
            listView.setAdapter(null);
            requestReportList();
        } else {
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            // The loading view is hidden here because no request will be sent to hide it.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to the analytics agent under the same page name, so time
        // spent on this screen is recorded.
        MobclickAgent.onPageStart("ReportStatisticsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportStatisticsFragment");
    }

    private void initView() {
        // The id comes from the host activity's intent extra; a missing extra leaves it null, and
        // it is later sent as the id parameter.
        energyId = getActivity().getIntent().getStringExtra("energy_id");
        clearTabSelection();
        weekTextView.setSelected(true);
        reportType = 0;
        CustomGifView mHomeGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        mHomeGifView.setMovieResource(R.drawable.loading_gif);

        filterImageView.setVisibility(View.VISIBLE);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        // Auto load-more, together with loading when the content does not fill the screen, lets a
        // short first page still trigger the next page request.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // These flags make handleResponse clear the list before adding the page 1 rows.
                isRefreshing = true;
                isLoadingMore = false;
                if (noDataLayout.getVisibility() == View.VISIBLE)//无数据,点击刷新操作
                {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE)//无网络,点击刷新操作
                {
                    noNetLayout.setVisibility(View.GONE);
                }
                // Without a network only a toast is shown; rows already on screen stay, and
                // currentPage is not touched.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestReportList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The header is closed after a fixed 1.3 seconds, whether or not the request has
                // returned or was even sent.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {

                isRefreshing = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Example: with page 1 shown, the first load-more asks for page 2; if that
                    // comes back empty, handleResponse shows the no-more-data toast and disables
                    // load-more until a later non-empty page enables it again.
                    currentPage++;
                    requestReportList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    private void requestReportList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", energyId);
        params.put("type", String.valueOf(reportType));
        params.put("currentPage", String.valueOf(currentPage));
        // Captures the tab at send time; success ignores a reply whose tab is no longer selected,
        // e.g. a week (0) reply arriving after the user switched to month (1).
        final int requestType = reportType;
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "energyefficiency/multReportList?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestId, String response) {
                Log.e("test", "统计报表=" + response);
                if (context == null || requestType != reportType) return;
                // The loading animation is hidden when the request finishes. A failed request also
                // shows the no-network view.
                loadingLayout.setVisibility(View.GONE);
                handleResponse(response);
            }

            @Override
            public void error(HttpException ex) {
                loadingLayout.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleResponse(String response) {
        // The body is parsed twice: first into the common envelope to read code and msg, then, for
        // code 0 only, into the typed list bean.
        CommonRespBean resultRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (resultRespBean.code == 0) {
            FlowReportListBean flowReportListBean = JSON.parseObject(response, FlowReportListBean.class);
            // A refresh replaces the rows instead of appending to them; for load-more the existing
            // rows stay, and after reloadData they are already empty.
            if (isRefreshing) {
                reportList.clear();
            }
            if (flowReportListBean.data.list.size() > 0) {
                reportList.addAll(flowReportListBean.data.list);
                refreshLayout.setEnableLoadmore(true);
                listView.setVisibility(View.VISIBLE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                // adapter is null after reloadData, a tab switch or a recreated view, so the first
                // non-empty page builds and binds it; later pages only pass the grown list to
                // update.
                if (adapter == null) {
                    adapter = new StatisticsReportListAdapter(context, reportList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(reportList);
                }

                // The listener is set again on every non-empty page. It reads reportType at click
                // time and the clicked row's start and end dates, and converts energyId with
                // Integer.valueOf, which needs a numeric id.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), ReportH5Activity.class);
                        intent.putExtra("type", reportType);
                        intent.putExtra("start_time", reportList.get(position).startDate);
                        intent.putExtra("end_time", reportList.get(position).endDate);
                        intent.putExtra("p_id", Integer.valueOf(energyId));
                        intent.putExtra("device_type", 6);
                        startActivity(intent);
                    }
                });
            } else {
                // An empty page after the first one during load-more marks the end of the data, so
                // the footer is closed and load-more is turned off. Any other empty result,
                // including an empty page 1, shows the no-data view.
                if (isLoadingMore && currentPage > 1) {
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();

                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    listView.setVisibility(View.GONE);
                    if (noNetLayout.getVisibility() == View.VISIBLE) {
                        noNetLayout.setVisibility(View.GONE);
                    }
                    if (noDataLayout.getVisibility() == View.GONE) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (resultRespBean.code == 10) {
            // Code 10 is handled like an empty result and shows the no-data view.
            listView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            if (noDataLayout.getVisibility() == View.GONE) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (resultRespBean.code == 404) {
            // Code 404 clears the stored mobile and uid values, opens the login screen and
            // finishes the host activity; nothing happens if the fragment is no longer attached.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), resultRespBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                PrefsUtils.putValue(getActivity(), "uid", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else {
            // Any other code only shows the server message.
            Toast.makeText(context, resultRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound by ViewUtils.inject. The three tabs differ only in which text view is selected and
     * which type value is set; the retry button reloads the current tab and the filter icon opens
     * the dialog.
     */
    @OnClick({R.id.statics_report_week, R.id.statics_report_year, R.id.statics_report_mon, R.id.net_try, R.id.iv_shaixuan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.statics_report_week://周
                adapter = null;
                clearTabSelection();
                weekTextView.setSelected(true);
                reportType = 0;
                reloadData();
                break;
            case R.id.statics_report_mon://月
                adapter = null;
                clearTabSelection();
                monthTextView.setSelected(true);
                reportType = 1;
                reloadData();
                break;
            case R.id.statics_report_year://年
                adapter = null;
                clearTabSelection();
                yearTextView.setSelected(true);
                reportType = 2;
                reloadData();
                break;

            case R.id.net_try:
                reloadData();
                break;
            case R.id.iv_shaixuan:
                showFilterDialog();
                break;
        }
    }


    private void showFilterDialog() {
        final String[] strings = getResources().getStringArray(R.array.report_statistics_type);
        // Each opening starts from the last confirmed type, so a choice that is made but closed
        // without Sure is discarded.
        pendingTypeIndex = typeIndex;

        final View filterWindow = LayoutInflater.from(context).inflate(R.layout.dialog_reportstatistics_select, null);
        ImageView imgDialogFcsClose = (ImageView) filterWindow.findViewById(R.id.dialog_fcs_close);
        final TextView startTimeTextView = (TextView) filterWindow.findViewById(R.id.dialog_starttime);
        final TextView endTimeTextView = (TextView) filterWindow.findViewById(R.id.dialog_endtime);
        Button sureButton = (Button) filterWindow.findViewById(R.id.dialog_sure);

        dialog = AppUtils.createBottomDialog(context, filterWindow);

        final FlowLayout flowLayout = (FlowLayout) filterWindow.findViewById(R.id.flowLayout);

        //选择时间
        startTimeTextView.setText(!TextUtils.isEmpty(startTime) ? startTime : AppUtils.getCurrentDateTime());
        endTimeTextView.setText(!TextUtils.isEmpty(endTime) ? endTime : AppUtils.getCurrentDateTime());

        //设置筛选类型
        flowLayout.removeAllViews();
        final String all = context.getResources().getString(R.string.all);



        // Chips are added in array order, so child index i matches strings[i]; the loop stops at
        // the first null entry and leaves any later entries out.
        if (strings != null && strings.length != 0) {
            final int count = strings.length;
            for (int i = 0; i < count; i++) {
                if (strings[i] == null) {
                    break;
                }

                View childView = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                TextView tvType = (TextView) childView.findViewById(R.id.tv_content);
                tvType.setText(strings[i]);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = DensityUtils.dp2px(context, 5.0F);
                flowLayout.addView(childView, lp);

                //设置默认
                if (typeIndex == i) {
                    // The confirmed type is drawn filled with white text, and every other chip is
                    // outlined.
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    TextView tv1 = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content);
                    tv1.setTextColor(getResources().getColor(R.color.white));
                } else {
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                    TextView tv1 = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content);
                    tv1.setTextColor(getResources().getColor(R.color.login_button_color));
                }
                final int index = i;
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A click only moves the pending choice and repaints: the chosen chip is
                        // filled and all other chips go back to the outline style.
                        pendingTypeIndex = index;
                        flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                        TextView tv1 = (TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content);
                        tv1.setTextColor(getResources().getColor(R.color.white));

                        for (int j = 0; j < count; j++) {
                            if (index != j) {
                                flowLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_blue_stroke);
                                TextView tv2 = (TextView) flowLayout.getChildAt(j).findViewById(R.id.tv_content);
                                tv2.setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        }
                    }
                });
            }
        }

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is checked by AppUtils.isEndTimeNotEarlier on the two text views. Only
                // a valid range commits the type and times and opens the web report; an invalid
                // one shows a toast and keeps the dialog open.
                if (!AppUtils.isEndTimeNotEarlier(startTimeTextView, endTimeTextView)) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    typeIndex = pendingTypeIndex;
                    startTime = startTimeTextView.getText().toString();
                    endTime = endTimeTextView.getText().toString();
                    openReportWeb(String.valueOf(pendingTypeIndex), startTime, endTime);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Tapping either time opens the picker, which writes its result straight into that text
        // view; the values are read only when Sure is pressed.
        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startTimeTextView);
            }
        });
        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endTimeTextView);
            }
        });
        imgDialogFcsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void showDatePicker(final TextView textView) {
        // Local upper bound for the picker (now, to the minute), separate from the endTime field,
        // which stays unchanged. The selectable range runs from 2016-01-01 00:00 up to this
        // moment.
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        CustomDatePicker start = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                textView.setText(time);
            }
        }, "2016-01-01 00:00", endTime);
        // The picker opens at the text view's current value, which is either the dialog default or
        // the last pick.
        start.show(textView.getText().toString());
        start.showSpecificTime(true);
        start.setIsLoop(true);
    }

    /**
     * Puts the type, times, energy id and sn into a map, passes it with the report address to
     * HttpHelper.buildSignedUrl, and opens the resulting URL in MyWebActivity under a title joined
     * from the energy-analysis and statistics-report strings.
     */
    private void openReportWeb(String type, String startTime, String endTime) {
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("type", type);
        urlParams.put("starttime", startTime);
        urlParams.put("endtime", endTime);
        urlParams.put("id", String.valueOf(energyId));
        urlParams.put("sn", deviceSn);
        Intent intent = new Intent(getContext(), MyWebActivity.class);
        String url = HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl + "Energyefficiency/multMeterReadReport?", getContext(), urlParams);
        intent.putExtra("url", url);
        intent.putExtra("title", getResources().getString(R.string.energy_analysis) + getResources().getString(R.string.statistics_report));
        intent.putExtra("type", "3");
        startActivity(intent);
    }

    //重置
    private void clearTabSelection() {
        weekTextView.setSelected(false);
        monthTextView.setSelected(false);
        yearTextView.setSelected(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the adapter with the view makes the first page after the view is recreated bind
        // a fresh adapter to the new ListView.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With context null, any late success callback returns before touching the views.
        context = null;
    }
}
