/*
 * Shows a paged, pull-to-refresh list of air compressors fetched from the compressor list
 * endpoint. A row either opens its detail screen or, when picking for an order, hands its id and
 * name back to the calling activity. onCreateView injects views, registers a receiver for the
 * list-update broadcast, reads settings in initView and calls reload, which resets to page 1 and
 * calls requestAirList. Pull gestures call the same request with currentPage changed. The request
 * callback fills dataList, which the adapter shares, toggles the loading, no-data and no-network
 * layouts, and broadcasts the total count. A long press prepares a confirmation dialog whose
 * positive button calls deleteAir, which removes the matching row by id on success.
 */
package com.fentevik.iot_device.fragment.air;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有空压机列表
 *
 */

public class AirAllFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; every HTTP callback returns early when it is null,
     * so replies that arrive after detach touch no views.
     */
    private Context context;                  //上下文
    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;    //ListView
    /**
     * Handed to the adapter by reference, so adapter rows follow it after each
     * notifyDataSetChanged; it accumulates pages on pull-up and is emptied by reload or by a
     * pull-down reply.
     */
    private List<AirListBean.AirList.AirListDetail> dataList = new ArrayList<>();       //数据集合
    /**
     * Kept when only the view is recreated and reattached in onCreateView; nulled in onDetach so
     * the next attach builds a new one.
     */
    protected AirItemAdapter adapter;           //适配器
    /**
     * 1-based page sent to the server. Pull-up increments it before the request, and an empty or
     * failed load-more steps it back: page 3 returning no rows leaves it at 2.
     */
    private int currentPage;                    //当前页数
    /**
     * Set only by the pull handlers; when true, a successful reply clears dataList before adding
     * rows, so pull-down replaces instead of appending.
     */
    private boolean isRefreshing;               //是否在下拉刷新
    /**
     * When true, an empty or failed reply rolls currentPage back; reload sets neither this nor
     * isRefreshing.
     */
    private boolean isLoadingMore;              //是否在上拉加载更多
    protected AirListBean airList;              //返回的数据
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;        //没有数据的布局
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    /**
     * Customer filter, sent as the cid parameter unless empty or "-1"; an empty value also makes a
     * row click open the detail screen.
     */
    private String cid;                         //用户id
    private String userId;                      //用户id
    private String token;                       //token

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;          //没有网络的布局
    /**
     * Only ever set to true, in initView, from the selecting activity.
     */
    private boolean fromCustomer;                //是否是用户选择的设备

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_air_all, container, false);
        // Binds the @ViewInject fields and the @OnClick method to this view, so it must run before
        // any of those fields is used below.
        ViewUtils.inject(this, view);
        // A non-null adapter means the fragment stayed attached while its view was rebuilt, so the
        // existing rows are put on the new list view.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateAirListAction);
        // Registered on the activity each time the view is created and unregistered in
        // onDestroyView, so registrations pair one to one.
        getActivity().registerReceiver(receiver, intentFilter);
        initView();
        // initView runs first so cid, fromCustomer and the pull listener are set before the first
        // request.
        reload();
        return view;
    }

    /**
     * Starts over from page 1. With a network it empties the rows, shows the loading overlay and
     * requests; without one it only shows the no-network layout and a toast.
     */
    private void reload() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            dataList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestAirList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retry button on the no-network layout; reload checks the network again and hides that layout
     * if it is back.
     */
    @OnClick(R.id.net_try)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try: //点击重试按钮
                reload();
                break;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(BroadcastActions.updateAirListAction)) {
                //接收到广播，刷新空压机列表
                cid = String.valueOf(intent.getIntExtra("userId", 0));
                reload();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("AirAllFragment");
    }

    //初始化控件
    private void initView() {
        currentPage = 1;
        // uid and token fall back to an empty string when nothing is stored.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        // Only the selecting activity supplies a customer id; a cid of 0 there leaves the field
        // unchanged.
        if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
            if (((AirCompressorSelectActivity) getActivity()).cid != 0) {
                cid = String.valueOf(((AirCompressorSelectActivity) getActivity()).cid);
            }
        }
        if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
            if (((AirCompressorSelectActivity) getActivity()).from_customer) {
                fromCustomer = ((AirCompressorSelectActivity) getActivity()).from_customer;
            }
        }
        // Applies the shared pull-to-refresh setup before the two-direction listener is attached.
        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                isRefreshing = true;
                isLoadingMore = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Pull-down always asks for page 1 again; the reply then clears the older rows
                    // because isRefreshing is set.
                    currentPage = 1;
                    requestAirList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The indicator is closed after 1300 ms whether or not a request was sent, so it
                // does not stay open when the network is down.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                isRefreshing = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Advanced before the request; the callbacks undo this when the page comes
                    // back empty or the call fails.
                    currentPage++;
                    requestAirList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Posts currentPage and, when set, cid. Code 0 parses the full list bean, broadcasts its total
     * and adds the page; 404 means the login has expired; any other code shows the server message.
     */
    private void requestAirList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(cid) && !cid.equals("-1")) {
            params.put("cid", cid);
        }
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorList, params,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int responseCode, String responseStr) {
                        if (context == null) {
                            return;
                        }
                        // Any reply ends the first-load overlay, whatever its code.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean respBean = JSON.parseObject(responseStr, CommonRespBean.class);
                        if (respBean.code == 0) {
                            airList = JSON.parseObject(responseStr, AirListBean.class);
                            //发送数量广播
                            Intent countIntent = new Intent(BroadcastActions.updateAirCountAction);
                            // The total is broadcast before the rows are checked, so listeners get
                            // it even when this page is empty.
                            countIntent.putExtra("air_count", airList.data.total);
                            if (context != null) {
                                context.sendBroadcast(countIntent);
                            }
                            if (airList.code == 0) {
                                if (isRefreshing) {
                                    //下拉刷新的时候清空集合
                                    dataList.clear();
                                }
                                if (airList.data.list.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    dataList.addAll(airList.data.list);

                                    // The adapter is created on the first non-empty page and bound
                                    // to dataList; later pages only notify it.
                                    if (adapter == null) {
                                        adapter = new AirItemAdapter(context, dataList);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Listeners are set again on every non-empty page; they read
                                    // dataList at click time, so they index the current rows.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Without a customer filter a click always opens the
                                            // detail screen. With a filter, fromCustomer still
                                            // opens detail; otherwise the device is returned as
                                            // the activity result and the selector closes.
                                            if (TextUtils.isEmpty(cid)) {
                                                Intent detailIntent = new Intent(context, AirDetailActivity.class);
                                                // Positions count the pull-to-refresh list's header
                                                // row first, so position - 1 indexes dataList.
                                                detailIntent.putExtra("air_id", dataList.get(position - 1).id);
                                                context.startActivity(detailIntent);
                                            } else {
                                                if (fromCustomer) {
                                                    Intent detailIntent = new Intent(context, AirDetailActivity.class);
                                                    detailIntent.putExtra("air_id", dataList.get(position - 1).id);
                                                    context.startActivity(detailIntent);
                                                } else {
                                                    //返回空压机id
                                                    Intent intent = new Intent();
                                                    intent.putExtra("device_id", dataList.get(position - 1).id);
                                                    intent.putExtra("device_name", dataList.get(position - 1).name);
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();

                                                }
                                            }
                                        }
                                    });
                                    listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                            // Converted to a dataList index the same way as
                                            // clicks; returning true keeps the click listener from
                                            // also firing.
                                            showDeleteDialog(position - 1);
                                            return true;
                                        }
                                    });

                                } else {
                                    // An empty page after a pull-up means the end was reached:
                                    // roll back the page and keep the rows already shown. An empty
                                    // first page or refresh shows the no-data layout instead.
                                    if (isLoadingMore && currentPage > 1) {
                                        currentPage--;
                                        Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                        listView.onRefreshComplete();
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        } else if (respBean.code == 404) {
                            //登录过期
                            PrefsUtils.putValue(context, "mobile", "");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            // Undoing the page step means the next pull-up asks for the same page
                            // again.
                            if (isLoadingMore && currentPage > 1) {
                                currentPage--;
                            }
                            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void error(HttpException error) {
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        if (isLoadingMore && currentPage > 1) {
                            currentPage--;
                        }
                        // Exception code 0 is treated as no connection and swaps the list for the
                        // retry layout; other codes keep the list and only toast.
                        if (error.getExceptionCode() == 0) {
                            //没有网络
                            listView.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showDeleteDialog(final int position) {
        // position is already a dataList index; the id is captured now, so the delete targets that
        // device even if rows shift before the button is pressed.
        final int id = dataList.get(position).id;
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request, so a slow reply does not leave it on
                // screen.
                confirmDialog.dismiss();
                deleteAir(id);
            }
        });
        confirmDialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Posts the device id; on code 0 the row with that id is dropped locally without a reload. If
     * no row matches, nothing is removed and the adapter is still notified.
     */
    private void deleteAir(final int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDelete, params, 1,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int responseCode, String responseStr) {
                        if (context == null) {
                            return;
                        }
                        CommonRespBean respBean = JSON.parseObject(responseStr, CommonRespBean.class);
                        if (respBean.code == 0) {
                            // Removes the row with the deleted id, so a reload since the dialog
                            // opened does not change which row is removed.
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).id == id) {
                                    dataList.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException error) {
                        if (context == null) {
                            return;
                        }
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirAllFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView; cid is cleared so a recreated view takes
        // it again from the activity or a broadcast.
        context.unregisterReceiver(receiver);
        cid = "";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, every pending HTTP callback returns at its null check instead of touching
        // views.
        context = null;
        adapter = null;
    }
}
