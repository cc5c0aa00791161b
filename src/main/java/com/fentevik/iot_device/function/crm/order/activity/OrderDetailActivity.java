/*
 * Shows one order fetched by its id and turns the server's list of allowed actions into buttons
 * that move the order through its workflow. loadData and onNewIntent post the id to the order
 * detail endpoint with request code 1. success parses the reply, and loadDataToView fills the
 * header fields, the product and part list, the companions row, the action buttons and the
 * appraisal button. Each action either opens another screen for a result, after which
 * onActivityResult reloads the order and broadcasts a list refresh, or, for codes 7 and 8, asks
 * for confirmation and posts orderActive directly with the action code as the request code. The
 * coordinates, address, contact phone, customer id and device id kept from the last load are
 * reused by later clicks, dialogs and the navigation screen.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.UserMessageModActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.adapter.OrderDetailListAdapter;
import com.fentevik.iot_device.function.crm.order.adapter.OrderServiceCartDialogAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderServiceCarRespBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.location.LocationNaviActivity;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own HttpCallBackListener for the detail request (code 1) and the orderActive
 * requests (codes 7 and 8). The car list, car choice and return-to-company requests pass anonymous
 * listeners, so their replies never reach success below.
 */
public class OrderDetailActivity extends BaseActivity implements HttpCallBackListener{
    /**
     * Permission results come back through onRequestPermissionsResult and activity results through
     * onActivityResult, so sharing the value 1 with ORDER_SUBMIT_REQUEST_CODE causes no clash
     * between the two.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Request codes for screens started from the action buttons. onActivityResult reloads the
     * order on RESULT_OK for each, and the dispatching code also offers to pick companions.
     */
    public static final int ORDER_SUBMIT_REQUEST_CODE = 1;
    public static final int ORDER_DISPATCHING_REQUEST_CODE = 2;
    public static final int ORDER_COMPLETE_REQUEST_CODE = 3;
    /**
     * Unlike the other codes, the appraisal result reloads only when the returned result code is
     * 111, and it sends no list broadcast.
     */
    public static final int ORDER_APPRAISE_CODE = 4;
    @ViewInject(R.id.iv_back)ImageView iv_back;
    @ViewInject(R.id.tv_title)TextView tv_title;
    @ViewInject(R.id.tv_right)TextView tv_right;
    @ViewInject(R.id.tv_orderNum)TextView tv_orderNum;
    @ViewInject(R.id.tv_orderDate)TextView tv_orderDate;
    @ViewInject(R.id.tv_order_status)TextView tv_order_status;
    @ViewInject(R.id.tv_zhidanren)TextView tv_zhidanren;
    @ViewInject(R.id.tv_order_device)private TextView tv_order_device;
    @ViewInject(R.id.tv_audit_staff)private TextView tv_audit_staff;
    @ViewInject(R.id.tv_shigongren)private TextView tv_shigongren;
    @ViewInject(R.id.tv_workWith)TextView tv_workWith;
    @ViewInject(R.id.tv_kehu)TextView tv_kehu;
    @ViewInject(R.id.tv_order_serviceType)TextView tv_order_serviceType;
    @ViewInject(R.id.tv_connect)TextView tv_connect;
    @ViewInject(R.id.tv_device)TextView tv_device;
    @ViewInject(R.id.tv_invoice)TextView tv_invoice;
    @ViewInject(R.id.tv_under_warranty)TextView tv_under_warranty;
    @ViewInject(R.id.tv_totalPrice)TextView tv_totalPrice;
    @ViewInject(R.id.tv_totalNum)TextView tv_totalNum;
    @ViewInject(R.id.tv_remark)TextView tv_remark;
    @ViewInject(R.id.rl_order_status)RelativeLayout rl_order_status;
    @ViewInject(R.id.rl_service)RelativeLayout rl_service;
    @ViewInject(R.id.rl_device)RelativeLayout rl_device;
    @ViewInject(R.id.rl_workWith)RelativeLayout rl_workWith;
    @ViewInject(R.id.recyclerView_product)RecyclerView mRecyclerView;
    @ViewInject(R.id.ll_buttons)LinearLayout ll_buttons;
    @ViewInject(R.id.iv_arrow_workWith)ImageView iv_arrow_workWith;
    @ViewInject(R.id.tv_save)TextView tv_save;
    /**
     * Set in loadDataToView: 1 means the appraise button opens OrderAppraiseActivity, and 2 means
     * it opens ShowAppraiseActivity. It starts at 0 and is left unchanged when the reply hides the
     * button.
     */
    private int mOrderCommentStatus;

