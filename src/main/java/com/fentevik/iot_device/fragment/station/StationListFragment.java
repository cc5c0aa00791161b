/*
 * Shows the paged list of stations fetched from the station/list endpoint, with pull-to-refresh,
 * load-more paging, taps that open station details and long presses that delete a station.
 * onCreateView injects the views, registers a broadcast receiver, then calls initRefresh and
 * refreshData; every load path ends in requestStationList, whose response goes to
 * parseStationList. The fields currentPage, isRefreshing and isLoadingMore are shared between the
 * refresh listeners and parseStationList. A refresh resets the page to 1 and makes the parser
 * clear the stations already loaded, while load-more raises the page and appends. Deletion updates
 * stations and the title count locally instead of reloading.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.station.AddStationActivity;
import com.fentevik.iot_device.activity.station.StationDetailActivity;
import com.fentevik.iot_device.adapter.station.StationListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.StationListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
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

/**
 * 站点列表
 */
public class StationListFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach; network callbacks check it for null to skip UI work
     * once the fragment has been detached.
     */
    private Context activityContext;
    /**
     * Created on the first non-empty response and reused after that; onDestroyView resets it, so a
     * recreated view gets a fresh adapter bound to the new ListView.
     */
    private StationListAdapter adapter;// 列表适配器
    /**
     * Latest parsed response; deleteStation decrements its data.count to keep the title count in
     * step without fetching again.
     */
    private StationListBean stationListBean;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLay;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetRl;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataRl;
    @ViewInject(R.id.energy_lv)
    private ListView energyLv;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    /**
     * Sent as the currentPage request parameter, starting at 1.
     */
    private int currentPage;// 当前页
    /**
     * Tell parseStationList whether the pending response replaces the list (refresh) or extends it
     * (load-more); refreshData leaves both unchanged.
     */
    private boolean isRefreshing, isLoadingMore;
    /**
     * Holds every loaded page in order; the adapter and the click handlers index into it, so a row
     * position equals an index here.
     */
    private ArrayList<StationListBean.StationData.StationList> stations = new ArrayList<>();
    /**
     * Footer shown when nothing more can be loaded; inflated once in initRefresh and added at most
     * once, guarded by the footer count checks.
     */
    private View noMoreView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_list, container, false);
        ViewUtils.inject(this, view);
        CustomGifView loadingIv = (CustomGifView) loadingLay.findViewById(R.id.home_loading_gif);
        loadingIv.setMovieResource(R.drawable.loading_gif);
        actionBar.initialize(getActivity());
        addDeviceButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateStationListAction);
        // Any broadcast with updateStationListAction triggers refreshData, so other screens can
        // ask for a reload; it is unregistered in onDestroy.
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        // initRefresh must run before refreshData because it inflates noMoreView, which
        // parseStationList may add as a footer.
        initRefresh();
        refreshData();

        return view;
    }

    /**
     * Sets up the pull header, a falsify footer and automatic load-more, and installs listeners
     * that set the mode flags and page before calling requestStationList.
     */
    private void initRefresh() {
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh mode: the parser clears stations before adding the new first page.
                isRefreshing = true;
                isLoadingMore = false;

                if (noDataRl.getVisibility() == View.VISIBLE) {
                    noDataRl.setVisibility(View.GONE);
                }

                if (noNetRl.getVisibility() == View.VISIBLE) {
                    noNetRl.setVisibility(View.GONE);
                }

                currentPage = 1;
                requestStationList();

                // The header is closed on a fixed 1300 ms timer, not when the response arrives, so
                // it can close before or after the list updates.
                energyLv.postDelayed(new Runnable() {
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
                // After the first page currentPage is 1, so the first load-more asks for page 2,
                // the next for page 3.
                currentPage += 1;
                requestStationList();
                energyLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
    }

    /**
     * 进页面，请求列表数据
     */
    private void refreshData() {
        // Resets paging; unlike onRefresh it empties stations itself rather than setting
        // isRefreshing, and only when the network is available.
        currentPage = 1;

        if (NetworkUtils.isNetworkAvailable(activityContext)) {
            stations.clear();
            if (adapter != null) {
                // Pushes the emptied list to an existing adapter so old rows disappear while
                // loading.
                adapter.update(stations);
            }

            noNetRl.setVisibility(View.GONE);
            loadingLay.setVisibility(View.VISIBLE);
            energyLv.setVisibility(View.VISIBLE);

            requestStationList();
        } else {
            loadingLay.setVisibility(View.GONE);
            energyLv.setVisibility(View.GONE);
            noNetRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取站点列表
     */
    private void requestStationList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("currentPage", String.valueOf(currentPage));

        // Request type 0; any error replaces the list with the no-network view.
        HttpHelper.postRequestWithCallback2(activityContext, ApiEndpoints.backupBaseUrl + "station/list?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int type, String result) {
                // Fragment already detached: the response is dropped.
                if (activityContext == null) return;
                loadingLay.setVisibility(View.GONE);

                if (noNetRl.getVisibility() == View.VISIBLE) {
                    noNetRl.setVisibility(View.GONE);
                }

                parseStationList(result);
            }

            @Override
            public void error(HttpException ex) {
                loadingLay.setVisibility(View.GONE);
                energyLv.setVisibility(View.GONE);
                noNetRl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解析站点数据，填充到页面
     */
    private void parseStationList(String response) {
        // The body is parsed twice: first as the common envelope to read code and msg, then, on
        // code 0, as the full station list.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            stationListBean = JSON.parseObject(response, StationListBean.class);
            // The title shows the total from the server, for example the station title followed by
            // (25).
            actionBar.updateActionBarTitle(getResources().getString(R.string.station_title) + "(" + stationListBean.data.count + ")");

            // A total above 10 enables load-more; with a total of 8, load-more is disabled and the
            // no-more footer is added once.
            if (stationListBean.data.count > 10) {
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);

                if (energyLv.getFooterViewsCount() == 0) {
                    energyLv.addFooterView(noMoreView);
                }
            }

            // On refresh the earlier pages are dropped; the footer is removed only when the total
            // exceeds 10, so a short list keeps it.
            if (isRefreshing) {
                stations.clear();

                if (energyLv.getFooterViewsCount() > 0 && stationListBean.data.count > 10) {
                    energyLv.removeFooterView(noMoreView);
                }
            }

            if (stationListBean.data.list.size() > 0) {
                if (noDataRl.getVisibility() == View.VISIBLE) {
                    noDataRl.setVisibility(View.GONE);
                }
                if (energyLv.getVisibility() == View.GONE) {
                    energyLv.setVisibility(View.VISIBLE);
                }
                // Appends the page; since the adapter works on stations, update repaints every
                // loaded row.
                stations.addAll(stationListBean.data.list);
                if (adapter == null) {
                    adapter = new StationListAdapter(activityContext, stations);
                    energyLv.setAdapter(adapter);
                } else {
                    adapter.update(stations);
                }

                // 点击进行详情查看
                energyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Footer views follow the data rows, so the footer sits at index
                        // stations.size() and taps on it are ignored.
                        if (position != stations.size()) {
                            Intent intent = new Intent(activityContext, StationDetailActivity.class);
                            // The id is sent as an int, so it must be numeric text or
                            // Integer.valueOf throws.
                            intent.putExtra("flow_detai_id", Integer.valueOf(stations.get(position).id));
                            intent.putExtra("station_name", stations.get(position).p_name);
                            intent.putExtra("from", 3);
                            intent.putExtra("is_detect", 1);
                            // Passes on the host activity's for_report flag, false when absent.
                            intent.putExtra("for_report", getActivity().getIntent().getBooleanExtra("for_report", false));
                            activityContext.startActivity(intent);
                        }
                    }
                });

                // 长按删除站点
                energyLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position != stations.size()) {
                            showDeleteDialog(position);
                        }
                        // Returning true consumes the long press so no item click follows it.
                        return true;
                    }
                });
            } else {
                // An empty page during load-more means the end was reached: the footer is added
                // and load-more is switched off. An empty first page shows the no-data view
                // instead.
                if (isLoadingMore && currentPage > 1) {
                    if (energyLv.getFooterViewsCount() == 0) {
                        energyLv.addFooterView(noMoreView);
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    energyLv.setVisibility(View.GONE);
                    noDataRl.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonRespBean.code == 10) {
            energyLv.setVisibility(View.GONE);
            noNetRl.setVisibility(View.GONE);
            noDataRl.setVisibility(View.VISIBLE);
        } else if (commonRespBean.code == 404) {
            Toast.makeText(activityContext, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(activityContext, "mobile", "");
            startActivity(new Intent(activityContext, LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(activityContext, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示删除站点对话框
     */
    private void showDeleteDialog(final int position) {
        // Asks for confirmation before deleting; position is the long-pressed row, captured for
        // the positive button.
        final ConfirmDialog dialog = new ConfirmDialog(activityContext);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(activityContext.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(activityContext.getResources().getString(R.string.sure),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The id is read from stations when the button is clicked, so position
                        // must still point at the same station then.
                        deleteStation(stations.get(position).id, position);
                    }
                });
        dialog.setNegativeButton(activityContext.getResources().getString(R.string.cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除站点
     */
    private void deleteStation(String stationId, final int position) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", stationId);

        // Request type 1.
        HttpHelper.postRequestWithCallback2(activityContext, ApiEndpoints.backupBaseUrl + "station/delete?", paramsMap, 1, new HttpCallBackListener2() {
            @Override
            public void success(int type, String result) {
                if (activityContext == null) return;
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    // On success the row is removed locally and the total decremented, so a title
                    // showing 25 then shows 24, with no new request.
                    stations.remove(position);
                    stationListBean.data.count--;
                    actionBar.updateActionBarTitle(getResources().getString(R.string.station_title) + "(" + stationListBean.data.count + ")");
                    // Removing the last station hides the list and shows the no-data view.
                    if (stations.size() != 0) {
                        adapter.update(stations);
                    } else {
                        energyLv.setVisibility(View.GONE);
                        noDataRl.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activityContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activityContext, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException ex) {
                if (activityContext == null) return;
                // Exception code 0 is treated as no connection and shows the no-network view; any
                // other code only shows a toast.
                if (ex.getExceptionCode() == 0) {
                    energyLv.setVisibility(View.GONE);
                    noNetRl.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(activityContext, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 站点列表数据更新
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the update action triggers a full reload.
            if (intent != null && intent.getAction().equals(BroadcastActions.updateStationListAction)) {
                refreshData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next successful parse create one and attach it to the new
        // ListView.
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("StationListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StationListFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks arriving after this see null and return early.
        activityContext = null;
    }

    /**
     * Bound to these view ids by ViewUtils.inject in onCreateView.
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_add_device1, R.id.energy_list_search, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                getActivity().finish();
                break;
            case R.id.actionbar_add_device1:// 新建站点
                startActivity(new Intent(activityContext, AddStationActivity.class));
                break;
            case R.id.energy_list_search:
                Intent intent = new Intent(activityContext, SearchActivity.class);
                intent.putExtra("search_type", 0x71);
                startActivity(intent);
                break;
            case R.id.net_try:// 网络错误时，点击重试
                // Retry reruns the network check and the initial load.
                refreshData();
                break;
        }
    }
}
