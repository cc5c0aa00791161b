/*
 * Shows a paged, pull-to-refresh list of users fetched from the server with userlevel 2, and lets
 * the user open a user's details or delete one with a long press. onResume resets to page 1 and
 * calls refreshUserList, which checks the network and then calls requestUserList. The pull
 * listeners set isPullDown or isPullUp and adjust currentPage before making that same request.
 * Successful responses fill the one userDetails list that backs the adapter, and failed or empty
 * pull-ups step currentPage back. context is set in onAttach and cleared in onDetach, and every
 * network callback returns early once it is null; deletion runs from showDeleteConfirm through
 * deleteUser to removing the row by id.
 */
package com.fentevik.iot_device.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.CustomerDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.UserMessageActivity;
import com.fentevik.iot_device.adapter.UserManageItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主用户fragment
 */

@SuppressLint("ClickableViewAccessibility")
public class SuperUserFragment2 extends Fragment {

    /**
     * Page number sent with each list request. It is set to 1 on resume, retry and pull-down,
     * raised by one on each pull-up, and lowered again when a pull-up fails or returns an empty
     * page.
     */
    private int currentPage;
    @ViewInject(R.id.super_user_listview)
    private PullToRefreshListView userListView;// 用户列表
    @ViewInject(R.id.super_user_nodata_rl)
    private RelativeLayout noDataLayout;// 无数据时显示的布局
    @ViewInject(R.id.super_user_nomore)
    private TextView noMoreText;// 没有更多时显示的文字
    private UserManageItemAdapter adapter;// 用户列表的adapter

    /**
     * Holds the last successfully parsed list response; each successful request overwrites it.
     */
    private UserListBean userListBean;// json对应的bean
    /**
     * Read from the hosting activity's intent extra "select_userid", 0 when the extra is absent.
     */
    private int selectUserId;
    /**
     * Read from the intent extra "is_customer". A value of 0 sends item clicks to
     * UserMessageActivity; any other value sends them to CustomerDetailActivity, which also
     * receives the username.
     */
    private int isCustomer;

    /**
     * The one list instance handed to the adapter. It is only changed in place (clear, addAll,
     * remove) and then the adapter is notified, so the adapter always sees the current rows.
     */
    private List<UserListBean.UserList.UserListDetail> userDetails = new ArrayList<UserListBean.UserList.UserListDetail>();// 已加载的用户列表
    /**
     * Both flags are set only by the pull listeners. Loads from onResume or the retry button leave
     * them as they were, and those paths clear userDetails themselves before requesting.
     */
    private boolean isPullDown = false;// 是否是下拉刷新
    private boolean isPullUp = false;// 是否是上拉加载
    protected static final int statusNone = 0;
    protected static final int modeNone = 0;
    protected static final int typeNone = 0;
    protected int type;
    boolean canRefresh = true;
    float startY = 0.0F;
    boolean isMoving = false;

