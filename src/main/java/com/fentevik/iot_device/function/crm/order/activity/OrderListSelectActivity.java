/*
 * Lets the user pick one order from a paged, pull-to-refresh list and returns its order_id to the
 * calling screen as the activity result. getOrderLists posts the page number, the cid and
 * device_id intent extras and a keyword to the order-list endpoint. success keeps only entries of
 * type "1" and either replaces or appends them in the adapter, depending on isRefresh. The refresh
 * listeners, the update broadcast, the response handler and the delete handler share currentPage,
 * isRefresh and totalOrders. A long press on an entry whose canDel is 1 builds a confirm dialog
 * whose positive button deletes the order on the server and then removes it from the adapter.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.adapter.OrderListSelectAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderListBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListSelectActivity extends BaseActivity implements View.OnClickListener, HttpCallBackListener {
    private String uid;
    private String token;

    /**
     * Request codes passed as what; success dispatches only ORDER_LIST_WHAT, because delete
     * responses go to their own listener.
     */
    public final static int ORDER_LIST_WHAT = 1;
    public final static int ORDER_DELETE_WHAT = 2;
    public final static String ORDER_ID = "order_id";
    public final static String PRODUCT_ID = "product_id";

    @ViewInject(R.id.air_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    private String mKeyWords;
    private OrderListSelectAdapter mAdapter;
    /**
     * Page number sent to the server, starting at 1; a pull-down or the update broadcast resets it
     * to 1, and a pull-up increments it.
     */
    public int currentPage = 1;
    /**
     * True while a page-1 reload is pending, so that success replaces the adapter's list instead
     * of appending; it is cleared only after a successful replace.
     */
    private boolean isRefresh = false;
    /**
     * Bottom sheet for choosing the new order type, built on the first tap of iv_right and reused
     * afterwards.
     */
    private Dialog mDialog;
    private String cid, device_id;
    /**
     * Total from the last list response, lowered by one after each successful delete so the title
     * count stays in step.
     */
    private int totalOrders = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_productlist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateOrderListAction);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or the unregister call throws.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.updateOrderListAction)) {
                // An order-change broadcast from another screen triggers the same page-1 reload as
                // a pull-down.
                isRefresh = true;
                currentPage = 1;
                getOrderLists();
            }
        }
    };

    @Override
    protected void loadData() {
        AppUtils.setupPullToRefresh(mListView, this);

        // The extras are read here, before the first getOrderLists; missing extras are sent as
        // null values.
        cid = getIntent().getStringExtra("cid");
        device_id = getIntent().getStringExtra("device_id");
        getOrderLists();
    }

    private void getOrderLists() {
        Map<String, String> maps = new HashMap<>();
        maps.put("currentPage", String.valueOf(currentPage));
        maps.put("cid", cid);
        maps.put("device_id", device_id);
        maps.put("kw", mKeyWords);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.orderList, maps, ORDER_LIST_WHAT, this);
    }

    @Override
    protected void initViewListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                currentPage = 1;
                getOrderLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. If the request fails,
                // onListRequestFailed steps it back, so the next pull-up asks for the same page
                // again.
                currentPage ++;
                getOrderLists();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions from the pull-to-refresh list count its header row, so position 1 maps
                // to the adapter's index 0.
                intent.putExtra("order_id", mAdapter.getLists().get(position - 1).order_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                OrderListBean.DataBean.ListBean bean = mAdapter.getLists().get(position - 1);
                // Only entries with canDel equal to 1 get the confirm dialog; the index passed on
                // is already shifted to the adapter's list.
                if (bean.canDel == 1) {
                    showDeleteItemDialog(position - 1);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.order_no_delete_tips, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so it is not also handled as a normal
                // click that would return the order.
                return true;
            }
        });
        tv_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                if (mDialog == null) {
                    View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_order_type, null);
                    popupView.findViewById(R.id.tv_new_order).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), AddOrderForNewSaleActivity.class);
                            // Both new-order screens use ADD_PRODUCT_REQUEST_CODE;
                            // onActivityResult only passes the result on to super.
                            startActivityForResult(intent, ADD_PRODUCT_REQUEST_CODE);
                            mDialog.dismiss();
                        }
                    });
                    popupView.findViewById(R.id.tv_service_order).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), AddOrderForServiceActivity.class);
                            startActivityForResult(intent, ADD_PRODUCT_REQUEST_CODE);
                            mDialog.dismiss();
                        }
                    });
                    popupView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    // The listeners above refer to mDialog, which is set here before any of them
                    // can run, because they fire only after show.
                    mDialog = createBottomDialog(this, popupView);
                }
                mDialog.show();
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static final int ADD_PRODUCT_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The captured position is the adapter index, already shifted past the header row.
     */
    private void showDeleteItemDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getString(R.string.confirm_delete_order));
        confirmDialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                deleteOrderById(position);
            }
        });
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    private void deleteOrderById(final int position) {
        Map<String, String> maps = new HashMap<>();
        // The index is captured when the dialog is built, and success removes that same index from
        // the adapter's list.
        maps.put("order_id", mAdapter.getLists().get(position).id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.orderDelete, maps, ORDER_DELETE_WHAT, new HttpCallBackListener() {
            @Override
            public void success(int what, String response) {
                CommonRespBean commonCodeBean = JSON.parseObject(response, CommonRespBean.class);
                if (commonCodeBean != null) {
                    if (commonCodeBean.code == 0) {
                        // Example: with a total of 12, a successful delete removes the row and
                        // sets the title to the label followed by (11).
                        mAdapter.getLists().remove(position);
                        mAdapter.notifyDataSetChanged();
                        totalOrders --;
                        tv_title.setText(getResources().getString(R.string.order_service) + "(" + totalOrders + ")");
                    } else {
                        if (!TextUtils.isEmpty(commonCodeBean.msg)) {
                            Toast.makeText(getApplicationContext(), commonCodeBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void error(int code) {

            }

            @Override
            public void failure() {

            }
        });

    }

    private Dialog createBottomDialog(Context context, View contentView) {
        // Builds a title-less dialog pinned to the bottom edge, as wide as the screen, that uses
        // the slide-in animation style and closes on an outside touch.
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimFromBottom);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = window.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The width comes from the display's pixel width, so the sheet spans the whole screen
        // whatever width the style sets.
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void success(int what, String response) {
        LogUtils.i("order list response:" + response);
        switch (what) {
            case ORDER_LIST_WHAT:
                if (!TextUtils.isEmpty(response)) {
                    // Parsed first as CommonRespBean only to check that code is 0; any other
                    // result shows the no-data panel and a plain title.
                    final CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                    if (commonRespBean != null && commonRespBean.code == 0) {
                        OrderListBean orderListBean = JSON.parseObject(response, OrderListBean.class);
                        if (orderListBean != null && orderListBean.data != null && orderListBean.data.list != null) {
                            list_nodata_rl.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);

                            // data.total must be a decimal integer string. It counts all orders on
                            // the server, not just the type "1" entries kept below.
                            totalOrders = Integer.valueOf(orderListBean.data.total);
                            // only orders of type "1" can be selected
                            List<OrderListBean.DataBean.ListBean> orders = new ArrayList<>();
                            for (int x = 0; x < orderListBean.data.list.size(); x++) {
                                // The comparison is with the string "1", so a page can add fewer
                                // rows than it received, possibly none.
                                if (orderListBean.data.list.get(x).type.equals("1")) {
                                    orders.add(orderListBean.data.list.get(x));
                                }
                            }
                            // The first successful response creates the adapter whatever isRefresh
                            // is; later responses replace the rows on a refresh or append them on
                            // a pull-up.
                            if (mAdapter == null) {
                                mAdapter = new OrderListSelectAdapter(getApplicationContext(), orders);
                                mListView.setAdapter(mAdapter);
                            } else {
                                if (isRefresh) {
                                    mAdapter.setLists(orders);
                                    isRefresh = false;
                                } else {
                                    mAdapter.getLists().addAll(orders);
                                    // Appending to the adapter's own list and setting it back
                                    // keeps earlier pages ahead of the new one: 10 kept rows plus
                                    // 4 more give 14.
                                    mAdapter.setLists(mAdapter.getLists());
                                }
                            }
                            // The title shows the server total as received, for example "(12)",
                            // and totalOrders holds the same number for later deletes.
                            tv_title.setText(getResources().getString(R.string.order_service) + "(" + orderListBean.data.total + ")");
                            // The refresh indicator is ended in every branch that handles a parsed
                            // response.
                            mListView.onRefreshComplete();
                        } else {
                            tv_title.setText(getResources().getString(R.string.order_service));
                            mListView.setVisibility(View.GONE);
                            list_nodata_rl.setVisibility(View.VISIBLE);
                            mListView.onRefreshComplete();
                        }
                    } else {
                        tv_title.setText(getResources().getString(R.string.order_service));
                        mListView.setVisibility(View.GONE);
                        list_nodata_rl.setVisibility(View.VISIBLE);
                        mListView.onRefreshComplete();
                    }
                }
                break;
        }
    }

    @Override
    public void error(int code) {
        onListRequestFailed();
    }

    @Override
    public void failure() {
        onListRequestFailed();
    }

    private void onListRequestFailed() {
        // A failed pull-up undoes its page increment, so a failure on page 3 returns currentPage
        // to 2. A failed refresh stays at page 1 and keeps isRefresh set for the next attempt.
        if (!isRefresh && currentPage > 1) {
            currentPage --;
        }
        mListView.onRefreshComplete();
    }
}
