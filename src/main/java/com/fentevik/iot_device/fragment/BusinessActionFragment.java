/*
 * Shows one business's follow-up feed in a pull-to-refresh list and lets the user like entries,
 * reply to an entry or to a comment, delete a comment, and open a screen to add a follow-up. On
 * each resume, refreshContent checks the network, clears the rows and sends two signed POSTs. The
 * first is requestFollowList, whose body handleFollowListResponse turns into rows plus adapter
 * callbacks. The second is requestBusinessDetail, which only records the business status for the
 * publish screen. Reply target fields are set by adapter callbacks and read later by sendReply or
 * deleteReply, so the matching callback must run before its request. A layout listener on the
 * window's decor view swaps the publish button and the reply bar as the keyboard moves, and is
 * removed in onDestroyView.
 */
package com.fentevik.iot_device.fragment;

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
import com.fentevik.iot_device.activity.AddFollowActivity;
import com.fentevik.iot_device.activity.ContactsDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.FollowListAdapter;
import com.fentevik.iot_device.bean.BusinessDetailBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.FollowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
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

public class BusinessActionFragment extends Fragment {

    @ViewInject(R.id.fba_nodata_rl)
    private RelativeLayout layout_noData;//无数据界面
    /**
     * Pull-from-start only; the wrapped ListView shows FollowListAdapter rows built from
     * followList.
     */
    @ViewInject(R.id.fba_lv)
    private PullToRefreshListView lv;
    @ViewInject(R.id.fba_publish)
    private TextView tv_publish;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout layout_noNet;

    /**
     * One input shared by direct replies and replies to a comment; its hint shows which target is
     * active, and its trimmed length decides whether btn_reply is enabled.
     */
    @ViewInject(R.id.fba_reply_et)
    private EditText et_reply;
    @ViewInject(R.id.fba_send_reply)
    private TextView btn_reply;
    /**
     * Reply bar; its visibility is the flag the scroll listener and the layout listener check
     * before changing the publish button.
     */
    @ViewInject(R.id.fba_reply_ll)
    private LinearLayout ll_reply;

    /**
     * Set in onAttach and cleared in onDetach; the follow-list failure callback tests it for null
     * to skip UI work after detach.
     */
    private Context context;

    /**
     * The same list instance is cleared and refilled in place and handed to the adapter, never
     * replaced, so adapter.update always receives this object.
     */
    private List<FollowListBean.FollowListDetail.FollowList> followList = new ArrayList<>();

    /**
     * Stays 0 when the intent has no business_id extra; sent as bid to the list endpoint and as id
     * to the detail endpoint.
     */
    private int businessId;//客户id从intnet获取
    /**
     * Filled only by a successful business-detail response and forwarded to AddFollowActivity; it
     * stays 0 until that response arrives.
     */
    private int businessStatus;//客户状态
    private String userId;//用户id
    private String userToken;//用户token

    //回复
    private int replyIndex;
    /**
     * Together with replyIndex, which goes out as followUpID, this picks the reply target: 0 means
     * a direct reply to the follow-up, and sendReply leaves out replyTo in that case.
     */
    private int replyToId;
    /**
     * Set just before the delete dialog opens and read by deleteReply when the user confirms.
     */
    private int replyId;//评论的id

    /**
     * Created on the first non-empty list; set to null after a pull-down and in onDetach, so the
     * next response builds and attaches a new instance.
     */
    private FollowListAdapter adapter;

    private String businessName;

    /**
     * Last successful list response; null until the first one arrives. The layout listener reads
     * its isShowPublishButton flag.
     */
    private FollowListBean followListBean;

    /**
     * Set only by pull-down; the next successful list response consumes it by dropping the
     * adapter.
     */
    private boolean isRefreshing;

    /**
     * Built on the first delete request and reused afterwards; its delete handler calls
     * deleteReply, which reads replyId at click time, so the latest chosen comment is used.
     */
    private Dialog bottomDialog;

