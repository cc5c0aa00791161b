/*
 * Shows a device's weekly, monthly or yearly statistics reports as a paged list, where tapping a
 * row opens ReportH5Activity for that row's date range. A tab click sets reportType and calls
 * loadData, which goes back to page 1, empties reportItems, detaches the adapter, raises
 * loadGeneration and sends the request. Pull-to-refresh and load-more call requestReportList
 * directly and use the isRefreshing and isLoadingMore flags instead. A success response passes to
 * handleReportResponse only if no newer loadData has started; that method replaces or appends rows
 * and switches among the list, no-data and no-network layouts.
 */
package com.fentevik.iot_device.fragment.air.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.adapter.flow.StatisticsReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备详情中的统计报表
 */
public class AirReportStatisticsFragment extends Fragment {

    /**
     * These views are filled by ViewUtils.inject in onCreateView, so they are null until it runs.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.statics_report_refresh)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.statics_report_lv)
    private ListView reportListView;
    @ViewInject(R.id.statics_report_week)
    private TextView weekTab;
    @ViewInject(R.id.statics_report_mon)
    private TextView monthTab;
    @ViewInject(R.id.statics_report_year)
    private TextView yearTab;

    /**
     * Set in onAttach and cleared in onDetach; handleReportResponse checks it before showing most
     * toasts.
     */
    private Context context;

    // 记录报表类型， 0 周 1 月 2 年
    private int reportType;

    /**
     * Taken from the Intent's "air_id" extra in initViews, -1 when absent.
     */
    private int airId;

    /**
     * Both flags are false for the first load, so its response appends to the list that loadData
     * has just emptied.
     */
    private boolean isLoadingMore;
    private boolean isRefreshing;

    /**
     * Shares reportItems with the list view; setting it to null makes the next non-empty response
     * build a new one.
     */
    private StatisticsReportListAdapter adapter;

    private int currentPage = 1;

    // Raised by every loadData; a response from an older load is dropped.
    private int loadGeneration;

    /**
     * Backing list for the adapter and for item clicks, which read startDate and endDate by
     * position.
     */
    private ArrayList<FlowReportListBean.DataBean.ListBean> reportItems = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must come before initViews, which uses the injected views, and before
        // loadData.
        View view = inflater.inflate(R.layout.fragment_report_statics,container,false);
        ViewUtils.inject(this, view);

        initViews();

        loadData();

