/*
 * Lists permission applications still awaiting review, page by page with pull-to-refresh, and lets
 * the reviewer approve or refuse each one in a full-screen popup. requestList posts is_auth=0 with
 * the current page and appends the returned rows to dataList, which backs the adapter; pull-down
 * resets to page 1 and replaces, pull-up advances and appends. An item action from the adapter
 * flows into showPopup, which displays the shared popupView, and bindPopup, which fills it with
 * that application's data and rebinds its buttons. submitAudit sends the decision together with
 * the applyType chosen in the popup, then dismisses the popup and reloads the list from page 1.
 */
package com.fentevik.iot_device.fragment.audit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.WaitAuditAdapter;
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
 * 权限列表--待审核
 */
public class WaitAuditFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; both the list and the submit success callbacks
     * return early when it is null, and so does the submit error callback.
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
    protected WaitAuditAdapter adapter;

    /**
     * 1-based page number sent with each list request; reset to 1 by loadData and pull-down,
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
    /**
     * Inflated once in initViews and reused by every popup; bindPopup rebinds its listeners each
     * time, so its buttons act on the latest application.
     */
    private View popupView;
    /**
     * A new window is created per showPopup; the field holds the latest one so the shadow tap and
     * the submit callback can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Choice made with the two image toggles in the popup, 0 for the first and 1 for the second;
     * reset to 0 on every binding and sent only when approving.
     */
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
        // Fills the @ViewInject fields from the inflated view; every later use of listView,
        // permissionView or the state layouts depends on this running first.
        ViewUtils.inject(this, view);

        CustomGifView loadingImg = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingImg.setMovieResource(R.drawable.loading_gif);

        initViews();
        loadData();
        return view;
    }

    /**
     * Starts over from page 1 and clears dataList first so a retry or post-decision reload never
     * appends to old rows; without a network it shows only the no-network layout and sends
     * nothing.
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
        MobclickAgent.onPageStart("WaitAuditFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WaitAuditFragment");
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
     * Both refresh directions set their mode flags before requesting; popupView is inflated here,
     * so it exists before any item action can open the popup.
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
        params.put("is_auth", "0");
        params.put("page", String.valueOf(page));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "compressorcmd/applyPowerList?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int method, String response) {
                if (context == null) return;
                Log.e("test", "待审核列表=" + response);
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
                                adapter = new WaitAuditAdapter(context,dataList);
                                listView.setAdapter(adapter);
                            }else{
                                adapter.update(dataList);
                            }

                            // Reset on every non-empty response; only the tapped item is forwarded
                            // to showPopup, the action type is not passed on.
                            adapter.setOnActionClickListener(new WaitAuditAdapter.OnItemActionListener() {
                                @Override
                                public void onItemAction(int type, DevicePermissionBean.DataBean dataBean) {
                                    showPopup(dataBean);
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

    /**
     * From Android N on, the full-screen window is placed with showAtLocation at the bottom edge
     * of permissionView; earlier versions use showAsDropDown anchored to the same view.
     */
    private void showPopup(final DevicePermissionBean.DataBean dataBean) {
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            popupWindow.showAtLocation(permissionView, Gravity.NO_GRAVITY, 0, permissionView.getBottom());
        }else{
            popupWindow.showAsDropDown(permissionView);
        }
        popupWindow.update();
        // Binding happens after the window is shown, on the same shared view, so the contents
        // always reflect the application passed in here.
        bindPopup(dataBean);
    }

    private void bindPopup(final DevicePermissionBean.DataBean dataBean){
        // Tapping the shadow area dismisses the popup without sending any decision.
        popupView.findViewById(R.id.pop_audit_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        TextView nameTxt=(TextView) popupView.findViewById(R.id.pop_audit_name);
        nameTxt.setText(dataBean.user_name);
        TextView timeTxt=(TextView) popupView.findViewById(R.id.pop_audit_time);
        timeTxt.setText(dataBean.create_time);
        final ImageView iv1=(ImageView) popupView.findViewById(R.id.pop_audit_iv1);
        final ImageView iv2=(ImageView) popupView.findViewById(R.id.pop_audit_iv2);
        // Each binding starts with the first option selected, matching applyType=0, so a choice
        // from an earlier popup does not carry over.
        iv1.setSelected(true);
        iv2.setSelected(false);
        applyType=0;
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1.setSelected(true);
                iv2.setSelected(false);
                applyType=0;
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1.setSelected(false);
                iv2.setSelected(true);
                applyType=1;
            }
        });
        // Refuse sends state -1 and pass sends state 1, each for this application's id.
        TextView failTxt=(TextView) popupView.findViewById(R.id.pop_audit_refuse);
        failTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAudit(dataBean.id,-1);
            }
        });
        TextView passTxt=(TextView) popupView.findViewById(R.id.pop_audit_pass);
        passTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAudit(dataBean.id,1);
            }
        });
    }

    /**
     * Posts id and is_auth=state to adminAuth; apply_type is added only for state 1, so a refusal
     * carries no type. Example: approving id 7 with the second option selected sends id=7,
     * is_auth=1, apply_type=1.
     */
    private void submitAudit(int id,int state){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("is_auth", String.valueOf(state));
        if(state==1) {
            params.put("apply_type", String.valueOf(applyType));
        }
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "compressorcmd/adminAuth?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int method, String response) {
                if (context == null) return;
                CommonRespBean commonResponse = JSON.parseObject(response, CommonRespBean.class);
                if (commonResponse.code == 0) {
                    // Success shows a string resource toast, while a server rejection shows the
                    // server's own message instead.
                    AppUtils.showToast(context,null,R.string.operation_success);
                } else {
                    AppUtils.showToast(context,commonResponse.msg,-1);
                }
                // Whether the server accepted or rejected the decision, the popup is closed and
                // the list reloaded from page 1.
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                loadData();
            }

            // A transport failure leaves the popup open with its current choice and only shows the
            // network-error toast, so the reviewer can press the same button again.
            @Override
            public void error(HttpException exception) {
                if (context == null) return;
                AppUtils.showToast(context,null,R.string.net_wrong);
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
