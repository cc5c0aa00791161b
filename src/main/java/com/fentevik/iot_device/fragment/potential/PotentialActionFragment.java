/*
 * Shows the follow-up records for one potential customer, whose id and name come from the host
 * activity's intent, and lets the user like, reply to, reply under or delete comments on them.
 * Each resume clears the list and posts a signed request. The response handler parses it, shows or
 * hides the publish button, builds or updates the adapter and wires the adapter's click callbacks.
 * Like, reply and delete go through HttpHelper, and each re-requests the list when the server
 * answers with code 0. Adapter callbacks set followUpId, replyToId and commentId, which sendReply
 * and deleteReply read later. initViews, run from onCreateView, loads credentials and ids before
 * onResume first calls loadData.
 */
package com.fentevik.iot_device.fragment.potential;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.activity.AddFollowActivity;
import com.fentevik.iot_device.activity.ContactsDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.FollowListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.FollowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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

/**
 * 潜在客户详情-联系记录
 */
public class PotentialActionFragment extends Fragment {

    /**
     * Loading overlay whose gif is set in onCreateView; it is hidden once a list request returns
     * or loadData finds no network.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    /**
     * No-network panel, shown by loadData when offline and by the request failure callback for
     * exception code 0; its net_try button calls loadData again.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Shown instead of the list when a successful response carries an empty record list.
     */
    @ViewInject(R.id.fba_nodata_rl)
    private RelativeLayout noDataLayout;

    /**
     * Record list, set to pull from the start; its scroll listener also dismisses the reply bar.
     */
    @ViewInject(R.id.fba_lv)
    private PullToRefreshListView listView;

    //回复
    @ViewInject(R.id.fba_reply_et)
    private EditText replyEditText;
    /**
     * Enabled only while the trimmed reply text is non-empty (see the text watcher), and also
     * disabled while sendReply's request is running.
     */
    @ViewInject(R.id.fba_send_reply)
    private TextView sendReplyButton;
    /**
     * Reply input bar, opened by the reply callbacks and closed by scrolling or by the end of a
     * send request.
     */
    @ViewInject(R.id.fba_reply_ll)
    private LinearLayout replyLayout;
    /**
     * Its visibility follows isShowPublishButton from the last successful response, and the layout
     * listener shows it again when the reply bar is gone.
     */
    @ViewInject(R.id.fba_publish)
    private TextView publishButton;

    /**
     * Kept so onDestroyView can remove the same listener from the same view tree it was added to.
     */
    private View decorView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Set in onAttach and set to null in onDetach; every network callback checks it and returns
     * early, so no UI work runs after detach.
     */
    private Context context;
    /**
     * Last successful list response; the layout listener reads it to decide whether the publish
     * button may come back.
     */
    private FollowListBean followList;
    private FollowListAdapter adapter;
    /**
     * One list object that is cleared and refilled in place, and is the list handed to the
     * adapter.
     */
    private List<FollowListBean.FollowListDetail.FollowList> followItems = new ArrayList<>();
    /**
     * From the "potential_id" extra, 0 when missing; sent as "cid" in the list request and passed
     * to AddFollowActivity.
     */
    private int potentialId;
    private String potentialName;
    /**
     * Both credentials come from preferences with "" as the default, and are fixed for the
     * fragment's life once initViews reads them.
     */
    private String userId;
    private String token;
    /**
     * Set by a pull-down and cleared by the next successful response, which then builds a new
     * adapter.
     */
    private boolean isPullRefresh;
    /**
     * 0 means the reply goes to the follow-up itself; any other value adds a replyTo parameter in
     * sendReply.
     */
    private int replyToId;
    /**
     * Follow-up that sendReply posts to; set by the reply and reply-to-someone callbacks.
     */
    private int followUpId;
    /**
     * Comment that deleteReply removes; set just before the delete dialog is shown.
     */
    private int commentId;
    /**
     * Built once on the first delete request and reused; its delete button reads commentId at
     * click time, so reuse still targets the latest comment.
     */
    private Dialog deleteDialog;

