/*
 * Shows a paged, pull-to-refresh list of devices whose status is "service", optionally filtered by
 * customer, with requests sent through HttpHelper. onCreateView injects views, registers a
 * receiver for the list-update broadcast, runs init and then reloadData. reloadData resets to page
 * 1 and calls loadList, and the pull gestures and the retry button also lead to loadList. A
 * successful reply broadcasts the device total, appends rows to airList for the adapter, and
 * switches between the loading, no-data and no-network layouts. Inside AirCompressorSelectActivity
 * with a customer set and from_customer false, tapping a row returns that device to the host
 * instead of opening its details.
 */
package com.fentevik.iot_device.fragment.air;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import java.util.Map;

public class AirServiceFragment extends Fragment {

    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    /**
     * Set only by the pull listener. refreshing makes a successful reply clear airList first, and
     * loadingMore lets a failed or empty reply roll back currentPage. Both keep their values until
     * the next pull.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private int currentPage;
    private String uid;
    private String token;
    private Context context;
    protected AirListBean airListResult;
    /**
     * Shared in place with the adapter. It is cleared and appended rather than replaced, so
     * notifyDataSetChanged reaches the adapter.
     */
    private List<AirListBean.AirList.AirListDetail> airList = new ArrayList<>();
    protected AirItemAdapter adapter;

