/*
 * Shows a paged list of compressors whose status is "onLine", fetched from the compressor list
 * endpoint, and lets the user open, pick or delete one. onCreateView injects the views, registers
 * a broadcast receiver and calls loadFirstPage; that method and the two pull gestures drive
 * requestList, whose callback appends rows to dataList or replaces them, and the adapter shows
 * dataList. The gesture handlers and the async callbacks share currentPage, isPullDown and
 * isPullUp; a pull-up that fails or returns nothing steps the page back. Once compressorId is set,
 * a tap returns the chosen device to the host activity, unless fromCustomer is true. onDetach
 * clears context, and each HTTP callback returns early once it is null.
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
 * 在线空压机列表
 */
public class AirOnlineFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the HTTP callbacks test it for null so that a late
     * response does no UI work after the fragment has detached.
     */
    private Context context;

    // 数据源
    private List<AirListBean.AirList.AirListDetail> dataList = new ArrayList<>();
    /**
     * Created on the first non-empty page and bound to dataList, so later pages only need
     * notifyDataSetChanged; it is nulled in onDetach, so the next load builds a fresh one.
     */
    protected AirItemAdapter adapter;

    // 列表数据
    protected AirListBean airListResult;

    // 列表
    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;

    // 无数据提示
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;
    /**
     * Loading overlay holding the GIF; it is shown while the first page is requested, and each
     * request callback hides it.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    /**
     * Shown in place of the list when the network is unavailable or a request fails with exception
     * code 0; its net_try button reloads page 1.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    // 分页、用户信息与刷新状态
    private int currentPage;
    /**
     * Read from preferences in initViews, with empty strings as defaults.
     */
    private String uid, token;
    /**
     * Record which gesture started the pending request: isPullDown makes a successful response
     * replace the rows, and isPullUp lets a failure or an empty page step currentPage back.
     * loadFirstPage does not reset them, so they keep their last values.
     */
    private boolean isPullDown, isPullUp;

    /**
     * Optional cid filter for requestList. It comes from the host activity's cid when that is
     * nonzero, or from the userId extra of an updateAirListAction broadcast; while it is empty, a
     * tap always opens the detail screen.
     */
    private String compressorId;

    /**
     * 是否为客户界面的机器 —— true
     */
    private boolean fromCustomer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public AirOnlineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_air_all, container, false);
        // Injection has to run before anything reads the @ViewInject fields, since listView and
        // the layouts stay null until then.
        ViewUtils.inject(this, view);
        // An adapter that outlived a destroyed view (onDetach not yet called) is attached to the
        // new list view, so the kept rows show again.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        // Registered on the host activity and unregistered in onDestroyView, so each created view
        // pairs with one registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateAirListAction);
        getActivity().registerReceiver(userChangeReceiver, intentFilter);
        // initViews has to come before loadFirstPage, because it reads compressorId from the host
        // and requestList puts that value into the request.
        initViews();
        loadFirstPage();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page span matches the time the
        // fragment is visible.
        MobclickAgent.onPageStart("AirOnlineFragment");
    }

    /**
     * Resets to page 1. When online, it empties the rows at once and shows the loading overlay
     * before requesting; when offline, it hides the list, shows the no-network layout and a toast,
     * and leaves dataList untouched.
     */
    private void loadFirstPage() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            dataList.clear();;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retry button on the no-network layout; it repeats the full first-page load.
     */
    @OnClick(R.id.net_try)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                loadFirstPage();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirOnlineFragment");
    }

    /**
     * Reads the stored credentials and the host's selection settings, then wires the pull
     * gestures; it starts no request itself.
     */
    private void initViews() {
        currentPage = 1;

        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        // When the host is AirCompressorSelectActivity, a nonzero cid becomes the string filter
        // (cid 12 gives "12"); a zero cid leaves compressorId null, so no filter is sent.
        if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
            if (((AirCompressorSelectActivity)getActivity()).cid != 0) {
                compressorId = String.valueOf(((AirCompressorSelectActivity)getActivity()).cid);
            }
        }

        if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
            // fromCustomer is only ever set to true here; a false from_customer leaves the default
            // false.
            if (((AirCompressorSelectActivity)getActivity()).from_customer) {
                fromCustomer = ((AirCompressorSelectActivity)getActivity()).from_customer;
            }
        }

        AppUtils.setupPullToRefresh(listView, context);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1; the rows are cleared only when the response arrives,
                // so the old list stays visible in the meantime.
                isPullDown = true;
                isPullUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator closes after a fixed 1300 ms, whether or not the request
                // has answered, and also when offline.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Call onRefreshComplete when the list has been refreshed.
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isPullUp = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Pull-up asks for the next page; the callbacks undo the increment on failure
                    // or on an empty page, so an empty page 3 goes back to 2 and the next pull
                    // asks for 3 again.
                    currentPage = currentPage + 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Call onRefreshComplete when the list has been refreshed.
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Posts status "onLine" and the current page, plus the cid filter when one is set.
     */
    private void requestList() {
        HashMap<String,String> hashMap = new HashMap<>();

        hashMap.put("status", "onLine");
        hashMap.put("currentPage", String.valueOf(currentPage));
        // An empty id and "-1" both mean no filter; a broadcast without the userId extra yields
        // "0", which is sent as a filter.
        if (!TextUtils.isEmpty(compressorId) && !compressorId.equals("-1")) {
            // 指定了空压机时按 cid 过滤
            hashMap.put("cid", compressorId);
        }

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.compressorList, hashMap, 0,new HttpCallBackListener2() {
            @Override
            public void error(HttpException error) {
                if (context == null) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                // Only a pull-up steps the page back, undoing the increment made before the
                // request; page 1 is never lowered.
                if (isPullUp && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                // Only exception code 0 swaps the list for the no-network layout; any other
                // failure keeps the list and just shows a toast.
                if (error.getExceptionCode() == 0) {
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(int code, String json) {
                if (context == null) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);

                // The body is parsed twice: first as CommonRespBean to branch on code, then as
                // AirListBean for the rows.
                CommonRespBean commondRespBeanResult = JSON.parseObject(json, CommonRespBean.class);
                if (commondRespBeanResult.code == 0) {

                    airListResult = JSON.parseObject(json, AirListBean.class);

                    //空压机总数传值过广播
                    Intent intent = new Intent(BroadcastActions.updateAppNotificationNum);
                    // The total is broadcast before the inner code check, so listeners of
                    // updateAppNotificationNum get the count even when the page is empty.
                    intent.putExtra("air_count", airListResult.data.total);
                    if (context != null) {
                        context.sendBroadcast(intent);
                    }

                    if (airListResult.code == 0) {
                        // A pull-down response replaces the rows; any other response appends, so
                        // page 2 lands after page 1.
                        if (isPullDown) {
                            dataList.clear();
                        }

                        if (airListResult.data.list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            dataList.addAll(airListResult.data.list);
                            if (adapter == null) {
                                adapter = new AirItemAdapter(context, dataList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The listeners are set again on each non-empty page; they read
                            // dataList at tap time, so they see the current rows.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position - 1 maps the tapped row to its dataList index, so
                                    // row 1 is the first item. With no filter set, a tap opens the
                                    // detail screen.
                                    if (TextUtils.isEmpty(compressorId)) {
                                        Intent intent = new Intent(context, AirDetailActivity.class);
                                        intent.putExtra("air_id", dataList.get(position - 1).id);
                                        context.startActivity(intent);
                                    } else {
                                        // With a filter set, customer mode still opens the detail
                                        // screen; otherwise the id and name go back to the host as
                                        // RESULT_OK and the host finishes, which is how a device
                                        // is picked.
                                        if (fromCustomer) {
                                            Intent intent = new Intent(context, AirDetailActivity.class);
                                            intent.putExtra("air_id", dataList.get(position - 1).id);
                                            context.startActivity(intent);
                                        } else {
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
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    // A long press passes the same shifted index to confirmDelete.
                                    confirmDelete(position - 1);
                                    return true;
                                }
                            });
                        } else {
                            // 下一页请求数据为空isPullUp  currentPage  1
                            if (isPullUp && currentPage > 1) {
                                currentPage = currentPage - 1;
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                            } else {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else if (commondRespBeanResult.code == 404) {
                    // Code 404 clears the saved mobile preference, opens the login screen and
                    // finishes the host activity.
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Any other code shows the server message and undoes a pull-up increment.
                    if (isPullUp && currentPage > 1) {
                        currentPage = currentPage - 1;
                    }
                    Toast.makeText(context, commondRespBeanResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles updateAirListAction: the int extra userId becomes the new cid filter (7 gives "7"),
     * and the list reloads from page 1.
     */
    BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(BroadcastActions.updateAirListAction)) {
                compressorId = String.valueOf(intent.getIntExtra("userId", 0));
                loadFirstPage();
            }
        }
    };

    /**
     * Builds a confirmation dialog for the row at position; confirming dismisses it and calls
     * deleteItem, while cancelling only dismisses it.
     */
    private void confirmDelete(final int position) {
        final int id = dataList.get(position).id;
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The id is fixed when the dialog was built.
                        deleteItem(id);
                    }
                });

        dialog.setNegativeButton(context.getResources().getString(R.string.cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Posts the row id to the delete endpoint; the local list changes only in the success branch
     * below.
     */
    private void deleteItem(final int id) {
        HashMap<String,String> map = new HashMap<>();
        map.put("id",String.valueOf(id));

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete, map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int code, String json) {
                if (context == null) {
                    return;
                }
                CommonRespBean bean = JSON.parseObject(json, CommonRespBean.class);
                if(bean.code == 0){
                    // The row is removed locally only after the server answers code 0. Failures
                    // leave the list unchanged. It is found by id, since the list may have reloaded.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).id == id) {
                            dataList.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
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
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters through the context stored in onAttach, which is the activity used for
        // registration; this runs before onDetach nulls context.
        context.unregisterReceiver(userChangeReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, pending callbacks see null and skip their UI work; the adapter is dropped,
        // so a reattached fragment rebuilds it.
        context = null;
        adapter = null;
    }
}
