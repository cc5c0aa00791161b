/*
 * Lists one station's reports page by page. The station id from the host intent and the current
 * page number are posted to the report list endpoint, and each successful page is appended to a
 * list shared with a single adapter. Pull-to-refresh goes back to page 1 and clears the list when
 * the response arrives, and load-more raises the page by one; the two flags these listeners set
 * tell the parser which case it is handling. A broadcast registered on the host activity and the
 * retry button both reload from page 1. Tapping a report opens either a report screen or a web
 * page, depending on whether it has a file URL.
 */
package com.fentevik.iot_device.fragment.station;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.station.StationReportActivity;
import com.fentevik.iot_device.adapter.station.StationReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.StationReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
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

public class StationDetailReportFragment extends Fragment {

    /**
     * Host activity, cached in onAttach and set to null in onDetach. Toasts, intents and the
     * header and footer views use it.
     */
    private Context context;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.station_report_content)
    private LinearLayout reportContent;
    @ViewInject(R.id.station_report_lv)     // 报告列表
    private ListView reportListView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    private String stationId;               // 站房id
    private StationReportListAdapter reportAdapter; // 报告适配器
    /**
     * Set by the pull-to-refresh listener and cleared by load-more. parseReports empties
     * reportItems before appending only while this is true.
     */
    private boolean isRefreshing;           // 标记是否正在刷新
    /**
     * Set by load-more. When it is true and the page is above 1, an empty page produces a
     * no-more-data toast instead of the empty layout.
     */
    private boolean isLoadingMore;          // 标记是否正在加载更多
    private StationReportListBean reportBean; // 报告列表信息
    /**
     * Holds every loaded page in display order. The adapter and the item click listener both index
     * into this same list, so list positions match item positions.
     */
    private ArrayList<StationReportListBean.StationReportData.StationReportList> reportItems =
            new ArrayList<>();                  // 报告列表项
    /**
     * Sent as the currentPage parameter. Refresh and loadFirstPage reset it to 1, and each
     * load-more raises it by one.
     */
    private int currentPage = 1;            // 当前页

    // 注册监听广播
    BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the list-update action triggers a reload. loadFirstPage resets to page 1 and
            // empties the list before it requests.
            if (intent != null && intent.getAction().equals(BroadcastActions.updateEnergyLoseListAction)) {  // 更新列表广播
                loadFirstPage();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_station_report, container, false);
        // Injection must run before the next line, because loadingLayout is only filled in by the
        // @ViewInject fields.
        ViewUtils.inject(this, rootView);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        // 创建广播监听器，接收刷新列表消息
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateEnergyLoseListAction);
        // The receiver is registered on the host activity, so it is unregistered on that activity
        // in onDestroyView.
        getActivity().registerReceiver(reportReceiver, filter);
        // initRefresh must run before loadFirstPage, because it sets stationId, which the first
        // request sends.
        initRefresh();
        loadFirstPage();

        return rootView;
    }

    /**
     * 初始化参数
     */
    private void initRefresh() {
        // getIntExtra returns -1 when the extra is absent, giving the string "-1".
        stationId = String.valueOf(getActivity().getIntent().getIntExtra("flow_detai_id", -1));
        currentPage = 1;
        // 设置刷新头布局
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        // 设置加载更多的底布局
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // 设置自动加载更多
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The flags are set before the request, so parseReports, which runs in the
                // callback, knows to drop the old items first.
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                // 发送请求
                requestReports();
                // The header is closed after a fixed 1300 ms, whether or not the response has
                // arrived.
                reportListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300); // 毫秒
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                isRefreshing = false;
                isLoadingMore = true;
                // The page goes up before the request, for example from 2 to 3, so the next page
                // is fetched and appended.
                currentPage++;
                // 发送请求
                requestReports();

                reportListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300); // 毫秒
            }
        });
    }

    /**
     * 加载首页报告
     */
    private void loadFirstPage() {
        // Resets the page but not the flags. Instead the list is emptied here, so the first page
        // is appended to an empty list.
        currentPage = 1;
        // 判断是否有网络
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 清空列表
            reportItems.clear();
            // 隐藏没网布局
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            reportContent.setVisibility(View.VISIBLE);
            // 发送请求
            requestReports();
        } else {
            // Offline, no request is sent; only the no-network layout with its retry button is
            // shown.
            loadingLayout.setVisibility(View.GONE);
            reportContent.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求报告列表
     */
    private void requestReports() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", stationId);
        // The page number is sent as a string, like the other parameter.
        paramsMap.put("currentPage", String.valueOf(currentPage));

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "station/reportList?",
                paramsMap, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int statusCode, String responseString) {
                        // On success the loader is hidden and the content area restored before
                        // parsing, which clears any earlier no-network state.
                        loadingLayout.setVisibility(View.GONE);
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        if (reportContent.getVisibility() == View.GONE) {
                            reportContent.setVisibility(View.VISIBLE);
                        }
                        parseReports(responseString);
                    }

                    @Override
                    public void error(HttpException error) {
                        // Every failure, whatever its code, switches to the no-network layout.
                        loadingLayout.setVisibility(View.GONE);
                        reportContent.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 解析请求结果
     */
    private void parseReports(String responseString) {
        // The body is first parsed for code and msg only. The full report bean is parsed only when
        // code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(responseString, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            reportBean = JSON.parseObject(responseString, StationReportListBean.class);
            // 总数大于10时开启加载更多
            if (reportBean.data.count > 10) {
                // Load-more is enabled only when the server's count is above 10. For example, a
                // count of 25 enables it, while a count of 10 disables it.
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
            // 判断是否是刷新操作
            if (isRefreshing) {
                // Refresh replaces the list: the old items are dropped before the new page is
                // appended.
                reportItems.clear();
            }

            if (reportBean.data.list.size() > 0) { // 判断是否有数据
                noDataLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                // 设置列表数据
                reportItems.addAll(reportBean.data.list);
                // 判断适配器是否已存在
                if (reportAdapter == null) {
                    // The adapter is built once over reportItems and later receives the grown list
                    // through update. onDestroyView sets it to null so a recreated view gets a new
                    // adapter.
                    reportAdapter = new StationReportListAdapter(context, reportItems);
                    reportListView.setAdapter(reportAdapter);
                } else {
                    reportAdapter.update(reportItems);
                }

                reportContent.setVisibility(View.VISIBLE);

                // 列表点击事件
                reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position indexes reportItems, which holds every loaded page in display
                        // order.
                        String fileUrl = reportItems.get(position).fileUrl;
                        if (TextUtils.isEmpty(fileUrl)){  // fileUrl为空时跳转报告呈现页面
                            Intent intent = new Intent(context, StationReportActivity.class);
                            intent.putExtra("station_id", stationId);
                            intent.putExtra("start_time", reportItems.get(position).startTime);
                            intent.putExtra("end_time", reportItems.get(position).endTime);
                            context.startActivity(intent);
                        }else {         // fileUrl不为空时跳转 MyWebActivity
                            // The web page title is the station title string immediately followed
                            // by the report string.
                            Intent intent = new Intent(context, MyWebActivity.class).putExtra("type", "text");
                            intent.putExtra("url", reportItems.get(position).fileUrl);
                            intent.putExtra("title", getContext().getResources().getString(R.string.station_title) +
                                    getContext().getResources().getString(R.string.station_report));
                            context.startActivity(intent);
                        }



                    }
                });

            } else {
                // 数据源没有数据，判断是否是加载更多操作
                if (isLoadingMore && currentPage > 1) { // 加载更多无更多数据
                    // An empty page from load-more beyond page 1 ends paging. It shows a toast,
                    // closes the footer and disables load-more until a later response with a count
                    // above 10 enables it again.
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else { // 返回数据为空，显示无信息
                    // Any other empty result, such as an empty first page, hides the list and
                    // shows the no-data layout.
                    reportContent.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonRespBean.code == 10) { // code 10：显示无数据布局
            // Code 10 is treated as no data: the list is hidden and the no-data layout is shown.
            reportContent.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // The server message is toasted only while the fragment is still attached.
            if (context != null) {
                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timing, which is paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("EnergyDetailLoseFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EnergyDetailLoseFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next parseReports build a new one for the new ListView.
        reportAdapter = null;
        // Matches the registration on the same activity in onCreateView, so each created view
        // registers and unregisters the receiver once.
        getActivity().unregisterReceiver(reportReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context marks the fragment as detached.
        context = null;
    }

    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                // Retry reloads from page 1 with the same network check.
                loadFirstPage();
                break;
        }
    }

}
