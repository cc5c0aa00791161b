/*
 * Builds or edits a service order: the user picks a customer, contact, device and service type,
 * sets two switches, adds product and part rows, writes a remark and saves. Picker results arrive
 * in onActivityResult. Product rows (pType 0) and part rows (pType 1) are merged into one flat
 * list of header, item and spacer rows, which a single RecyclerView adapter shows. Totals are
 * recomputed from that flat list after every change. Saving and loading a past order are HTTP
 * posts whose replies reach success, where the what code picks the branch; the service-type fetch
 * and the quick-add part save use their own listeners.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.adapter.AddOrderDeviceAdapter;
import com.fentevik.iot_device.function.crm.order.adapter.AddOrderProductAdapter;
import com.fentevik.iot_device.function.crm.order.adapter.OrderServiceTypeAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderAddBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderGoodListBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderServiceTypeRespBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductSelectListActivity;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.function.crm.product.bean.StoreSaveRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.StringRes;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks are handled in onClick, and the replies to tagged requests sent with this activity as
 * listener arrive in success, error and failure.
 */
public class AddOrderForServiceActivity extends BaseActivity implements HttpCallBackListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.tv_kehu)
    TextView tv_kehu;
    @ViewInject(R.id.tv_connect)
    TextView tv_connect;
    @ViewInject(R.id.tv_device)
    TextView tv_device;
    @ViewInject(R.id.tv_totalNum)
    TextView tv_totalNum;
    @ViewInject(R.id.tv_totalPrice)
    TextView tv_totalPrice;
    @ViewInject(R.id.tv_serviceType)
    TextView tv_serviceType;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.tv_addDevice)
    TextView tv_addDevice;
    @ViewInject(R.id.tv_selectDevice)
    TextView tv_selectDevice;
    @ViewInject(R.id.tv_selectProduct)
    TextView tv_selectProduct;
    @ViewInject(R.id.rl_bottom)
    RelativeLayout rl_bottom;

    @ViewInject(R.id.recyclerView_product)
    RecyclerView recyclerView_product;
    @ViewInject(R.id.recyclerView_device)
    RecyclerView recyclerView_device;

    /**
     * The only adapter bound in this class. It is built on the first list rebuild, and later
     * rebuilds pass it the new flat list through setLists.
     */
    private AddOrderProductAdapter mProductAddOrderProductAdapter;
    private AddOrderDeviceAdapter mDeviceAddOrderAdapter;

    @ViewInject(R.id.iv_kaipiao_switch)
    ImageView iv_kaipiao_switch;
    @ViewInject(R.id.iv_under_warranty_switch)
    ImageView iv_under_warranty_switch;
    @ViewInject(R.id.tv_more)
    EditText tv_more;
    @ViewInject(R.id.tv_nums)
    TextView tv_nums;
    /**
     * Selected product rows (pType 0). Selection results or the intent replace the whole list, and
     * removeItemFromLocal keeps it in step with row deletions.
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mProductListBeans = new ArrayList<>();

    /**
     * Order fields sent on save, all kept as strings. device_id empty or "-1" means no device is
     * chosen, and invoice and under_warranty hold "0" or "1" for the two switches. order_id stays
     * null for a new order, so each goods row is sent with id "0".
     */
    String contact_id, order_id = null, user_id, order_type = "1", device_id = null, service_type = "1", invoice = "0", under_warranty = "0", remark = null;
    private String user_name, contact_name, device_name, fastAddFittingId;

    /**
     * Selected part rows (pType 1). They come from the part picker, from quick-add and from the
     * parts of a loaded past order.
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mDeviceListBeans = new ArrayList<>();

    /**
     * Flat list handed to the adapter. Each non-empty section adds a header row (type 0), its
     * goods rows (type 1) and a spacer row (type 2). The list is rebuilt from scratch each time,
     * with products before parts.
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mListBeans = new ArrayList<>();

    private static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String PRODUCT_LIST_BEANS = "mProductListBeans";
    public static final String DEVICE_LIST_BEANS = "mDeviceListBeans";
    /**
     * Request codes for startActivityForResult. Product and part selections are only taken when
     * the result code equals PRODUCT_DEVICE_RESULT_CODE.
     */
    public static final int PRODRCT_SELECT_REQUEST_CODE = 1;
    public static final int PART_SELECT_REQUEST_CODE = 2;
    public static final int USER_SELECT_REQUEST_CODE = 3;
    public static final int CONTACT_SELECT_REQUEST_CODE = 4;
    public static final int PRODUCT_DEVICE_RESULT_CODE = 5;
    public static final int DEVICE_SELECT_REQUEST_CODE = 6;
    public static final int HISTORY_ORDER_SELECT_REQUEST_CODE = 7;
    /**
     * The what code of the save request; success uses it to pick the save branch. Order detail
     * requests use the literal 2 instead.
     */
    public static final int ORDER_ADD_WHAT = 1;
    public static final String ORDER_ID = "order_id";
    public static final String IS_TO_SELECT = "is_to_select";

    private View activityRootView;
    private Dialog mDialog;
    private Dialog mOrderServiceTypeDialog;

    /**
     * Running totals. Only subTotalPriceAndNum writes them, and they are shown in tv_totalPrice
     * and tv_totalNum.
     */
    private double totalPrice = 0;
    private int nums = 0;
    /**
     * Used only for display: tv_nums shows the remark length as "current/200".
     */
    private int remarkTotalNum = 200;
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    /**
     * True while a goods row is being edited. It stops the layout listener from showing the bottom
     * bar again while the keyboard closes during an edit.
     */
    private boolean mIsEdit;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_order_for_service;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        final View activityRootView = findViewById(R.id.root_layout);

        // Watches the root view's bottom edge to hide the bottom bar when the keyboard opens and
        // show it again when the keyboard closes. Both bottoms must be non-zero, so the first
        // layout pass is ignored. keyHeight is never reassigned in this class, so any change
        // counts. For example, a bottom moving from 1800 to 1000 is a shrink of 800, which is
        // above 0, so the bar is hidden.
        activityRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //软键盘弹起时隐藏底部栏，收起时再显示
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    rl_bottom.setVisibility(View.GONE);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight && !mIsEdit) {
                    rl_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the form from the intent. Plain extras come first, then an order_baseInfo bean that
     * overrides them when present. The product-select button state is set only after device_id has
     * its final value, and both item lists are loaded before the single rebuild at the end.
     */
    @Override
    protected void loadData() {
        isEdit = true;
        tv_title.setText(getResources().getString(R.string.add_order));
        tv_serviceType.setText(getResources().getString(R.string.shou_bao));
        order_id = getIntent().getStringExtra(ORDER_ID);
        // getIntExtra returns -1 when the extra is missing, and it becomes the string "-1".
        // resetTvSelectProductStatus and the save check both treat "-1" as no device.
        device_id = String.valueOf(getIntent().getIntExtra("device_id", -1));
        device_name = getIntent().getStringExtra("device_name");
        user_name = getIntent().getStringExtra("pUserName");
        user_id = getIntent().getStringExtra("pUserId");
        if (!TextUtils.isEmpty(device_name)) {
            tv_device.setText(device_name);
        }
        if (!TextUtils.isEmpty(user_name)) {
            tv_kehu.setText(user_name);
        }

        OrderDetailBean.DataBean.BaseInfoBean baseInfoBean = (OrderDetailBean.DataBean.BaseInfoBean) getIntent().getSerializableExtra("order_baseInfo");
        if (baseInfoBean != null) {
            user_id = baseInfoBean.user_id;
            user_name = baseInfoBean.userName;
            device_id = baseInfoBean.device_id;
            device_name = baseInfoBean.deviceName;
            service_type = baseInfoBean.service_type;
            if (!TextUtils.isEmpty(user_name)) {
                tv_kehu.setText(user_name);
            }
            if (!TextUtils.isEmpty(baseInfoBean.remark)) {
                tv_more.setText(baseInfoBean.remark);
            }

            contact_id = baseInfoBean.contact_id;
            contact_name = baseInfoBean.contactName;
            // Empty switch values fall back to "0". Without this, the toggles in onClick would do
            // nothing, because they skip empty values.
            invoice = TextUtils.isEmpty(baseInfoBean.invoice) ? "0" : baseInfoBean.invoice;
            under_warranty = TextUtils.isEmpty(baseInfoBean.under_warranty) ? "0" : baseInfoBean.under_warranty;

            if (!TextUtils.isEmpty(contact_name)) {
                tv_connect.setText(contact_name);
            }
            if (!TextUtils.isEmpty(device_name)) {
                tv_device.setText(device_name);
            }
            if (!TextUtils.isEmpty(baseInfoBean.serviceTypeName)) {
                tv_serviceType.setText(baseInfoBean.serviceTypeName);
            }
            if (!TextUtils.isEmpty(invoice)) {
                // Any value other than "0" or "1" leaves the switch image as the layout set it.
                switch (invoice) {
                    case "0":
                        iv_kaipiao_switch.setImageResource(R.drawable.switch_off);
                        break;
                    case "1":
                        iv_kaipiao_switch.setImageResource(R.drawable.switch_on);
                        break;
                }
            }

            if (!TextUtils.isEmpty(under_warranty)) {
                switch (under_warranty) {
                    case "0":
                        iv_under_warranty_switch.setImageResource(R.drawable.switch_off);
                        break;
                    case "1":
                        iv_under_warranty_switch.setImageResource(R.drawable.switch_on);
                        break;
                }
            }

        }
        //根据是否已选设备设置选择按钮状态
        resetTvSelectProductStatus();

        // The lists are replaced only when the extra is present; otherwise the empty lists from
        // the field declarations stay.
        if (getIntent().getSerializableExtra(PRODUCT_LIST_BEANS) != null) {
            mProductListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) getIntent().getSerializableExtra(PRODUCT_LIST_BEANS);
        }
        if (getIntent().getSerializableExtra(DEVICE_LIST_BEANS) != null) {
            mDeviceListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) getIntent().getSerializableExtra(DEVICE_LIST_BEANS);
        }
        resetListBeansAndSetAdapter();

    }

    /**
     * Rebuilds mListBeans from the two section lists, then either creates the adapter or passes it
     * the new list, and recomputes the totals. Example: two products and one part give 7 rows:
     * header, product, product, spacer, header, part, spacer. It also stamps pType on every item,
     * and save sends that value as product_type.
     */
    private void resetListBeansAndSetAdapter() {
        mListBeans.clear();
        if (mProductListBeans != null && mProductListBeans.size() != 0) {
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean machineBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            machineBean.type = 0;
            machineBean.title = getResources().getString(R.string.product);
            machineBean.pType = 0;

            // Adding at index size() appends, so this header comes after any rows already in the
            // list.
            mListBeans.add(mListBeans.size(), machineBean);
            for (int i = 0; i < mProductListBeans.size(); i++) {
                mProductListBeans.get(i).pType = 0;
            }
            mListBeans.addAll(mProductListBeans);
            // A type 2 spacer closes the section. Because of it, any section with at least one
            // item has at least 3 rows.
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean emptyBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            emptyBean.type = 2;
            mListBeans.add(emptyBean);
        }

        if (mDeviceListBeans != null && mDeviceListBeans.size() != 0) {
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean machineBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            machineBean.type = 0;
            machineBean.title = getResources().getString(R.string.part_string);
            machineBean.pType = 1;

            mListBeans.add(mListBeans.size(), machineBean);
            for (int i = 0; i < mDeviceListBeans.size(); i++) {
                mDeviceListBeans.get(i).pType = 1;
            }
            mListBeans.addAll(mDeviceListBeans);
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean emptyBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            emptyBean.type = 2;
            mListBeans.add(emptyBean);
        }

        // The adapter and its callbacks are built once. Later calls only pass the new list through
        // setLists.
        if (mProductAddOrderProductAdapter == null) {
            mProductAddOrderProductAdapter = new AddOrderProductAdapter(this, mListBeans, new AddOrderProductAdapter.OnClickCompleteListener() {
                @Override
                public void onComplete() {
                    // Runs when a row edit is confirmed: totals are recomputed, the keyboard is
                    // hidden, the bottom bar returns and mIsEdit is cleared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subTotalPriceAndNum();
                            tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price, totalPrice));
                            tv_totalNum.setText(getResources().getString(R.string.gong) + String.valueOf(nums) + getResources().getString(R.string.jian));
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tv_more.getWindowToken(), 0);
                    rl_bottom.setVisibility(View.VISIBLE);
                    mIsEdit = false;
                }

                @Override
                public void onDelete(int position) {
                    // The backing section list is pruned by product_id first, because that id is
                    // read through the position before the row leaves the adapter's list.
                    removeItemFromLocal(mProductAddOrderProductAdapter.getLists().get(position).product_id);
                    mProductAddOrderProductAdapter.getLists().remove(position);
                    mProductAddOrderProductAdapter.notifyDataSetChanged();
                    // Fewer than 3 rows means no goods row is left. For example, deleting the only
                    // item of a lone section leaves a header and a spacer, 2 rows, so the bar
                    // comes back.
                    if (mProductAddOrderProductAdapter.getLists().size() < 3) {
                        rl_bottom.setVisibility(View.VISIBLE);
                        mIsEdit = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subTotalPriceAndNum();
                            tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price, totalPrice));
                            tv_totalNum.setText(getResources().getString(R.string.gong) + String.valueOf(nums) + getResources().getString(R.string.jian));
                        }
                    });
                }

                @Override
                public void onEdit() {
                    // Hides the bottom bar for the whole edit. Setting mIsEdit keeps the layout
                    // listener from showing it again.
                    rl_bottom.setVisibility(View.GONE);
                    mIsEdit = true;
                }

                @Override
                public void onCancel() {
                    rl_bottom.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tv_more.getWindowToken(), 0);
                    mIsEdit = false;
                }
            });
            recyclerView_product.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView_product.setAdapter(mProductAddOrderProductAdapter);
            recyclerView_product.setNestedScrollingEnabled(false);
        } else {
            mProductAddOrderProductAdapter.setLists(mListBeans);
        }
        // Totals are recomputed after every rebuild, whether the adapter was just created or only
        // given a new list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subTotalPriceAndNum();
                tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price, totalPrice));
                tv_totalNum.setText(getResources().getString(R.string.gong) + String.valueOf(nums) + getResources().getString(R.string.jian));
            }
        });
    }

    /**
     * The history-order button is enabled only when a real device is chosen, meaning device_id is
     * non-empty and not "-1". This is called again wherever device_id changes.
     */
    private void resetTvSelectProductStatus() {
        if (!TextUtils.isEmpty(device_id) && !device_id.equals("-1")) {
            tv_selectProduct.setTextColor(getResources().getColor(R.color.login_button_color));
            tv_selectProduct.setBackgroundResource(R.drawable.bg_blue_stroke);
            tv_selectProduct.setEnabled(true);
        } else {
            tv_selectProduct.setTextColor(getResources().getColor(R.color.home_status_color));
            tv_selectProduct.setBackgroundResource(R.drawable.bg_gray_stroke);
            tv_selectProduct.setEnabled(false);
        }
    }

    /**
     * Removes the first item whose product_id matches. Products are searched first; a match there
     * returns without looking at parts. An empty id, or both lists being null, does nothing.
     */
    private void removeItemFromLocal(String product_id) {
        if (TextUtils.isEmpty(product_id) || (mProductListBeans == null && mDeviceListBeans == null)) {
            return;
        }
        int itemPosition = -1;
        for (int i = 0; i < mProductListBeans.size(); i++) {
            if (!TextUtils.isEmpty(mProductListBeans.get(i).product_id) && mProductListBeans.get(i).product_id.equals(product_id)) {
                itemPosition = i;
                break;
            }
        }
        if (itemPosition != -1) {
            mProductListBeans.remove(itemPosition);
            return;
        }
        for (int i = 0; i < mDeviceListBeans.size(); i++) {
            if (!TextUtils.isEmpty(mDeviceListBeans.get(i).product_id) && mDeviceListBeans.get(i).product_id.equals(product_id)) {
                itemPosition = i;
                break;
            }
        }
        if (itemPosition != -1) {
            mDeviceListBeans.remove(itemPosition);
        }
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(AddOrderForServiceActivity.this);
        tv_kehu.setOnClickListener(AddOrderForServiceActivity.this);
        tv_connect.setOnClickListener(AddOrderForServiceActivity.this);
        tv_device.setOnClickListener(AddOrderForServiceActivity.this);
        tv_serviceType.setOnClickListener(AddOrderForServiceActivity.this);
        tv_selectProduct.setOnClickListener(AddOrderForServiceActivity.this);
        tv_selectDevice.setOnClickListener(AddOrderForServiceActivity.this);
        iv_kaipiao_switch.setOnClickListener(AddOrderForServiceActivity.this);
        iv_under_warranty_switch.setOnClickListener(AddOrderForServiceActivity.this);
        tv_save.setOnClickListener(AddOrderForServiceActivity.this);
        tv_addDevice.setOnClickListener(AddOrderForServiceActivity.this);

        tv_more.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing 15 characters shows "15/200".
                tv_nums.setText(s.length() + "/" + remarkTotalNum);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView_product.setFocusable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_kehu:
                // Opens the customer picker. Its result arrives under USER_SELECT_REQUEST_CODE,
                // which resets the contact and the device.
                Intent userIntent = new Intent(getApplicationContext(), UserManageActivity2.class);
                userIntent.putExtra("which_custom", 5);
                startActivityForResult(userIntent, USER_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_connect:
                if (TextUtils.isEmpty(user_id)) { //如果客户为空提示用户先选择客户再选择联系人
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_customer, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ContactsSelectActivity.class);
                intent.putExtra(USER_ID, user_id);
                intent.putExtra(USER_NAME, user_name);
                startActivityForResult(intent, CONTACT_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_device:
                if (TextUtils.isEmpty(user_id)) { //如果客户为空提示用户先选择客户再选择设备
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_customer, Toast.LENGTH_SHORT).show();
                    return;
                }
                //选择设备
                Intent intent1 = new Intent(getApplicationContext(), AirCompressorSelectActivity.class);
                // Precondition: user_id must be numeric, because Integer.valueOf throws
                // NumberFormatException otherwise. A customer chosen in the picker comes back as
                // an int, so the value is numeric in that case.
                intent1.putExtra("user_id", Integer.valueOf(user_id));
                startActivityForResult(intent1, DEVICE_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_addDevice:
                //新添加耗材
                showFastAdd();
                break;
            case R.id.tv_selectProduct:
                // Opens a past-order picker filtered by this customer and device. It is reachable
                // only while resetTvSelectProductStatus has enabled the button. The chosen order's
                // id comes back under HISTORY_ORDER_SELECT_REQUEST_CODE.
                Intent orderListIntent = new Intent(getApplicationContext(), OrderListSelectActivity.class);
                orderListIntent.putExtra("isSelect", true);
                orderListIntent.putExtra("pType", 0);
                orderListIntent.putExtra("cid", user_id);
                orderListIntent.putExtra("device_id", device_id);
                orderListIntent.putExtra("type", 1);
                orderListIntent.putExtra("from_add_order", true);
                orderListIntent.putExtra(PRODUCT_LIST_BEANS, mProductListBeans);
                startActivityForResult(orderListIntent, HISTORY_ORDER_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_selectDevice:
                // The part picker receives the current parts under PRODUCT_LIST_BEANS and returns
                // the new selection under the same key. onActivityResult reads that selection into
                // mDeviceListBeans.
                Intent productIntent = new Intent(getApplicationContext(), ProductSelectListActivity.class);
                productIntent.putExtra("pType", 1);
                productIntent.putExtra("isSelect", true);
                productIntent.putExtra(PRODUCT_LIST_BEANS, mDeviceListBeans);
                startActivityForResult(productIntent, PART_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_serviceType:
                //选择服务类型
                if (mOrderServiceTypeDialog == null) {
                    getOrderServiceType();
                } else {
                    mOrderServiceTypeDialog.show();
                }
                break;
            case R.id.iv_kaipiao_switch:
                // Toggle: "0" becomes "1", and any other non-empty value becomes "0". An empty
                // value leaves both the image and the field unchanged.
                if (!TextUtils.isEmpty(invoice)) {
                    if (invoice.equals("0")) {
                        iv_kaipiao_switch.setImageResource(R.drawable.switch_on);
                        invoice = "1";
                    } else {
                        iv_kaipiao_switch.setImageResource(R.drawable.switch_off);
                        invoice = "0";
                    }
                }
                break;
            case R.id.iv_under_warranty_switch:
                if (!TextUtils.isEmpty(under_warranty)) {
                    if (under_warranty.equals("0")) {
                        iv_under_warranty_switch.setImageResource(R.drawable.switch_on);
                        under_warranty = "1";
                    } else {
                        iv_under_warranty_switch.setImageResource(R.drawable.switch_off);
                        under_warranty = "0";
                    }
                }
                break;
            // Checks run in this order: customer, contact, device, service type. The first missing
            // one shows its toast and stops the save.
            case R.id.tv_save:
                //新建/编辑订单
                //首先判断用户联系人服务类型是否有选择
                if (TextUtils.isEmpty(user_id)) { //如果客户为空提示用户先选择客户
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_customer, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(contact_id)) { //如果联系人为空提示用户先选择联系人
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_contacts, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(device_id) || device_id.equals("-1")) { //如果设备为空提示用户先选择设备
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(service_type)) { //如果服务类型为空提示用户先选择服务类型
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_order_type, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fewer than 3 flat rows means there is no goods row at all. The user is then
                // asked to pick parts: confirming opens the part picker, and cancelling submits
                // the order as it is.
                if (mProductAddOrderProductAdapter.getLists() == null || mProductAddOrderProductAdapter.getLists().size() == 0 || mProductAddOrderProductAdapter.getLists().size() < 3) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitleVisibility(View.GONE);
                    confirmDialog.setMessage(getString(R.string.tips_select_part));
                    confirmDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            Intent productIntent = new Intent(getApplicationContext(), ProductSelectListActivity.class);
                            productIntent.putExtra("pType", 1);
                            productIntent.putExtra("isSelect", true);
                            productIntent.putExtra(PRODUCT_LIST_BEANS, mDeviceListBeans);
                            startActivityForResult(productIntent, PART_SELECT_REQUEST_CODE);
                        }
                    });
                    confirmDialog.setNegativeButton(getString(R.string.cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // Sends the same request as the normal save path below. The remark is
                            // read at this moment, so edits made while the dialog was open are
                            // included.
                            remark = tv_more.getText().toString();
                            Map<String, String> paramsMap = new HashMap<>();
                            paramsMap.put(ORDER_ID, order_id);
                            paramsMap.put("type", order_type);
                            paramsMap.put("user_id", user_id);
                            paramsMap.put("contact_id", contact_id);
                            paramsMap.put("device_id", device_id);//必填
                            paramsMap.put("service_type", service_type);//必填
                            paramsMap.put("invoice", invoice);
                            paramsMap.put("under_warranty", under_warranty);
                            paramsMap.put("remark", remark);
                            if (mProductAddOrderProductAdapter.getLists() != null && mProductAddOrderProductAdapter.getLists().size() != 0) {
                                List<OrderGoodListBean> tempList = new ArrayList<>();
                                for (int i = 0; i < mProductAddOrderProductAdapter.getLists().size(); i++) {
                                    if (mProductAddOrderProductAdapter.getLists().get(i).type == 1) {
                                        OrderGoodListBean tempOrderGoodListBean = new OrderGoodListBean();
                                        tempOrderGoodListBean.id = TextUtils.isEmpty(order_id) ? "0" : mProductAddOrderProductAdapter.getLists().get(i).id;
                                        tempOrderGoodListBean.product_name = mProductAddOrderProductAdapter.getLists().get(i).product_name;
                                        tempOrderGoodListBean.brand = mProductAddOrderProductAdapter.getLists().get(i).brand;
                                        tempOrderGoodListBean.model = mProductAddOrderProductAdapter.getLists().get(i).model;
                                        tempOrderGoodListBean.product_type = String.valueOf(mProductAddOrderProductAdapter.getLists().get(i).pType);
                                        tempOrderGoodListBean.product_id = mProductAddOrderProductAdapter.getLists().get(i).product_id;
                                        tempOrderGoodListBean.sale_price = mProductAddOrderProductAdapter.getLists().get(i).sale_price;
                                        tempOrderGoodListBean.nums = String.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);
                                        tempOrderGoodListBean.order_price = mProductAddOrderProductAdapter.getLists().get(i).order_price;
                                        tempOrderGoodListBean.pn = mProductAddOrderProductAdapter.getLists().get(i).pn;
                                        tempList.add(tempOrderGoodListBean);
                                    }
                                }
                                paramsMap.put("goodLists", JSON.toJSONString(tempList));
                            }
                            HttpHelper.postRequestWithTag(getApplicationContext(), "saveOrder", ApiEndpoints.backupBaseUrl + ApiEndpoints.orderAdd, paramsMap, ORDER_ADD_WHAT, AddOrderForServiceActivity.this);
                        }
                    });
                    return;
                }

                // The remark is read from the field when saving; the text watcher only updates the
                // counter.
                remark = tv_more.getText().toString();
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put(ORDER_ID, order_id);
                paramsMap.put("type", order_type);
                paramsMap.put("user_id", user_id);
                paramsMap.put("contact_id", contact_id);
                paramsMap.put("device_id", device_id);//必填
                paramsMap.put("service_type", service_type);//必填
                paramsMap.put("invoice", invoice);
                paramsMap.put("under_warranty", under_warranty);
                paramsMap.put("remark", remark);
                // Only type 1 rows are sent, so header and spacer rows are skipped. A new order
                // (empty order_id) sends id "0" for every row; otherwise each row keeps its own
                // id. product_type is the pType stamped during the rebuild, for example "0" for a
                // product and "1" for a part.
                if (mProductAddOrderProductAdapter.getLists() != null && mProductAddOrderProductAdapter.getLists().size() != 0) {
                    List<OrderGoodListBean> tempList = new ArrayList<>();
                    for (int i = 0; i < mProductAddOrderProductAdapter.getLists().size(); i++) {
                        if (mProductAddOrderProductAdapter.getLists().get(i).type == 1) {
                            OrderGoodListBean tempOrderGoodListBean = new OrderGoodListBean();
                            tempOrderGoodListBean.id = TextUtils.isEmpty(order_id) ? "0" : mProductAddOrderProductAdapter.getLists().get(i).id;
                            tempOrderGoodListBean.product_name = mProductAddOrderProductAdapter.getLists().get(i).product_name;
                            tempOrderGoodListBean.brand = mProductAddOrderProductAdapter.getLists().get(i).brand;
                            tempOrderGoodListBean.model = mProductAddOrderProductAdapter.getLists().get(i).model;
                            tempOrderGoodListBean.product_type = String.valueOf(mProductAddOrderProductAdapter.getLists().get(i).pType);
                            tempOrderGoodListBean.product_id = mProductAddOrderProductAdapter.getLists().get(i).product_id;
                            tempOrderGoodListBean.sale_price = mProductAddOrderProductAdapter.getLists().get(i).sale_price;
                            tempOrderGoodListBean.nums = String.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);
                            tempOrderGoodListBean.order_price = mProductAddOrderProductAdapter.getLists().get(i).order_price;
                            tempOrderGoodListBean.pn = mProductAddOrderProductAdapter.getLists().get(i).pn;
                            tempList.add(tempOrderGoodListBean);
                        }
                    }
                    // The rows are sent as one JSON array string in the goodLists field. A list
                    // with no type 1 rows is sent as "[]".
                    paramsMap.put("goodLists", JSON.toJSONString(tempList));
                }
                // The reply comes back to success with what = ORDER_ADD_WHAT.
                HttpHelper.postRequestWithTag(getApplicationContext(), "saveOrder", ApiEndpoints.backupBaseUrl + ApiEndpoints.orderAdd, paramsMap, ORDER_ADD_WHAT, AddOrderForServiceActivity.this);
                break;
        }
    }

    /**
     * Shows a dialog for entering a new part by hand and checks the input before addFitting posts
     * it. Name, brand, model and count are required; pn and price may be empty.
     */
    private void showFastAdd() {
        final Dialog tempDialog = new Dialog(this, R.style.common_dialog_style);
        tempDialog.show();
        final Window window1 = tempDialog.getWindow();
        WindowManager.LayoutParams lp = window1.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window1.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is two thirds of the screen width; for example, a 1080 px screen gives 720
        // px.
        lp.width = dm.widthPixels * 2 / 3;
        window1.setAttributes(lp);
        window1.setContentView(R.layout.dialog_edit_itemorder);
        tempDialog.setCanceledOnTouchOutside(true);
        final EditText et_name = (EditText) window1.findViewById(R.id.et_name);
        final EditText et_brand = (EditText) window1.findViewById(R.id.et_brand);
        final EditText et_model = (EditText) window1.findViewById(R.id.et_model);
        final EditText et_pn = (EditText) window1.findViewById(R.id.et_pn);
        final EditText et_count = (EditText) window1.findViewById(R.id.et_count);
        final EditText et_price = (EditText) window1.findViewById(R.id.et_price);
        final TextView tv_complete = (TextView) window1.findViewById(R.id.tv_complete);
        tv_complete.setEnabled(true);
        // The pn field accepts only the characters listed in R.string.digits_words and reports the
        // password text variation as its input type.
        et_pn.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                String digits = getResources().getString(R.string.digits_words);
                char[] data = digits.toCharArray();
                return data;
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceHideSoftKeyboard(AddOrderForServiceActivity.this);
                //判断inputText
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.pls_input_energy_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_brand.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.input_brand2, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_model.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.input_model2, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_count.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.input_count, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Count must be from 1 to 99: "0" and "100" are rejected, "5" passes. The trimmed
                // text is parsed with Integer.valueOf, which throws NumberFormatException on text
                // that is not a number.
                if (!TextUtils.isEmpty(et_count.getText().toString()) && (Integer.valueOf(et_count.getText().toString().trim()) == 0 || Integer.valueOf(et_count.getText().toString().trim()) > 99)) {
                    Toast.makeText(getApplicationContext(), R.string.count_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog and the button are passed on so the request can close the dialog on
                // success or enable the button again after a rejected reply.
                addFitting(et_name.getText().toString(), et_brand.getText().toString(), et_model.getText().toString(), et_pn.getText().toString(), et_count.getText().toString(), et_price.getText().toString(), tempDialog, tv_complete);


            }
        });
    }


    /**
     * Uses the window token of the remark field, which belongs to the activity's window.
     */
    private void forceHideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(tv_more.getWindowToken(), 0);
        }
    }

    /**
     * Saves the hand-entered part on the server, then adds it locally under the id the server
     * returns. The button is disabled first, so a second tap cannot post twice while the request
     * runs.
     */
    private void addFitting(final String name, final String brand, final String model, final String pn, final String count, final String price, final Dialog dialog, final TextView tv_complete) {
        tv_complete.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("brand", brand);
        params.put("model", model);
        params.put("pType", "1");
        params.put("from", "1");
        // Optional fields are sent only when they are non-empty.
        if (!TextUtils.isEmpty(pn)) {
            params.put("pn", pn);
        }
        if (!TextUtils.isEmpty(price)) {
            params.put("salePrice", price);
        }
        HttpHelper.postRequestWithCallback2(AddOrderForServiceActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.storeSave, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int what, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                // Code 0 means success. The reply is then parsed again as StoreSaveRespBean to
                // read the new id.
                if (commonRespBean.code == 0) {
                    StoreSaveRespBean storeSaveRespBean = JSON.parseObject(response, StoreSaveRespBean.class);
                    fastAddFittingId = storeSaveRespBean.data.id;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tv_more.getWindowToken(), 0);
                    // The server id becomes the new row's product_id, which removeItemFromLocal
                    // later matches on.
                    dealData(fastAddFittingId, name, brand, model, pn, count, price);
                } else {
                    // On a rejected save, the dialog stays open with the server's message and the
                    // button is enabled again.
                    Toast.makeText(AddOrderForServiceActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    tv_complete.setEnabled(true);
                }

            }

            @Override
            public void error(HttpException arg) {
                // On a transport error the dialog is closed and nothing is added.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Appends a part created in the quick-add dialog and rebuilds the list with the product and
     * parts sections. count becomes the row quantity and price becomes its order_price.
     */
    private void dealData(final String product_id, final String product_name, final String brand, final String model, final String pn, final String nums, final String order_price) {
        // type 1 makes this a goods row, so it counts toward the totals and goes into goodLists on
        // save. nums stays the entered string, and subTotalPriceAndNum parses it.
        OrderDetailBean.DataBean.GoodListsBean.GoodsBean newGoodsBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
        newGoodsBean.product_id = product_id;
        newGoodsBean.product_name = product_name;
        newGoodsBean.brand = brand;
        newGoodsBean.model = model;
        newGoodsBean.pn = pn;
        newGoodsBean.nums = nums;
        newGoodsBean.order_price = order_price;
        newGoodsBean.pType = 1;
        newGoodsBean.type = 1;
        // Appended to the parts list, so after the rebuild it shows last in the part section.
        mDeviceListBeans.add(newGoodsBean);
        resetListBeansAndSetAdapter();
    }

    /**
     * Merges picker results. The product and part pickers must return PRODUCT_DEVICE_RESULT_CODE,
     * after which the flat list is rebuilt the same way resetListBeansAndSetAdapter does it. The
     * customer, contact, device and history pickers only need non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == PRODUCT_DEVICE_RESULT_CODE && data != null) {
            if (requestCode == PRODRCT_SELECT_REQUEST_CODE) {
                if (data.getSerializableExtra(PRODUCT_LIST_BEANS) != null) {
                    mProductListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) data.getSerializableExtra(PRODUCT_LIST_BEANS);
                }
            } else if (requestCode == PART_SELECT_REQUEST_CODE) {
                if (data.getSerializableExtra(PRODUCT_LIST_BEANS) != null) {
                    mDeviceListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) data.getSerializableExtra(PRODUCT_LIST_BEANS);
                }
            }
            // Rebuilds the flat list: header, items and spacer for each non-empty section,
            // products first, with pType stamped on every item.
            mListBeans.clear();
            if (mProductListBeans != null && mProductListBeans.size() != 0) {
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean machineBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                machineBean.type = 0;
                machineBean.title = getResources().getString(R.string.product);
                machineBean.pType = 0;

                mListBeans.add(mListBeans.size(), machineBean);
                for (int i = 0; i < mProductListBeans.size(); i++) {
                    mProductListBeans.get(i).pType = 0;
                }
                mListBeans.addAll(mProductListBeans);
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean emptyBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                emptyBean.type = 2;
                mListBeans.add(emptyBean);
            }

            if (mDeviceListBeans != null && mDeviceListBeans.size() != 0) {
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean machineBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                machineBean.type = 0;
                machineBean.title = getResources().getString(R.string.part_string);
                machineBean.pType = 1;

                mListBeans.add(mListBeans.size(), machineBean);
                for (int i = 0; i < mDeviceListBeans.size(); i++) {
                    mDeviceListBeans.get(i).pType = 1;
                }
                mListBeans.addAll(mDeviceListBeans);
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean emptyBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                emptyBean.type = 2;
                mListBeans.add(emptyBean);
            }

            // The adapter is created only if no rebuild has created it yet; otherwise it only
            // receives the new list.
            if (mProductAddOrderProductAdapter == null) {
                mProductAddOrderProductAdapter = new AddOrderProductAdapter(this, mListBeans, new AddOrderProductAdapter.OnClickCompleteListener() {
                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                subTotalPriceAndNum();
                                tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price, totalPrice));
                                tv_totalNum.setText(getResources().getString(R.string.gong) + String.valueOf(nums) + getResources().getString(R.string.jian));
                            }
                        });
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tv_more.getWindowToken(), 0);
                        rl_bottom.setVisibility(View.VISIBLE);
                        mIsEdit = false;
                    }

                    @Override
                    public void onDelete(int position) {
                        removeItemFromLocal(mProductAddOrderProductAdapter.getLists().get(position).product_id);
                        mProductAddOrderProductAdapter.getLists().remove(position);
                        mProductAddOrderProductAdapter.notifyDataSetChanged();
                        if (mProductAddOrderProductAdapter.getLists().size() < 3) {
                            rl_bottom.setVisibility(View.VISIBLE);
                            mIsEdit = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                subTotalPriceAndNum();
                                tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price, totalPrice));
                                tv_totalNum.setText(getResources().getString(R.string.gong) + String.valueOf(nums) + getResources().getString(R.string.jian));
                            }
                        });
                    }

                    @Override
                    public void onEdit() {
                        rl_bottom.setVisibility(View.GONE);
                        mIsEdit = true;
                    }

                    @Override
                    public void onCancel() {
                        rl_bottom.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tv_more.getWindowToken(), 0);
                        mIsEdit = false;
                    }
                });
                recyclerView_product.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView_product.setAdapter(mProductAddOrderProductAdapter);
                recyclerView_product.setNestedScrollingEnabled(false);
            } else {
                mProductAddOrderProductAdapter.setLists(mListBeans);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subTotalPriceAndNum();
                    tv_totalPrice.setText(StringRes.getFormattedString(R.string.label_price, totalPrice));
                    tv_totalNum.setText(getResources().getString(R.string.gong) + String.valueOf(nums) + getResources().getString(R.string.jian));
                }
            });
        } else if (requestCode == USER_SELECT_REQUEST_CODE && data != null) {
            // Choosing a customer clears the contact and the device, because both were chosen for
            // the previous customer. resetTvSelectProductStatus then disables the history-order
            // button.
            user_id = String.valueOf(data.getIntExtra("select_user_id", -1));
            user_name = data.getStringExtra("select_user_name");
            if (!TextUtils.isEmpty(user_name)) {
                tv_kehu.setText(user_name);
            }
            contact_id = contact_name = device_name = null;
            //联系人、设备清空
            device_id = null;
            tv_connect.setText("");
            tv_device.setText("");
            resetTvSelectProductStatus();

        } else if (requestCode == CONTACT_SELECT_REQUEST_CODE && data != null) {
            // A missing contact id gives "-1". That value is non-empty, so it passes the contact
            // check on save.
            contact_id = String.valueOf(data.getIntExtra("contact_id", -1));
            contact_name = data.getStringExtra("contact_name");
            if (!TextUtils.isEmpty(contact_name)) {
                tv_connect.setText(contact_name);
            }
        } else if (requestCode == DEVICE_SELECT_REQUEST_CODE && data != null) {
            // A missing device id gives "-1", which counts as no device. The history-order button
            // is updated to match.
            device_id = String.valueOf(data.getIntExtra("device_id", -1));
            device_name = data.getStringExtra("device_name");
            if (!TextUtils.isEmpty(device_name)) {
                tv_device.setText(device_name);
            }
            resetTvSelectProductStatus();
        } else if (requestCode == HISTORY_ORDER_SELECT_REQUEST_CODE && data != null) {
            // Copying a past order first restores the bottom bar, then fetches the order's detail.
            // The reply reaches success with what 2 and fills the form through loadDataToView.
            mIsEdit = false;
            rl_bottom.setVisibility(View.VISIBLE);
            getOrderDetailByOrderId(data.getStringExtra(ORDER_ID));
        }
    }

    /**
     * Builds a full-width dialog with no title, pinned to the bottom of the screen, that slides in
     * with AnimFromBottom and closes on an outside touch.
     */
    private Dialog createBottomDialog(Context context, View v) {
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();

        dialogWindow.setWindowAnimations(R.style.AnimFromBottom); //添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    private void getOrderServiceType() {
        // Uses its own listener, so ORDER_ADD_WHAT here never reaches this class's success. A
        // reply with data builds the bottom dialog once and shows it. A reply without data shows
        // no_order_type and leaves the dialog null.
        HttpHelper.postRequestWithTag(getApplicationContext(), "getOrderServiceType", ApiEndpoints.backupBaseUrl + "order/serviceType?", null, ORDER_ADD_WHAT, new HttpCallBackListener() {
            @Override
            public void success(int what, String response) {
                final OrderServiceTypeRespBean orderServiceTypeRespBean = JSON.parseObject(response, OrderServiceTypeRespBean.class);
                if (orderServiceTypeRespBean == null || orderServiceTypeRespBean.data == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_order_type, Toast.LENGTH_SHORT).show();
                } else {
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
                    mOrderServiceTypeDialog = AppUtils.createBottomDialog(AddOrderForServiceActivity.this, view);
                    ListView single_lv = (ListView) view.findViewById(R.id.single_lv);
                    single_lv.setAdapter(new OrderServiceTypeAdapter(AddOrderForServiceActivity.this, orderServiceTypeRespBean.data));

                    single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                long arg3) {
                            // service_type takes the id of the tapped row. The label changes only
                            // when that row has a name.
                            service_type = String.valueOf(orderServiceTypeRespBean.data.get(arg2).id);
                            if (!TextUtils.isEmpty(orderServiceTypeRespBean.data.get(arg2).name)) {
                                tv_serviceType.setText(orderServiceTypeRespBean.data.get(arg2).name);
                            }
                            mOrderServiceTypeDialog.dismiss();
                        }
                    });
                    mOrderServiceTypeDialog.show();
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

    private void getOrderDetailByOrderId(String order_id) {
        Map<String, String> params = new HashMap<>();
        params.put(ORDER_ID, order_id);
        // Posts with what 2, so the reply goes to the case 2 branch of success.
        HttpHelper.postRequestWithTag(getApplicationContext(), "getOrderDetailByOrderId", ApiEndpoints.backupBaseUrl + ApiEndpoints.orderDetail, params, 2, AddOrderForServiceActivity.this);
    }

    /**
     * Tells whether the list already holds an entry with the same id, compared with equals. A null
     * candidate counts as already contained.
     */
    private boolean isContans(List<StoreListBean.DataBean.ListBean> mLists, StoreListBean.DataBean.ListBean listBean) {
        if (listBean == null) {
            return true;
        }
        for (StoreListBean.DataBean.ListBean tempBean : mLists) {
            if (tempBean.id.equals(listBean.id)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sums price times quantity, and the quantities alone, over all type 1 rows. Index 0 is
     * skipped because a non-empty flat list always starts with a header. The price is order_price,
     * else sale_price, else "0", and that fallback writes "0" back into sale_price. Example:
     * order_price empty, sale_price "12.5", nums "2" gives totalPrice 25.0 and nums 2.
     */
    private void subTotalPriceAndNum() {
        totalPrice = 0;
        nums = 0;

        if (mProductAddOrderProductAdapter.getLists() != null && mProductAddOrderProductAdapter.getLists().size() > 0) {
            for (int i = 1; i < mProductAddOrderProductAdapter.getLists().size(); i++) {
                if (mProductAddOrderProductAdapter.getLists().get(i).type == 1) {
                    String price = TextUtils.isEmpty(mProductAddOrderProductAdapter.getLists().get(i).order_price) ? (mProductAddOrderProductAdapter.getLists().get(i).sale_price = TextUtils.isEmpty(mProductAddOrderProductAdapter.getLists().get(i).sale_price) ? "0" : mProductAddOrderProductAdapter.getLists().get(i).sale_price) :
                            mProductAddOrderProductAdapter.getLists().get(i).order_price;
                    // nums must hold an integer string and the price must parse as a double.
                    // Otherwise Integer.valueOf or Double.valueOf throws NumberFormatException.
                    totalPrice += Double.valueOf(price) * Integer.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);
                    nums += Integer.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);

                }
            }
        }
    }

    @Override
    public void success(int what, String response) {
        // ORDER_ADD_WHAT is the save reply and 2 is an order detail reply; other what values are
        // ignored.
        switch (what) {
            case ORDER_ADD_WHAT:
                if (!TextUtils.isEmpty(response)) {
                    CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                    if (commonRespBean != null) {
                        // On code 0 the reply is parsed again as OrderAddBean to read the new
                        // order_id. The order's detail screen opens, a broadcast tells order lists
                        // to refresh, and this screen finishes. A non-zero code shows the server's
                        // message when there is one.
                        if (commonRespBean.code == 0) {
                            OrderAddBean orderAddBean = JSON.parseObject(response, OrderAddBean.class);
                            if (orderAddBean != null && orderAddBean.code == 0) {
                                Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
                                intent.putExtra(ORDER_ID, orderAddBean.data.order_id);
                                swithActivity(intent);
                                sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
                                finish();
                            }
                        } else {
                            if (!TextUtils.isEmpty(commonRespBean.msg)) {
                                Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(response)) {
                    CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                    if (commonRespBean != null && commonRespBean.code == 0) {
                        OrderDetailBean orderDetailBean = JSON.parseObject(response, OrderDetailBean.class);
                        // code, data and baseInfo must all be present before the form is filled.
                        if (orderDetailBean != null && orderDetailBean.code == 0 && orderDetailBean.data != null && orderDetailBean.data.baseInfo != null) {
                            loadDataToView(orderDetailBean.data);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Copies a past order's base info into the fields and labels, replaces the parts with that
     * order's parts, and rebuilds the list. Products and under_warranty keep their current values,
     * and invoice is taken as sent, without the "0" fallback that loadData applies.
     */
    private void loadDataToView(OrderDetailBean.DataBean data) {
        user_id = data.baseInfo.user_id;
        user_name = data.baseInfo.userName;
        contact_id = data.baseInfo.contact_id;
        contact_name = data.baseInfo.contactName;
        device_id = data.baseInfo.device_id;
        device_name = data.baseInfo.deviceName;
        service_type = data.baseInfo.service_type;
        invoice = data.baseInfo.invoice;
        remark = data.baseInfo.remark;
        if (!TextUtils.isEmpty(user_name)) {
            tv_kehu.setText(user_name);
        }

        if (!TextUtils.isEmpty(contact_name)) {
            tv_connect.setText(contact_name);
        }
        if (!TextUtils.isEmpty(device_name)) {
            tv_device.setText(device_name);
        }

        if (!TextUtils.isEmpty(service_type)) {
            // Only "1", "2" and "3" map to a label. Any other value leaves the label unchanged
            // while service_type still holds the new value.
            switch (service_type) {
                case "1": //手保
                    tv_serviceType.setText(getResources().getString(R.string.shou_bao));
                    break;
                case "2": //常规
                    tv_serviceType.setText(getResources().getString(R.string.chang_gui));
                    break;
                case "3": //维修
                    tv_serviceType.setText(getResources().getString(R.string.fix));
                    break;
            }
        }

        if (!TextUtils.isEmpty(invoice)) {
            switch (invoice) {
                case "0":
                    iv_kaipiao_switch.setImageResource(R.drawable.switch_off);
                    break;
                case "1":
                    iv_kaipiao_switch.setImageResource(R.drawable.switch_on);
                    break;
            }
        }
        if (!TextUtils.isEmpty(under_warranty)) {
            switch (under_warranty) {
                case "0":
                    iv_under_warranty_switch.setImageResource(R.drawable.switch_off);
                    break;
                case "1":
                    iv_under_warranty_switch.setImageResource(R.drawable.switch_on);
                    break;
            }
        }

        // An empty remark leaves the text already in the remark field.
        if (!TextUtils.isEmpty(remark)) {
            tv_more.setText(remark);
        }

        // The parts list is replaced as a whole. If it is null, the rebuild shows only the product
        // section.
        mDeviceListBeans = data.goodLists.parts;
        resetListBeansAndSetAdapter();
    }

    @Override
    public void error(int code) {
        // HTTP 404 is handled as a lost session: the stored mobile value is overwritten, the login
        // screen opens and this screen closes. Other codes are ignored.
        if (code == 404) {
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    /**
     * Network failures change nothing; the form stays as it was.
     */
    @Override
    public void failure() {

    }
}
