/*
 * Shows a device's service record: hours run, hours left or overdue until the next service, and a
 * paged list of past service orders. onCreateView binds the views and sets up pull-to-refresh and
 * load-more in initRefreshLayout. checkNetworkAndLoad then requests page 1 when the network is
 * available, or shows the no-network layout. Every load goes through requestServiceList, whose
 * callback reads the shared currentPage, isRefreshing and isLoadingMore fields to decide whether
 * to replace or append to serviceItems, the list that the adapter and the item-click handler both
 * read. The buttons open order creation or service settings, or retry the network check; a
 * saved-settings result reloads page 1.
 */
package com.fentevik.iot_device.fragment.air.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.ServiceSettingActivity;
import com.fentevik.iot_device.adapter.airdevice.AirServiceListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirServiceListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.AddOrderForServiceActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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
import java.util.List;

/**
 * 设备服务记录
 */
public class AirDetailServiceFragment extends Fragment {

    /**
     * These views are filled by ViewUtils.inject in onCreateView from the page_air_detail5 layout,
     * so they are null until it runs.
     */
    @ViewInject(R.id.air_page5_running_hour)
    private TextView runningHourText;
    @ViewInject(R.id.air_page5_residue_hour)
    private TextView residueHourText;
    @ViewInject(R.id.air_page5_istimeout)
    private TextView timeoutText;
    @ViewInject(R.id.air_page5_tv2)
    private TextView nextServiceText;
    @ViewInject(R.id.air_page5_no_history)
    private TextView noHistoryText;
    @ViewInject(R.id.air_page5_rl1)
    private RelativeLayout runningHourLayout;
    @ViewInject(R.id.air_page5_rl2)
    private RelativeLayout residueHourLayout;
    @ViewInject(R.id.air_page5_lv)
    private ListView serviceList;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.air_service_contain)
    private LinearLayout serviceContainer;

    /**
     * Set in onAttach and cleared in onDetach; the request callbacks return early when it is null,
     * so no UI work runs after detaching.
     */
    private Context context;
    /**
     * Page number sent to the server, starting at 1. Load-more raises it, and it is stepped back
     * when that request fails; refresh and a settings change set it back to 1.
     */
    private int currentPage = 1;
    /**
     * Tells the callback whether to replace the items (refresh) or append to them (load-more).
     * Both flags are false for the first load from onCreateView, so that response appends to the
     * still empty list.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private AirServiceListAdapter adapter;

    /**
     * Read from the launching Intent's "air_id" extra, -1 when absent, and sent as the request id.
     */
    private int airId;
    /**
     * airName comes from the Intent. pUserName and pUserId are filled from each successful
     * response's deviceInfo and are passed on when creating an order, so they stay null until a
     * load succeeds.
     */
    private String airName,pUserName,pUserId;
    /**
     * Handed to the adapter and changed in place (cleared, then appended to), so
     * notifyDataSetChanged picks up the new rows; item clicks index into it by position.
     */
    private List<AirServiceListBean.AirServiceListData.AirServiceList> serviceItems = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_air_detail5, container, false);
        // Injection must come before initRefreshLayout and checkNetworkAndLoad, because both use
        // the injected views.
        ViewUtils.inject(this, view);

        initRefreshLayout();

        checkNetworkAndLoad();

        return view;
    }

    private void checkNetworkAndLoad() {
        // When offline, only the layouts switch and no request is sent; the net_try button calls
        // this method again.
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            serviceContainer.setVisibility(View.VISIBLE);
            requestServiceList();
        } else {
            serviceContainer.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause ends it under the same name.
        MobclickAgent.onPageStart("AirDetailServiceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirDetailServiceFragment");
    }

    /**
     * 关于上拉与下拉刷新设置
     */
    private void initRefreshLayout() {
        // Read here so that airId is set before checkNetworkAndLoad sends the first request.
        airId = getActivity().getIntent().getIntExtra("air_id", -1);
        airName = getActivity().getIntent().getStringExtra("air_name");
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                isLoadingMore = false;
                // Refresh restarts at page 1, and because isRefreshing is true the response clears
                // serviceItems before adding the new rows.
                currentPage = 1;

                // The network is not checked here; an offline request ends in the error callback's
                // toast.
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestServiceList();
                // The header is closed after a fixed 1300 ms, whether or not the response has
                // arrived.
                serviceList.postDelayed(new Runnable() {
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
                // For example, page 2 becomes 3; if the request fails or the server answers with a
                // non-zero code, it goes back to 2.
                currentPage += 1;
                requestServiceList();
                serviceList.postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * 请求服务记录
     */
    private void requestServiceList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", String.valueOf(airId));
        paramsMap.put("currentPage", String.valueOf(currentPage));
        // Posts the id and page. The response is parsed first as CommonRespBean to read its code,
        // and a second time as AirServiceListBean only when the code is 0.
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorServiceList, paramsMap, 1, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String responseData) {
                CommonRespBean respBean = JSON.parseObject(responseData, CommonRespBean.class);
                // A failed load-more page is stepped back before the context check, so the next
                // load-more asks for the same page again even if the fragment was detached
                // meanwhile.
                if (respBean.code != 0 && isLoadingMore && currentPage > 1) {
                    currentPage -= 1;
                }
                if (context == null) {
                    return;
                }
                if (respBean.code == 0) {
                    AirServiceListBean serviceListBean = JSON.parseObject(responseData, AirServiceListBean.class);
                    // The owner's name and id are kept for the add-order button.
                    pUserName = serviceListBean.data.deviceInfo.pUser;
                    pUserId = String.valueOf(serviceListBean.data.deviceInfo.pUserID);
                    runningHourText.setText(serviceListBean.data.runTime);
                    // A showRestTime of 0 hides the row with the remaining hours.
                    if (serviceListBean.data.showRestTime == 0){
                        residueHourLayout.setVisibility(View.GONE);
                    }else {
                        residueHourLayout.setVisibility(View.VISIBLE);
                    }
                    // When isTimeOut is 1, the hour text shows overTime in red under the
                    // exceeded-time label; otherwise it shows restTime under the next-service
                    // label.
                    if (serviceListBean.data.isTimeOut == 1){
                        timeoutText.setVisibility(View.VISIBLE);
                        nextServiceText.setText(getResources().getString(R.string.exceed_setting_time));
                        residueHourText.setTextColor(ContextCompat.getColor(context,R.color.red));
                        residueHourText.setText(String.valueOf(serviceListBean.data.overTime));
                    }else {
                        nextServiceText.setText(getResources().getString(R.string.next_service));
                        residueHourText.setTextColor(ContextCompat.getColor(context,R.color.login_button_color));
                        residueHourText.setText(String.valueOf(serviceListBean.data.restTime));
                        timeoutText.setVisibility(View.GONE);
                    }
                    // Load-more is turned on only when total is above 10; for example, a total of
                    // 8 turns it off and 25 turns it on.
                    if (serviceListBean.data.total > 10) {
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    // A refresh replaces the rows instead of appending to them.
                    if (isRefreshing) {
                        serviceItems.clear();
                    }
                    if (serviceListBean.data.list.size() > 0) {
                        serviceList.setVisibility(View.VISIBLE);
                        noHistoryText.setVisibility(View.GONE);
                        serviceItems.addAll(serviceListBean.data.list);
                        // The adapter is created once with the shared list; later pages only
                        // notify it.
                        if (adapter == null) {
                            adapter = new AirServiceListAdapter(context, serviceItems);
                            serviceList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // A tapped row's order_id, looked up by position in serviceItems, opens
                        // OrderDetailActivity.
                        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(context, OrderDetailActivity.class);
                                intent.putExtra("order_id", serviceItems.get(position).order_id);
                              startActivity(intent);
                            }
                        });
                    } else {
                        // An empty page during load-more past page 1 means there is no more data:
                        // a toast is shown, the footer closes and load-more is turned off. An
                        // empty first page shows the no-history text instead.
                        if (isLoadingMore && currentPage > 1) {
                            Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            refreshLayout.finishLoadmore();
                            refreshLayout.setEnableLoadmore(false);
                        } else {
                            serviceList.setVisibility(View.GONE);
                            noHistoryText.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (respBean.code == 404) {
                    // For code 404, the saved "mobile" preference is emptied, LoginActivity opens
                    // and the host activity finishes; nothing happens if the fragment has no
                    // activity.
                    if (getActivity() != null) {
                        Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(context, "mobile", "");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // Any other code only shows the server's msg.
                    Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // A network error toasts and steps a load-more page back; the list and layouts
                // keep their state.
                if (isLoadingMore && currentPage > 1) {
                    currentPage -= 1;
                }
                if (context == null) {
                    return;
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.air_page5_bt1, R.id.air_page5_bt2, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.air_page5_bt1:
                // Opens order creation with this device's name and id and the owner fields from
                // the last successful load, which are null if no load has succeeded yet.
                Intent intent = new Intent(context, AddOrderForServiceActivity.class);
                intent.putExtra("device_name", airName);
                intent.putExtra("device_id", airId);
                intent.putExtra("pUserName", pUserName);
                intent.putExtra("pUserId", pUserId);
                startActivity(intent);
                break;

            case R.id.air_page5_bt2:
                Intent intent2 = new Intent(context, ServiceSettingActivity.class);
                intent2.putExtra("air_id", airId);
                // Request code 200 is the one onActivityResult checks for.
                startActivityForResult(intent2, 200);
                break;
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 means the settings were saved: page 1 is requested again and replaces the items.
        if (requestCode == 200 && resultCode == 202) {
            isRefreshing = true;
            currentPage = 1;
            requestServiceList();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach return early.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter; the next successful non-empty load creates a new one.
        if (adapter != null) {
            adapter = null;
        }
    }
}
