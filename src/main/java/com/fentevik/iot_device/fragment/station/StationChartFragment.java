/*
 * Shows a paged list of comparison charts for one station, fetched from the backup server's
 * station/contrastChartList endpoint. onCreateView injects the views, sets up the pull-to-refresh
 * layout (which also reads the station id from the host activity's intent), registers a receiver
 * for the compare-chart update broadcast and calls loadData. The initial load, the broadcast, the
 * retry button and pull-to-refresh all end in requestChartList, and handleChartResponse turns its
 * JSON into list rows. The fields currentPage, isRefreshing, isLoadingMore and chartList are
 * shared by these paths and decide whether the list is cleared before new rows are added. A tap
 * opens the landscape chart for that row, and a long press builds a delete confirmation that leads
 * to deleteChart.
 */
package com.fentevik.iot_device.fragment.station;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.station.StationLandChartActivity;
import com.fentevik.iot_device.adapter.station.StationChartAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.StationChartBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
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

/***
 * description:站控-对比图表Fragment
 */
public class StationChartFragment extends Fragment {

    /**
     * Set in onAttach and set to null in onDetach. The delete callbacks check it for null so they
     * do no work once the fragment has detached.
     */
    private Context hostContext;
    @ViewInject(R.id.station_chart_lv)
    private ListView chartListView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    /**
     * 1-based page number sent as the currentPage parameter. loadData and pull-to-refresh reset it
     * to 1, and load-more increments it.
     */
    private int currentPage = 1;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Backing list handed to StationChartAdapter. The click, long-click and delete handlers index
     * it by list position, so its order must match the rows on screen.
     */
    private ArrayList<StationChartBean.DataBean.ListBean> chartList = new ArrayList<>();
    /**
     * Last successfully parsed response. deleteChart decrements its data.count to tell when the
     * final row has been removed.
     */
    private StationChartBean chartBean;
    /**
     * isRefreshing makes handleChartResponse clear chartList before adding the new page.
     * isLoadingMore marks a request started by load-more.
     */
    private boolean isRefreshing, isLoadingMore;
    private StationChartAdapter chartAdapter;
    private String stationId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the context from getActivity() rather than from the parameter. Both refer to the
        // same host activity at this point.
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_station_chart, container, false);
        ViewUtils.inject(this, v);
        // The loading overlay contains a GIF view whose movie resource has to be set before the
        // overlay is first shown.
        CustomGifView loadingView = loadingLayout.findViewById(R.id.home_loading_gif);
        loadingView.setMovieResource(R.drawable.loading_gif);
        // initRefreshLayout also assigns stationId, so it must run before loadData sends the first
        // request that includes it.
        initRefreshLayout();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateCompareChartAction);
        // Registered on the host activity here and unregistered in onDestroyView, so the
        // registration follows the view's lifecycle rather than the fragment's.
        getActivity().registerReceiver(refreshReceiver, filter);
        loadData();
        return v;
    }

    /**
     * Offline, this swaps the list for the no-network panel and sends nothing. Online, it restarts
     * from page 1, empties chartList and shows the loading overlay, which handleChartResponse or
     * the error callback hides again.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            currentPage = 1;
            isLoadingMore = false;
            // Clearing here means a reload from the broadcast or the retry button starts from an
            // empty list, whatever isRefreshing was last set to.
            chartList.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            requestChartList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            chartListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收更新对比图表广播
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the one registered action is delivered to this receiver, but the comparison
                // still keeps any other action from triggering a reload.
                if (intent.getAction().equals(BroadcastActions.updateCompareChartAction)) {
                    loadData();
                }
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing. onPageStart here pairs with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("StationChartFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StationChartFragment");
    }

    private void initRefreshLayout() {
        // The station id arrives as an int extra under the key "flow_detai_id" and is turned into
        // a string. When the extra is absent it becomes "-1", and that value is still sent to the
        // server.
        stationId = String.valueOf(getActivity().getIntent().getIntExtra("flow_detai_id", -1));
        refreshLayout.setRefreshHeader(new ClassicsHeader(hostContext));
        refreshLayout.setRefreshFooter(new FalsifyFooter(hostContext));
        refreshLayout.setEnableAutoLoadmore(true);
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
                currentPage = 1;
                requestChartList();
                // The refresh header is closed after a fixed 1300 ms, whether or not the response
                // has arrived by then.
                chartListView.postDelayed(new Runnable() {
                    @Override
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
                // The page advances before the request is sent, for example from 1 to 2, so the
                // server is asked for the next page.
                currentPage++;
                requestChartList();
                chartListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    private void requestChartList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("station_id", stationId);
        paramsMap.put("currentPage", String.valueOf(currentPage));
        // Posts station_id and currentPage as parameters. A successful call hands the raw JSON to
        // handleChartResponse, and any HttpException replaces the list with the no-network panel.
        HttpHelper.postRequestWithCallback2(hostContext, ApiEndpoints.backupBaseUrl + "station/contrastChartList?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String result) {
                handleChartResponse(result);
            }

            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                chartListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Parses the body twice: first into CommonRespBean to read code and msg, then, for code 0,
     * into StationChartBean for the rows. Code 10 shows the no-data panel, 404 blanks the stored
     * mobile preference and switches to LoginActivity, and any other code shows msg in a toast.
     */
    private void handleChartResponse(String result) {
        loadingLayout.setVisibility(View.GONE);
        CommonRespBean baseBean = JSON.parseObject(result, CommonRespBean.class);
        if (baseBean.code == 0) {
            chartBean = JSON.parseObject(result, StationChartBean.class);
            // Load-more is enabled only when the server's total count is above 10. For example, a
            // count of 25 enables it and a count of 8 disables it.
            if (chartBean.data.count > 10) {
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
            // A pull-to-refresh replaces the existing rows instead of appending to them.
            if (isRefreshing) {
                chartList.clear();
            }
            if (!isLoadingMore) {
                if (chartBean.data.list.size() > 0) {
                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    if (chartListView.getVisibility() == View.GONE) {
                        chartListView.setVisibility(View.VISIBLE);
                    }
                    chartList.addAll(chartBean.data.list);
                    // The adapter is created once per view. onDestroyView sets it to null so a
                    // recreated view gets a new adapter attached to its own ListView.
                    if (chartAdapter == null) {
                        chartAdapter = new StationChartAdapter(hostContext, chartList);
                        chartListView.setAdapter(chartAdapter);
                    } else {
                        chartAdapter.update(chartList);
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                    // Both listeners are set again on every non-empty response. They read
                    // chartList when a row is clicked, so they always see the current rows.
                    chartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Passes the tapped chart's id and the station id to the landscape
                            // chart screen as string extras.
                            Intent intent = new Intent(hostContext, StationLandChartActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("chart_id", chartList.get(position).id);
                            bundle.putString("station_id", stationId);
                            intent.putExtras(bundle);
                            hostContext.startActivity(intent);
                        }
                    });
                    chartListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                            showDeleteDialog(position);
                            // Returning true consumes the long press, so a normal click does not
                            // also fire for the same gesture.
                            return true;
                        }
                    });
                } else {
                    if (isLoadingMore && currentPage > 1) {
                        Toast.makeText(hostContext, R.string.no_more_data, Toast.LENGTH_SHORT)
                                .show();
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        // A first page with no rows hides the list and shows the no-data panel.
                        chartListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (baseBean.code == 10) {
            chartListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (baseBean.code == 404) {
            Toast.makeText(hostContext, baseBean.msg, Toast.LENGTH_SHORT).show();
            //清空mobile字段，跳转到登录界面

            PrefsUtils.putValue(hostContext, "mobile", "");
            // getActivity() returns null once the fragment has detached. The check keeps
            // startActivity and finish from running in that case.
            if (getActivity() != null) {
                Intent intent = new Intent(hostContext, LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } else {
            Toast.makeText(hostContext, baseBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a confirmation dialog with its title hidden. The positive button dismisses it and
     * deletes the row at the position captured at long-press time, and the negative button only
     * dismisses it.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(hostContext);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteChart(chartList.get(position).id, position);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts chart_id and station_id. On code 0 it removes the row at position, pushes the list to
     * the adapter, shows a toast and decrements the stored count. Any other code shows the
     * server's msg, and an HTTP error shows a generic network toast.
     */
    private void deleteChart(String chartId, final int position) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("chart_id", chartId);
        paramsMap.put("station_id", stationId);
        HttpHelper.postRequestWithCallback2(hostContext, ApiEndpoints.backupBaseUrl + "station/contrastChartDelete?", paramsMap, 1, new HttpCallBackListener2() {
            @Override
            public void success(int code, String result) {
                // The response can arrive after onDetach has set hostContext to null. Returning
                // early avoids building toasts with a null context.
                if (hostContext == null) {
                    return;
                }
                CommonRespBean baseBean = JSON.parseObject(result, CommonRespBean.class);
                if (baseBean.code == 0) {
                    chartList.remove(position);
                    if (chartAdapter != null) {
                        chartAdapter.update(chartList);
                    }
                    Toast.makeText(hostContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    // The count mirrors the server's total. For example, a count of 1 drops to 0
                    // after a delete, and the no-data panel then replaces the list.
                    chartBean.data.count -= 1;
                    if (chartBean.data.count == 0) {
                        chartListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(hostContext, baseBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                if (hostContext == null) {
                    return;
                }
                Toast.makeText(hostContext, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in onCreateView, so each created view unregisters the
        // receiver it registered.
        getActivity().unregisterReceiver(refreshReceiver);
        chartAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostContext = null;
    }

    /**
     * xUtils binds this method during ViewUtils.inject. The retry button on the no-network panel
     * reruns the full loadData.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                loadData();
                break;
        }
    }
}
