/*
 * Shows a paged list of entries for the energy item whose id comes from the host activity's
 * "energy_id" intent extra, and lets the user delete entries with a long-click. onCreateView
 * injects the views, registers a broadcast receiver, sets up pull-to-refresh and load-more, and
 * then loads page 1. requestList posts the id and currentPage, and parseListResponse merges each
 * page into the shared items list that backs the adapter. The refresh listeners set isRefresh,
 * isLoadMore and currentPage before each request, and the parser reads those fields to decide
 * whether to replace or append rows. The receiver reloads from page 1 when the update broadcast
 * arrives, and it is unregistered in onDestroy.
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

public class EnergyDetailLoseFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. It is used for toasts, requests, dialogs and the
     * adapter.
     */
    private Context context;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;

    @ViewInject(R.id.energy_lose_content)
    private LinearLayout contentLayout;

    @ViewInject(R.id.energy_lose_lv)
    private ListView listView;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * Read from the intent in initRefreshLayout. It is sent as "id" in list requests and as "p_id"
     * in delete requests.
     */
    private String energyId;
    /**
     * Created on the first non-empty page and reset in onDestroyView, so a recreated view binds a
     * new adapter to its new ListView.
     */
    private EnergyLoseListAdapter adapter;

    /**
     * Set by the refresh and load-more listeners. parseListResponse clears items only when
     * isRefresh is true. It shows the "no more data" toast only when isLoadMore is true and the
     * page is past 1.
     */
    private boolean isRefresh;
    private boolean isLoadMore;

    private EnergyLoseListBean listData;
    /**
     * Rows gathered across pages. The adapter is built on this same list instance and is then
     * given it again through update.
     */
    private ArrayList<EnergyLoseListBean.EnergyLseDataBean.ListBean> items = new ArrayList<>();
    /**
     * One-based page number sent with each list request.
     */
    private int currentPage = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_lose, container, false);
        // Injection must run before any @ViewInject field is used, because those fields are null
        // until this call.
        ViewUtils.inject(this, view);

        //初始化加载进度
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        //注册广播接收器，监听能效列表更新的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateEnergyLoseListAction);
        getActivity().registerReceiver(receiver, filter);

        // Must run before checkNetworkAndLoad, because it reads energyId, which requestList sends.
        initRefreshLayout();
        checkNetworkAndLoad();

        return view;
    }

    //初始化刷新控件
    private void initRefreshLayout() {
        energyId = getActivity().getIntent().getStringExtra("energy_id");
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));

        //打开自动加载
        refreshLayout.setEnableAutoLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                isLoadMore = false;
                // A pull-down restarts at page 1. isRefresh makes the parser clear items, so the
                // old pages are replaced rather than added to.
                currentPage = 1;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestList();
                // The header is closed after a fixed 1300 ms and is not tied to when the response
                // arrives.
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
                // The page number is raised before the request. For example, after page 1 a
                // load-more asks for page 2, and its rows are appended because isRefresh is false.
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

    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
        }
    }

    //检测网络并获取数据
    private void checkNetworkAndLoad() {
        // Starts from page 1 with an empty list on the first load, on retry and on broadcast. The
        // isRefresh and isLoadMore flags keep whatever values they last had.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            items.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取能效列表数据
     */
    private void requestList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", energyId);
        params.put("currentPage", String.valueOf(currentPage));

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "Energyefficiency/enconList?",
                params, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String response) {
                        // Success hides the spinner and makes sure the content panel is shown,
                        // since an earlier failure may have hidden it, before the body is parsed.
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
                        // Every list failure shows the no-network panel, whatever the exception
                        // code.
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 解析列表接口返回的数据
     *
     * @param response 要解析的字符串
     */
    private void parseListResponse(String response) {
        // The first parse reads only the common code and msg. The full list bean is parsed only
        // when the code is 0.
        CommonRespBean commonBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonBean.code == 0) {
            listData = JSON.parseObject(response, EnergyLoseListBean.class);

            // Load-more is allowed only when the total count is above 10. For example, a count of
            // 10 turns it off and a count of 11 turns it on.
            if (listData.data.count > 10) {
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }

            // A refresh replaces the list. The first load and load-more append, and the first load
            // begins from the list emptied in checkNetworkAndLoad.
            if (isRefresh) {
                items.clear();
            }

            if (listData.data.list.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }

                items.addAll(listData.data.list);
                // The first non-empty response creates the adapter. Later responses pass the grown
                // list to update.
                if (adapter == null) {
                    adapter = new EnergyLoseListAdapter(context, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(items);
                }

                contentLayout.setVisibility(View.VISIBLE);

                // The listener is set again on each non-empty page. The position it receives
                // indexes items directly.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        showDeleteConfirm(position);
                        return true;
                    }
                });
            } else {
                // An empty page during load-more ends paging with a toast and turns load-more off.
                // An empty page at any other time swaps the content for the no-data panel.
                if (isLoadMore && currentPage > 1) {
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonBean.code == 10) {
            contentLayout.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // Any other code only shows the server's msg and leaves the current view as it is.
            Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    //创建一个删除确认弹窗
    private void showDeleteConfirm(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The row id is read from items when the button is clicked, using the position
                // captured at long-click time.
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

    //删除项
    private void deleteItem(String id, final int position) {
        // Sends the row's id together with the parent energyId.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("p_id", energyId);

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "energyefficiency/deleteencon?",
                params, 1, new HttpCallBackListener2() {
                    @Override
                    public void success(int i, String response) {
                        CommonRespBean commonBean = JSON.parseObject(response, CommonRespBean.class);
                        if (commonBean.code == 0) {
                            // On success the row is removed by its captured position. The adapter
                            // is then refreshed, or the no-data panel is shown when the last row
                            // is gone.
                            items.remove(position);
                            if (items.size() != 0) {
                                adapter.update(items);
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        if (e.getExceptionCode() == 0) {  //网络不可用
                            // The whole content panel is hidden here, as in the list request's
                            // error path.
                            contentLayout.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Other failure codes only show a toast and leave the list visible.
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //接收广播，处理能效中心列表的更新
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the list-update action triggers a full reload from page 1.
                if (action.equals(BroadcastActions.updateEnergyLoseListAction)) {
                    checkNetworkAndLoad();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics: it starts here and ends in onPause.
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
        // Dropping the adapter makes the next onCreateView attach a fresh adapter to the new
        // ListView.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onAttach. After this point the context field is null.
        context = null;
    }

}
