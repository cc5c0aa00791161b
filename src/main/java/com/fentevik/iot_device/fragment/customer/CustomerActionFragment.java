/*
 * Shows the follow-up list for one customer, whose id comes from the host activity's intent, and
 * lets the user like entries, comment, reply to a person and delete a comment. Each onResume
 * checks the network and posts a signed request for the list. parseFollowList then fills the
 * shared followList, builds or refreshes the FollowListAdapter and registers the adapter's
 * callbacks. Like, comment and delete requests go through HttpHelper and, on a response code of 0,
 * reload the whole list with requestFollowList. A global layout listener on the window's decor
 * view measures the soft keyboard to decide whether the publish button shows, and the list
 * request's callbacks return early once onDetach has cleared the context field.
 */
package com.fentevik.iot_device.fragment.customer;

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
import java.util.Map;

public class CustomerActionFragment extends Fragment {

    @ViewInject(R.id.fba_lv)
    private PullToRefreshListView listView;
    @ViewInject(R.id.fba_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.fba_publish)
    private TextView publishButton;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.fba_reply_et)
    private EditText replyEditText;
    @ViewInject(R.id.fba_send_reply)
    private TextView sendReplyButton;
    @ViewInject(R.id.fba_reply_ll)
    private LinearLayout replyLayout;

    private Context context;
    /**
     * The last successfully parsed response; the keyboard layout listener reads its
     * isShowPublishButton flag, and it stays null until the first response with code 0.
     */
    private FollowListBean followListBean;
    private FollowListAdapter adapter;
    private Dialog deleteDialog;

    /**
     * One list instance is handed to the adapter and later cleared and refilled in place, so the
     * adapter and this fragment always see the same entries.
     */
    private List<FollowListBean.FollowListDetail.FollowList> followList = new ArrayList<>();
    private int followUpId; // 新评论传输的跟进ID
    private int replyToId; // 回复某人的ID
    private int deleteReplyId; // 要删除的评论ID
    private int customerId; // 客户ID
    private String uid;
    private String token;
    private String userName;
    /**
     * Set by pull-down refresh and consumed by the next successful parse, which then drops the
     * current adapter so a fresh one is built and set on the list.
     */
    private boolean pullRefreshing;
    private View decorView;
    /**
     * Kept in a field so onDestroyView can remove exactly this listener from the decor view's tree
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() returns the activity passed in here, so context is the host activity until
        // onDetach sets it back to null.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_action, container, false);
        // Injection binds the annotated fields and @OnClick handler to views in this layout; the
        // gif lookup and initViews below depend on it having run first.
        ViewUtils.inject(this, view);

        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        initViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("CustomerActionFragment");

        // Runs on every resume, so coming back from AddFollowActivity or a contact's detail screen
        // reloads the list from the server.
        checkNetworkAndLoad();
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("CustomerActionFragment");
    }

    /**
     * 判断是否有网络
     */
    private void checkNetworkAndLoad() {
        // With a network, the shared list is emptied and pushed into any existing adapter before
        // the request, so stale rows never show while reloading; without one, the loading layout
        // is hidden and the no-network layout replaces the list.
        if (NetworkUtils.isNetworkAvailable(context)) {
            followList.clear();
            if (adapter != null) {
                adapter.update(followList);
            }
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            requestFollowList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // uid and token default to empty strings when nothing is stored, and customerId falls back
        // to 0 when the intent lacks "user_id"; all three are sent with every list request.
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        customerId = getActivity().getIntent().getIntExtra("user_id", 0);
        // May be null if the host intent carries no "user_name"; it is only forwarded to
        // AddFollowActivity.
        userName = getActivity().getIntent().getStringExtra("user_name");

        // 编辑框监听事件
        replyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the trimmed text is non-empty, so input
                // made only of spaces, such as "   ", leaves it disabled with the inactive style.
                if (s.toString().trim().length() > 0) {
                    sendReplyButton.setBackgroundResource(R.drawable.bg_login_button);
                    sendReplyButton.setTextColor(getResources().getColor(R.color.white));
                    sendReplyButton.setEnabled(true);
                } else {
                    sendReplyButton.setBackgroundResource(R.drawable.bg_login_out_button);
                    sendReplyButton.setTextColor(getResources().getColor(R.color.item_left));
                    sendReplyButton.setEnabled(false);
                }
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging or flinging the list, the keyboard is hidden and
                // the reply bar is closed, so an open comment is abandoned by scrolling; an idle
                // state changes nothing.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        hideKeyboard(getActivity());
                        if (replyLayout.getVisibility() == View.VISIBLE) {
                            replyLayout.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        // 监听键盘事件
        decorView = getActivity().getWindow().getDecorView();
        // Keyboard height is estimated as the root view height minus the bottom of the visible
        // display frame. For example, a root height of 1920 and a visible bottom of 1200 give 720,
        // which is above 100 and counts as the keyboard being open.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                int keypadHeight;
                // The layout callback can still fire while the fragment has no activity, so the
                // measurement is skipped then.
                if (getActivity() != null) {
                    decorView.getWindowVisibleDisplayFrame(rect);
                    // 计算出可见屏幕的高度
                    int displayHight = rect.bottom;
                    // 获得屏幕整体的高度
                    int hight = decorView.getRootView().getHeight();
                    // 获得键盘高度
                    keypadHeight = hight - displayHight;
                    // While the reply bar is visible the publish button is hidden, both with the
                    // keyboard open (over 100) and with it fully closed (0); a height between 1
                    // and 100 changes nothing.
                    if (replyLayout.getVisibility() == View.VISIBLE && keypadHeight > 100) {
                        publishButton.setVisibility(View.GONE);
                        replyLayout.setVisibility(View.VISIBLE);
                    } else if (replyLayout.getVisibility() == View.VISIBLE && keypadHeight == 0) {
                        publishButton.setVisibility(View.GONE);
                        replyLayout.setVisibility(View.VISIBLE);
                    } else if (replyLayout.getVisibility() == View.GONE && followListBean != null && followListBean.data.isShowPublishButton == 1) {
                        publishButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        AppUtils.setupPullToRefresh(listView, context);
        // Only pulling from the top of the list starts a refresh in this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 上下拉监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The flag is set even when there is no network, so the next successful parse,
                // whenever it happens, rebuilds the adapter.
                pullRefreshing = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    requestFollowList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after a fixed 1.3 seconds, independent of when
                // or whether the request completes.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(context)) {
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
     * 请求客户关联动作列表
     */
    private void requestFollowList() {
        // The HttpUtils instance is built with a 7000 timeout and a new one is created for every
        // request.
        HttpUtils http = new HttpUtils(7000);
        RequestParams params = new RequestParams();
        Map<String, String> mapForSign = new HashMap<>();

        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("cid", String.valueOf(customerId));

        // mapForSign repeats every body parameter except the signature itself, so the signature
        // covers the same key and value pairs that are sent; any parameter added to the body must
        // be added here as well.
        mapForSign.put(RequestParams2.deviceKey, String.valueOf(1));
        mapForSign.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        mapForSign.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        mapForSign.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        mapForSign.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        mapForSign.put(RequestParams2.tokenKey, token);
        mapForSign.put(RequestParams2.uidKey, uid);
        mapForSign.put(RequestParams2.phoneCodeKey, "86");
        mapForSign.put(RequestParams2.appTypeKey, "0");
        mapForSign.put("cid", String.valueOf(customerId));

        // The signature is built by turning the map into a query string, appending the signing
        // salt constant, hashing the result with AppUtils.md5 and sending that value as one more
        // body parameter.
        String before = AppUtils.buildQueryString(mapForSign);
        String after = before + RequestParams2.signingSalt;
        String signResult = AppUtils.md5(after);
        params.addBodyParameter(RequestParams2.signatureKey, signResult);

        http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.followUpList, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // onDetach sets context to null, so a response arriving after the fragment
                        // has detached is dropped before it touches any views.
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // An exception code of 0 is handled like a missing network by swapping the
                        // list for the no-network layout; any other failure keeps the list and
                        // only shows a toast.
                        if (arg0.getExceptionCode() == 0) {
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
                        parseFollowList(responseInfo.result);
                    }
                });
    }

    /**
     * 解析动作列表数据
     */
    protected void parseFollowList(String result) {
        CommonRespBean common = JSON.parseObject(result, CommonRespBean.class);
        // A code of 0 fills the list, 404 sends the user to the login screen, and any other code
        // only shows the server's message.
        if (common.code == 0) {
            followListBean = JSON.parseObject(result, FollowListBean.class);
            // 是否显示写跟进按钮
            if (followListBean.data.isShowPublishButton == 0) {
                publishButton.setVisibility(View.GONE);
            } else if (followListBean.data.isShowPublishButton == 1) {
                publishButton.setVisibility(View.VISIBLE);
            }
            followList.clear();
            // After a pull-down refresh the adapter is discarded, so the branch below builds a new
            // one and sets it on the list instead of updating the old one.
            if (pullRefreshing) {
                adapter = null;
                pullRefreshing = false;
            }
            // With an empty list the no-data layout replaces the list, and the adapter and its
            // listeners are left as they were.
            if (followListBean.data.list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                followList.addAll(followListBean.data.list);
                if (adapter == null) {
                    adapter = new FollowListAdapter(context, followList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(followList);
                }

                // 查看联系人详情
                adapter.setOnFollowerClickListener(new FollowListAdapter.onFollowerListener() {

                    @Override
                    public void onFollowerClick(int id) {
                        Intent intent = new Intent(context, ContactsDetailActivity.class);
                        intent.putExtra("contacts_id", id);
                        context.startActivity(intent);
                    }
                });

                // 切换所点视图的显示
                adapter.setOnItemReplyClickListener(new FollowListAdapter.onItemReplyListener() {

                    @Override
                    public void onItemReplyClick(int position, int followUpId, View clickView) {
                        // This toggles the view passed in by the adapter between shown and hidden.
                        // The position and followUpId arguments are not used.
                        if (clickView.getVisibility() == View.GONE) {
                            clickView.setVisibility(View.VISIBLE);
                        } else {
                            clickView.setVisibility(View.GONE);
                        }
                    }
                });

                // 赞
                adapter.setOnZanClickListener(new FollowListAdapter.onZanListener() {

                    @Override
                    public void onZanClick(int zanHide, int followUpID, View mRlzans) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            sendZanRequest(zanHide, followUpID, mRlzans);
                        }
                    }
                });

                // 评论跟进
                adapter.setOnReplyClickListener(new FollowListAdapter.onReplyListener() {

                    // Starting a comment on an entry stores its follow-up id and resets replyToId
                    // to 0, so submitReply sends it as a plain comment and not as a reply to an
                    // earlier person.
                    @Override
                    public void onReplyClick(int followUpId, View mRlzans) {
                        replyEditText.setHint(context.getResources().getString(R.string.comments_xml));
                        CustomerActionFragment.this.followUpId = followUpId;
                        CustomerActionFragment.this.replyToId = 0;
                        // The view passed in is hidden first, and then the reply bar is shown, the
                        // edit field gets focus and the keyboard is opened.
                        if (mRlzans.getVisibility() == View.VISIBLE) {
                            mRlzans.setVisibility(View.GONE);
                        }
                        replyLayout.setVisibility(View.VISIBLE);
                        replyEditText.setFocusable(true);
                        replyEditText.setFocusableInTouchMode(true);
                        replyEditText.requestFocus();
                        showKeyboard(getActivity());
                    }
                });

                // 评论/删除评论某人
                adapter.setOnReplySomeoneClickListener(new FollowListAdapter.onReplySomeoneListener() {

                    @Override
                    public void onReplySomeoneClick(int id, int flag, int replytoId, int deleteId, String userName) {
                        // A flag of 0 means reply to the named person, with a hint of the
                        // localized reply text, the name and a full-width colon; any other flag
                        // opens the delete confirmation for deleteId.
                        if (flag == 0) {
                            replyEditText.setHint(context.getResources().getString(R.string.reply) + userName + "：");
                            followUpId = id;
                            replyToId = replytoId;
                            replyLayout.setVisibility(View.VISIBLE);
                            replyEditText.setFocusable(true);
                            replyEditText.setFocusableInTouchMode(true);
                            replyEditText.requestFocus();
                            showKeyboard(getActivity());
                        } else {
                            // The id is stored before the dialog shows because the dialog's delete
                            // button reads deleteReplyId only when tapped, which lets the one
                            // dialog be reused for every comment.
                            deleteReplyId = deleteId;
                            // The dialog is built once on the first delete request and reused
                            // afterwards.
                            if (deleteDialog == null) {
                                View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_reply, null);
                                view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteReply();
                                        deleteDialog.dismiss();
                                    }
                                });
                                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDialog.dismiss();
                                    }
                                });
                                deleteDialog = createDialog(context, view);
                            }
                            deleteDialog.show();
                        }
                    }
                });

            } else {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (common.code == 404) {
            Toast.makeText(context, common.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, common.msg, Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick({R.id.fba_publish, R.id.fba_send_reply, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fba_publish:
                // The new follow-up screen gets the customer id, a marker of 1 under
                // "from_customer_action" and the customer name; the list reloads through onResume
                // when the user comes back.
                Intent intent = new Intent(context, AddFollowActivity.class);
                intent.putExtra("add_follow_customer_id", customerId);
                intent.putExtra("from_customer_action", 1);
                intent.putExtra("user_name", userName);
                getActivity().startActivity(intent);
                break;
            case R.id.fba_send_reply:
                submitReply();
                break;
            // The retry button on the no-network layout runs the same network check and load as
            // onResume.
            case R.id.net_try:
                checkNetworkAndLoad();
                break;

            default:
                break;
        }
    }

    /**
     * 赞/取消赞请求
     */
    private void sendZanRequest(int zanHide, final int followUpId, final View mRlzans) {
        // zanHide 0 sends isCancel=0 and 1 sends isCancel=1; any other value sends the request
        // with no isCancel key at all.
        Map<String, String> map = new HashMap<>();
        map.put("followUpID", String.valueOf(followUpId));
        if (zanHide == 0) {//赞
            map.put("isCancel", String.valueOf(0));
        } else if (zanHide == 1) {//取消赞
            map.put("isCancel", String.valueOf(1));
        }
        // The 0 passed here, like the 1 and 2 in the comment and delete requests, is a request tag
        // for HttpHelper; this callback ignores the tag it gets back.
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentLike, map, 0, new HttpCallBackListener() {

            @Override
            public void success(int what, String result) {
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                if (bean != null) {
                    // On success the view passed in from the adapter is hidden and the whole list
                    // is fetched again, so the like state shown comes from the server.
                    if (bean.code == 0) {
                        if (mRlzans.getVisibility() == View.VISIBLE) {
                            mRlzans.setVisibility(View.GONE);
                        }
                        requestFollowList();
                    } else {
                        Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure() {

            }

            @Override
            public void error(int error) {

            }
        });

    }

    /**
     * 发表评论
     */
    private void submitReply() {
        // The send button is disabled for the request's lifetime so a second tap cannot post the
        // same comment twice, and each callback that gets a response re-enables it.
        AppUtils.setTextEnabled(getActivity(), sendReplyButton, false);
        Map<String, String> map = new HashMap<>();
        map.put("followUpID", String.valueOf(followUpId));
        // replyTo is sent only for replies to a person; a plain comment has replyToId 0 and leaves
        // the key out.
        if (replyToId != 0) {
            map.put("replyTo", String.valueOf(replyToId));
        }
        map.put("content", replyEditText.getText().toString().trim());
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentReply, map, 1, new HttpCallBackListener() {

            @Override
            public void success(int what, String result) {
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                if (bean != null) {
                    // A successful post clears the text, closes the reply bar and keyboard, and
                    // reloads the list to show the new comment.
                    if (bean.code == 0) {
                        AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                        replyEditText.setText("");
                        replyLayout.setVisibility(View.GONE);
                        hideKeyboard(context);
                        requestFollowList();
                    } else {
                        AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                        Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure() {
                // On failure or error the typed text is discarded and the reply bar closed, the
                // same as after a successful post.
                AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                replyEditText.setText("");
                replyLayout.setVisibility(View.GONE);
                hideKeyboard(context);
            }

            @Override
            public void error(int error) {
                AppUtils.setTextEnabled(getActivity(), sendReplyButton, true);
                replyEditText.setText("");
                replyLayout.setVisibility(View.GONE);
                hideKeyboard(context);
            }
        });

    }

    /**
     * 删除回复
     */
    private void deleteReply() {
        Map<String, String> mapForSign = new HashMap<>();
        // The id comes from deleteReplyId, which onReplySomeoneClick sets before the confirmation
        // dialog is shown.
        mapForSign.put("id", String.valueOf(deleteReplyId));
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.commentDeleteReply, mapForSign, 2, new HttpCallBackListener() {
            @Override
            public void success(int what, String result) {
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                if (bean != null) {
                    if (bean.code == 0) {
                        // After a successful delete the list is reloaded rather than the row being
                        // removed locally.
                        requestFollowList();
                    } else {
                        Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure() {

            }

            @Override
            public void error(int error) {

            }
        });
    }

    /**
     * 创建底部弹出对话框。
     *
     * @param context 上下文。
     * @param layout  显示在对话框中的layout。
     */
    private Dialog createDialog(Context context, View layout) {
        // The dialog has no title, closes when the user touches outside it, slides in from the
        // bottom and is sized to the full display width taken from the window's display metrics.
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        w.setWindowAnimations(R.style.AnimFromBottom);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        w.getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        w.setAttributes(lp);
        return dialog;
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(Context context) {
        //打开键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only shows the keyboard for the reply field, so a keyboard that is already
        // up stays up.
        imm.showSoftInput(replyEditText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // The soft keyboard is closed using the reply bar's window token, which is the window
            // that holds the edit field.
            imm.hideSoftInputFromWindow(replyLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // decorView belongs to the activity's window and outlives this fragment's views, so the
        // listener is removed here; left in place, it would keep running against views that no
        // longer exist.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context is what the list request's callbacks check, so requests still in flight
        // after detach do nothing when they finish.
        context = null;
        adapter = null;
    }

}