    /**
     * Keeps the host activity as the context used by every request, toast and intent in this
     * fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_potential_action, container, false);
        // Fills the @ViewInject fields and binds the @OnClick method; it must run before
        // loadingLayout is used on the next line and before initViews.
        ViewUtils.inject(this, rootView);
        CustomGifView.class.cast(loadingLayout.findViewById(R.id
                .home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        // Reads credentials and intent extras and installs all listeners; loadData in onResume
        // depends on the values read here.
        initViews();
        return rootView;
    }

    /**
     * 加载联系记录
     */
    private void loadData() {
        // Clears the items and pushes the empty list to an existing adapter before the request, so
        // old records are not shown while it runs.
        if (NetworkUtils.isNetworkAvailable(context)) {
            followItems.clear();
            if (adapter != null) {
                adapter.update(followItems);
            }
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestFollowList();
        } else {
            // Offline: only the no-network panel stays visible, and no request is sent.
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads on every resume, so a record added in AddFollowActivity appears after returning from
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking start; paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("PotentialActionFragment");
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PotentialActionFragment");
    }

    private void initViews() {
        // Cast to String because the helper returns a generic value; the "" default goes into the
        // request and the signature when nothing is stored.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        potentialId = getActivity().getIntent().getIntExtra("potential_id", 0);
        // May be null when the extra is missing; it is only forwarded to AddFollowActivity as
        // "user_name".
        potentialName = getActivity().getIntent().getStringExtra("potential_name");
        //回复文字监听
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only text from enabling send, e.g. "  " trims to
                // length 0 and leaves the button disabled.
                if (s.toString().trim().length() > 0) {
                    //可以点击
                    sendReplyButton.setBackgroundResource(R.drawable.bg_login_button);
                    sendReplyButton.setTextColor(getResources().getColor(R.color.white));
                    sendReplyButton.setEnabled(true);
                } else {
                    //不可点击
                    sendReplyButton.setBackgroundResource(R.drawable.bg_login_out_button);
                    sendReplyButton.setTextColor(getResources().getColor(R.color.item_left));
                    sendReplyButton.setEnabled(false);
                }
            }
        });
        // Both a touch scroll and a fling close the keyboard and the reply bar; an idle state
        // changes nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滑动状态
                        hideKeyboard(getActivity());
                        if (replyLayout.getVisibility() == View.VISIBLE) {
                            replyLayout.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滑动
                        hideKeyboard(getActivity());
                        if (replyLayout.getVisibility() == View.VISIBLE) {
                            replyLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        //显示隐藏键盘布局监听
        decorView = getActivity().getWindow().getDecorView();
        // heightDiff is the root height minus the bottom of the visible frame, which grows while
        // the keyboard covers the window, e.g. 1920 - 1100 = 820, which is over 100. With the
        // reply bar visible and either heightDiff over 100 or exactly 0, the publish button stays
        // hidden. With the bar gone and the last response allowing it, the button is shown. A
        // visible bar with heightDiff from 1 to 100 changes nothing.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                // getActivity() is null once the fragment is detached, and then the callback does
                // nothing.
                if (getActivity() != null) {
                    decorView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = decorView.getRootView().getHeight() - r.bottom;
                    if (replyLayout.getVisibility() == View.VISIBLE && heightDiff > 100) {
                        publishButton.setVisibility(View.GONE);
                        replyLayout.setVisibility(View.VISIBLE);
                    } else if (replyLayout.getVisibility() == View.VISIBLE && heightDiff == 0) {
                        publishButton.setVisibility(View.GONE);
                        replyLayout.setVisibility(View.VISIBLE);
                    } else if (replyLayout.getVisibility() == View.GONE && followList != null
                            && followList.data.isShowPublishButton == 1) {
                        publishButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Registered on the decor view so it fires on window layout changes such as the keyboard
        // opening; removed in onDestroyView.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        AppUtils.setupPullToRefresh(listView, context);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set even when offline; it then stays true until the next successful response,
                // which drops the adapter.
                isPullRefresh = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //获取数据
                    requestFollowList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // Ends the refresh animation after a fixed 1300 ms whatever the request does.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unlike pull-down, this leaves isPullRefresh alone, so the current adapter is
                // updated rather than replaced.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //获取数据
                    requestFollowList();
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
     * 获取跟进列表
     */
    private void requestFollowList() {
        // xUtils client with a 7000 ms timeout, created anew for each call.
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams params = new RequestParams();
        HashMap<String, String> paramsMap = new HashMap<>();
        // The same ten values go into the body and into paramsMap; the map is used only to build
        // the signature, so any change here must be made in both. The unique-id key carries the
        // app version name.
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.uniqueIdKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.DEVICE_MODEL, AppUtils.getDeviceModel(context));
        params.addBodyParameter(RequestParams2.uidKey, userId);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("cid", String.valueOf(potentialId));

        paramsMap.put(RequestParams2.deviceKey, String.valueOf(1));
        paramsMap.put(RequestParams2.uniqueIdKey, DeviceInfoUtils.getVersionName(context));
        paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        paramsMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        paramsMap.put(RequestParams2.DEVICE_MODEL, AppUtils.getDeviceModel(context));
        paramsMap.put(RequestParams2.tokenKey, token);
        paramsMap.put(RequestParams2.uidKey, userId);
        paramsMap.put(RequestParams2.phoneCodeKey, "86");
        paramsMap.put(RequestParams2.appTypeKey, "0");
        paramsMap.put("cid", String.valueOf(potentialId));

        // Signature: MD5 of the query string built from paramsMap with the salt appended, sent as
        // one more body parameter.
        String sign = AppUtils.md5(AppUtils.buildQueryString(paramsMap) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, sign);
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.followUpList, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Detached fragment: skip all view updates.
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // Exception code 0 is treated as no connection and swaps the list for the
                        // no-network panel; any other code only shows a toast.
                        if (e.getExceptionCode() == 0) {
                            noNetLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // The loading overlay is hidden before parsing, so it stays hidden
                        // whatever the response code is.
                        handleFollowListResponse(responseInfo.result);
                    }
                });
    }

    /**
     * 处理请求跟进列表返回信息
     */
    protected void handleFollowListResponse(String result) {
        // First parsed only for code and msg; the full FollowListBean is parsed from the same
        // string only when code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            // Stored for the layout listener. isShowPublishButton 0 hides the publish button, 1
            // shows it, and any other value leaves it as it is.
            followList = JSON.parseObject(result, FollowListBean.class);
            //是否显示添加联系记录按钮
            if (followList.data.isShowPublishButton == 0) {
                //隐藏
                publishButton.setVisibility(View.GONE);
            } else if (followList.data.isShowPublishButton == 1) {
                //显示
                publishButton.setVisibility(View.VISIBLE);
            }
            // Emptied before the new records are added, so the list never holds two copies of a
            // record.
            followItems.clear();
            // A pull-down drops the adapter so a new one is built and set on the list.
            if (isPullRefresh) {
                adapter = null;
                isPullRefresh = false;
            }
            // An empty list shows the no-data panel and keeps the existing adapter and its
            // listeners.
            if (followList.data.list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                followItems.addAll(followList.data.list);
                // A new adapter is made on the first load or after a pull-down; otherwise update()
                // is given the refilled list.
                if (adapter == null) {
                    adapter = new FollowListAdapter(context, followItems);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(followItems);
                }
                //跳转至联系人详情
                adapter.setOnFollowerClickListener(new FollowListAdapter.onFollowerListener() {
                    @Override
                    public void onFollowerClick(int id) {
                        // Opens the contact the adapter passes back, under the "contacts_id"
                        // extra.
                        Intent contactsIntent = new Intent(context, ContactsDetailActivity.class);
                        contactsIntent.putExtra("contacts_id", id);
                        context.startActivity(contactsIntent);
                    }
                });
                //评价点击事件
                adapter.setOnItemReplyClickListener(new FollowListAdapter.onItemReplyListener() {
                    @Override
                    public void onItemReplyClick(int pos, int followUpId, View view) {
                        // Toggles the view the adapter passes in: gone becomes visible and
                        // anything else becomes gone.
                        if (view.getVisibility() == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
                //点赞点击事件
                adapter.setOnZanClickListener(new FollowListAdapter.onZanListener() {
                    @Override
                    public void onZanClick(int isHadLike, int followUpId, View view) {
                        // Offline taps are ignored with no message.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            //点赞
                            toggleLike(isHadLike, followUpId, view);
                        }
                    }
                });
                //回复点击事件
                adapter.setOnReplyClickListener(new FollowListAdapter.onReplyListener() {
                    @Override
                    public void onReplyClick(int followUpId, View view) {
                        //设置回复hint
                        replyEditText.setHint(context.getResources().getString(R.string.comments_xml));
                        // Qualified because the parameter has the same name. replyToId is reset to
                        // 0 so sendReply posts to the follow-up itself.
                        PotentialActionFragment.this.followUpId = followUpId;
                        replyToId = 0;
                        // Closes the view the adapter passed in before the reply bar opens.
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                        }
                        //显示跟进内容框
                        replyLayout.setVisibility(View.VISIBLE);
                        // Focus has to be on the field before showKeyboard, which asks for input
                        // on replyEditText.
                        replyEditText.setFocusable(true);
                        replyEditText.setFocusableInTouchMode(true);
                        replyEditText.requestFocus();
                        //键盘弹出
                        showKeyboard(getActivity());
                    }
                });
                //回复内容点击事件
                adapter.setOnReplySomeoneClickListener(new FollowListAdapter.onReplySomeoneListener() {
                    @Override
                    public void onReplySomeoneClick(int tableId, int isOwner, int replyToId, int commentId,
                                                    String name) {
                        // isOwner 0 opens a reply to the tapped person. Any other value offers
                        // to delete comment commentId instead.
                        if (isOwner == 0) {
                            //设置回复hint
                            replyEditText.setHint(context.getResources().getString(R.string.reply) + name + "：");
                            // No parameter is named followUpId here, so this sets the field;
                            // replyToId and commentId are shadowed by parameters and need the
                            // qualified form.
                            followUpId = tableId;
                            PotentialActionFragment.this.replyToId = replyToId;
                            //显示跟进内容框
                            replyLayout.setVisibility(View.VISIBLE);
                            replyEditText.setFocusable(true);
                            replyEditText.setFocusableInTouchMode(true);
                            replyEditText.requestFocus();
                            //键盘弹出
                            showKeyboard(getActivity());
                        } else {
                            // Stored before the dialog is shown, because the dialog's delete
                            // button calls deleteReply, which reads this field.
                            PotentialActionFragment.this.commentId = commentId;
                            if (deleteDialog == null) {
                                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_reply, null);
                                dialogView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //点击删除
                                        deleteReply();
                                        // Dismissed right after the request starts; the list
                                        // refreshes when the server confirms the delete.
                                        deleteDialog.dismiss();
                                    }
                                });
                                dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDialog.dismiss();
                                    }
                                });
                                // Built with the bottom style, so it slides in at the screen's
                                // full width.
                                deleteDialog = createBottomDialog(context, dialogView);
                            }
                            deleteDialog.show();
                        }
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (commonRespBean.code == 404) {
            // Code 404: show the server message, clear the saved mobile, open LoginActivity and
            // finish the host activity if it is still attached.
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            //清空账号
            PrefsUtils.putValue(context, "mobile", "");
            //并跳转到登录页面
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // Any other non-zero code only shows the server message and leaves the current list as
            // it is.
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound by ViewUtils.inject in onCreateView for the retry, publish and send buttons.
     */
    @OnClick({R.id.net_try, R.id.fba_publish, R.id.fba_send_reply})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                //重新加载页面
                loadData();
                break;
            case R.id.fba_publish:
                //点击添加联系记录
                Intent addFollowIntent = new Intent(context, AddFollowActivity.class);
                // AddFollowActivity gets the customer id, a flag of 1 marking this entry point,
                // and the possibly null name.
                addFollowIntent.putExtra("add_follow_customer_id", potentialId);
                addFollowIntent.putExtra("from_customer_action", 1);
                addFollowIntent.putExtra("user_name", potentialName);
                getActivity().startActivity(addFollowIntent);
                break;
            case R.id.fba_send_reply:
                //点击回复跟进内容
                sendReply();
                break;
        }
    }

    /**
     * 点赞
     */
    private void toggleLike(final int isHadLike, int followUpId, final View view) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // followUpID is always sent; isCancel is set from the like state the adapter reports.
        paramsMap.put("followUpID", String.valueOf(followUpId));
        // isHadLike 0 likes and isHadLike 1 cancels the like. Any other value sends no isCancel.
        if (isHadLike == 0) {
            //点赞
            paramsMap.put("isCancel", String.valueOf(0));
        } else if (isHadLike == 1) {
            //取消点赞
            paramsMap.put("isCancel", String.valueOf(1));
        }
        // Request flag 0 marks a like; sendReply uses 1 and deleteReply uses 2.
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentLike,
                paramsMap, 0, new HttpCallBackListener() {

                    @Override
                    public void success(int flag, String json) {
                        if (context == null) {
                            return;
                        }
                        CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
                        // A null parse result is dropped silently, and error and failure are
                        // empty, so a failed like shows nothing.
                        if (commonRespBean != null) {
                            if (commonRespBean.code == 0) {
                                //请求数据
                                if (view.getVisibility() == View.VISIBLE) {
                                    view.setVisibility(View.GONE);
                                }
                                requestFollowList();
                            } else {
                                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void error(int flag) {

                    }

                    @Override
                    public void failure() {

                    }
                });
    }

    /**
     * 回复
     */
    private void sendReply() {
        // Disabled before posting so a second tap cannot send twice; the callbacks below enable it
        // again.
        AppUtils.setTextEnabled(getActivity(), sendReplyButton, false);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("followUpID", String.valueOf(followUpId));
        // replyToId is 0 after a tap on the reply button, so only a reply to a person adds
        // replyTo.
        if (replyToId != 0) {
            paramsMap.put("replyTo", String.valueOf(replyToId));
        }
        // Trimmed content; the text watcher only enables the button while this is non-empty.
        paramsMap.put("content", replyEditText.getText().toString().trim());
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentReply,
                paramsMap, 1, new HttpCallBackListener() {

                    @Override
                    public void success(int flag, String json) {
                        if (context == null) {
                            return;
                        }
                        CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
                        if (commonRespBean != null) {
                            if (commonRespBean.code == 0) {
                                AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                                // On success the input is cleared, the bar is closed, the keyboard
                                // is hidden and the list is fetched again to show the new reply.
                                replyEditText.setText("");
                                //隐藏跟进内容框
                                replyLayout.setVisibility(View.GONE);
                                //键盘收起
                                hideKeyboard(context);
                                //刷新列表
                                requestFollowList();
                            } else {
                                // A server error keeps the typed text and the open bar so the user
                                // can try again.
                                AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void error(int flag) {
                        if (context == null) {
                            return;
                        }
                        // On error and on failure the typed text is discarded and the bar is
                        // closed with no message, unlike the server-error path.
                        AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                        replyEditText.setText("");
                        //隐藏跟进内容框
                        replyLayout.setVisibility(View.GONE);
                        //键盘收起
                        hideKeyboard(context);
                    }

                    @Override
                    public void failure() {
                        if (context == null) {
                            return;
                        }
                        AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                        replyEditText.setText("");
                        //隐藏跟进内容框
                        replyLayout.setVisibility(View.GONE);
                        //键盘收起
                        hideKeyboard(context);
                    }
                });
    }

    /**
     * 删除评论
     */
    private void deleteReply() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Deletes the comment stored by the last reply-to-someone tap that opened the dialog.
        paramsMap.put("id", String.valueOf(commentId));
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentDeleteReply,
                paramsMap, 2, new HttpCallBackListener() {

                    @Override
                    public void success(int flag, String json) {
                        if (context == null) {
                            return;
                        }
                        CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
                        if (commonRespBean != null) {
                            // A confirmed delete fetches the list again; error and failure are
                            // empty, so a failed delete shows nothing.
                            if (commonRespBean.code == 0) {
                                //请求数据刷新列表
                                requestFollowList();
                            } else {
                                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void error(int flag) {

                    }

                    @Override
                    public void failure() {

                    }
                });
    }

    /**
     * 创建底部 dialog
     */
    private Dialog createBottomDialog(Context context, View customView) {
        // Dialog with no title that closes on an outside touch and sits at the bottom of the
        // screen.
        final Dialog dlg = new Dialog(context, R.style.BoDialog);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(customView);
        dlg.setCanceledOnTouchOutside(true);

        Window w = dlg.getWindow();
        w.setWindowAnimations(R.style.AnimFromBottom);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics so the window can take the full screen width in
        // pixels.
        w.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        lp.width = metrics.widthPixels;
        w.setAttributes(lp);
        return dlg;
    }

    /**
     * 键盘弹出
     */
    private void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // showSoftInput only shows the keyboard for the reply field, so a keyboard that is already
        // up stays up.
        imm.showSoftInput(replyEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 键盘收起
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the window token of the reply bar, which belongs to the same
        // window as the input field.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(replyLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in initViews so it stops touching this fragment's views once
        // they are destroyed.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With context null, every pending network callback returns early. Clearing adapter means
        // the next load builds a fresh one.
        context = null;
        adapter = null;
    }
}
