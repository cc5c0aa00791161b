/*
 * Shows the user's notifications as a paged list with three tabs (service orders, device alarms,
 * news), unread-count badges, pull-to-refresh and load-more, "mark all read", and a tap that opens
 * the matching detail screen. onCreateView injects the views, initViews sets the default tab and
 * the refresh listeners, and loadMessageCount fetches the per-tab counts. The count request's
 * success, error and failure paths go on to refreshList, which calls loadMessageList and hands its
 * JSON to handleMessageResponse. These methods share the current tab (messageType), page, the two
 * request flags, the accumulated messageList and the adapter. A successful markAsRead clears that
 * state and starts again from loadMessageCount.
 */
package com.fentevik.iot_device.fragment.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.BusinessDetaiActivity;
import com.fentevik.iot_device.activity.CustomerDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.activity.potential.PotentialDetailActivity;
import com.fentevik.iot_device.activity.station.StationDetailActivity;
import com.fentevik.iot_device.adapter.MessageAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.MessageBean;
import com.fentevik.iot_device.bean.MessageCountBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderFlowActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.badger.BadgeHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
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
import java.util.Map;

/**
 * 消息列表页
 */
public class MessageFragment extends Fragment {

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;   //加载布局
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;    //暂无数据布局
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;     //无网络布局
    @ViewInject(R.id.message_lv)
    private ListView messageListView;        //消息列表
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;    //刷新布局

