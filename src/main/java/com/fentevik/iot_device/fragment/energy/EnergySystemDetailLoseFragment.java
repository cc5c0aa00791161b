/*
 * Shows a paged list of consumption records for one energy-efficiency node, fetched from
 * multEnconList by node id and currentPage. The refresh listeners set isRefresh or isLoadMore, and
 * parseListResponse uses them to either replace or extend items, the list shared with the adapter.
 * When a load-more fails, currentPage is stepped back so the next attempt asks for the same page
 * again. First view creation, the retry button and a broadcast with
 * updateEnergySystemLoseListAction all call checkNetworkAndLoad, which restarts at page 1. The
 * receiver is registered on the host activity in onCreateView and unregistered in onDestroy.
 */
package com.fentevik.iot_device.fragment.energy;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.energy.EnergyLoseListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyLoseListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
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
 * /能效列表
 */
public class EnergySystemDetailLoseFragment extends Fragment {
    private Context context;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.energy_lose_content)
    private LinearLayout contentLayout;     // 内容
    @ViewInject(R.id.energy_lose_lv)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    private String energyId;
    private EnergyLoseListAdapter adapter;
    /**
     * Set as a pair by the pull and load-more listeners. Both are false until the first gesture,
     * so the first load adds to the list that checkNetworkAndLoad has just cleared.
     */
    private boolean isRefresh, isLoadMore;
    private EnergyLoseListBean listData;
    /**
     * Handed to the adapter and changed in place. Refresh clears it, and each successful page is
     * added to it.
     */
    private ArrayList<EnergyLoseListBean.EnergyLseDataBean.ListBean> items = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_lose, container, false);
        // Binds the annotated views and the retry click handler. It must come before loadingLayout
        // is used on the next line.
        ViewUtils.inject(this, view);
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateEnergySystemLoseListAction);
        // Registered on the host activity, not on the fragment. onDestroy unregisters the same
        // receiver object.
        getActivity().registerReceiver(receiver, filter);
        initRefreshLayout();
        checkNetworkAndLoad();
        return view;
    }

    private void initRefreshLayout() {
        // Reads the node id here, before checkNetworkAndLoad runs, so the first request already
        // carries it.
        energyId = getActivity().getIntent().getStringExtra("energy_id");
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // Load-more fires by itself at the end of the list, even when the list does not fill the
        // screen. Whether load-more is allowed at all is decided later from the response count.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                isLoadMore = false;
                // A pull always starts again at page 1. The flags tell the parser to clear items
                // before adding.
                currentPage = 1;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestList();
                // The header closes after a fixed 1300 ms whether or not the response has arrived.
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
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefresh = false;
                isLoadMore = true;
                // The page is raised before the request is sent. Error paths lower it again, so
                // from page 2 a failed load-more returns to 2 and the next try asks for 3 again.
                currentPage++;
                requestList();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    private void checkNetworkAndLoad() {
        // Goes back to page 1 whether or not there is a network.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The list is cleared here, because the flags may still hold isLoadMore from an
            // earlier gesture and the parser would then only add.
            items.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            // Besides showing the no-network layout, shows a short toast saying there is no
            // connection.
            Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", energyId);
        params.put("currentPage", String.valueOf(currentPage));  // 【能耗列表接口】获取 各能效节点能耗数据列表，注：有分页
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "energyefficiency/multEnconList?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int resultCode, String response) {
                // Hides loading and makes the content visible before parsing. The parser may hide
                // the content again for empty or failed results.
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                if (contentLayout.getVisibility() == View.GONE) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                parseListResponse(response);
            }

            @Override
            public void error(HttpException e) {
                // Only a load-more past page 1 is rolled back. Refreshes and the first load are
                // already at 1.
                if (isLoadMore && currentPage > 1) {
                    currentPage--;
                }
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void parseListResponse(String response) {
        try {
            // Any exception while parsing or reading data fields, including a missing data or
            // list, is handled by the catch below.
            CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
            if (respBean.code == 0) {
                listData = JSON.parseObject(response, EnergyLoseListBean.class);
                // Paging is allowed only when count is above 10. For example, 25 allows it and 10
                // turns it off.
                if (listData.data.count > 10) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
                // On a refresh the earlier pages are dropped before the new page is added. In
                // every other case the new page goes after the current items.
                if (isRefresh) {
                    items.clear();
                }
                if (listData.data.list.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    if (noNetLayout.getVisibility() == View.VISIBLE) {
                        noNetLayout.setVisibility(View.GONE);
                    }
                    items.addAll(listData.data.list);
                    // The adapter is created once for each view. onDestroyView nulls it, so a
                    // recreated view gets a new adapter bound to its new ListView.
                    if (adapter == null) {
                        adapter = new EnergyLoseListAdapter(context, items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.update(items);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            return true;
                        }
                    });
                } else {
                    // An empty page during load-more means the end of the data. A toast says so,
                    // the footer closes and load-more is turned off. Anywhere else an empty page
                    // shows the no-data layout.
                    if (isLoadMore && currentPage > 1) {
                        Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (respBean.code == 10) {
                // Code 10 means no data: the content is hidden and the no-data layout is shown.
                contentLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                // Any other code steps a load-more back one page and shows the server message. The
                // layouts keep their state.
                if (isLoadMore && currentPage > 1) {
                    currentPage--;
                }
                Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // During load-more a parse failure steps the page back and shows a network-error
            // toast. On the first page it shows the no-data layout instead.
            if (isLoadMore && currentPage > 1) {
                currentPage--;
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            } else {
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private void showDeleteConfirm(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItem(items.get(position).id, position);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteItem(String id, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("p_id", energyId);
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "energyefficiency/multDeleteencon", params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int resultCode, String response) {
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                if (respBean.code == 0) {
                    items.remove(position);
                    if (items.size() != 0) {
                        adapter.update(items);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                if (e.getExceptionCode() == 0) {
                    //无网络或无法访问网络
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Cleared with the view, so parseListResponse builds a new adapter when the view is
        // created again.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreateView. It uses getActivity(), so it runs before
        // onDetach clears the fragment's link to the activity.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private int currentPage = 1;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent without the matching action. A matching broadcast reloads from
            // page 1.
            if (intent == null || !intent.getAction().equals(BroadcastActions.updateEnergySystemLoseListAction))
                return;

            checkNetworkAndLoad();
        }
    };

    /**
     * Bound by ViewUtils.inject. The retry button restarts from page 1 with the list cleared, just
     * as a broadcast does.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
            default:
                break;
        }
    }
}