    /**
     * Replaced each time the car picker is built. Its cancel and submit handlers dismiss whatever
     * dialog this field holds when they are tapped.
     */
    private Dialog mServiceCarDialog;
    private OrderDetailListAdapter mAdapter;
    /**
     * Order id from the launching intent, replaced by onNewIntent. Every request and every child
     * screen started here is keyed by it.
     */
    private String order_id;
    private String device_id;
    /**
     * Last parsed detail reply. It is null until the first reply passes the envelope check, so the
     * edit click and selectCompanions, which read it directly, need an order to have loaded.
     */
    private OrderDetailBean bean;
    /**
     * Rows for the product list: for each non-empty group, a title row (type 0), its items, then a
     * spacer row (type 2). It is cleared and refilled in place on every load, and the adapter is
     * given this same list.
     */
    private List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mListBeans = new ArrayList<>();
    /**
     * Copied from the last load. It may be null or empty, in which case the contact click dials
     * nothing.
     */
    private String contactTel;
    private String user_id;
    private int state;
    /**
     * Car picked in the service-car dialog. It is reset to null whenever the dialog is built and
     * overwritten by each list item tap.
     */
    private String serviceCarId = null;
    /**
     * Customer coordinates and address from the last load. The navigation prompts run only when
     * both lat and lon are non-empty, and they parse them with Double.valueOf, so the values must
     * be decimal number text.
     */
    private String mLat;
    private String mLon;
    private String mAddress;
    private boolean isReturnToCompany;
    private boolean isFromActivityResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // The order id must arrive as the "order_id" string extra. The first detail request is
        // sent right away.
        tv_title.setText(getResources().getString(R.string.order_service_detail));
        order_id = getIntent().getStringExtra("order_id");
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the order id to the detail endpoint with request code 1, so the reply lands in case 1
     * of success and then in loadDataToView. Every refresh after an action goes through here or
     * through an identical inline copy of this request.
     */
    private void requestData() {
        Map map = new HashMap();
        map.put("order_id",order_id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderDetail,map,1,this);
    }

    @Override
    protected void initViewListener() {
        // tv_right and tv_save get their listeners here, but their visibility is decided later
        // from the reply in loadDataToView.
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_order_status.setOnClickListener(this);
        tv_kehu.setOnClickListener(this);
        tv_connect.setOnClickListener(this);
        tv_device.setOnClickListener(this);
        rl_workWith.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right://编辑
                // Opens the service-order editor for type "1" and the new-sale editor for any
                // other type. This screen finishes right after, so it does not stay in the back
                // stack under the editor.
                Intent editIntent = new Intent(OrderDetailActivity.this, "1".equals(bean.data.baseInfo.type) ? AddOrderForServiceActivity.class : AddOrderForNewSaleActivity.class);
                editIntent.putExtra("order_id",order_id);
                editIntent.putExtra("order_baseInfo",bean.data.baseInfo);
                // Goods and parts go in as separate extras, and both are null when the reply had
                // no goodLists. The parts still carry the pType 1 that loadDataToView wrote into
                // them.
                editIntent.putExtra(AddOrderForServiceActivity.PRODUCT_LIST_BEANS,bean.data.goodLists == null ? null : bean.data.goodLists.goods);
                editIntent.putExtra(AddOrderForServiceActivity.DEVICE_LIST_BEANS,bean.data.goodLists == null ? null : bean.data.goodLists.parts);
                startActivity(editIntent);
                finish();
                break;
            case R.id.tv_connect://拨打联系人电话
                // Without CALL_PHONE the permission is requested, and the dial happens in
                // onRequestPermissionsResult once it is granted. With the permission, an empty
                // number does nothing.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }else if (!TextUtils.isEmpty(contactTel)){
                    callPhone(contactTel);
                }
                break;
            case R.id.rl_workWith://同行员工
                // The arrow is visible only when the reply had canEditCompanions 1, so the row
                // ignores taps otherwise.
                if (iv_arrow_workWith.getVisibility() == View.VISIBLE){
                    selectCompanions();
                }
                break;
            case R.id.tv_save://评价
                // Value 1 opens the appraisal form for a result, and value 2 opens the read-only
                // appraisal view. While the value is still 0, because no reply has set it, a tap
                // does nothing.
                if(mOrderCommentStatus == 1){
                    Intent intent = new Intent(OrderDetailActivity.this, OrderAppraiseActivity.class);
                    intent.putExtra("order_id",order_id);
                    startActivityForResult(intent,ORDER_APPRAISE_CODE);
                }else if(mOrderCommentStatus == 2){
                    Intent intent = new Intent(OrderDetailActivity.this, ShowAppraiseActivity.class);
                    intent.putExtra("order_id",order_id);
                    startActivity(intent);
                }