    //自定义标题栏控件
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_save)
    private TextView markAllReadText;
    @ViewInject(R.id.actionbar_back)
    private ImageView backImage;

    //消息类型统计图标
    @ViewInject(R.id.service_msg_count)
    private TextView serviceMsgCount;
    @ViewInject(R.id.device_msg_count)
    private TextView deviceMsgCount;
    @ViewInject(R.id.news_msg_count)
    private TextView newsMsgCount;

    //底部指示条
    @ViewInject(R.id.message_bar1)
    private View orderBar;
    @ViewInject(R.id.message_bar2)
    private View deviceBar;
    @ViewInject(R.id.message_bar3)
    private View newsBar;

    /**
     * Set in onAttach and cleared in onDetach; the count callbacks test it for null before
     * reloading the list.
     */
    private Context context;
    private MessageAdapter adapter;         //消息列表适配器
    /**
     * Sent as the "type" parameter by loadMessageList and markAsRead; handleMessageResponse also
     * uses it to pick which tab badge to update.
     */
    private String messageType;             //消息类型,order:服务，device:设备报警 news：最新消息
    /**
     * Only the pull-to-refresh listener sets this true, and only the load-more listener sets it
     * false; refreshList leaves it unchanged. While true, handleMessageResponse clears messageList
     * before it appends the new page.
     */
    protected boolean isRefreshing;         //刷新标记
    /**
     * Together with page > 1, tells an empty load-more page (end of data) apart from an empty
     * first page (no messages at all).
     */
    protected boolean isLoadingMore;        //加载标记
    /**
     * 1-based page number. refreshList and pull-to-refresh reset it to 1, and load-more increments
     * it before each request.
     */
    public int page = 1;                  //页数
    /**
     * Footer row inflated once in initViews; it is added to or removed from the ListView depending
     * on whether more pages exist.
     */
    private View noMoreDataView;            //已没有更多布局
    /**
     * Backing list shared with MessageAdapter: pages are appended here and the click handler
     * indexes into it by position.
     */
    private List<MessageBean.MessageDataBean.MessageList> messageList =
            new ArrayList<MessageBean.MessageDataBean.MessageList>();

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; it runs
     * badgeRunnable one second after a successful count request.
     */
    Handler handler = new Handler();
    Runnable badgeRunnable;
    /**
     * Request code passed to BadgeHelper.setBadgeCount when the launcher badge is updated.
     */
    public static final int BADGE_REQUEST_CODE = 100;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held for the fragment's attached lifetime so that network callbacks and adapters have a
        // Context without calling getActivity().
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Must run before any injected field is touched, including loadingLayout on the next line
        // and everything in initViews.
        ViewUtils.inject(this, view);

        //加载动画
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        // Runs before loadMessageCount because it sets messageType to "order" and page to 1, which
        // the list request started from the count callbacks reads.
        initViews();
        // The list is not requested directly here. It loads when this count request completes: on
        // success with data, on an HTTP error, or on failure.
        loadMessageCount();
        return view;
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Any full reload starts again from the first page.
        page = 1;
        // The list is cleared and the loading overlay shown only when a network is available.
        // Otherwise the no-network layout replaces the list and no request is sent; its retry
        // button (net_try) calls this method again.
        if (NetworkUtils.isNetworkAvailable(context)) {
            messageList.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
            loadMessageList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            messageListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ViewUtils binds clicks on these six ids to this method; there are no other listeners for
     * them.
     */
    @OnClick({R.id.actionbar_save, R.id.actionbar_back, R.id.message_rl1, R.id.message_rl2,
            R.id.message_rl3, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                getActivity().finish();
                break;
            case R.id.actionbar_save:
                //点击全部已读按钮
                showMarkAllReadDialog();
                break;
            // Each tab case shows only its own indicator bar, sets messageType and sets adapter to
            // null, so the next non-empty response builds a fresh MessageAdapter for the newly
            // cleared list.
            case R.id.message_rl1:
                //点击服务消息类型
                orderBar.setVisibility(View.VISIBLE);
                deviceBar.setVisibility(View.GONE);
                newsBar.setVisibility(View.GONE);
                messageType = "order";
                adapter = null;
                refreshList();
                break;
            case R.id.message_rl2:
                //点击设备预警消息类型
                orderBar.setVisibility(View.GONE);
                deviceBar.setVisibility(View.VISIBLE);
                newsBar.setVisibility(View.GONE);
                messageType = "device";
                adapter = null;
                refreshList();
                break;
            case R.id.message_rl3:
                //点击最新消息类型
                orderBar.setVisibility(View.GONE);
                deviceBar.setVisibility(View.GONE);
                newsBar.setVisibility(View.VISIBLE);
                messageType = "news";
                adapter = null;
                refreshList();
                break;
            // Retry from the no-network layout; it reloads the current tab from page 1.
            case R.id.net_try:
                //刷新页面
                refreshList();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Umeng page-tracking start, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MessageFragment");
    }

    /**
     * 初始化
     */
    private void initViews() {
        // The action bar's back icon is hidden and its save slot is reused as the "mark all read"
        // button handled in onClick.
        actionBar.initialize(getActivity());
        actionBar.updateActionBarTitle(context.getResources().getString(R.string.notification));
        backImage.setVisibility(View.GONE);
        markAllReadText.setText(context.getResources().getString(R.string.make_all_read));
        markAllReadText.setVisibility(View.VISIBLE);

        // The order tab is the default; its indicator bar is assumed to be visible in the layout,
        // because no code here sets it.
        messageType = "order";
        page = 1;

        //刷新布局
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        // With auto load-more on, scrolling to the bottom triggers onLoadmore, but only while
        // handleMessageResponse has enabled load-more.
        refreshLayout.setEnableAutoLoadmore(true);//开启自动加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The pull marks a refresh, so handleMessageResponse replaces the list rather than
                // appending the reply to it.
                isRefreshing = true;
                isLoadingMore = false;
                page = 1;

                // Empty and no-network overlays are hidden so the list shows while the new page
                // loads; the response puts them back if needed.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }

                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }

                loadMessageList();

                // The refresh animation stops after a fixed 1300 ms, not when the response
                // arrives, so a slow reply can land after the header has closed.
                messageListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                isRefreshing = false;
                isLoadingMore = true;
                // The page advances before the request. If the request fails, page stays advanced
                // until a refresh resets it.
                page++;
                loadMessageList();

                // As with refresh, the footer animation is closed on a 1300 ms timer;
                // handleMessageResponse also closes it early when the page comes back empty.
                messageListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        // Inflated with a null parent because the ListView adds it later as a footer.
        noMoreDataView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
    }

    /**
     * 消息数量接口
     */
    private void loadMessageCount() {
        // The count endpoint takes no parameters.
        Map<String, String> parms = new HashMap<>();
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.messageIndex, parms,
                0, new HttpCallBackListener() {
                    @Override
                    public void success(int type, String json) {
                        CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
                        if (null != commonRespBean) {
                            if (commonRespBean.code == 0) {
                                MessageCountBean messageCountBean = JSON.parseObject(json, MessageCountBean.class);
                                if (null != messageCountBean && null != messageCountBean.data
                                        && null != context) {
                                    // Total unread across the three tabs, stored as a string under
                                    // "get_message". For example, device 2, news 3 and order 1
                                    // store "6".
                                    int messageNum = messageCountBean.data.device +
                                            messageCountBean.data.news + messageCountBean.data.order;
                                    PrefsUtils.putValue(context, "get_message",
                                            String.valueOf(messageNum));
                                    // Each tab badge shows its count only when it is positive and
                                    // is hidden otherwise. With the example above, the device
                                    // badge shows "2", the service badge "1" and the news badge
                                    // "3".
                                    if (messageCountBean.data.device > 0) {
                                        deviceMsgCount.setText(String.valueOf(messageCountBean.data.device));
                                        deviceMsgCount.setVisibility(View.VISIBLE);
                                    } else {
                                        deviceMsgCount.setVisibility(View.GONE);
                                    }
                                    if (messageCountBean.data.order > 0) {
                                        serviceMsgCount.setText(String.valueOf(messageCountBean.data.order));
                                        serviceMsgCount.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceMsgCount.setVisibility(View.GONE);
                                    }

                                    if (messageCountBean.data.news > 0) {
                                        newsMsgCount.setText(String.valueOf(messageCountBean.data.news));
                                        newsMsgCount.setVisibility(View.VISIBLE);
                                    } else {
                                        newsMsgCount.setVisibility(View.GONE);
                                    }
                                    // total equals messageNum above (device + order + news);
                                    // newCount is only an intermediate sum.
                                    final int newCount = messageCountBean.data.device + messageCountBean.data.order;
                                    final int total = newCount + messageCountBean.data.news;

                                    // The runnable reads getActivity() when it runs, one second
                                    // after posting, not when it is created.
                                    badgeRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            BadgeHelper.setBadgeCount(null, BADGE_REQUEST_CODE, getActivity(), total, total);
                                        }
                                    };
                                    handler.postDelayed(badgeRunnable, 1000);

                                    // This is where the list first loads after the view is
                                    // created; a failed count request loads it too (error and
                                    // failure below). It also runs again every time
                                    // loadMessageCount succeeds.
                                    refreshList();
                                }
                            } else if (commonRespBean.code == 404) {
                                // Code 404 ends the session: the server message is shown, the
                                // stored "mobile" value is blanked, the login screen opens and the
                                // host activity finishes. The list is not loaded on this path, and
                                // other non-zero codes also leave it unloaded.
                                if (null != getActivity()) {
                                    Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                                    PrefsUtils.putValue(getActivity(), "mobile", "");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void error(int code) {
                        // Even if the counts cannot be fetched, the list is still loaded so the
                        // screen does not stay on the loading overlay; the context check skips
                        // this after detach.
                        if (null != context) {
                            refreshList();
                        }
                    }

                    @Override
                    public void failure() {
                        if (null != context) {
                            refreshList();
                        }
                    }
                });
    }

    /**
     * 获取消息列表
     */
    private void loadMessageList() {
        // Each request asks for one page of the current tab; page 1 after a reset, or page N after
        // N−1 load-more gestures.
        Map<String, String> parms = new HashMap<>();
        parms.put("type", messageType);
        parms.put("page", String.valueOf(page));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.messageList, parms,
                0, new HttpCallBackListener2() {
                    @Override
                    public void error(HttpException exception) {
                        // Any HTTP error is shown as the no-network layout, whatever its cause,
                        // and nothing is added to the list.
                        messageListView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void success(int type, String json) {
                        // Transport success only switches the list back on; whether it has rows is
                        // decided by handleMessageResponse.
                        messageListView.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        handleMessageResponse(json);
                    }
                });
    }

    /**
     * 处理列表数据
     *
     * @param json
     */
    private void handleMessageResponse(String json){
        // The reply is parsed twice: first into CommonRespBean for code and msg, then, on code 0,
        // into MessageBean for the data.
        final CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
            // The server's total count decides paging at 10 per page. With count 25, load-more is
            // enabled and the footer removed; with count 8, everything fits on page 1, so
            // load-more is disabled and the "no more" footer added. The check uses the total
            // count, not the size of this page.
            if (messageBean.data.count > 10) {//一页显示10条数据
                refreshLayout.setEnableLoadmore(true);
                if (messageListView.getFooterViewsCount() > 0) {
                    messageListView.removeFooterView(noMoreDataView);
                }
            } else {
                // getFooterViewsCount() == 0 is used as "our footer is absent"; this holds because
                // noMoreDataView is the only footer this class adds.
                refreshLayout.setEnableLoadmore(false);
                if (messageListView.getFooterViewsCount() == 0) {
                    messageListView.addFooterView(noMoreDataView);
                }
            }

            // On a pull-to-refresh the accumulated rows are discarded before this page is
            // appended. On refreshList the list was already cleared before the request.
            if (isRefreshing) {
                messageList.clear();
                if (messageListView.getFooterViewsCount() > 0) {
                    if (messageBean.data.count > 10) {
                        messageListView.removeFooterView(noMoreDataView);
                    }
                }
            }

            // A non-empty page updates only the badge of the current tab from unreadCount; "news"
            // and any other type fall through to the news badge.
            if (messageBean.data.list.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                if (messageType.equals("order")) {
                    //显示未读数
                    if (messageBean.data.unreadCount > 0) {
                        serviceMsgCount.setText(String.valueOf(messageBean.data.unreadCount));
                        serviceMsgCount.setVisibility(View.VISIBLE);
                    } else {
                        serviceMsgCount.setVisibility(View.GONE);
                    }
                } else if ("device".equals(messageType)) {
                    if (messageBean.data.unreadCount > 0) {
                        deviceMsgCount.setText(String.valueOf(messageBean.data.unreadCount));
                        deviceMsgCount.setVisibility(View.VISIBLE);
                    } else {
                        deviceMsgCount.setVisibility(View.GONE);
                    }
                } else {
                    if (messageBean.data.unreadCount > 0) {
                        newsMsgCount.setText(String.valueOf(messageBean.data.unreadCount));
                        newsMsgCount.setVisibility(View.VISIBLE);
                    } else {
                        newsMsgCount.setVisibility(View.GONE);
                    }
                }

                // Rows are appended after the existing ones, so consecutive pages accumulate in
                // order.
                messageListView.setVisibility(View.VISIBLE);
                messageList.addAll(messageBean.data.list);
                // A null adapter, after a tab switch, onDestroyView or a successful markAsRead, is
                // rebuilt and attached here. Otherwise the existing adapter is told that
                // messageList changed.
                if (adapter == null) {
                    adapter = new MessageAdapter(context, messageList);
                    messageListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                //点击跳转
                messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click listener is replaced on every non-empty response. When the
                        // footer is present it sits at position messageList.size(), so this test
                        // ignores taps on it.
                        if (position != messageList.size()) {
                            // The target screen is chosen from jump.source. In each branch, an
                            // unread row (isRead == 0) is first marked read, and a base other than
                            // "0" adds from_message=1. An unrecognised source does nothing.
                            if (messageList.get(position).jump.source.equals("order")) {
                                //订单类型
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    // For order messages, base "0" opens OrderDetailActivity, and
                                    // any other base opens OrderFlowActivity instead of adding a
                                    // flag. Both receive the jump id as a string under "order_id".
                                    Intent intent = new Intent(context, OrderDetailActivity.class);
                                    intent.putExtra("order_id", String.valueOf(messageList.get(position).jump.id));
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, OrderFlowActivity.class);
                                    intent.putExtra("order_id", String.valueOf(messageList.get(position).jump.id));
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("device")) {
                                //设备类型
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    // Device messages open AirDetailActivity with the jump id
                                    // under "air_id".
                                    Intent intent = new Intent(context, AirDetailActivity.class);
                                    intent.putExtra("air_id", messageList.get(position).jump.id);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, AirDetailActivity.class);
                                    intent.putExtra("air_id", messageList.get(position).jump.id);
                                    intent.putExtra("from_message", 1);
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("bussiness")) {
                                //商机类型
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    // The source strings "bussiness", "staiton" and the other
                                    // values are matched exactly as the server sends them.
                                    Intent intent = new Intent(context, BusinessDetaiActivity.class);
                                    intent.putExtra("business_id", messageList.get(position).jump.id);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, BusinessDetaiActivity.class);
                                    intent.putExtra("business_id", messageList.get(position).jump.id);
                                    intent.putExtra("from_message", 1);
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("user")) {
                                //客户类型
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, CustomerDetailActivity.class);
                                    intent.putExtra("user_id", messageList.get(position).jump.id);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, CustomerDetailActivity.class);
                                    intent.putExtra("user_id", messageList.get(position).jump.id);
                                    intent.putExtra("from_message", 1);
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("latent")) {
                                //潜客类型
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, PotentialDetailActivity.class);
                                    intent.putExtra("potential_id", messageList.get(position).jump.id);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, PotentialDetailActivity.class);
                                    intent.putExtra("potential_id", messageList.get(position).jump.id);
                                    intent.putExtra("from_message", 1);
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("h5")) {

                                if (messageList.get(position).isRead == 0) {
                                    markAsRead(messageList.get(position).id);
                                }

                                // h5 messages ignore base and open MyWebActivity with type "text"
                                // and the jump url.
                                Intent intent = new Intent(context, MyWebActivity.class).putExtra("type", "text");
                                intent.putExtra("url", messageList.get(position).jump.url);
                                startActivity(intent);
                            } else if (messageList.get(position).jump.source.equals("flow")) {
                                //流量计
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    // Flow-meter messages pass the id under "flow_detai_id" with
                                    // "from" set to 0.
                                    Intent intent = new Intent(context, FlowDetailActivity.class);
                                    intent.putExtra("flow_detai_id", messageList.get(position).jump.id);
                                    intent.putExtra("from", 0);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, FlowDetailActivity.class);
                                    intent.putExtra("flow_detai_id", messageList.get(position).jump.id);
                                    intent.putExtra("from_message", 1);
                                    intent.putExtra("from", 0);
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("elec")) {
                                //电量
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    // Electricity messages pass the id as a string under "id" with
                                    // "from" set to 1.
                                    Intent intent = new Intent(context, ElectricityDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(messageList.get(position).jump.id));
                                        intent.putExtra("from", 1);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, ElectricityDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(messageList.get(position).jump.id));
                                    intent.putExtra("from_message", 1);
                                    intent.putExtra("from", 1);
                                    startActivity(intent);
                                }
                            } else if (messageList.get(position).jump.source.equals("staiton")) {
                                //站房
                                if (messageList.get(position).jump.base.equals("0")) {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    // Station messages reuse the "flow_detai_id" key, with "from"
                                    // set to 3.
                                    Intent intent = new Intent(context, StationDetailActivity.class);
                                    intent.putExtra("flow_detai_id", messageList.get(position).jump.id);
                                    intent.putExtra("from", 3);
                                    startActivity(intent);
                                } else {
                                    if (messageList.get(position).isRead == 0) {
                                        markAsRead(messageList.get(position).id);
                                    }
                                    Intent intent = new Intent(context, StationDetailActivity.class);
                                    intent.putExtra("flow_detai_id", messageList.get(position).jump.id);
                                    intent.putExtra("from_message", 1);
                                    intent.putExtra("from", 3);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
            } else {
                //没有更多数据
                if (isLoadingMore && page > 1) {
                    // An empty page reached by load-more beyond page 1 means the end of the data:
                    // the footer is shown, the load animation is closed and load-more is disabled.
                    if (messageListView.getFooterViewsCount() == 0) {
                        messageListView.addFooterView(noMoreDataView);
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    // An empty first page, or an empty refresh, hides the list and shows the
                    // no-data layout.
                    messageListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonRespBean.code == 404) {
            // Same session-expiry handling as in loadMessageCount: show the message, blank
            // "mobile", open login and finish the host.
            if (null != getActivity()) {
                Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } else {
            // Any other non-zero code only shows the server's message; the list and overlays are
            // left as they are.
            Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 标记已读状态，messageId为0时标记全部
     *
     * @param messageId
     */
    private void markAsRead(int messageId) {
        // A messageId of 0 marks every message of the current tab read, because no "id" is sent; a
        // non-zero id marks only that message.
        Map<String, String> parms = new HashMap<>();
        parms.put("type", messageType);
        if (messageId != 0) {
            parms.put("id", String.valueOf(messageId));
        }
        // Errors are ignored, so a failed mark-as-read leaves both the badge and the row's read
        // state unchanged until the next reload.
        HttpHelper.postRequestWithCallback2(getActivity(), ApiEndpoints.backupBaseUrl + ApiEndpoints.messageMarkAsRead, parms,
                0, new HttpCallBackListener2() {
                    @Override
                    public void error(HttpException exception) {

                    }

                    @Override
                    public void success(int type, String json) {
                        CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
                        if (null != commonRespBean) {
                            if (commonRespBean.code == 0) {
                                // On success the list is cleared and the adapter dropped.
                                // loadMessageCount then refreshes the badges and, through
                                // refreshList, reloads page 1 of the current tab into a new
                                // adapter.
                                messageList.clear();
                                adapter = null;
                                loadMessageCount();

                                //发送广播通知刷新消息数量
                                Intent intent = new Intent();
                                // The broadcast lets other receivers of updateAppNotificationNum
                                // refresh their own notification counts.
                                intent.setAction(BroadcastActions.updateAppNotificationNum);
                                getActivity().sendBroadcast(intent);
                            } else {
                                Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 显示确认全部已读对话框
     */
    private void showMarkAllReadDialog() {
        // Confirming dismisses the dialog and then marks all messages of the current tab read;
        // cancelling only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(getResources().getString(R.string.confirm_make_all_read));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                markAsRead(0);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the Umeng page session started in onResume.
        MobclickAgent.onPageEnd("MessageFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old adapter belongs to the destroyed ListView. Nulling it makes the next non-empty
        // response create and attach a new one to the recreated view.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes the count callbacks' null checks skip reloading the list once
        // the fragment is detached.
        context = null;
    }
}
