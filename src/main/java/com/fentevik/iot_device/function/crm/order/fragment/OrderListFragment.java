/*
 * Shows one tab of paged orders with pull-to-refresh, load-more, filtering and long-press delete,
 * and reports the order total to a host listener. newInstance copies filter values from an
 * OrderTypeBean. initData and the refresh paths call getOrderLists, which posts the current
 * filters and page number. HttpHelper then calls back into success, error or failure, which merge
 * or replace the adapter rows and set state. resetLayoutState turns state into list, no-data or
 * network-error views. The page number, state and isResetStatus are shared by the request paths
 * and the callbacks, so they must be set before each request.
 */
package com.fentevik.iot_device.function.crm.order.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.activity.AddOrderForServiceActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.adapter.OrderListAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderListBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderTypeBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements HttpCallBackListener so list responses come back to success, error and failure on
 * this instance. Delete requests use their own anonymous callback instead.
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener, HttpCallBackListener {

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;//加载中布局
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.air_listview)
    ListView mListView;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.tv_add)
    TextView tv_add;

    /**
     * Receives the order total after each load, delete or layout reset. It may be null, and every
     * call site checks it.
     */
    private OnItemFragmentFinishLoadListener listener;

    private int user_id;//用户编号
    private String device_id;//设备编号
    private int builderID;
    private String startTime;
    private String endTime;
    /**
     * Sent unchanged as the "st" request parameter. Its value comes from OrderTypeBean.st in
     * newInstance.
     */
    private int st = 0;
    /**
     * Sent as "status" with every list request. refreshListByStatus changes it only when the new
     * value differs.
     */
    private int status = 0;
    /**
     * 0=正常，1=无数据，2=网络错误
     */
    private int state;

    private String mKeyWords;
    private OrderListAdapter mAdapter;
    /**
     * One-based page sent as "currentPage". It is reset to 1 by refreshes and filter changes,
     * raised by load-more, and lowered again when a load-more request fails.
     */
    public int currentPage = 1;
    private boolean isRefresh = false;
    /**
     * isDown marks a pull-down refresh and isUp marks a load-more. The callbacks read them to
     * decide between finishRefresh and finishLoadmore, and whether to add the end-of-list footer.
     */
    private boolean isDown;
    private boolean isUp;
    private View no_more_data_view;
    //是否需要重置界面状态
    private boolean isResetStatus;
    public boolean isLoadOver;
    /**
     * Parsed from the response's total field, not counted from the rows. Each successful delete
     * lowers it by one.
     */
    private int totalOrders = 0;
    private Dialog mDialog;
    private int position;
    /**
     * 列表接口返回的订单状态，供筛选
     */
    public List<OrderListBean.DataBean.StatusListBean> statusList;

    public int getTotalOrders() {
        return totalOrders;
    }

    /**
     * 订单请求Tag
     */
    public static final int ORDER_LIST_WHAT = 1;
    /**
     * Tag for delete requests. Their responses go to the anonymous callback in deleteOrderById, so
     * success below ignores this value through its default branch.
     */
    public static final int ORDER_DELETE_WHAT = 2;

    /**
     * 订单编号key
     */
    public static final String ORDER_ID = "order_id";

    /**
     * 点击列表项时的处理方式
     * 0：打开订单详情
     * 1：回传选中的订单编号并关闭界面
     */
    public int type = 0;

    /**
     * 产品编号key
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * 添加产品请求码
     */
    public static final int ADD_PRODUCT_REQUEST_CODE = 1;

    private Context context;

    /**
     * Copies the filters from the bean into fields, not into an arguments Bundle. A title is
     * applied only when it is non-empty.
     */
    public static OrderListFragment newInstance(OrderTypeBean bean, OnItemFragmentFinishLoadListener listener) {
        OrderListFragment fragment = new OrderListFragment();
        if (!TextUtils.isEmpty(bean.title)) {
            fragment.setTitle(bean.title);
        }
        fragment.st = bean.st;
        fragment.status = bean.status;
        fragment.device_id = bean.device_id;
        fragment.user_id = bean.cid;
        fragment.type = bean.type;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orderlist, container, false);
        // Fills the @ViewInject fields from the inflated view. Those fields stay null until
        // initViews has run.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so error can still start the login screen and write preferences when a 404 arrives.
        this.context = context;
    }

    @Override
    protected void initData() {
        // Loading starts from initData, while the listeners are wired in onViewCreated.
        loadData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewListener();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Once a total is known and a listener exists, it only reports the cached count again and
        // skips the network. A zero total or no listener always triggers a request.
        if (totalOrders == 0 || listener == null) {
            getOrderLists();
        } else {
            listener.onItemFragmentFinishLoadListener(totalOrders);
        }
    }

    /**
     * 请求订单 列表
     */
    private void getOrderLists() {
        // Starts the loading animation when the loading layout was injected. success, error and
        // failure hide that layout again.
        if (loading != null) {
            CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            gifView.setMovieResource(R.drawable.loading_gif);
        }

        // Optional filters are left out when unset, meaning user_id 0, empty device_id, builderID
        // 0 or empty times. Example: cid 0, device_id "" and builderID 0 send only st, status, kw
        // and currentPage.
        Map<String, String> params = new HashMap<>();
        if (0 != user_id) {
            params.put("cid", String.valueOf(user_id));
        }
        if (!TextUtils.isEmpty(device_id)) {
            params.put("device_id", device_id);
        }

        if (builderID != 0) {
            params.put("builder_id", String.valueOf(builderID));
        }

        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }

        // These four keys are always sent, including kw even when mKeyWords has never been
        // assigned.
        params.put("st", String.valueOf(st));
        params.put("status", String.valueOf(status));
        params.put("kw", mKeyWords);
        params.put("currentPage", String.valueOf(currentPage));

        // The response reaches success or error or failure with what equal to ORDER_LIST_WHAT.
        HttpHelper.postRequestWithTag(getActivity(), "getOrderLists", ApiEndpoints.backupBaseUrl + ApiEndpoints.orderList, params, ORDER_LIST_WHAT, this);
    }

    /**
     * 事件处理
     */
    protected void initViewListener() {
        // FalsifyFooter is used as the load-more footer, and auto load-more fires when the list is
        // scrolled to its end.
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        mRefreshLayout.setEnableAutoLoadmore(true);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down restarts at page 1 and hides the no-data layout so the list can show
                // again. success then replaces the rows instead of appending them.
                isRefresh = true;
                isDown = true;
                isUp = false;
                if (list_nodata_rl.getVisibility() == View.VISIBLE) {
                    list_nodata_rl.setVisibility(View.GONE);
                }
                currentPage = 1;
                getOrderLists();

            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDown = false;
                isUp = true;
                // Raises the page before the request. If it fails, error or failure lower it
                // again, so the same page is retried next time.
                currentPage++;
                getOrderLists();

            }
        });
        // Footer shown when no more pages exist. It is added at most once, because every add is
        // guarded by getFooterViewsCount.
        no_more_data_view = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // A position equal to the row count is the footer view, so footer clicks are
                // ignored.
                if (position1 != mAdapter.getLists().size()) {
                    // type 0 opens the detail screen. type 1 returns the chosen order_id to the
                    // calling activity as RESULT_OK and closes it.
                    if (type == 0) {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra(ORDER_ID, mAdapter.getLists().get(position1).order_id);
                        getActivity().startActivity(intent);
                    } else if (type == 1) {
                        Intent intent = new Intent();
                        intent.putExtra(ORDER_ID, mAdapter.getLists().get(position1).order_id);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only rows whose canDel is 1 go on to the delete confirmation. Other rows show a
                // tip instead.
                if (position != mAdapter.getLists().size()) {
                    if (mAdapter.getLists().get(position).canDel == 1) {
                        showDeleteItemDialog(position);
                    } else {
                        Toast.makeText(getActivity(), R.string.order_no_delete_tips, Toast.LENGTH_SHORT).show();
                    }
                }
                // Always consumes the long press, including on the footer, so no click follows it.
                return true;
            }
        });
        tv_add.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Force-load is set on the base fragment before the visibility change is passed on.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                // state 1 (no data) makes the button open the add-order screen. state 2 (network
                // error) makes it retry the same request with the current page and filters.
                if (state == 1) {
                    startActivity(new Intent(getContext(), AddOrderForServiceActivity.class));
                } else if (state == 2) {
                    //点击刷新操作
                    getOrderLists();
                }
                break;
        }
    }

    //创建从底部弹出、与屏幕同宽的对话框
    private Dialog createBottomDialog(Context mContext, View view) {
        final Dialog dialog = new Dialog(mContext, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        //设置window的动画
        window.setWindowAnimations(R.style.AnimFromBottom);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        // 获取屏幕宽度
        WindowManager wm = window.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        lp.width = width;
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * 显示删除确认弹出框
     */
    private void showDeleteItemDialog(final int position) {
        // The positive button dismisses the dialog and starts the delete for the captured
        // position. The negative button only dismisses it.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());

        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getString(R.string.confirm_delete_order));

        confirmDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteOrderById(position);
            }
        });
        confirmDialog.setNegativeButton(getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 根据订单id删除订单
     */
    private void deleteOrderById(final int position) {
        Map<String, String> params = new HashMap<>();
        // The server call uses the row's id field, while the broadcast and the detail screen use
        // order_id.
        params.put("order_id", mAdapter.getLists().get(position).id);
        HttpHelper.postRequest(getActivity(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderDelete, params, ORDER_DELETE_WHAT, new HttpCallBackListener() {
            @Override
            public void success(int what, String response) {
                // A nonzero code with an empty msg gives no feedback. An error or failure result
                // is silently ignored.
                CommonRespBean bean = JSON.parseObject(response, CommonRespBean.class);
                if (null != bean) {
                    if (bean.code == 0) {
                        // Broadcasts the removed order_id so other screens holding the same order
                        // can drop it, as deleteItemByOrderId does for this list.
                        Intent intent = new Intent(BroadcastActions.deleteOrderItemAction);
                        intent.putExtra(ORDER_ID, mAdapter.getLists().get(position).order_id);
                        getActivity().sendBroadcast(intent);

                        mAdapter.getLists().remove(position);
                        mAdapter.notifyDataSetChanged();
                        // Lowers the server total by one instead of recounting the rows, then
                        // reports it. When it reaches 0, the no-data layout is shown.
                        totalOrders = totalOrders - 1;

                        if (listener != null) {
                            listener.onItemFragmentFinishLoadListener(totalOrders);
                        }

                        if (totalOrders == 0) {
                            state = 1;
                            resetLayoutState();
                        }
                    } else if (!TextUtils.isEmpty(bean.msg)) {
                        Toast.makeText(getActivity(), bean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(int what) {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void success(int what, String response) {
        LogUtils.i("order list response:" + response);
        switch (what) {
            //订单列表
            case ORDER_LIST_WHAT:
                // Any list response hides the loading layout before parsing. An empty body shows
                // no data.
                loading.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(response)) {
                    OrderListBean bean = JSON.parseObject(response, OrderListBean.class);
                    // Keeps the previous status list when the response has no data object.
                    statusList = bean != null && bean.data != null ? bean.data.statusList : statusList;
                    if (bean != null && bean.data != null && bean.data.list != null && bean.data.list.size() != 0) {
                        // Integer.valueOf parses the total text, so a missing or non-numeric total
                        // throws here.
                        totalOrders = Integer.valueOf(bean.data.total);
                        state = 0;
                        resetLayoutState();
                        isResetStatus = false;
                        // Load-more is enabled only when the total exceeds 10. Example: a total of
                        // 25 enables it, while a total of 8 disables it and adds the no-more-data
                        // footer at once.
                        if (Integer.valueOf(bean.data.total) > 10) {
                            mRefreshLayout.setEnableLoadmore(true);
                        } else {
                            mRefreshLayout.setEnableLoadmore(false);
                            if (mListView.getFooterViewsCount() == 0) {
                                mListView.addFooterView(no_more_data_view);
                            }
                        }
                        // The first non-empty response creates the adapter. Later page-1 responses
                        // replace its rows, and later pages append to them.
                        if (mAdapter == null) {
                            mAdapter = new OrderListAdapter(getActivity(), bean.data.list);
                            mListView.setAdapter(mAdapter);
                        } else {
                            if (currentPage == 1) {
                                mAdapter.setLists(bean.data.list);
                                isRefresh = false;
                                mRefreshLayout.finishRefresh();
                                // After a pull-down with more than 10 orders, a footer left from
                                // an earlier short result is removed because more pages now exist.
                                if (isDown) {
                                    if (mListView.getFooterViewsCount() > 0) {
                                        if (Integer.valueOf(bean.data.total) > 10) {
                                            mListView.removeFooterView(no_more_data_view);
                                        }
                                    }
                                }
                            } else {
                                // Appends to the adapter's own list and passes it back through
                                // setLists so the adapter refreshes.
                                mAdapter.getLists().addAll(bean.data.list);
                                mAdapter.setLists(mAdapter.getLists());
                                mRefreshLayout.finishLoadmore();
                            }
                        }
                        isLoadOver = true;
                    } else {
                        // An empty page switches to the no-data layout only when nothing is shown
                        // yet or a filter change set isResetStatus. Otherwise, running past the
                        // last page keeps the rows already loaded.
                        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0 || isResetStatus) {
                            // The total falls back to 0 when the response lacks a data object.
                            totalOrders = bean != null && bean.data != null ? Integer.valueOf(bean.data.total) : 0;
                            state = 1;
                            mRefreshLayout.finishRefresh();
                            resetLayoutState();
                        }
                        // An empty load-more past page 1 marks the end: the footer is added, the
                        // load-more spinner stops, and load-more is turned off.
                        if (isUp) {
                            if (currentPage > 1) {
                                if (mListView.getFooterViewsCount() == 0) {
                                    mListView.addFooterView(no_more_data_view);
                                }
                                mRefreshLayout.finishLoadmore();
                                mRefreshLayout.setEnableLoadmore(false);
                            }
                        }
                        isLoadOver = true;
                    }
                } else {
                    // An empty body is treated as no data, not as a network error.
                    state = 1;
                    resetLayoutState();
                    isResetStatus = false;
                    isLoadOver = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void error(int what) {
        // A 404 clears the saved "mobile" preference, opens the login screen and finishes the host
        // activity. Without a context it returns at once.
        if (what == 404){
            if (context == null){
                return;
            }
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null){
                getActivity().finish();
            }
        }
        // The refresh or load-more indicator is closed after 1300 ms. isDown decides which of the
        // two is finished.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDown) {
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        }, 1300);

        loading.setVisibility(View.GONE);
        // An error only shows the no-data state when no rows are loaded. A failed later page keeps
        // the existing list.
        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
            state = 1;
            resetLayoutState();
        }
        // Undoes the increment from onLoadmore. Example: a failed request for page 3 sets
        // currentPage back to 2, so the next load-more asks for page 3 again.
        if (currentPage != 1) {
            currentPage--;
        }
        isResetStatus = false;
    }

    @Override
    public void failure() {
        // Same handling as error, except an empty list shows the network-error state (2). That
        // state turns the button into a retry.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDown) {
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        }, 1300);

        loading.setVisibility(View.GONE);
        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
            state = 2;
            resetLayoutState();
        }
        if (currentPage != 1) {
            currentPage--;
        }
        isResetStatus = false;
    }

    /**
     * 重置控件状态
     */
    private void resetLayoutState() {
        // Maps state to visibility: 0 shows the list, 1 shows the no-order image with an add
        // button, and 2 shows the no-network image with a reload button.
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The total is reported only while this fragment is the visible page, so a hidden
                // tab does not overwrite the host's count.
                if (getUserVisibleHint()) {
                    if (listener != null) {
                        listener.onItemFragmentFinishLoadListener(totalOrders);
                    }
                }
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String noData = getString(R.string.no_data);
                tv_no_data.setText(noData);
                tv_add.setVisibility(View.VISIBLE);
                tv_add.setText(getString(R.string.add));
                if (getUserVisibleHint()) {
                    if (listener != null) {
                        listener.onItemFragmentFinishLoadListener(totalOrders);
                    }
                }
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getString(R.string.net_wrong));
                tv_add.setVisibility(View.VISIBLE);
                tv_add.setText(getString(R.string.load_aging));
                if (getUserVisibleHint()) {
                    if (listener != null) {
                        listener.onItemFragmentFinishLoadListener(totalOrders);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Reloads page 1 with the current filters. Because isResetStatus is not set, an empty
        // result leaves rows already shown in place.
        currentPage = 1;
        isRefresh = true;
        getOrderLists();
    }

    /**
     * 根据订单状态查询订单列表
     */
    public void refreshListByStatus(int status) {
        // Does nothing when the status is unchanged. Otherwise it marks the reset so an empty
        // result shows no data, and hides the list until the response arrives.
        if (this.status != status) {
            this.status = status;
            isResetStatus = true;
            currentPage = 1;
            isRefresh = true;
            mListView.setVisibility(View.GONE);
            getOrderLists();
        }
    }

    /**
     * 刷新列表，根据筛选
     */
    public void refreshListByScreening(int cid, int deviceId, int builderID, String startTime, String endTime, int position) {
        user_id = cid;
        // A deviceId of 0 clears the device filter by setting an empty string, which getOrderLists
        // then leaves out. cid 0 and builderID 0 are left out the same way.
        if (deviceId != 0) {
            device_id = String.valueOf(deviceId);
        } else {
            device_id = "";
        }
        this.builderID = builderID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.position = position;
        // Marks a filter change so an empty first page shows the no-data layout instead of keeping
        // the old rows.
        isResetStatus = true;
        currentPage = 1;
        isRefresh = true;
        getOrderLists();
    }

    public void deleteItemByOrderId(String orderId) {
        // Does nothing when the adapter is missing or empty.
        if (mAdapter != null && mAdapter.getLists() != null && mAdapter.getLists().size() != 0) {
            int itemPosition = -1;

            // Removes only the first row whose order_id matches. Unlike deleteOrderById, it sends
            // no broadcast and does not notify the listener.
            for (int i = 0; i < mAdapter.getLists().size(); i++) {
                if (mAdapter.getLists().get(i).order_id.equals(orderId)) {
                    itemPosition = i;
                    break;
                }
            }

            if (itemPosition != -1) {
                mAdapter.getLists().remove(itemPosition);
                mAdapter.notifyDataSetChanged();
                totalOrders = totalOrders - 1;
                // Shows the no-data layout once the server total drops to 0. If the orderId is not
                // found, the total is left unchanged.
                if (totalOrders == 0) {
                    state = 1;
                    resetLayoutState();
                }
            }
        }
    }

}
