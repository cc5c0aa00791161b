/*
 * Shows a paged list of users fetched with a signed POST request. Pull-down reloads page one and
 * pull-up appends the next page. onCreateView injects the views and wires the refresh listener
 * through initData; each onResume then clears the rows, resets to page 1 and calls
 * updateVisibility, which requests the list only when the network is available. The fields
 * currentPage, refreshing, loadingMore and users carry state between the pull handlers and the
 * response callback, which decides whether to replace rows, append them, or show the no-data or
 * no-network layout. Long-pressing a row opens a confirmation dialog whose positive button sends a
 * signed delete request and drops the row by id on success.
 */
package com.fentevik.iot_device.fragment;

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
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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

public class NormalUserFragment2 extends Fragment {

    @ViewInject(R.id.normal_user_listview)
    private PullToRefreshListView userListView;
    @ViewInject(R.id.normal_user_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.normal_user_nomore)
    private TextView noMoreText;

    private UserManageItemAdapter adapter;
    private Context context;
    private String uid;
    private String token;
    private UserListBean userList;
    /**
     * The adapter is built over this list, and later updates only mutate it in place and notify
     * the adapter. The field itself is never reassigned.
     */
    private List<UserListBean.UserList.UserListDetail> users = new ArrayList<>();
    /**
     * Both flags are set only by the pull handlers. refreshing makes the next successful response
     * clear users before adding; loadingMore lets an empty or failed response step currentPage
     * back. Each keeps its last value until another pull, including across onResume.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * One-based page number sent as currentPage. It is set to 1 on resume, retry and pull-down,
     * raised by pull-up, and lowered again when a pull-up fails or returns no rows.
     */
    private int currentPage;
    /**
     * Read from the host Intent with a default of 0. A value of 0 opens UserMessageActivity on
     * tap; any other value opens CustomerDetailActivity and also passes the user name.
     */
    private int isCustomer;
    private int selectUserId;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is the host activity. onDetach sets it to null, and every network callback
        // checks it so that no UI work runs after detach.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_user, container, false);
        ViewUtils.inject(this, view);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // initData runs before the first onResume, so the refresh listener, uid and token are all
        // set before any request goes out.
        initData();
        return view;
    }

    /**
     * Called from onResume and from the retry button. With a network it shows the list and
     * requests currentPage; without one it hides everything but the no-network layout and sends no
     * request.
     */
    private void updateVisibility() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            userListView.setVisibility(View.VISIBLE);
            requestUserList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            userListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NormalUserFragment");
        // Clearing here and resetting to page 1 makes every return to this screen reload from the
        // first page instead of appending to stale rows. The adapter is notified so the emptied
        // list is drawn before the response arrives.
        users.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentPage =1;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NormalUserFragment");
    }

    private void initData() {
        selectUserId = getActivity().getIntent().getIntExtra("select_userid", 0); //上个页面选择用户id
        isCustomer = getActivity().getIntent().getIntExtra("is_customer", 0); //是否customer
        // Stored session values, both sent in every request body and included in its signature.
        // When nothing is stored, the empty default is sent as is.
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        AppUtils.setupPullToRefresh(userListView, context);
        userListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                loadingMore = false;
                // Pull-down resets the page only when a request can be sent; offline it leaves
                // currentPage unchanged and just shows a toast.
                if (NetworkUtils.isNetworkAvailable(context)) { //网络可用的情况下去请求数据
                    currentPage = 1;
                    requestUserList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after a fixed 1300 ms, whether or not the
                // response has arrived by then.
                userListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userListView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                loadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page goes up before the request, e.g. from 2 to 3, and a failed or empty
                    // reply brings it back to 2. Offline the page is left unchanged, so the next
                    // pull-up asks for the same page.
                    currentPage++;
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

    private void requestUserList() {
        // The xUtils HttpUtils constructor takes this value as its connection timeout in
        // milliseconds, i.e. 7 seconds.
        HttpUtils httpUtils = new HttpUtils(7 * 1000);
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<>();

        // Every body parameter except the signature is repeated in map below with the same value,
        // and only map is signed. When adding or changing a parameter, keep params and map in
        // step.
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("userlevel", "3");
        params.addBodyParameter("currentPage", String.valueOf(currentPage));

        map.put(RequestParams2.deviceKey, String.valueOf(1));
        map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        map.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        map.put(RequestParams2.tokenKey, token);
        map.put(RequestParams2.uidKey, uid);
        map.put(RequestParams2.phoneCodeKey, "86");
        map.put(RequestParams2.appTypeKey, "0");
        map.put("userlevel", "3");
        map.put("currentPage", String.valueOf(currentPage));
        String signature;
        // The signature is the MD5 of the query string built from map with the salt appended, sent
        // as one more body parameter. It is computed per request, so it changes with currentPage.
        String queryString = AppUtils.buildQueryString(map);
        String text = queryString + RequestParams2.signingSalt;
        signature = AppUtils.md5(text);
        params.addBodyParameter(RequestParams2.signatureKey, signature);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userList, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed pull-up undoes its page increment, so a failure on page 3 leaves
                // currentPage at 2. This runs before the context check, so it also happens after
                // detach.
                if (loadingMore && currentPage > 1) {
                    currentPage--;
                }
                if (context == null) {
                    return;
                }
                if (e.getExceptionCode() == 0) {    //网络不可用
                    noNetLayout.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                CommonRespBean commonResp = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                // The body is parsed twice: first as CommonRespBean to read code and msg, then,
                // only when that code is 0, as UserListBean to get the rows.
                if (commonResp.code == 0) {
                    userList = JSON.parseObject(responseInfo.result, UserListBean.class);
                    if (userList.code == 0) {
                        // Only pull-down clears here. On resume and retry, users was already
                        // cleared before the request, and pull-up appends the new page after the
                        // existing rows.
                        if (refreshing)
                            users.clear();
                        if (userList.data.list.size() > 0) {
                            userListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            users.addAll(userList.data.list);
                            // The adapter is created on the first non-empty page and reused
                            // afterwards until onDetach sets it to null.
                            if (adapter == null) {
                                adapter = new UserManageItemAdapter(context, users);
                                userListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            //点击事件
                            userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (isCustomer == 0) {
                                        Intent intent = new Intent(context, UserMessageActivity.class);
                                        // The code treats the first user as position 1, so users
                                        // is indexed with position - 1.
                                        intent.putExtra("user_id", users.get(position - 1).id);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, CustomerDetailActivity.class);
                                        intent.putExtra("user_id", users.get(position - 1).id);
                                        intent.putExtra("user_name", users.get(position - 1).username);
                                        context.startActivity(intent);
                                    }
                                }
                            });

                            //长按删除
                            userListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Applies the same shift by one as the tap handler. Returning
                                    // true consumes the long press so no tap is delivered after
                                    // it.
                                    showDeleteDialog(position - 1);
                                    return true;
                                }
                            });

                            //提示
                            adapter.setOnItemTipsClickListener(new UserManageItemAdapter.onItemTipsListener() {
                                @Override
                                public void onItemTips(int position) {
                                    // Unlike the list listeners, the adapter reports the position
                                    // as a direct index into users, so no shift is applied. A null
                                    // or empty description shows no dialog.
                                    if (!TextUtils.isEmpty(users.get(position).description)) {
                                        AppUtils.showReInviteDialog(context, users.get(position).description, 1, users.get(position).id);
                                    }
                                }
                            });
                        } else {
                            // An empty page after a pull-up keeps the rows already shown, steps the
                            // page number back and reports there is no more data. An empty first
                            // page shows the no-data layout.
                            if (loadingMore && currentPage > 1) {
                                currentPage--;
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                userListView.onRefreshComplete();
                            } else {
                                userListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (commonResp.code == 404) {
                    Toast.makeText(context, commonResp.msg, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(context,"mobile","");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Other codes only show the server's msg. When CommonRespBean reports 0 but
                    // UserListBean reports a nonzero code, nothing on screen changes.
                    Toast.makeText(context, commonResp.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends the same signed parameter set as requestUserList, without userlevel and currentPage
     * and with the id of the user to delete. It uses the HttpUtils default timeout instead of 7
     * seconds.
     */
    private void deleteUser(final int id) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<>();

        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("id", String.valueOf(id));

        map.put(RequestParams2.deviceKey, String.valueOf(1));
        map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        map.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        map.put(RequestParams2.tokenKey, token);
        map.put(RequestParams2.uidKey, uid);
        map.put(RequestParams2.phoneCodeKey, "86");
        map.put(RequestParams2.appTypeKey, "0");
        map.put("id", String.valueOf(id));
        String signature;
        String queryString = AppUtils.buildQueryString(map);
        String text = queryString + RequestParams2.signingSalt;
        signature = AppUtils.md5(text);
        params.addBodyParameter(RequestParams2.signatureKey, signature);
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userDelete, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (context == null) {
                    return;
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (context == null) {
                    return;
                }
                CommonRespBean commonResp = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                // A null parse result ends the callback without any message.
                if (commonResp == null) {
                    return;
                }
                if (commonResp.code == 0) {
                    // The row is looked up by user id, since the list may have been reloaded,
                    // and removed only after the server reports code 0.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).id == id) {
                            users.remove(i);
                            break;
                        }
                    }
                    // adapter is null if no non-empty page has been shown since the last detach.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, commonResp.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a confirmation dialog for the row at this index in users, already shifted from the
     * list position. The id is read from users when the positive button is pressed, not when the
     * dialog is built.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteUser(users.get(position).id);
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
     * Retry button on the no-network layout. It starts over from page one with an empty list, then
     * re-checks the network through updateVisibility. Unlike onResume, it does not notify the
     * adapter before the request.
     */
    @OnClick(R.id.net_try)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                currentPage = 1;
                users.clear();
                updateVisibility();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context makes every network callback that arrives later return early. Clearing
        // adapter means the next successful page creates a new adapter.
        context = null;
        adapter = null;
    }
}