    /**
     * The attached activity, set in onAttach and nulled in onDetach; the asynchronous callbacks
     * test it to drop responses that arrive after detach.
     */
    private Context context;
    /**
     * Credentials loaded from preferences in initRefresh; both are sent with every request and are
     * part of the signed parameters.
     */
    private String userId;
    private String token;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;// 加载中
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;// 没有网络布局

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_user, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler; this must happen before
        // loadingLayout is used on the next line and before initRefresh touches userListView.
        ViewUtils.inject(this, view);
        CustomGifView mGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        mGifView.setMovieResource(R.drawable.loading_gif);
        // Runs here so the intent extras and credentials are loaded before onResume sends the
        // first request.
        initRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SuperUserFragment");
        // Each time the fragment resumes, the loaded rows are dropped and page 1 is fetched again,
        // so the list reflects changes made on other screens.
        userDetails.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentPage = 1;
        refreshUserList();
    }

    /**
     * With network access, this shows the list and requests the current page. Without it, the
     * loading, list and no-data layouts are hidden and only the no-network layout with its retry
     * button stays visible.
     */
    private void refreshUserList() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            userListView.setVisibility(View.VISIBLE);
            requestUserList();// 请求主用户列表
        } else {
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            userListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SuperUserFragment");
    }

    private void initRefresh() {
        selectUserId = getActivity().getIntent().getIntExtra("select_userid", 0);
        isCustomer = getActivity().getIntent().getIntExtra("is_customer", 0);

        // An empty string is the default when no value is stored, and it is then sent and signed
        // as is.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        AppUtils.setupPullToRefresh(userListView, context);// 设置下拉刷新
        userListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                isPullUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestUserList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

                }
                // The spinner is stopped after 1300 ms whether or not the request has finished or
                // was even sent, so rows may still arrive after the spinner is gone.
                userListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userListView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isPullUp = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page is raised before the request. If that page fails or comes back
                    // empty, the callbacks lower it again, so the next pull-up asks for the same
                    // page. For example, from page 3 a pull-up asks for page 4, and an empty reply
                    // sets the page back to 3.
                    currentPage += 1;
                    requestUserList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();

                }
                userListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userListView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    /**
     * 请求用户列表信息
     */
    private void requestUserList() {
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams params = new RequestParams();
        // paramsMap repeats every body parameter except the signature, so the signature is
        // computed over exactly the fields that are sent. A field added to params but not to this
        // map is left out of the signature.
        Map<String, String> paramsMap = new HashMap<String, String>();

        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, userId);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("userlevel", String.valueOf(2));
        params.addBodyParameter("currentPage", String.valueOf(currentPage));

        paramsMap.put(RequestParams2.deviceKey, String.valueOf(1));
        paramsMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        paramsMap.put(RequestParams2.tokenKey, token);
        paramsMap.put(RequestParams2.uidKey, userId);
        paramsMap.put(RequestParams2.phoneCodeKey, "86");
        paramsMap.put(RequestParams2.appTypeKey, "0");
        paramsMap.put("userlevel", String.valueOf(2));
        paramsMap.put("currentPage", String.valueOf(currentPage));//当前页数

        // The query string built from paramsMap has the salt appended and is then hashed with MD5.
        // The result is added as one more body parameter afterwards, so the signature never covers
        // itself.
        String sign = AppUtils.md5(AppUtils.buildQueryString(paramsMap) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, sign);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userList, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The page rollback happens before the context check, so currentPage stays
                // consistent even when the fragment has already been detached.
                if (isPullUp && currentPage > 1) {
                    currentPage -= 1;
                }
                if (context == null) {
                    return;
                }
                // An exception code of 0 swaps the list for the no-network layout; any other code
                // only shows a toast and keeps the current rows visible.
                if (arg0.getExceptionCode() == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // The body is parsed twice: first as CommonRespBean to read code and msg, and only
                // when code is 0 again as UserListBean to read the list.
                CommonRespBean bean = JSON.parseObject(arg0.result, CommonRespBean.class);
                if (bean.code == 0) {
                    userListBean = JSON.parseObject(arg0.result, UserListBean.class);
                    if (userListBean.code == 0) {
                        // A pull-down clears the old rows only after a successful reply, so a
                        // failed refresh leaves the previous rows on screen.
                        if (isPullDown) {
                            userDetails.clear();
                        }
                        if (userListBean.data.list.size() > 0) {
                            userListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            userDetails.addAll(userListBean.data.list);
                            // The adapter is created once over userDetails, and later pages only
                            // notify it. onDetach nulls it, so a fragment that is attached again
                            // builds a fresh adapter.
                            if (adapter == null) {
                                adapter = new UserManageItemAdapter(context, userDetails);
                                userListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // All three listeners are registered again on every non-empty page,
                            // and each registration replaces the previous one.
                            userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (isCustomer == 0) {
                                        Intent intent = new Intent(context, UserMessageActivity.class);
                                        // The click position is one more than the index in
                                        // userDetails, so position 1 opens the first loaded user.
                                        intent.putExtra("user_id", userDetails.get(position - 1).id);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, CustomerDetailActivity.class);
                                        intent.putExtra("user_id", userDetails.get(position - 1).id);
                                        intent.putExtra("user_name", userDetails.get(position - 1).username);
                                        context.startActivity(intent);
                                    }
                                }
                            });

                            ListView actualListView = userListView.getRefreshableView();
                            actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                                    // The long-press position is converted the same way before it
                                    // is used as an index into userDetails.
                                    showDeleteConfirm(position - 1);// 删除用户
                                    return true;
                                }
                            });
                            // This callback's position is used directly as the userDetails index,
                            // and the re-invite dialog opens only when that user has a non-empty
                            // description.
                            adapter.setOnItemTipsClickListener(new UserManageItemAdapter.onItemTipsListener() {
                                @Override
                                public void onItemTips(int position) {
                                    if (!TextUtils.isEmpty(userDetails.get(position).description)) {
                                        AppUtils.showReInviteDialog(context, userDetails.get(position).description, 1, userDetails.get(position).id);
                                    }
                                }
                            });

                        } else {// 请求无数据
                            // An empty page after a pull-up keeps the rows already shown, steps the
                            // page number back and reports that there is no more data. An empty
                            // first page switches to the no-data layout.
                            if (isPullUp && currentPage > 1) {
                                currentPage -= 1;
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                userListView.onRefreshComplete();
                            } else {
                                userListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } else if (bean.code == 404) {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Any other non-zero code only shows the server's message, and the list is
                    // left as it was.
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 删除用户接口
     */
    private void deleteUser(final int userId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> paramsMap = new HashMap<String, String>();

        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, this.userId);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("id", String.valueOf(userId));

        paramsMap.put(RequestParams2.deviceKey, String.valueOf(1));
        paramsMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        paramsMap.put(RequestParams2.tokenKey, token);
        paramsMap.put(RequestParams2.uidKey, this.userId);
        paramsMap.put(RequestParams2.phoneCodeKey, "86");
        paramsMap.put(RequestParams2.appTypeKey, "0");
        paramsMap.put("id", String.valueOf(userId));

        String sign = AppUtils.md5(AppUtils.buildQueryString(paramsMap) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, sign);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userDelete, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (context == null) {
                    return;
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (context == null) {
                    return;
                }
                CommonRespBean bean = JSON.parseObject(arg0.result, CommonRespBean.class);
                // A body that parses to null is dropped without any message to the user.
                if (bean == null) {
                    return;
                }
                if (bean.code == 0) {
                    // The row is looked up by user id, since userDetails may have been reloaded
                    // before this response arrived.
                    for (int i = 0; i < userDetails.size(); i++) {
                        if (userDetails.get(i).id == userId) {
                            userDetails.remove(i);
                            break;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 删除确认对话框
     */
    private void showDeleteConfirm(final int position) {

        // position is an index into userDetails. The user id is read only when the positive button
        // is pressed, so it comes from whatever row is at that index at that moment.
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The dialog is closed before the request goes out; the row leaves the list only
                // after the server replies with code 0.
                deleteUser(userDetails.get(position).id);// 删除用户接口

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
     * Retry resets to page 1 and empties the rows before requesting again. Any pull flag left set
     * from earlier cannot roll the page back, because the rollback needs a page above 1.
     */
    @OnClick(value = {R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:// 重新请求
                currentPage = 1;
                userDetails.clear();
                refreshUserList();
                break;

        }
    }

    @Override
    public void onDetach() {
        // Clearing context makes pending callbacks return without touching views, and clearing
        // adapter makes the next successful load create a new one.
        super.onDetach();
        context = null;
        adapter = null;
    }
}