                break;

        }
    }

    /**
     * Asks the user to confirm an action code before posting it. Only codes 7 and 8 reach here.
     * Cancel only dismisses, and confirming passes the same code to confirmReceiveOrder.
     */
    private void showSubmitConfirmDialog(String content,int type) {
        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
        // Like the other dialogs here, this one shows no title.
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(content);
        dialog.setPositiveButton(getString(R.string.sure),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        confirmReceiveOrder(type);
                    }
                });
        dialog.setNegativeButton(getString(R.string.cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Posts the action code as "active" to orderActive and reuses that code as the request code,
     * so the reply is handled in the matching case of success. Example: confirming a button with
     * active 8 posts active=8, and the reply arrives as success(8, ...).
     */
    private void confirmReceiveOrder(int type) {
        Map map = new HashMap();
        map.put("order_id",order_id);
        map.put("active",String.valueOf(type));
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderActive,map,type,this);
    }

    private void callPhone(String tel) {
        // Opens the dialer with the number filled in. ACTION_DIAL leaves placing the call to the
        // user.
        Intent data = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        order_id = intent.getStringExtra("order_id");
        Map map = new HashMap();
        map.put("order_id",order_id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderDetail,map,1,this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // An empty result array, which happens when the request is interrupted, is treated
                // the same as a denial and shows the failure toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功
                    if (!TextUtils.isEmpty(contactTel)){
                        callPhone(contactTel);
                    }
                } else {
                    //授权失败
                    Toast.makeText(this, R.string.authorize_fail,Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void success(int requestCode, String response) {
        switch (requestCode){
            case 1:
                LogUtils.i("order_detail response:"+response);
                // The reply is parsed twice: first as the common envelope to check for code 0,
                // then as the full detail. Both checks, plus non-null data and baseInfo, must
                // pass, or the screen keeps what it already showed.
                if (!TextUtils.isEmpty(response)){
                    CommonRespBean commonRespBean = JSON.parseObject(response,CommonRespBean.class);
                    if (commonRespBean != null && commonRespBean.code == 0){
                        // bean is replaced as soon as the envelope passes, even if data or
                        // baseInfo then turn out null and nothing is drawn.
                        bean = JSON.parseObject(response,OrderDetailBean.class);
                        if (bean != null && bean.code == 0){
                            if (bean.data != null && bean.data.baseInfo != null){
                                loadDataToView(bean);
                            }
                        }
                    }
                }
                break;
            case 7:
                LogUtils.i("order confirm receive response:"+response);
                CommonRespBean commonRespBean = JSON.parseObject(response,CommonRespBean.class);
                // On code 0 the detail is reloaded so the buttons reflect the accepted order's new
                // state.
                if (commonRespBean != null && commonRespBean.code == 0){
                    Map map = new HashMap();
                    map.put("order_id",order_id);
                    HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderDetail,map,1,this);
                }
                //发送广播更新列表
                sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
                break;
            case 8:
                LogUtils.i("order confirm receive response:"+response);
                // This reassigns the variable declared in case 7. All cases of a switch share one
                // scope, so it cannot be declared again here.
                commonRespBean = JSON.parseObject(response,CommonRespBean.class);
                if (commonRespBean != null && commonRespBean.code == 0){
                    //点击出发按钮成功，弹出选车dialog
                    showOrderServiceCartDialog();
                    Map map = new HashMap();
                    map.put("order_id",order_id);
                    HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderDetail,map,1,this);
                }
                //发送广播更新列表
                sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
                break;
        }
    }

    @Override
    public void failure() {

    }

    @Override
    public void error(int code) {
        // A 404 from the detail or action requests is treated as an expired login: the stored
        // "mobile" value is blanked, the login screen opens and this screen closes. Other codes
        // are ignored.
        if(code == 404){
            PrefsUtils.putValue(OrderDetailActivity.this,"mobile","");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fetches the cars available for the trip, then either lets the user pick one or skips
     * straight to the navigation offer. Every way out, whether an empty list, cancel, submit with
     * a car, or an error code, ends with the same navigation prompt when coordinates are known.
     */
    private void showOrderServiceCartDialog() {
        // No parameters are sent. Request code 100 only comes back to this anonymous listener and
        // never reaches the activity's own success.
        HttpHelper.postRequestWithTag(getApplicationContext(), "getOrderService", ApiEndpoints.backupBaseUrl + "order/servicecar?", null,100, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                final OrderServiceCarRespBean orderServiceCarRespBean = JSON.parseObject(response,OrderServiceCarRespBean.class);
                // A null reply, missing data or an empty list skips the picker entirely. The
                // prompt is offered only if coordinates exist, and the method then returns.
                if(orderServiceCarRespBean == null || orderServiceCarRespBean.data == null || orderServiceCarRespBean.data.list == null || orderServiceCarRespBean.data.list.size() == 0){
                    if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLon)){
                        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
                        dialog.setTitleVisibility(View.GONE);
                        dialog.setMessage(getString(R.string.navi_tips));
                        dialog.setPositiveButton(getString(R.string.sure),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getApplicationContext(), LocationNaviActivity.class);
                                        intent.putExtra("lat",Double.valueOf(mLat));
                                        intent.putExtra("lon",Double.valueOf(mLon));
                                        intent.putExtra("navi_address",mAddress);
                                        startActivity(intent);
                                    }
                                });
                        dialog.setNegativeButton(getString(R.string.cancle),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    return;
                }

                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_order_servicecart, null);
                // The picker ignores back presses and outside taps, so cancel and submit are the
                // only ways to close it.
                mServiceCarDialog = AppUtils.createBottomDialog(OrderDetailActivity.this, view);
                mServiceCarDialog.setCanceledOnTouchOutside(false);
                mServiceCarDialog.setCancelable(false);
                serviceCarId = null;
                ListView listView = (ListView) view.findViewById(R.id.dl_listView);
                TextView cancel = (TextView) view.findViewById(R.id.dl_tv_cancel);
                TextView submit = (TextView) view.findViewById(R.id.dl_tv_submit);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mServiceCarDialog.dismiss();
                        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLon)){
                            final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
                            dialog.setTitleVisibility(View.GONE);
                            dialog.setMessage(getString(R.string.navi_tips));
                            dialog.setPositiveButton(getString(R.string.sure),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), LocationNaviActivity.class);
                                            intent.putExtra("lat",Double.valueOf(mLat));
                                            intent.putExtra("lon",Double.valueOf(mLon));
                                            intent.putExtra("navi_address",mAddress);
                                            startActivity(intent);
                                        }
                                    });
                            dialog.setNegativeButton(getString(R.string.cancle),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // serviceCarId is cleared when the picker opens, so only a car chosen in
                        // this showing passes this check.
                        if (!TextUtils.isEmpty(serviceCarId)){
                            // The choice is posted and the picker closed without waiting for the
                            // reply. The navigation prompt is built at once, and the toast from
                            // setOrderServiceCarByCarId may appear after it.
                            setOrderServiceCarByCarId(serviceCarId);
                            mServiceCarDialog.dismiss();
                            if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLon)){
                                final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
                                dialog.setTitleVisibility(View.GONE);
                                dialog.setMessage(getString(R.string.navi_tips));
                                dialog.setPositiveButton(getString(R.string.sure),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(getApplicationContext(), LocationNaviActivity.class);
                                                intent.putExtra("lat",Double.valueOf(mLat));
                                                intent.putExtra("lon",Double.valueOf(mLon));
                                                intent.putExtra("navi_address",mAddress);
                                                startActivity(intent);
                                            }
                                        });
                                dialog.setNegativeButton(getString(R.string.cancle),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }else{
                            Toast.makeText(getApplication(), R.string.pls_choose_car,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The adapter gets the same list the item callback reads, so the position it
                // reports maps straight to a car id. Tapping another car overwrites the earlier
                // choice.
                listView.setAdapter(new OrderServiceCartDialogAdapter(OrderDetailActivity.this, orderServiceCarRespBean.data.list, new OrderServiceCartDialogAdapter.OnItemViewClickListener() {
                    @Override
                    public void onItemClick(int postion) {
                        serviceCarId = orderServiceCarRespBean.data.list.get(postion).id;
                    }
                }));

                mServiceCarDialog.show();

            }

            @Override
            public void error(int code) {
                // On an error code the user still gets the navigation prompt. failure() below does
                // nothing.
                if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLon)){
                    final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
                    dialog.setTitleVisibility(View.GONE);
                    dialog.setMessage(getString(R.string.navi_tips));
                    dialog.setPositiveButton(getString(R.string.sure),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getApplicationContext(), LocationNaviActivity.class);
                                    intent.putExtra("lat",Double.valueOf(mLat));
                                    intent.putExtra("lon",Double.valueOf(mLon));
                                    intent.putExtra("navi_address",mAddress);
                                    startActivity(intent);
                                }
                            });
                    dialog.setNegativeButton(getString(R.string.cancle),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Posts the chosen car for this order. Only a code-0 reply gives feedback, as a toast. Other
     * codes, errors and failures are silent.
     */
    private void setOrderServiceCarByCarId(String serviceCarId) {
        Map map = new HashMap();
        map.put("order_id",order_id);
        map.put("car_id",serviceCarId);
        HttpHelper.postRequestWithTag(getApplicationContext(), "setOrderServiceCarByCarId", ApiEndpoints.backupBaseUrl + "order/selectServiceCar?", map,1, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response,CommonRespBean.class);
                if (commonRespBean != null && commonRespBean.code == 0){
                    Toast.makeText(getApplicationContext(), R.string.choose_car_success,Toast.LENGTH_SHORT).show();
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

    /**
     * Fills the screen from one parsed reply. Most text is set only when the reply value is
     * non-empty, so on a reload an emptied value leaves the old text in place. It also stores
     * user_id, contactTel, device_id and the coordinates for later clicks, and it rebuilds the
     * list, the action buttons and the appraisal state.
     */
    private void loadDataToView(OrderDetailBean bean) {
        //设置能否编辑
        if(bean.data.canEdit==1){
            // canEdit 1 shows the edit action, and any other value hides it.
            tv_right.setText(getResources().getString(R.string.edit));
            tv_right.setVisibility(View.VISIBLE);
        }else {
            tv_right.setVisibility(View.GONE);
        }
        //设置状态
        if (!TextUtils.isEmpty(bean.data.baseInfo.statusName)){
            tv_order_status.setText(bean.data.baseInfo.statusName);
        }
        //判断普通还是服务
        if (!TextUtils.isEmpty(bean.data.baseInfo.type)){
            // Only type "1" orders show the service-type row. No code here hides it again on a
            // later reload.
            if (bean.data.baseInfo.type.equals("1")){
                if (!TextUtils.isEmpty(bean.data.baseInfo.serviceTypeName)){
                    tv_order_serviceType.setText(bean.data.baseInfo.serviceTypeName);
                }
                rl_service.setVisibility(View.VISIBLE);
            }
        }
        user_id = bean.data.baseInfo.user_id;
        //设置客户名称
        if (!TextUtils.isEmpty(bean.data.baseInfo.userName)){
            tv_kehu.setText(bean.data.baseInfo.userName);
        }
        //设置联系人和电话
        contactTel = bean.data.baseInfo.contactTel;
        if (!TextUtils.isEmpty(bean.data.baseInfo.contactName)){
            tv_connect.setText(bean.data.baseInfo.contactName);
        }
        //设置设备名称
        device_id = null;
        if (!TextUtils.isEmpty(bean.data.baseInfo.deviceName)){
            if ("1".equals(bean.data.baseInfo.type)){
                if (!TextUtils.isEmpty(bean.data.baseInfo.deviceName)){
                    tv_device.setText(bean.data.baseInfo.deviceName);
                }
                rl_device.setVisibility(View.VISIBLE);
                device_id = bean.data.baseInfo.device_id;
            }

        }
        //设置invoice
        if (!TextUtils.isEmpty(bean.data.baseInfo.invoice)){
            // Only "0" and "1" are mapped. Any other value keeps whatever text the view already
            // had.
            if (bean.data.baseInfo.invoice.equals("0")){
                tv_invoice.setText(getResources().getString(R.string.no));
            }else if (bean.data.baseInfo.invoice.equals("1")){
                tv_invoice.setText(getResources().getString(R.string.yes));
            }
        }
        //设置under_warranty
        if (!TextUtils.isEmpty(bean.data.baseInfo.under_warranty)){
            // Mapped the same way as invoice: "0" is no, "1" is yes, and anything else leaves the
            // text as it was.
            if (bean.data.baseInfo.under_warranty.equals("0")){
                tv_under_warranty.setText(getResources().getString(R.string.no));
            }else if (bean.data.baseInfo.under_warranty.equals("1")){
                tv_under_warranty.setText(getResources().getString(R.string.yes));
            }
        }
        //设置备注
        if (!TextUtils.isEmpty(bean.data.baseInfo.remark)){
            tv_remark.setText(bean.data.baseInfo.remark);
        }
        // Emptied before refilling. The adapter holds this same list, so it must not keep rows
        // from the previous order.
        mListBeans.clear();
        //设置产品和配件列表
        if (bean.data.goodLists != null && bean.data.goodLists.goods != null){
            if (bean.data.goodLists.goods.size() != 0){
                // Example: 2 goods and 1 part give 7 rows: product title, 2 goods, spacer, part
                // title, 1 part, spacer. A missing or empty group adds no title and no spacer.
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean titleBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                titleBean.type = 0;
                titleBean.title = getResources().getString(R.string.product);
                // Inserting at index size is the same as appending, so the title goes after any
                // rows already present.
                mListBeans.add(mListBeans.size(),titleBean);
                mListBeans.addAll(bean.data.goodLists.goods);
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean emptyBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                emptyBean.type = 2;
                mListBeans.add(emptyBean);
            }
        }
        if (bean.data.goodLists != null && bean.data.goodLists.parts != null){
            if (bean.data.goodLists.parts.size() != 0){
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean titleBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                titleBean.type = 0;
                titleBean.title = getResources().getString(R.string.part_string);
                mListBeans.add(mListBeans.size(),titleBean);
                for (int i = 0; i < bean.data.goodLists.parts.size(); i++) {
                    // pType is written into the reply's own part objects, so the mark also travels
                    // to the editor through bean.data.goodLists.parts.
                    bean.data.goodLists.parts.get(i).pType = 1;
                }
                mListBeans.addAll(bean.data.goodLists.parts);
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean emptyBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                emptyBean.type = 2;
                mListBeans.add(emptyBean);
            }
        }

        //设置下边一堆文字：订单编号，创建时间，指单人，设备，审核人员，施工人员，同行员工，总价，总数
        if (mAdapter == null){
            // The adapter and layout manager are created on the first load only. Later loads hand
            // the refilled list to setLists instead.
            mAdapter = new OrderDetailListAdapter(getApplicationContext(), mListBeans);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            mRecyclerView.setAdapter(mAdapter);
            // Nested scrolling is turned off for the product list.
            mRecyclerView.setNestedScrollingEnabled(false);
        }else{
            mAdapter.setLists(mListBeans);
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.showOrderId)){
            tv_orderNum.setText(getResources().getString(R.string.order_number)+bean.data.baseInfo.showOrderId);
            tv_orderNum.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.add_time)){
            tv_orderDate.setText(getResources().getString(R.string.order_tv6)+ DateUtils.formatTimestampDate(bean.data.baseInfo.add_time));
            tv_orderDate.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.addStaffName)){
            tv_zhidanren.setText(getResources().getString(R.string.order_tv1)+bean.data.baseInfo.addStaffName);
            tv_zhidanren.setVisibility(View.VISIBLE);
        }
        // deviceName is shown here for any order type, unlike the device row above, which only
        // type "1" orders show.
        if (!TextUtils.isEmpty(bean.data.baseInfo.deviceName)){
            tv_order_device.setText(getResources().getString(R.string.order_tv2)+bean.data.baseInfo.deviceName);
            tv_order_device.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.auditStaffName)){
            tv_audit_staff.setText(getResources().getString(R.string.order_tv3)+bean.data.baseInfo.auditStaffName);
            tv_audit_staff.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.builderStaffName)){
            tv_shigongren.setText(getResources().getString(R.string.order_tv4)+bean.data.baseInfo.builderStaffName);
            tv_shigongren.setVisibility(View.VISIBLE);
        }
        // Names are joined with commas and the trailing comma is cut off. For companions A and B
        // the loop builds "A,B," and substring leaves "A,B". A null or empty list clears the text
        // and shows the empty hint instead.
        if (bean.data.baseInfo.companions != null && bean.data.baseInfo.companions.size() != 0){
            String companions = "";
            for (int i = 0; i < bean.data.baseInfo.companions.size(); i++) {
                companions += bean.data.baseInfo.companions.get(i).name + ",";
            }
            tv_workWith.setText(companions.substring(0,companions.length() - 1));
        }else{
            tv_workWith.setText("");
            tv_workWith.setHint(getResources().getString(R.string.empty));
        }
        //是否能编辑同行员工
        if (bean.data.canEditCompanions == 1){
            iv_arrow_workWith.setVisibility(View.VISIBLE);
        }else {iv_arrow_workWith.setVisibility(View.GONE);
        }
        //不同状态同行员工显示与隐藏 0已取消，1待审核，2待派工,3已退回, 4处理中（工程师已接单但未出发）,5处理中（工程师已出发但未到达客户)，6处理中（工程师已到达但未完成）,9已完成
        switch (bean.data.baseInfo.status == null ? "" : bean.data.baseInfo.status){
            case "0"://已取消
            case "1"://待审核
            case "2"://待派工
            case "3"://已退回
            case "4"://处理中（工程师已接单但未出发）
            case "6"://处理中（工程师已到达但未完成）
                rl_workWith.setVisibility(View.GONE);
                break;
            default:
                rl_workWith.setVisibility(View.VISIBLE);
                break;
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.total_price)){
            // total_price is parsed with Double.valueOf before formatting, so it must be numeric
            // text.
            tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price,Double.valueOf(bean.data.baseInfo.total_price)));
        }
        if (!TextUtils.isEmpty(bean.data.baseInfo.nums)){
            tv_totalNum.setText(getResources().getString(R.string.gong)+bean.data.baseInfo.nums+ getResources().getString(R.string.jian));
        }
        //最后显示按钮
        mLat = bean.data.baseInfo.lat;
        mLon = bean.data.baseInfo.lon;
        mAddress = bean.data.baseInfo.address;

        // Buttons are rebuilt on every load, so after an action only the actions the server now
        // allows remain.
        ll_buttons.removeAllViews();
        if (bean.data.button != null && bean.data.button.size() != 0){
            for (int i = 0; i < bean.data.button.size(); i++) {
                // Copied into a final local so that each button's listener keeps its own action
                // code.
                final int active = bean.data.button.get(i).active;
                TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_button, null);
                tv.setText(bean.data.button.get(i).title);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                tv.setLayoutParams(layoutParams);
                ll_buttons.addView(tv);
                // An arrive action (10) also gets a navigation button, placed right after it in
                // the row.
                if(active == 10){//添加一个导航按钮到客户
                    TextView tv1 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_button, null);
                    tv1.setText(getResources().getString(R.string.gps_to_customer));
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                    layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                    tv1.setLayoutParams(layoutParams1);
                    ll_buttons.addView(tv1);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With coordinates, it navigates directly. Without them, it offers to
                            // edit the customer record for result 106, and onActivityResult then
                            // reloads the order so that newly saved coordinates are picked up.
                            if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLon)){
                                Intent intent = new Intent(getApplicationContext(), LocationNaviActivity.class);
                                intent.putExtra("lat",Double.valueOf(mLat));
                                intent.putExtra("lon",Double.valueOf(mLon));
                                intent.putExtra("navi_address",mAddress);
                                startActivity(intent);
                            }else{
                                final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
                                dialog.setTitleVisibility(View.GONE);
                                dialog.setMessage(getString(R.string.no_address_tips));
                                dialog.setPositiveButton(getString(R.string.confirm_message),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                if (!TextUtils.isEmpty(user_id)){
                                                    Intent intent = new Intent(getApplicationContext(), UserMessageModActivity.class);
                                                    // user_id is parsed with Integer.valueOf, so it must
                                                    // be integer text. An empty id skips opening the
                                                    // editor.
                                                    intent.putExtra("to_save_id",Integer.valueOf(user_id));
                                                    intent.putExtra("from_order",1);
                                                    startActivityForResult(intent,106);
                                                }
                                            }
                                        });
                                dialog.setNegativeButton(getString(R.string.know),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    });
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Codes 2, 3, 4, 6, 10 and 11 report back under ORDER_SUBMIT_REQUEST_CODE.
                        // Code 5 uses ORDER_DISPATCHING_REQUEST_CODE and code 9 uses
                        // ORDER_COMPLETE_REQUEST_CODE. Codes 7 and 8 ask for confirmation and then
                        // call orderActive directly, and any other code does nothing.
                        switch (active){
                            //2、点击派工跳转派工页面
                            case 2:
                                Intent intent = new Intent(getApplicationContext(), EmployeeSelectActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
                                break;
                            //3、点击退回跳转退回订单页面
                            case 3:
                                intent = new Intent(getApplicationContext(), ReturnOrderActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
                                break;
                            //4、点击审核跳转审核页面
                            case 4:
                                intent = new Intent(getApplicationContext(), ReviewedOrderActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
                                break;
                            //5、点击选择跳转选择同行员工页面
                            case 5:
                                intent = new Intent(getApplicationContext(), EmployeeSelectActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                intent.putExtra("from",2);
                                startActivityForResult(intent,ORDER_DISPATCHING_REQUEST_CODE);
                                break;
                            //6、点击退回跳转退回订单页面
                            case 6:
                                intent = new Intent(getApplicationContext(), ReturnOrderActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
                                break;
                            //7、点击确认接单显示是否确认 确认则发起网络请求
                            case 7:
                                showSubmitConfirmDialog(getApplicationContext().getString(R.string.confirm_receive_order),active);

                                break;
                            //8、点击出发显示是否确认 确认则发起网络请求
                            case 8:
                                showSubmitConfirmDialog(getApplicationContext().getString(R.string.confirm_startoff_order),active);
                                break;
                            //9、点击完成订单跳转订单小结页面
                            case 9:
                                intent = new Intent(getApplicationContext(), OrderSummaryActivity.class);
                                intent.putExtra("order_id",order_id);
                                // device_id is set only when a type "1" order with a device name
                                // is loaded. Otherwise it is null.
                                intent.putExtra("device_id",device_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_COMPLETE_REQUEST_CODE);
                                break;
                            //10、点击到达跳转到达订单页面
                            case 10:
                                intent = new Intent(getApplicationContext(), OrderArriveActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
                                break;
                            //11、点击返回公司跳转返回公司页面
                            case 11:
                                intent = new Intent(getApplicationContext(), OrderReturnCompanyActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("active",active);
                                startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
                                break;
                        }
                    }
                });
            }
        }
        // 9 已完成 添加查看总结按钮
        if (!TextUtils.isEmpty(bean.data.baseInfo.status)){
            if (bean.data.baseInfo.status.equals("9")){
                TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_button, null);
                tv.setText(getResources().getString(R.string.check_conclusion));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5.0F);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                tv.setLayoutParams(layoutParams);
                ll_buttons.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), OrderCompleteSummaryActivity.class);
                        intent.putExtra("order_id",order_id);
                        startActivity(intent);

                    }
                });
            }
        }

        //提醒选择是否返回公司
        if (bean.data.isRemindReturn == 1){
            showIsReturnToCompanyDialog();
        }

        // Server value 0 means not yet appraised and 1 means already appraised. Both show the
        // button, and any other value hides it. The mapped values 1 and 2 are what the tv_save
        // click checks.
        if(bean.data.orderCommentStatus == 0){
            tv_save.setText(getString(R.string.wait_appraise));
            tv_save.setVisibility(View.VISIBLE);
            mOrderCommentStatus = 1;
        }else if(bean.data.orderCommentStatus == 1){
            tv_save.setText(getString(R.string.look_appraise));
            tv_save.setVisibility(View.VISIBLE);
            mOrderCommentStatus = 2;
        }else{
            tv_save.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==ORDER_SUBMIT_REQUEST_CODE && resultCode==RESULT_OK){
            requestData();
            //发送广播更新列表
            sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
        }else if (requestCode==106&& resultCode==RESULT_OK){
            requestData();
            //发送广播更新列表
            sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
        }
        else if (requestCode==ORDER_DISPATCHING_REQUEST_CODE && resultCode==RESULT_OK){
            // After the dispatching screen succeeds, the user is also offered to pick companions
            // right away. Choosing yes goes through selectCompanions, whose result comes back as
            // ORDER_SUBMIT_REQUEST_CODE.
            requestData();
            //发送广播更新列表
            sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
            final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
            dialog.setTitleVisibility(View.GONE);
            dialog.setMessage(getString(R.string.select_workwith_tips));
            dialog.setPositiveButton(getString(R.string.sure),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            selectCompanions();
                        }
                    });
            dialog.setNegativeButton(getString(R.string.cancle),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

        }else if(requestCode==ORDER_COMPLETE_REQUEST_CODE && resultCode==RESULT_OK){
            requestData();
            //发送广播更新列表
            sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
        }else if (requestCode==ORDER_APPRAISE_CODE && resultCode==111){
            requestData();
        }
    }

    /**
     * Opens the employee picker in companion mode (active 6, from 4) and passes the current
     * companions list, so an order must have loaded first. It reports back as
     * ORDER_SUBMIT_REQUEST_CODE, so RESULT_OK reloads the order and broadcasts.
     */
    private void selectCompanions() {
        Intent intent = new Intent(getApplicationContext(), EmployeeSelectActivity.class);
        intent.putExtra("order_id",order_id);
        intent.putExtra("active",6);
        intent.putExtra("from",4);
        intent.putExtra("companions",bean.data.baseInfo.companions);
        startActivityForResult(intent,ORDER_SUBMIT_REQUEST_CODE);
    }

    /**
     * 是否返回公司选择弹窗
     */
    private void showIsReturnToCompanyDialog() {
        // Yes posts isReturn "1" and reloads the order on a success callback. No posts isReturn
        // "0" and reloads nothing. Both requests use the tag "setOrderIsReturn", and errors are
        // ignored on both paths.
        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.isreturn_to_company));
        dialog.setPositiveButton(getString(R.string.yes),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Set before the request goes out, whatever its outcome.
                        isReturnToCompany = true;
                        Map map = new HashMap();
                        map.put("order_id", order_id);
                        map.put("isReturn", "1");
                        HttpHelper.postRequestWithTag(getApplicationContext(), "setOrderIsReturn", ApiEndpoints.backupBaseUrl + "order/isReturn?", map,1, new HttpCallBackListener() {
                            @Override
                            public void success(int requestCode, String response) {
                                requestData();
                            }

                            @Override
                            public void error(int code) {

                            }

                            @Override
                            public void failure() {

                            }
                        });

                    }
                });
        dialog.setNegativeButton(getString(R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Map map = new HashMap();
                        map.put("order_id", order_id);
                        map.put("isReturn", "0");
                        HttpHelper.postRequestWithTag(getApplicationContext(), "setOrderIsReturn", ApiEndpoints.backupBaseUrl + "order/isReturn?", map,1, new HttpCallBackListener() {
                            @Override
                            public void success(int requestCode, String response) {

                            }

                            @Override
                            public void error(int code) {

                            }

                            @Override
                            public void failure() {

                            }
                        });
                    }
                });
    }
}
