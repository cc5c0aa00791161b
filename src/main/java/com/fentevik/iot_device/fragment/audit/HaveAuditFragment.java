/*
 * Shows the already-reviewed permission applications as a paged, pull-to-refresh list and opens
 * the device detail screen for a tapped row. Every fetch goes through requestList, which posts
 * is_auth=1 with the current page and, on code 0, appends the returned rows to dataList, the list
 * the adapter is built over. Pull-down resets page to 1 and sets refreshing so the next response
 * replaces the list; pull-up advances page and appends. loadData runs on creation and from the
 * retry button, switching between the loading, list and no-network layouts, and the context field
 * lets late success callbacks bail out after detach.
 */
package com.fentevik.iot_device.fragment.audit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.HaveAuditAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.DevicePermissionBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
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
 * 权限列表--已审核
 */
public class HaveAuditFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the success callback returns early when it is null.
     */
    private Context context;

    /**
     * Holds the most recently parsed page; its data rows are what gets appended to dataList.
     */
    protected DevicePermissionBean permissionInfo;
    /**
     * Created on the first non-empty page and reused afterwards; reset to null in onDestroyView so
     * a recreated view gets a fresh adapter bound to its new list view.
     */
    protected HaveAuditAdapter adapter;

    /**
     * 1-based page number sent with each request; reset to 1 by loadData and pull-down,
     * incremented by pull-up.
     */
    private int page;

    @ViewInject(R.id.permission_wait_lv)
    private PullToRefreshListView listView;

    /**
     * True after a pull-down, which makes the next successful response clear dataList before
     * appending; it stays true until a pull-up sets it back to false.
     */
    private boolean refreshing;
    /**
     * True after a pull-up; together with page > 1 it turns an empty response into a no-more-data
     * toast instead of the empty-state layout.
     */
    private boolean loadingMore;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;

    @ViewInject(R.id.permission_wait_view)
    private View permissionView;
    private View popupView;
    private PopupWindow popupWindow;
    private int applyType;

    /**
     * Accumulates rows across pages; the adapter is constructed over this same list, so clearing
     * or appending here changes what update() receives.
     */
    private List<DevicePermissionBean.DataBean> dataList=new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_wait, container, false);
        // Fills the @ViewInject fields from the inflated view; every later use of listView or the
        // state layouts depends on this running first.
        ViewUtils.inject(this, view);

        CustomGifView loadingImg = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingImg.setMovieResource(R.drawable.loading_gif);

        // The list and its refresh handlers are wired before loadData sends the first request.
        initViews();
        loadData();
        return view;
    }

    /**
     * Starts over from page 1 and clears dataList first so a retry never appends to old rows;
     * without a network it shows only the no-network layout and sends nothing.
     */
    private void loadData(){
        page=1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            dataList.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page start and end are reported to the analytics agent under the fragment's name, paired
     * across resume and pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HaveAuditFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HaveAuditFragment");
    }

    /**
     * The retry button in the no-network layout simply reruns loadData.
     */
    @OnClick({
            R.id.net_try
    })
    public void onClick(View view){
        switch (view.getId()){
            case R.id.net_try:
                loadData();
                break;
        }
    }

    /**
     * Both refresh directions set their mode flags before requesting, so the response handler
     * knows whether to replace or append.
     */
    private void initViews(){
        page=1;
        //上/下拉刷新
        AppUtils.setupPullToRefresh(listView, getActivity());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                loadingMore = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    page = 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after a fixed 1300 ms, independent of when the
                // response arrives and also when no request was sent.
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
                    // Example: after pages 1 and 2 have loaded, a pull-up requests page 3 and its
                    // rows are appended after the existing ones.
                    page += 1;
                    requestList();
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

        //弹控件
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.view_audit_popwindow,null);
    }

    /**
     * The response is parsed twice, first as CommonRespBean to read the code and then as
     * DevicePermissionBean for the rows.
     */
    private void requestList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_auth", "1");
        params.put("page", String.valueOf(page));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "compressorcmd/applyPowerList?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int method, String response) {
                if (context == null) return;
                Log.e("test", "已审核列表=" + response);
                loadingLayout.setVisibility(View.GONE);
                CommonRespBean commonResponse = JSON.parseObject(response, CommonRespBean.class);
                if (commonResponse.code == 0) {
                    permissionInfo = JSON.parseObject(response, DevicePermissionBean.class);
                    if (permissionInfo.code == 0) {
                        // Only a pull-down response replaces the list; the initial load relies on
                        // loadData having cleared it already.
                        if (refreshing) {
                            dataList.clear();
                        }
                        if (permissionInfo.data.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);

                            dataList.addAll(permissionInfo.data);
                            if(adapter==null) {
                                adapter = new HaveAuditAdapter(context,dataList);
                                listView.setAdapter(adapter);
                            }else{
                                adapter.update(dataList);
                            }

                            // Rebound on every non-empty response; the listener reads dataList
                            // live, so it sees the current rows.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent=new Intent(getActivity(),AirDetailActivity.class);
                                    // position-1 maps the tapped row onto dataList, so row 1 opens
                                    // the compressor of dataList.get(0).
                                    intent.putExtra("air_id",dataList.get(position-1).compressor_id);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Example: a pull-up to page 3 that returns no rows keeps the list
                            // visible and shows a toast, while an empty first page shows the
                            // no-data layout.
                            if (loadingMore && page > 1) {
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                            } else {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (commonResponse.code == 404) {
                    // Code 404 clears the stored mobile value and opens the login screen,
                    // finishing the host activity if it is still attached.
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null)
                        getActivity().finish();
                } else {
                    Toast.makeText(context, commonResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Any transport failure hides the list and shows the no-network layout, from which the
            // retry button starts over.
            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter=null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