    private View decorView;

    /**
     * Kept in a field so the exact instance added in initView can be removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses getActivity() instead of the parameter; after super.onAttach both refer to the same
        // attached activity.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_action, container, false);
        // Injection must come before initView and before any click, because both use the annotated
        // fields and the @OnClick binding.
        ViewUtils.inject(this, view);

        // The loading overlay holds an animated GIF; list callbacks hide it, and refreshContent
        // hides it when offline.
        CustomGifView gifView = (CustomGifView) layout_loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        initView();
        return view;
    }

    /**
     * Clears the rows at once so stale entries disappear while requests are in flight; on the
     * first call the adapter is still null, so only later calls push the empty list. Offline, it
     * shows the no-network layout instead of the list and empty view and sends nothing.
     */
    private void refreshContent() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            layout_noNet.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            followList.clear();
            if (adapter != null) {
                adapter.update(followList);
            }
            requestFollowList();
            requestBusinessDetail();
        } else {
            layout_loading.setVisibility(View.GONE);
            layout_noNet.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            layout_noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BusinessActionFragment");
        // Runs on every resume, so coming back from AddFollowActivity or a contact screen reloads
        // both the list and the business status.
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BusinessActionFragment");
    }

    private void initView() {

        // Credentials are read once per view creation; a later login does not change these fields
        // until onCreateView runs again.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        userToken = (String) PrefsUtils.getValue(context, "token", "");
        // Read from the host activity's intent rather than fragment arguments.
        businessId = getActivity().getIntent().getIntExtra("business_id", 0);
        businessName = getActivity().getIntent().getStringExtra("business_cName");

        et_reply.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, which matches the trim in sendReply; for
                // example "  " keeps the button disabled.
                if (s.toString().trim().length() > 0) {
                    btn_reply.setBackgroundResource(R.drawable.bg_login_button);
                    btn_reply.setTextColor(getResources().getColor(
                            R.color.white));
                    btn_reply.setEnabled(true);
                } else {
                    btn_reply.setBackgroundResource(R.drawable.bg_login_out_button);
                    btn_reply.setTextColor(getResources().getColor(
                            R.color.item_left));
                    btn_reply.setEnabled(false);
                }

            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle does nothing. Touch scroll and fling both hide the keyboard and collapse
                // the reply bar; any typed text stays in et_reply.
                switch (scrollState) {
                    // 当不滚动时 停止滚动处于闲置状态
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    // 开始滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        hideKeyboard(getActivity());
                        if (ll_reply.getVisibility() == View.VISIBLE) {
                            ll_reply.setVisibility(View.GONE);
                        }
                        break;
                    // 由于惯性滑动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        hideKeyboard(getActivity());
                        if (ll_reply.getVisibility() == View.VISIBLE) {
                            ll_reply.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        decorView = getActivity().getWindow().getDecorView();

        layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() { //当键盘弹出隐藏的时候会 回调此方法。
                        Rect r = new Rect();

                        // Guards against the callback firing while the fragment has no activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // r will be populated with the coordinates of your view that area still visible.
                        decorView.getWindowVisibleDisplayFrame(r);

                        // heightDiff is how much of the root view lies below the visible frame,
                        // which is the space the keyboard covers. For example, a root of 1920 px
                        // with a visible bottom of 1100 px gives 820, above the 100 px threshold,
                        // so the keyboard counts as shown.
                        int heightDiff = decorView.getRootView().getHeight() - r.bottom;

                        boolean isKeyboardShown = heightDiff > 100;
                        // While the reply bar is open, publish stays hidden whether the keyboard
                        // is up or fully gone (diff 0). Publish comes back only when the bar is
                        // gone and the last list response set the flag to 1.
                        if (ll_reply.getVisibility() == View.VISIBLE && isKeyboardShown) {
                            tv_publish.setVisibility(View.GONE);
                            ll_reply.setVisibility(View.VISIBLE);
                        } else if (ll_reply.getVisibility() == View.VISIBLE && heightDiff == 0) {
                            tv_publish.setVisibility(View.GONE);
                            ll_reply.setVisibility(View.VISIBLE);
                        } else if (ll_reply.getVisibility() == View.GONE && followListBean != null && followListBean.data.isShowPublishButton == 1) {
                            tv_publish.setVisibility(View.VISIBLE);
                        }
                    }
                };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        AppUtils.setupPullToRefresh(lv, context);
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-down sets isRefreshing so the response rebuilds the adapter; pull-up reloads
        // without that flag. Both stop the spinner after a fixed 1300 ms, whenever the request
        // ends, and offline they only show a toast.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    requestFollowList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    requestFollowList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    private void requestFollowList() {

        // The argument is xUtils' connection timeout in milliseconds.
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams requestParams = new RequestParams();
        // This map mirrors every body parameter except the signature, so the signature covers the
        // values the server receives; a parameter added to one must be added to the other.
        HashMap<String, String> stringHashMap = new HashMap<>();
        requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        requestParams.addBodyParameter(RequestParams2.uidKey, userId);
        requestParams.addBodyParameter(RequestParams2.tokenKey, userToken);
        requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
        requestParams.addBodyParameter("bid", String.valueOf(businessId));
        stringHashMap.put(RequestParams2.deviceKey,String.valueOf(1));
        stringHashMap.put(RequestParams2.versionKey,DeviceInfoUtils.getVersionName(context) );
        stringHashMap.put(RequestParams2.deviceIdKey,PushManager.getInstance().getClientid(context));
        stringHashMap.put(RequestParams2.uniqueIdKey,AppUtils.getUniqueId(context));
        stringHashMap.put(RequestParams2.languageKey,AppUtils.getLanguageCode(context));
        stringHashMap.put(RequestParams2.tokenKey,userToken);
        stringHashMap.put(RequestParams2.uidKey,userId);
        stringHashMap.put(RequestParams2.phoneCodeKey,"86");
        stringHashMap.put(RequestParams2.appTypeKey, "0");
        stringHashMap.put("bid",String.valueOf(businessId));
        // The signature is the MD5 of the query string built from the map with the salt appended,
        // then sent as one more body parameter.
        String sign = AppUtils.md5(AppUtils.buildQueryString(stringHashMap) + RequestParams2.signingSalt);
        requestParams.addBodyParameter(RequestParams2.signatureKey, sign);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.followUpList, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (context == null) {
                    return;
                }
                layout_loading.setVisibility(View.GONE);
                // Exception code 0 is treated as no connection and swaps in the no-network layout;
                // other codes keep the list and only show a toast.
                if (error.getExceptionCode() == 0) {
                    layout_noNet.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading overlay is hidden before parsing, so a body carrying an error code
                // still clears it.
                layout_loading.setVisibility(View.GONE);
                handleFollowListResponse(responseInfo.result);
            }
        });
    }

    /**
     * Parses the body twice: first as the common envelope to read code, then, when code is 0, as
     * the full list bean. Code 404 clears the stored mobile value, opens login and finishes the
     * host activity; any other code only shows msg in a toast.
     */
    protected void handleFollowListResponse(String responseData) {
        CommonRespBean commonRespEntity = JSON.parseObject(responseData, CommonRespBean.class);

        if (commonRespEntity.code == 0) {
            followListBean = JSON.parseObject(responseData, FollowListBean.class);

            // Values other than 0 or 1 leave the button's visibility as it was.
            if (followListBean.data.isShowPublishButton == 0) {
                tv_publish.setVisibility(View.GONE);
            } else if (followListBean.data.isShowPublishButton == 1) {
                tv_publish.setVisibility(View.VISIBLE);
            }

            followList.clear();

            // After a pull-down, the list gets a new adapter through setAdapter instead of an
            // update to the old one.
            if (isRefreshing) {
                adapter = null;
                isRefreshing = false;
            }

            // An empty list shows the no-data view and sets no listeners, so an existing adapter
            // keeps the callbacks it had.
            if (followListBean.data.list.size() > 0) {
                lv.setVisibility(View.VISIBLE);
                layout_noData.setVisibility(View.GONE);

                followList.addAll(followListBean.data.list);
                if (adapter == null) {
                    adapter = new FollowListAdapter(context, followList);
                    lv.setAdapter(adapter);
                } else {
                    adapter.update(followList);
                }

                // Listeners are set again on every non-empty response and replace the ones already
                // on the same adapter.
                adapter.setOnFollowerClickListener(new FollowListAdapter.onFollowerListener() {
                    @Override
                    public void onFollowerClick(int id) {
                        Intent intent = new Intent(context, ContactsDetailActivity.class);
                        intent.putExtra("contacts_id", id);
                        context.startActivity(intent);
                    }
                });

                // Only toggles the row view the adapter passes in; no request is made.
                adapter.setOnItemReplyClickListener(new FollowListAdapter.onItemReplyListener() {
                    @Override
                    public void onItemReplyClick(int position, int followUpId, View view) {
                        if (view.getVisibility() == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                });

                // Taps while offline are ignored without a message.
                adapter.setOnZanClickListener(new FollowListAdapter.onZanListener() {
                    @Override
                    public void onZanClick(int isHadLike, final int followUpId, final View view) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            toggleZan(isHadLike, followUpId, view);
                        }
                    }
                });

                adapter.setOnReplyClickListener(new FollowListAdapter.onReplyListener() {
                    @Override
                    public void onReplyClick(int id, View view) {
                        // For a direct reply, replyIndex takes the follow-up id and replyToId is
                        // reset to 0. The row's toggle view is hidden before the bar opens.
                        et_reply.setHint(context.getResources().getString(R.string.comments_xml));
                        replyIndex = id;
                        replyToId = 0;
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                        }
                        ll_reply.setVisibility(View.VISIBLE);
                        // Focus is requested before showKeyboard because showSoftInput targets
                        // et_reply.
                        et_reply.setFocusable(true);
                        et_reply.setFocusableInTouchMode(true);
                        et_reply.requestFocus();
                        showKeyboard(getActivity());
                    }
                });

                adapter.setOnReplySomeoneClickListener(new FollowListAdapter.onReplySomeoneListener() {
                    @Override
                    public void onReplySomeoneClick(int parentId, int type, int replyId, int commentId, String displayName) {
                        //type  0:评论回复 1:评论删除
                        if (type == 0) {
                            // For a reply to a comment, the hint becomes the reply label plus the
                            // name. replyIndex takes the parent follow-up id and replyToId the
                            // target id, so sendReply adds replyTo.
                            et_reply.setHint(context.getResources().getString(R.string.reply) + displayName + "：");
                            replyIndex = parentId;
                            replyToId = replyId;

                            ll_reply.setVisibility(View.VISIBLE);
                            et_reply.setFocusable(true);
                            et_reply.setFocusableInTouchMode(true);
                            et_reply.requestFocus();
                            showKeyboard(getActivity());
                        } else {
                            // Any type other than 0 leads to deletion. The field is qualified
                            // because the parameter replyId shadows it.
                            BusinessActionFragment.this.replyId = commentId;
                            if (bottomDialog == null) {
                                // Inflated with no parent because the dialog sets it as its
                                // content view.
                                View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_reply, null);
                                view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteReply();
                                        bottomDialog.dismiss();
                                    }
                                });
                                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                bottomDialog = createBottomDialog(context, view);
                            }
                            bottomDialog.show();
                        }

                    }
                });

            } else {
                lv.setVisibility(View.GONE);
                layout_noData.setVisibility(View.VISIBLE);
            }
        } else if (commonRespEntity.code == 404) {
            Toast.makeText(context, commonRespEntity.msg, Toast.LENGTH_SHORT).show();
            // Only the stored mobile value is cleared; uid and token stay in preferences.
            PrefsUtils.putValue(context, "mobile", "");
            Intent loginIntent = new Intent(context, LoginActivity.class);
            startActivity(loginIntent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, commonRespEntity.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isHadLike 0 sends isCancel 0 and isHadLike 1 sends isCancel 1. Any other value sends no
     * isCancel. Errors and failures are ignored without feedback.
     */
    private void toggleZan(int isHadLike, int followUpID, View view) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("followUpID", String.valueOf(followUpID));

        if (isHadLike == 0) {
            paramsMap.put("isCancel", String.valueOf(0));
        } else if (isHadLike == 1) {
            paramsMap.put("isCancel", String.valueOf(1));
        }

        // On success the passed row view is hidden and the whole list reloads, so the new like
        // state comes from the server rather than from a local change.
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentLike, paramsMap, 0, new HttpCallBackListener() {
            @Override
            public void success(int tag, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                // A null parse result is dropped with no message.
                if (commonRespBean != null) {
                    if (commonRespBean.code == 0) {
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                        }
                        //刷新列表
                        requestFollowList();
                    } else {
                        Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(int ret) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * showSoftInput only shows the keyboard for the reply field, so a keyboard that is already up
     * stays up.
     */
    private void showKeyboard(Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service comes from the context argument; every caller passes getActivity().
        imm.showSoftInput(et_reply, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of ll_reply names the window whose keyboard is hidden, so the keyboard
        // closes whichever field in that window has focus.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ll_reply.getWindowToken(), 0);
        }
    }

    /**
     * Sends the same signed parameter set as requestFollowList, but the business goes under id
     * instead of bid; both maps must stay in step for the signature to match.
     */
    private void requestBusinessDetail() {
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams requestParams2 = new RequestParams();
        HashMap<String, String> stringHashMap = new HashMap<>();
        requestParams2.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        requestParams2.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        requestParams2.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        requestParams2.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        requestParams2.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        requestParams2.addBodyParameter(RequestParams2.uidKey, userId);
        requestParams2.addBodyParameter(RequestParams2.tokenKey, userToken);
        requestParams2.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        requestParams2.addBodyParameter(RequestParams2.appTypeKey, "0");
        requestParams2.addBodyParameter("id", String.valueOf(businessId));
        stringHashMap.put(RequestParams2.deviceKey,String.valueOf(1));
        stringHashMap.put(RequestParams2.versionKey,DeviceInfoUtils.getVersionName(context) );
        stringHashMap.put(RequestParams2.deviceIdKey,PushManager.getInstance().getClientid(context));
        stringHashMap.put(RequestParams2.uniqueIdKey,AppUtils.getUniqueId(context));
        stringHashMap.put(RequestParams2.languageKey,AppUtils.getLanguageCode(context));
        stringHashMap.put(RequestParams2.tokenKey,userToken);
        stringHashMap.put(RequestParams2.uidKey,userId);
        stringHashMap.put(RequestParams2.phoneCodeKey,"86");
        stringHashMap.put(RequestParams2.appTypeKey,"0");
        stringHashMap.put("id",String.valueOf(businessId));
        String sign = AppUtils.md5(AppUtils.buildQueryString(stringHashMap) + RequestParams2.signingSalt);
        requestParams2.addBodyParameter(RequestParams2.signatureKey, sign);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.businessDetail, requestParams2, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Code 0 failures show nothing here; the parallel list request's failure callback
                // shows the no-network layout.
                if (error.getExceptionCode() != 0) {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CommonRespBean commonRespEntity = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                if (commonRespEntity.code == 0) {
                    BusinessDetailBean businessDetailBean = JSON.parseObject(responseInfo.result, BusinessDetailBean.class);
                    // The status is the only field kept from this response; a non-zero code leaves
                    // the previous status in place.
                    businessStatus = businessDetailBean.data.info.status;
                }
            }
        });
    }

    /**
     * ViewUtils.inject binds this handler to the three ids; net_try sits in the no-network layout.
     */
    @OnClick({R.id.net_try, R.id.fba_publish, R.id.fba_send_reply})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                refreshContent();
                break;
            case R.id.fba_publish:
                // 添加客户跟踪
                Intent intent = new Intent(context, AddFollowActivity.class);
                intent.putExtra("add_follow_business_id", businessId);
                intent.putExtra("business_status", businessStatus);
                intent.putExtra("user_name", businessName);
                // Started through the host activity, so the result goes to the activity's
                // onActivityResult. The list reloads on resume either way.
                getActivity().startActivityForResult(intent, 5);
                break;
            case R.id.fba_send_reply:
                sendReply();
                break;
        }
    }

    /**
     * 提交回复
     */
    private void sendReply() {
        // The button is disabled first, so repeated taps are blocked while the request is open;
        // the callbacks below re-enable it.
        AppUtils.setTextEnabled(getActivity(), btn_reply, false);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("followUpID", String.valueOf(replyIndex));
        if (replyToId != 0) {
            paramsMap.put("replyTo", String.valueOf(replyToId));
        }
        // The content is trimmed, and the text watcher only enables the button for non-empty
        // trimmed text.
        paramsMap.put("content", et_reply.getText().toString().trim());
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentReply, paramsMap, 1, new HttpCallBackListener() {
            @Override
            public void success(int tag, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                if (commonRespBean != null) {
                    // On success the input is cleared and the bar closed before the reload, so the
                    // new reply appears through the refreshed list.
                    if (commonRespBean.code == 0) {
                        AppUtils.setTextEnabled(getActivity(), btn_reply, true);
                        et_reply.setText("");
                        ll_reply.setVisibility(View.GONE);
                        //隐藏软键盘
                        hideKeyboard(context);
                        //刷新回复列表
                        requestFollowList();
                    } else {
                        AppUtils.setTextEnabled(getActivity(), btn_reply, true);
                        Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(int ret) {
                // Error and failure both discard the typed text and close the bar; this callback
                // shows no toast.
                AppUtils.setTextEnabled(getActivity(), btn_reply, true);
                et_reply.setText("");
                ll_reply.setVisibility(View.GONE);
                //隐藏软键盘
                hideKeyboard(context);
            }

            @Override
            public void failure() {
                AppUtils.setTextEnabled(getActivity(), btn_reply, true);
                et_reply.setText("");
                ll_reply.setVisibility(View.GONE);
                //隐藏软键盘
                hideKeyboard(context);
            }
        });
    }

    /**
     * 删除回复
     */
    private void deleteReply() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Holds whichever comment the last delete tap chose.
        paramsMap.put("id", String.valueOf(replyId));

        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentDeleteReply, paramsMap, 2, new HttpCallBackListener() {
            @Override
            public void success(int tag, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                if (commonRespBean != null) {
                    if (commonRespBean.code == 0) {
                        //刷新回复列表
                        requestFollowList();
                    } else {
                        Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(int ret) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Builds a dialog with no title, pinned to the bottom edge and as wide as the display in
     * pixels; a touch outside dismisses it. The window attributes are read, changed and written
     * back with setAttributes so they take effect.
     */
    private Dialog createBottomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimFromBottom);  //添加动画
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        wlp.width = displayMetrics.widthPixels;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // decorView belongs to the activity and outlives this view, so the listener added in
        // initView is removed here. removeGlobalOnLayoutListener is the older name of
        // removeOnGlobalLayoutListener.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling context lets the list failure callback detect a detached fragment, and clearing
        // the adapter means a reattached fragment builds a new one.
        context = null;
        adapter = null;
    }


}