    /**
     * The customer filter as a string. null, empty and "-1" all send no cid, and any other value
     * is sent as cid. It is set from the host activity in init and from the update broadcast.
     */
    private String customerId;
    /**
     * Becomes true only when the host's from_customer is true. In that case row taps open the
     * device details even while a customer is set.
     */
    private boolean fromCustomer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_air_all, container, false);
        ViewUtils.inject(this, rootView);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        // The loading layout's animated gif shows while reloadData's request is pending and is
        // hidden when any reply or error arrives.
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        // The receiver is registered on the activity each time the view is created and
        // unregistered in onDestroyView, so each registration has one matching removal.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateAirListAction);
        getActivity().registerReceiver(userReceiver, filter);

        // init must run before reloadData because it sets customerId from the host, and the first
        // request needs that filter.
        init();
        reloadData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics page timing starts here and ends in onPause with the same page name.
        MobclickAgent.onPageStart("AirServiceFragment");
    }

    /**
     * Unlike a pull-down, this clears the list itself and shows the loading layout. Without a
     * network it shows the no-network layout, whose retry button calls back into this method.
     */
    private void reloadData() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            airList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound by xUtils during injection. The retry button is the only id handled.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                reloadData();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirServiceFragment");
    }

    private void init() {
        currentPage = 1;
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        // A cid of 0 leaves customerId null, and loadList then sends no filter. A cid of 57, for
        // example, becomes "57" and is sent as cid.
        if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
            if (((AirCompressorSelectActivity) getActivity()).cid != 0) {
                customerId = String.valueOf(((AirCompressorSelectActivity) getActivity()).cid);
            }
        }
        if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
            if (((AirCompressorSelectActivity) getActivity()).from_customer) {
                fromCustomer = ((AirCompressorSelectActivity) getActivity()).from_customer;
            }
        }

        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshing = true;
                loadingMore = false;

                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    loadList();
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

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshing = false;
                loadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Advanced before the request. A failed or empty reply rolls it back.
                    currentPage++;
                    loadList();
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

    private void loadList() {
        // Only the list-specific fields are put here. HttpHelper receives the map, the URL and the
        // extra 0 argument.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("status", "service");
        parameters.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(customerId)) {
            if (!customerId.equals("-1")) {
                parameters.put("cid", customerId);
            }
        }

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.compressorList,
                parameters, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int statusCode, String result) {
                        if (context == null) {
                            return;
                        }
                        // The loading layout is hidden for every reply, including error codes.
                        loadingLayout.setVisibility(View.GONE);
                        // The reply is parsed first as CommonRespBean only to read code and msg.
                        // It is parsed again as AirListBean only when code is 0.
                        CommonRespBean respBean0 = JSON.parseObject(result, CommonRespBean.class);
                        if (respBean0.code == 0) {
                            airListResult = JSON.parseObject(result, AirListBean.class);

                            //发送广播，更新设备数量
                            Intent intent = new Intent(BroadcastActions.updateAirCountAction);
                            // The total from the reply is broadcast on every successful page, not
                            // only the first, so listeners get the latest count after each load.
                            intent.putExtra("air_count", airListResult.data.total);
                            if (context != null) {
                                context.sendBroadcast(intent);
                            }

                            if (airListResult.code == 0) {
                                // A pull-down reply replaces the rows. A reloadData reply appends
                                // onto a list that reloadData already emptied.
                                if (refreshing) {
                                    airList.clear();
                                }

                                if (airListResult.data.list.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    airList.addAll(airListResult.data.list);
                                    if (adapter == null) {
                                        adapter = new AirItemAdapter(context, airList);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // There are three cases. With no customer, or with a
                                            // customer and fromCustomer true, the tap opens the
                                            // details. With a customer and fromCustomer false, the
                                            // tapped device is handed back to the host. The
                                            // position minus one skips the list's header row.
                                            if (TextUtils.isEmpty(customerId)) {
                                                Intent intent = new Intent(context, AirDetailActivity.class);
                                                intent.putExtra("air_id", airList.get(position - 1).id);
                                                context.startActivity(intent);
                                            } else {
                                                if (fromCustomer) {
                                                    Intent intent = new Intent(context, AirDetailActivity.class);
                                                    intent.putExtra("air_id", airList.get(position - 1).id);
                                                    context.startActivity(intent);
                                                } else {
                                                    // Selection mode sends the device id and name back
                                                    // to the host as RESULT_OK and then finishes the
                                                    // host.
                                                    Intent intent = new Intent();
                                                    intent.putExtra("device_id", airList.get(position - 1).id);
                                                    intent.putExtra("device_name", airList.get(position - 1).name);
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                            }
                                        }
                                    });

                                    listView.getRefreshableView().setOnItemLongClickListener(
                                            new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                                               int position, long id) {
                                                    showDeleteDialog(position - 1);
                                                    return true;
                                                }
                                            });
                                } else {
                                    if (loadingMore && currentPage > 1) {
                                        currentPage--;
                                        Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                        listView.onRefreshComplete();
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else if (respBean0.code == 404) {
                            PrefsUtils.putValue(context, "mobile", "");
                            Intent i = new Intent(context, LoginActivity.class);
                            startActivity(i);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            // A server error after a pull-up rolls the page back. For example, a
                            // pull from 2 to 3 that fails returns to 2.
                            if (loadingMore && currentPage > 1) {
                                currentPage--;
                            }
                            Toast.makeText(context, respBean0.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException exception) {
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // A network failure after a pull-up rolls the page back. An exception code
                        // of 0 also hides the list and shows the no-network layout with its retry
                        // button.
                        if (loadingMore && currentPage > 1) {
                            currentPage--;
                        }
                        if (exception.getExceptionCode() == 0) {
                            listView.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sets up a confirm dialog with texts from resources. The id is read now from the data index,
     * which is already shifted past the header row. The positive button passes that id to
     * deleteAir.
     */
    private void showDeleteDialog(final int position) {
        final int id = airList.get(position).id;
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteAir(id);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the delete through HttpHelper, passing 1 where loadList passes 0. airList changes only
     * after a success reply.
     */
    private void deleteAir(final int id) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", String.valueOf(id));

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete,
                parameters, 1, new HttpCallBackListener2() {
                    @Override
                    public void success(int statusCode, String result) {
                        if (context == null) {
                            return;
                        }
                        CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);
                        if (respBean.code == 0) {
                            // Removes the row with the deleted id once the server confirms, so a
                            // reload since the long press does not change which row is removed.
                            for (int i = 0; i < airList.size(); i++) {
                                if (airList.get(i).id == id) {
                                    airList.remove(i);
                                    break;
                                }
                            }
                            // If no row still has the id, nothing is removed, but the list is
                            // still refreshed and the success toast still shows.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException exception) {
                        if (context == null) {
                            return;
                        }
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The broadcast's userId extra becomes the filter, and the list then reloads from page 1. A
     * missing extra yields "0", which is neither empty nor "-1", so cid=0 is sent.
     */
    BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.updateAirListAction)) {
                    customerId = String.valueOf(intent.getIntExtra("userId", 0));
                    reloadData();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in onCreateView, using the attached context.
        context.unregisterReceiver(userReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reply callbacks check for a null context before touching views. Dropping the adapter
        // means a later attach builds a new one with the new context.
        context = null;
        adapter = null;
    }
}
