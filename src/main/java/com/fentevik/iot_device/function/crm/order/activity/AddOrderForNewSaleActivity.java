/*
 * Lets the user build a new sales order and post it to the server: they pick a customer, a
 * contact, products and parts, set the invoice switch and type a remark. Products and parts are
 * held in two separate lists. Whenever either list changes, in loadData or onActivityResult, both
 * are merged into mListBeans with a header row (type 0) and a footer row (type 2) around each
 * non-empty group, and the merged list is shown by one adapter. The price and count totals are
 * computed from the type 1 rows of that adapter's list. Saving sends the type 1 rows as JSON, and
 * a reply with code 0 opens the order detail screen and closes this one.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.adapter.AddOrderDeviceAdapter;
import com.fentevik.iot_device.function.crm.order.adapter.AddOrderProductAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderAddBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderGoodListBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductSelectListActivity;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.StringRes;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增销售订单
 */

public class AddOrderForNewSaleActivity extends BaseActivity implements HttpCallBackListener {

    /**
     * Each of these fields is bound by the ViewInject annotation to the view with the given id;
     * loadData and initViewListener read them, so they must be bound before those run.
     */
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
    @ViewInject(R.id.tv_selectProduct)
    TextView tv_selectProduct;
    @ViewInject(R.id.tv_selectDevice)
    TextView tv_selectDevice;
    @ViewInject(R.id.recyclerView_product)
    RecyclerView recyclerView_product;
    @ViewInject(R.id.recyclerView_device)
    RecyclerView recyclerView_device;
    @ViewInject(R.id.iv_kaipiao_switch)
    ImageView iv_kaipiao_switch;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.tv_totalPrice)
    TextView tv_totalPrice;
    @ViewInject(R.id.tv_totalNum)
    TextView tv_totalNum;
    /**
     * Despite its name this is the editable remark box; its text is read only on save, and its
     * length is echoed into tv_nums.
     */
    @ViewInject(R.id.tv_more)
    EditText tv_more;
    @ViewInject(R.id.tv_nums)
    TextView tv_nums;

    /**
     * Stays null unless the starting intent carries an "order_id" extra; it is sent as is in the
     * save request.
     */
    String order_id = null;
    String order_type = "0";
    String user_id;
    String contact_id;
    /**
     * Never reassigned in this class, so every save request carries its initial value, as with
     * order_type and service_type.
     */
    String device_id = null;
    String service_type = "1";
    String invoice = "0"; // 0 不开票 1 开票
    /**
     * Filled from tv_more only when save is tapped, so edits made before then are not held here.
     */
    String remark = null;

    /**
     * One adapter shows both groups; its rows are told apart by type (0 header, 1 item, 2 footer)
     * and, on headers, by pType (0 product, 1 part).
     */
    private AddOrderProductAdapter mProductAddOrderProductAdapter;
    private AddOrderDeviceAdapter mDeviceAddOrderAdapter;
    /**
     * Passed as the request tag to HttpHelper.postRequest; success does not check the tag it gets
     * back.
     */
    public static final int ORDER_ADD_WHAT = 1;
    private String user_name;
    private String contact_name;
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String ORDER_ID = "order_id";
    /**
     * Request codes: 1 for products, 2 for parts, 3 for customer and 4 for contact. The product
     * and part pickers must answer with result code 5 before their data is taken.
     */
    public static final int PRODRCT_SELECT_REQUEST_CODE = 1;
    public static final int USER_SELECT_REQUEST_CODE = 3;
    public static final int CONTACT_SELECT_REQUEST_CODE = 4;
    public static final int PRODUCT_DEVICE_RESULT_CODE = 5;
    public static final int DEVICE_SELECT_REQUEST_CODE = 2;
    /**
     * The same key serves both pickers: each is sent the current list for its group under it, and
     * each sends its new list back under it. DEVICE_LIST_BEANS is read only from the starting
     * intent.
     */
    public static final String PRODUCT_LIST_BEANS = "mProductListBeans";
    public static final String DEVICE_LIST_BEANS = "mDeviceListBeans";

    /**
     * 产品数据
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mProductListBeans = new ArrayList<>();
    /**
     * 备件数据
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mDeviceListBeans = new ArrayList<>();
    /**
     * Display list rebuilt from the two group lists. For example, two products and one part give
     * seven rows: product header, two items, footer, part header, one item, footer.
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mListBeans = new ArrayList<>();
    /**
     * Both totals are reset and recomputed by subTotalPriceAndNum each time the rows change.
     */
    private double totalPrice = 0;
    private int nums = 0;
    /**
     * Used here only as the denominator of the remark counter text.
     */
    private int remarkTotalNum = 200;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_order_for_newsale;
    }

    @Override
    protected void loadData() {
        isEdit = true;
        tv_title.setText(getResources().getString(R.string.add_order));
        // The key used here is the same string as the ORDER_ID constant; without the extra,
        // order_id stays null.
        order_id = getIntent().getStringExtra("order_id");
        // When given an order_baseInfo, customer, contact, remark and invoice start prefilled;
        // names and remark are shown only when not empty.
        OrderDetailBean.DataBean.BaseInfoBean baseInfo = (OrderDetailBean.DataBean.BaseInfoBean) getIntent().getSerializableExtra("order_baseInfo");
        if (baseInfo != null) {
            user_id = baseInfo.user_id;
            user_name = baseInfo.userName;
            if (!TextUtils.isEmpty(user_name)) {
                tv_kehu.setText(user_name);
            }
            contact_id = baseInfo.contact_id;
            contact_name = baseInfo.contactName;
            if (!TextUtils.isEmpty(contact_name)) {
                tv_connect.setText(contact_name);
            }
            if (!TextUtils.isEmpty(baseInfo.remark)) {
                tv_more.setText(baseInfo.remark);
            }
            // A blank invoice falls back to "0", and the switch image is set from the result so
            // the icon and the value start out matching.
            invoice = TextUtils.isEmpty(baseInfo.invoice) ? "0" : baseInfo.invoice;
            iv_kaipiao_switch.setImageResource("1".equals(invoice) ? R.drawable.switch_on : R.drawable.switch_off);
        }


        // The group lists are replaced only when the extra is present; otherwise they keep their
        // empty initial lists.
        if (getIntent().getSerializableExtra(PRODUCT_LIST_BEANS) != null) {
            mProductListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) getIntent().getSerializableExtra(PRODUCT_LIST_BEANS);
        }

        if (getIntent().getSerializableExtra(DEVICE_LIST_BEANS) != null) {
            mDeviceListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) getIntent().getSerializableExtra(DEVICE_LIST_BEANS);
        }
        // Cleared first so that a rebuild never stacks a second copy of the rows.
        mListBeans.clear();

        if (mProductListBeans != null && mProductListBeans.size() != 0) {
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean0 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            mGoodsBean0.type = 0;
            mGoodsBean0.title = getResources().getString(R.string.product);
            mGoodsBean0.pType = 0;
            // Inserting at index size() is the same as appending, so the header lands right after
            // whatever is already in the list.
            mListBeans.add(mListBeans.size(), mGoodsBean0);

            mListBeans.addAll(mProductListBeans);

            // The type 2 row closes the product group; it has no price or count, so the totals
            // skip it.
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean1 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            mGoodsBean1.type = 2;
            mListBeans.add(mGoodsBean1);
        }

        if (mDeviceListBeans != null && mDeviceListBeans.size() != 0) {
            OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean0 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            mGoodsBean0.type = 0;
            mGoodsBean0.title = getResources().getString(R.string.part_string);
            mGoodsBean0.pType = 1;
            mListBeans.add(mListBeans.size(), mGoodsBean0);

            mListBeans.addAll(mDeviceListBeans);

            OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean1 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
            mGoodsBean1.type = 2;
            mListBeans.add(mGoodsBean1);

        }
        // The adapter is created only once; later rebuilds hand it the new list through setLists
        // instead of creating a new adapter.
        if (mProductAddOrderProductAdapter == null) {
            mProductAddOrderProductAdapter = new AddOrderProductAdapter(this, mListBeans, new AddOrderProductAdapter.OnClickCompleteListener() {
                @Override
                public void onComplete() {
                    // runOnUiThread runs the block at once when it is already called on the UI
                    // thread, and posts it otherwise.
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
                public void onDelete(int pos) {

                    // The product_id must be read before the row is removed by position. The id is
                    // first dropped from the source group list, so a later rebuild or picker call
                    // does not bring the row back.
                    removeItemFromLocal(mProductAddOrderProductAdapter.getLists().get(pos).product_id);
                    mProductAddOrderProductAdapter.getLists().remove(pos);
                    // Rows are not regrouped here: if the last item of a group is deleted, that
                    // group's header and footer stay until the next rebuild.
                    mProductAddOrderProductAdapter.notifyDataSetChanged();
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

                }

                @Override
                public void onCancel() {

                }

            });
            recyclerView_product.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView_product.setAdapter(mProductAddOrderProductAdapter);
            recyclerView_product.setNestedScrollingEnabled(false);
        } else {
            // The existing adapter takes the freshly built list; the recycler's layout and adapter
            // are already set.
            mProductAddOrderProductAdapter.setLists(mListBeans);
        }
        // Totals are computed after the list is handed over, because subTotalPriceAndNum reads the
        // adapter's list, not mListBeans.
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
     * 删除产品列表里面的数据
     */
    private void removeItemFromLocal(String product_id) {
        if (TextUtils.isEmpty(product_id) || (mProductListBeans == null && mDeviceListBeans == null)) {
            return;
        }
        int removeIndex = -1;
        for (int i = 0; i < mProductListBeans.size(); i++) {
            if (!TextUtils.isEmpty(mProductListBeans.get(i).product_id) && mProductListBeans.get(i).product_id.equals(product_id)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            mProductListBeans.remove(removeIndex);
        }else {
            for (int i = 0; i < mDeviceListBeans.size(); i++) {
                if (!TextUtils.isEmpty(mDeviceListBeans.get(i).product_id) && mDeviceListBeans.get(i).product_id.equals(product_id)) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex != -1) {
                mDeviceListBeans.remove(removeIndex);
            }
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initViewListener() {
        // This activity is the click listener for all seven views; onClick tells them apart by
        // view id.
        iv_back.setOnClickListener(this);
        tv_kehu.setOnClickListener(this);
        tv_connect.setOnClickListener(this);
        tv_selectProduct.setOnClickListener(this);
        tv_selectDevice.setOnClickListener(this);
        iv_kaipiao_switch.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_more.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the counter on every change; for example, 15 typed characters show
                // "15/200".
                tv_nums.setText(s.length() + "/" + remarkTotalNum);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_kehu:
                Intent user_select_intent = new Intent(getApplicationContext(), UserManageSelectActivity.class);
                startActivityForResult(user_select_intent, USER_SELECT_REQUEST_CODE);
                break;
            // Any non-empty value other than "0", for example a "2" loaded from baseInfo, switches
            // to "0". An empty value leaves both the switch and the value unchanged.
            case R.id.iv_kaipiao_switch:
                if (!TextUtils.isEmpty(invoice)) {
                    if (invoice.equals("0")) {  // 0 不开票 1 开票
                        iv_kaipiao_switch.setImageResource(R.drawable.switch_on);
                        invoice = "1";
                    } else {
                        iv_kaipiao_switch.setImageResource(R.drawable.switch_off);
                        invoice = "0";
                    }
                }
                break;
            case R.id.tv_connect:
                // A contact can be chosen only after a customer, because the contact picker is
                // given that customer's id and name.
                if (TextUtils.isEmpty(user_id)) {
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_customer, Toast.LENGTH_SHORT).show();
                } else {
                    Intent contact_select_intent = new Intent(getApplicationContext(), ContactsSelectActivity.class);
                    contact_select_intent.putExtra(USER_ID, user_id);
                    contact_select_intent.putExtra(USER_NAME, user_name);
                    startActivityForResult(contact_select_intent, CONTACT_SELECT_REQUEST_CODE);
                }
                break;
            case R.id.tv_selectProduct:
                Intent mIntent0 = new Intent(getApplicationContext(), ProductSelectListActivity.class);
                // The picker gets select mode, the group type (0 for products, 1 for parts below)
                // and the current group list, so it can start from the current choice.
                mIntent0.putExtra("isSelect", true);
                mIntent0.putExtra("pType", 0);
                mIntent0.putExtra(PRODUCT_LIST_BEANS, mProductListBeans);
                startActivityForResult(mIntent0, PRODRCT_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_selectDevice:
                Intent mIntent = new Intent(getApplicationContext(), ProductSelectListActivity.class);
                mIntent.putExtra("pType", 1);
                mIntent.putExtra("isSelect", true);
                mIntent.putExtra(PRODUCT_LIST_BEANS, mDeviceListBeans);
                startActivityForResult(mIntent, DEVICE_SELECT_REQUEST_CODE);
                break;
            case R.id.tv_save:
                // The checks run in order, customer before contact, and the first one that fails
                // shows its toast and ends the case without sending anything.
                remark = tv_more.getText().toString();
                if (TextUtils.isEmpty(user_id)) {
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_customer, Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(contact_id)) {
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_contacts, Toast.LENGTH_SHORT).show();
                    break;
                }

                // order_id and device_id may be null here; the other values come from fields that
                // have defaults or pass the checks above.
                Map<String, String> map = new HashMap<>();
                map.put("order_id", order_id);
                map.put("type", order_type);
                map.put("user_id", user_id);
                map.put("contact_id", contact_id);
                map.put("device_id", device_id);
                map.put("service_type", service_type);
                map.put("invoice", invoice);
                map.put("remark", remark);

                // Only type 1 rows become order lines, so headers and footers are left out. An
                // item with no id is sent with id "0", and order_price copies sale_price. If the
                // adapter list is empty, no goodLists entry is added.
                if (mProductAddOrderProductAdapter.getLists() != null && mProductAddOrderProductAdapter.getLists().size() != 0) {
                    List<OrderGoodListBean> beans = new ArrayList<>();

                    for (int i = 0; i < mProductAddOrderProductAdapter.getLists().size(); i++) {
                        if (mProductAddOrderProductAdapter.getLists().get(i).type == 1) {
                            OrderGoodListBean goodListBean = new OrderGoodListBean();
                            goodListBean.id = TextUtils.isEmpty(mProductAddOrderProductAdapter.getLists().get(i).id) ? "0" : mProductAddOrderProductAdapter.getLists().get(i).id;
                            goodListBean.product_name = mProductAddOrderProductAdapter.getLists().get(i).product_name;
                            goodListBean.product_type = String.valueOf(mProductAddOrderProductAdapter.getLists().get(i).pType);
                            goodListBean.product_id = mProductAddOrderProductAdapter.getLists().get(i).product_id;
                            goodListBean.sale_price = mProductAddOrderProductAdapter.getLists().get(i).sale_price;
                            goodListBean.nums = String.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);
                            goodListBean.order_price = mProductAddOrderProductAdapter.getLists().get(i).sale_price;
                            beans.add(goodListBean);
                        }
                    }
                    map.put("goodLists", JSON.toJSONString(beans));
                }
                // The reply comes back through success, error or failure on this activity, tagged
                // with ORDER_ADD_WHAT.
                HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderAdd, map, ORDER_ADD_WHAT, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results count only with result code 5 and data. Any other result goes on to the
        // customer and contact checks, which need data but do not check resultCode.
        if (resultCode == PRODUCT_DEVICE_RESULT_CODE && data != null) {
            // 处理产品请求
            if (requestCode == PRODRCT_SELECT_REQUEST_CODE) {
                if (data.getSerializableExtra(PRODUCT_LIST_BEANS) != null) {
                    mProductListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) data.getSerializableExtra(PRODUCT_LIST_BEANS);
                }
            } else if (requestCode == DEVICE_SELECT_REQUEST_CODE) {
                if (data.getSerializableExtra(PRODUCT_LIST_BEANS) != null) {
                    mDeviceListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) data.getSerializableExtra(PRODUCT_LIST_BEANS);
                }
            }

            // Same rebuild as in loadData, so the header, item and footer layout stays the same
            // whichever path fills the list.
            mListBeans.clear();

            if (mProductListBeans != null && mProductListBeans.size() != 0) {
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean0 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                mGoodsBean0.type = 0;
                mGoodsBean0.title = getResources().getString(R.string.product);
                mGoodsBean0.pType = 0;
                mListBeans.add(mListBeans.size(), mGoodsBean0);

                mListBeans.addAll(mProductListBeans);

                OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean1 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                mGoodsBean1.type = 2;
                mListBeans.add(mGoodsBean1);
            }

            if (mDeviceListBeans != null && mDeviceListBeans.size() != 0) {
                OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean0 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                mGoodsBean0.type = 0;
                mGoodsBean0.title = getResources().getString(R.string.part_string);
                mGoodsBean0.pType = 1;
                mListBeans.add(mListBeans.size(), mGoodsBean0);

                mListBeans.addAll(mDeviceListBeans);

                OrderDetailBean.DataBean.GoodListsBean.GoodsBean mGoodsBean1 = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                mGoodsBean1.type = 2;
                mListBeans.add(mGoodsBean1);

            }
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
                    }

                    @Override
                    public void onDelete(int pos) {
                        removeItemFromLocal(mProductAddOrderProductAdapter.getLists().get(pos).product_id);
                        mProductAddOrderProductAdapter.getLists().remove(pos);
                        mProductAddOrderProductAdapter.notifyDataSetChanged();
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

                    }

                    @Override
                    public void onCancel() {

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

        } else if (requestCode == USER_SELECT_REQUEST_CODE) {
            if (data != null) {
                // The id arrives as an int and is stored as text. If the extra is missing it
                // becomes "-1", which is not empty and so passes the save check.
                user_id = String.valueOf(data.getIntExtra("user_id", -1));
                user_name = data.getStringExtra("user_name");
                if (!TextUtils.isEmpty(user_name)) {
                    tv_kehu.setText(user_name);
                }
                // The old contact is cleared because the contact picker is tied to the customer;
                // the user must pick a contact again before saving.
                contact_name = null;
                contact_id = null;
                tv_connect.setText("");
            }
        } else if (requestCode == CONTACT_SELECT_REQUEST_CODE) {
            if (data != null) {
                // Same int-to-text conversion as the customer id, with "-1" when the extra is
                // missing.
                contact_id = String.valueOf(data.getIntExtra("contact_id", -1));
                contact_name = data.getStringExtra("contact_name");
                if (!TextUtils.isEmpty(contact_name)) {
                    tv_connect.setText(contact_name);
                }
            }
        }
    }

    /**
     * 判断是否包含在列表里面（bean 为 null 时返回 true）
     */
    private boolean isContans(List<StoreListBean.DataBean.ListBean> list, StoreListBean.DataBean.ListBean bean) {
        // Items are matched by id alone, and the loop stops at the first hit; for example, a bean
        // with id "7" matches any list item whose id is "7".
        boolean isOk = true;
        if (bean != null) {
            isOk = false;
            for (StoreListBean.DataBean.ListBean lb : list) {
                if (lb.id.equals(bean.id)) {
                    isOk = true;
                    break;
                }
            }
        }
        return isOk;
    }


    /**
     * 计算小计价格和数量
     */
    private void subTotalPriceAndNum() {
        // Both totals start from zero on each call, so repeated calls never add up.
        totalPrice = 0;
        nums = 0;
        if (mProductAddOrderProductAdapter.getLists() != null && mProductAddOrderProductAdapter.getLists().size() > 0) {
            // Index 0 is skipped; in a list built by loadData or onActivityResult it is a header
            // row. Only type 1 rows count. For example, rows priced 12.5 × 2 and 3 × 4 give a
            // totalPrice of 37.0 and nums of 6.
            for (int i = 1; i < mProductAddOrderProductAdapter.getLists().size(); i++) {
                if (mProductAddOrderProductAdapter.getLists().get(i).type == 1) {
                    totalPrice += Double.valueOf(mProductAddOrderProductAdapter.getLists().get(i).sale_price) * Long.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);
                    nums += Long.valueOf(mProductAddOrderProductAdapter.getLists().get(i).nums);
                }
            }
        }
    }

    @Override
    public void success(int what, String response) {
        // The reply is parsed twice: first as CommonRespBean for code and msg, then, only when the
        // code is 0, as OrderAddBean to read the new order_id.
        LogUtils.i("order_add response:" + response);
        if (!TextUtils.isEmpty(response)) {
            CommonRespBean bean = JSON.parseObject(response, CommonRespBean.class);
            if (bean != null) {
                if (bean.code == 0) {
                    OrderAddBean orderAddBean = JSON.parseObject(response, OrderAddBean.class);
                    if (orderAddBean != null) {
                        if (orderAddBean.code == 0) {
                            Intent mIntent = new Intent(getApplicationContext(), OrderDetailActivity.class);
                            // The new order's id is handed to the detail screen. The
                            // updateOrderListAction broadcast announces the change, and finish
                            // removes this form from the back stack.
                            mIntent.putExtra("order_id", orderAddBean.data.order_id);
                            swithActivity(mIntent);
                            sendBroadcast(new Intent(BroadcastActions.updateOrderListAction));
                            finish();
                        }
                    }

                } else if (!TextUtils.isEmpty(bean.msg)) {
                    // A non-zero code shows the server message as a long toast, but only when the
                    // message is not empty; otherwise nothing is shown.
                    Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void error(int what) {

    }

    @Override
    public void failure() {

    }
}