        return view;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Reset even when offline, so the next request after a retry starts from page 1.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            // Old rows are removed and the adapter is detached before the request, so a tab switch
            // never shows the previous type's reports while the new ones load.
            reportItems.clear();
            adapter = null;
            reportListView.setAdapter(null);
            // Raised before the request captures it. For example, the week load captures 1;
            // tapping the month tab raises it to 2, so when the week response arrives, 1 ≠ 2 and
            // it is ignored.
            loadGeneration++;
            requestReportList();
        } else {
            // When offline, the list and no-data layout are hidden and only the no-network layout
            // shows.
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            reportListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AirReportStatisticsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirReportStatisticsFragment");
    }

    /**
     * 初始化各类控件
     */
    private void initViews() {
        airId = getActivity().getIntent().getIntExtra("air_id",-1);
        // The screen starts on the week tab with reportType 0.
        resetTabs();
        weekTab.setSelected(true);
        reportType = 0;
        // The loading animation plays inside loadingLayout until the first kept success response
        // hides it.
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        // Allows load-more even when the rows do not fill the screen.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                isLoadingMore = false;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                // Refresh checks the network first; when offline it only shows a toast and the
                // list keeps its rows.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestReportList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // Both the header and the footer close after a fixed 1300 ms, whether or not the
                // response has arrived.
                reportListView.postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page goes up only when online, so a load-more tried offline does not
                    // skip a page.
                    currentPage += 1;
                    requestReportList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                reportListView.postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * 请求报表列表
     */
    private void requestReportList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", String.valueOf(airId));
        paramsMap.put("type", String.valueOf(reportType));
        paramsMap.put("currentPage", String.valueOf(currentPage));
        // Captured so the callback can tell whether a newer loadData started after this request
        // was sent.
        final int generation = loadGeneration;
        // Posts the id, the report type and the page number.
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "Compressor/reportList?",
                paramsMap, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int responseCode, String responseData) {
                        Log.e("test","统计报表=" + responseData);
                        if (generation != loadGeneration) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        handleReportResponse(responseData);
                    }

                    @Override
                    public void error(HttpException error) {
                        // Any failed request, including refresh and load-more, swaps the list for
                        // the no-network layout, and reportItems is left as it was.
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        reportListView.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 处理服务器返回的数据
     */
    private void handleReportResponse(String respData) {
        // Parsed once to read the code and again as FlowReportListBean only when the code is 0.
        CommonRespBean respBean = JSON.parseObject(respData, CommonRespBean.class);
        if (respBean.code == 0) {
            FlowReportListBean statisticBean = JSON.parseObject(respData, FlowReportListBean.class);
            // A refresh replaces the rows instead of appending to them.
            if (isRefreshing) {
                reportItems.clear();
            }
            if (statisticBean.data.list.size() > 0) {
                reportItems.addAll(statisticBean.data.list);
                // Load-more is turned back on here because reaching the end of the data turns it
                // off.
                refreshLayout.setEnableLoadmore(true);
                reportListView.setVisibility(View.VISIBLE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                // A new adapter is built after loadData or a tab click has cleared it; otherwise
                // update passes the grown list to the existing one.
                if (adapter == null) {
                    adapter = new StatisticsReportListAdapter(context, reportItems);
                    reportListView.setAdapter(adapter);
                } else {
                    adapter.update(reportItems); // 更新适配器
                }
                reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), ReportH5Activity.class);
                        // The reportType read when the row is tapped is what gets passed, which
                        // always matches the shown rows because a tab switch reloads the list.
                        intent.putExtra("type", reportType); // 此处传给 H5  0 周，1 月 2 年
                        intent.putExtra("start_time", reportItems.get(position).startDate);
                        intent.putExtra("end_time", reportItems.get(position).endDate);
                        intent.putExtra("p_id", airId);
                        intent.putExtra("device_type",3);
                        startActivity(intent);
                    }
                });
            } else {
                // An empty page during load-more past page 1 ends paging: a toast is shown, the
                // footer closes and load-more is turned off. An empty first page shows the no-data
                // layout.
                if (isLoadingMore && currentPage > 1) {
                    if (context != null) {
                        Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    reportListView.setVisibility(View.GONE);
                    if (noNetLayout.getVisibility() == View.VISIBLE) {
                        noNetLayout.setVisibility(View.GONE);
                    }
                    if (noDataLayout.getVisibility() == View.GONE) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (respBean.code == 10) {
            // Code 10 is shown the same way as an empty first page, with the no-data layout.
            reportListView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            if (noDataLayout.getVisibility() == View.GONE) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (respBean.code == 404) {
            // For code 404, the saved "mobile" and "uid" preferences are emptied, LoginActivity
            // opens and the host activity finishes.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), respBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                PrefsUtils.putValue(getActivity(), "uid", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else {
            // Any other code only shows the server's msg.
            if (context != null) {
                Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @OnClick({R.id.net_try, R.id.statics_report_week, R.id.statics_report_mon, R.id.statics_report_year})
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry reloads the tab that is currently selected, because reportType is left
            // unchanged.
            case R.id.net_try: // 重新尝试加载数据
                loadData();
                break;
            case R.id.statics_report_week: // 周报表
                // Each tab clears the selection, selects itself and sets reportType before
                // loadData, since requestReportList reads reportType when it builds the request.
                adapter = null;
                resetTabs();
                weekTab.setSelected(true);
                reportType = 0;
                loadData();
                break;
            case R.id.statics_report_mon: // 月报表
                adapter = null;
                resetTabs();
                monthTab.setSelected(true);
                reportType = 1;
                loadData();
                break;
            case R.id.statics_report_year: // 年报表
                adapter = null;
                resetTabs();
                yearTab.setSelected(true);
                reportType = 2;
                loadData();
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter with the view; a new view builds a new one on its first non-empty
        // response.
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the context checks in handleReportResponse skip toasts after detach.
        context = null;
    }

    /**
     * Unselects all three tabs; every caller then selects exactly one.
     */
    private void resetTabs() {
        weekTab.setSelected(false);
        monthTab.setSelected(false);
        yearTab.setSelected(false);
    }
}
