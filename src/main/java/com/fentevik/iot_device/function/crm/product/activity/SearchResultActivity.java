/*
 * Searches the store's product or accessory list by keyword, pages the results into a
 * pull-to-refresh list, and on a tap either opens the item's details or, in select mode, toggles
 * the item into a selection that the save button returns to the caller. The search button, both
 * pull gestures, the retry button and the update broadcast all set currentPage and isRefresh, then
 * call requestData. The response goes to parseData, which replaces or appends adapter rows and
 * sets state, and resetLayoutState turns state into the list, empty or network-error layout. A
 * long press deletes a store item through a second request, which also updates the selection, the
 * rows and totalNums.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.function.crm.product.adapter.AdapterProductSearchList;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索列表页面
 */

public class SearchResultActivity extends BaseActivity {

    /**
     * Extra key for the product id passed to ProductDetailActivity when a row is tapped outside
     * select mode.
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * Request code for the add-product screen opened from the empty-state button; onActivityResult
     * only delegates to super, so that screen's result is not read here.
     */
    public static final int ADD_PRODUCT_REQUEST_CODE = 1;
    /**
     * Extra key for pType, read in loadData and forwarded to the add-product screen.
     */
    public static final String P_TYPE = "pType";
    /**
     * Extra key for a boolean; when true, row taps toggle selection instead of opening details.
     */
    public static final String IS_SELECT = "isSelect";

    @ViewInject(R.id.action_bar)
    private CustomActionBar action_bar;

    @ViewInject(R.id.actionbar_back)
    private ImageView back;

    @ViewInject(R.id.actionbar_save)
    TextView actionbar_save;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;

    /**
     * One-based page number sent as "page"; pull-down, search and the broadcast reset it to 1, and
     * pull-up increments it before requesting.
     */
    public int currentPage = 1;

    @ViewInject(R.id.search_et)
    private EditText search_et;

    @ViewInject(R.id.iv_clear)
    ImageView iv_clear;

    @ViewInject(R.id.search_tv)
    private TextView search;

    @ViewInject(R.id.listView_search)
    PullToRefreshListView listView_search;

    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;

    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;

    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;

    @ViewInject(R.id.tv_add)
    TextView tv_add;

    private String keyWords;

    private String uid;

    private String token;

    private AdapterProductSearchList mAdapter;

    /**
     * True means the next non-empty success replaces the adapter rows, false means it appends
     * them; on an empty success, true also forces the empty layout.
     */
    private boolean isRefresh = false;

    /**
     * the state of the layout
     */
    private int state;

    /**
     * total number of items
     */
    private int totalNums;

    /**
     * 0--商品；1--配件
     */
    private int pType = 0;
    /**
     * Selected goods, seeded from the "mProductListBeans" extra, kept in step with row taps and
     * deletes, and returned by the save button; a row matches an entry when its id equals the
     * entry's product_id.
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mSelectListBeans;

    /**
     * 是否是选择商品
     */
    private boolean isSelectModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroy; the receiver reloads page 1 whenever the
        // product-list update action arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateProductListAction);
        registerReceiver(broadcastReceiver, filter);

        CustomGifView customGifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        action_bar.initialize(this);
        action_bar.updateActionBarTitle(getResources().getString(R.string.search));
        back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        // Both are read from preferences with an empty-string default.
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // pType defaults to 0 when the extra is absent; it is sent with every list request and
        // copied into selected goods.
        pType = getIntent().getIntExtra(P_TYPE, 0);
        isSelectModel = getIntent().getBooleanExtra(IS_SELECT, false);
        if (isSelectModel) {
            actionbar_save.setVisibility(View.VISIBLE);
        }
        // If the caller passed no selection, an empty list is used, so later lookups, adds and the
        // save result never meet null.
        mSelectListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) getIntent().getSerializableExtra("mProductListBeans");
        if (mSelectListBeans == null) {
            mSelectListBeans = new ArrayList<>();
        }
        // No request is made in this method; the list first fills on a search, a pull or the
        // update broadcast.
        AppUtils.setupPullToRefresh(listView_search, this);
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void initViewListener() {
        // Pull-down asks for page 1 and replaces the rows; pull-up asks for the next page and
        // appends, e.g. after pages 1 and 2 a pull-up requests page 3.
        listView_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                currentPage = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                currentPage += 1;
                requestData();
            }
        });

        listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one for the refreshable list's header row, so position -
                // 1 indexes the adapter list.
                if (isSelectModel) {
                    mAdapter.getLists().get(position - 1).isSelect = !mAdapter.getLists().get(position - 1).isSelect;
                    mAdapter.notifyDataSetChanged();
                    // After the row's flag flips, the selection is searched by id: absent means a
                    // GoodsBean is built from the row and added, present means it is removed. E.g.
                    // tapping position 3 toggles row 2, and if its id sits at selection index 0,
                    // that entry is dropped.
                    int index = isContans(mSelectListBeans, mAdapter.getLists().get(position - 1));
                    if (index == -1) {
                        OrderDetailBean.DataBean.GoodListsBean.GoodsBean goodsBean = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                        goodsBean.product_id = mAdapter.getLists().get(position - 1).id;
                        goodsBean.product_name = mAdapter.getLists().get(position - 1).name;
                        goodsBean.brand = mAdapter.getLists().get(position - 1).brand;
                        goodsBean.category = mAdapter.getLists().get(position - 1).categoryName;
                        goodsBean.pic = mAdapter.getLists().get(position - 1).pic;
                        goodsBean.sale_price = mAdapter.getLists().get(position - 1).salePrice;
                        goodsBean.point = mAdapter.getLists().get(position - 1).point;
                        goodsBean.model = mAdapter.getLists().get(position - 1).model;
                        goodsBean.pType = pType;
                        goodsBean.isSelect = mAdapter.getLists().get(position - 1).isSelect;
                        mSelectListBeans.add(goodsBean);
                    } else {
                        mSelectListBeans.remove(index);
                    }
                } else {
                    // Outside select mode the tap opens the detail screen with the row's id and
                    // pType.
                    Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                    intent.putExtra(PRODUCT_ID, mAdapter.getLists().get(position - 1).id);
                    intent.putExtra("type", pType);
                    startActivity(intent);
                }
            }
        });

        // Set on the inner ListView with the same one-row offset; returning true consumes the long
        // press so the item click does not also fire.
        listView_search.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteItemDialog(position - 1);
                return true;
            }
        });

        tv_add.setOnClickListener(this);
        search.setOnClickListener(this);
        actionbar_save.setOnClickListener(this);
        // The watcher only shows or hides the clear icon; no search runs until the search button
        // is pressed.
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    if (!iv_clear.isShown()) {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_clear.setOnClickListener(this);
        back.setOnClickListener(this);
    }


    /**
     * Single entry point for every reload or page request.
     */
    private void requestData() {
        getStoreLists();
    }


    /**
     * 获取店铺首页列表
     */
    private void getStoreLists() {
        // The "kw" key is left out when the box is empty, so the request then carries only pType
        // and page.
        Map<String, String> map = new HashMap<>();
        map.put("pType", String.valueOf(pType));
        if (!TextUtils.isEmpty(search_et.getText())) {
            map.put("kw", search_et.getText().toString());
        }
        map.put("page", String.valueOf(currentPage));
        // Success hands the body to parseData; error sets state 1 (empty layout) and failure sets
        // state 2 (network-error layout with retry), and both stop the refresh indicator
        // themselves.
        HttpHelper.postRequestWithTag(getApplicationContext(), "SearchResultActivity getStoreLists", ApiEndpoints.backupBaseUrl + ApiEndpoints.storeList, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String result) {
                parseData(result);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void error(int error) {
                state = 1;
                resetLayoutState();
                loading.setVisibility(View.GONE);
                listView_search.onRefreshComplete();
            }

            @Override
            public void failure() {
                state = 2;
                resetLayoutState();
                loading.setVisibility(View.GONE);
                listView_search.onRefreshComplete();
            }
        });
    }

    protected void parseData(String result) {
        LogUtils.i("store list result:" + result);
        StoreListBean storeListBean = JSON.parseObject(result, StoreListBean.class);
        //返回0时，且列表有数据，则显示列表数据
        if (storeListBean.code == 0 && storeListBean.data != null && storeListBean.data.list != null && storeListBean.data.list.size() != 0) {
            state = 0;
            resetLayoutState();
            totalNums = storeListBean.data.total;
            // In select mode, rows already in the selection come back marked before they reach the
            // adapter.
            if (isSelectModel) {
                storeListBean.data.list = checkSelectState(storeListBean.data.list);
            }
            // The first success creates the adapter; later ones append (e.g. 10 new rows after 10
            // cached gives 20) or replace, depending on isRefresh.
            if (mAdapter == null) {
                mAdapter = new AdapterProductSearchList(this, storeListBean.data.list, isSelectModel);
                listView_search.setAdapter(mAdapter);
            } else {
                if (!isRefresh) {
                    mAdapter.getLists().addAll(storeListBean.data.list);
                    mAdapter.setLists(mAdapter.getLists());
                    isRefresh = false;
                } else {
                    mAdapter.setLists(storeListBean.data.list);
                    isRefresh = false;
                }
            }

            //返回0时，且列表无数据，且已有缓存，则保持列表缓存
        } else if (storeListBean.code == 0) {
            // An empty page with code 0 shows the empty layout only when nothing is cached or this
            // is a refresh; a pull-up past the last page keeps the rows on screen.
            if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0 || isRefresh) {
                state = 1;
                resetLayoutState();
            }
            if (pType != 0) {
                if (pType == 1) {
                }
            }
        } else {
            //code不为0，即错误时，提示对应文字
            if (!TextUtils.isEmpty(storeListBean.msg)) {
                Toast.makeText(this, storeListBean.msg, Toast.LENGTH_SHORT).show();
            }
            // State 3 is not handled by resetLayoutState, so the layout stays as it was; only the
            // server message, if any, is shown.
            state = 3;
            resetLayoutState();
        }
        // Reached on every branch, so the pull indicator always stops after a successful response.
        listView_search.onRefreshComplete();
    }

    /**
     * 查看已选商品状态，使其保持为选择状态
     *
     * @param lists
     * @return
     */
    private ArrayList<StoreListBean.DataBean.ListBean> checkSelectState(ArrayList<StoreListBean.DataBean.ListBean> lists) {
        // For each selected entry, clears isEdit, marks the first row with a matching id as
        // selected and stamps the current pType on it; the work is selection size times row count.
        if (mSelectListBeans == null) {
            return lists;
        }
        if (lists == null) {
            return null;
        }
        for (int i = 0; i < mSelectListBeans.size(); i++) {
            mSelectListBeans.get(i).isEdit = false;
            for (int j = 0; j < lists.size(); j++) {
                if (mSelectListBeans.get(i).product_id.equals(lists.get(j).id)) {
                    lists.get(j).isSelect = true;
                    lists.get(j).pType = pType;
                    break;
                }
            }
        }
        return lists;
    }

    /**
     * 显示删除
     *
     * @param position
     */
    private void showDeleteItemDialog(final int position) {
        // The positive button dismisses the dialog before starting the delete; the negative button
        // only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteProductById(position);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * delete product by product id
     *
     * @param position item position in the list view
     */
    private void deleteProductById(final int position) {
        Map<String, String> map = new HashMap<>();
        // The id comes from the adapter row at the given position and is sent to the store-delete
        // endpoint.
        map.put("id", mAdapter.getLists().get(position).id);
        HttpHelper.postRequest(this.getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.storeDelete, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String result) {
                // On code 0 the selection entry is removed first, because that lookup reads the
                // row before the row itself is removed; then totalNums drops, and when it reaches
                // 0 (e.g. from 1) the empty layout appears. A non-zero code only toasts the
                // message.
                CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);
                if (respBean != null) {
                    if (respBean.code == 0) {
                        int selIndex = isContans(mSelectListBeans, mAdapter.getLists().get(position));
                        if (selIndex != -1) {
                            mSelectListBeans.remove(selIndex);
                        }
                        mAdapter.getLists().remove(position);
                        mAdapter.notifyDataSetChanged();
                        totalNums--;
                        if (pType == 0) {
                        } else if (pType == 1) {
                        }
                        if (totalNums == 0) {
                            state = 1;
                            resetLayoutState();
                        }
                    } else {
                        if (!TextUtils.isEmpty(respBean.msg)) {
                            Toast.makeText(getApplicationContext(), respBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void error(int error) {

            }

            @Override
            public void failure() {

            }
        });

    }

    /**
     * Linear search comparing each entry's product_id with item.id; returns the first matching
     * index, or -1 when nothing matches or either argument is null.
     */
    private int isContans(List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> beans, StoreListBean.DataBean.ListBean item) {
        if (item == null || beans == null) {
            return -1;
        }
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).product_id.equals(item.id)) {
                return i;
            }
        }
        return -1;

    }

    /**
     * reset home page status while the state have changed
     */
    private void resetLayoutState() {
        // 0 shows the list, 1 shows the empty layout with an add button, 2 shows the network-error
        // layout with a reload button, and any other value changes nothing.
        switch (state) {
            case 0:
                //正常数据，隐藏异常布局
                list_nodata_rl.setVisibility(View.GONE);
                listView_search.setVisibility(View.VISIBLE);
                break;
            case 1:
                //没有数据布局
                listView_search.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);

                iv_no_data.setImageResource(R.mipmap.icon_no_store_data);
                String no_data = getString(R.string.no_data);
                tv_no_data.setText(no_data);
                tv_add.setText(getString(R.string.add));
                break;
            case 2:
                //获取数据异常布局
                listView_search.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);

                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getString(R.string.net_wrong));
                tv_add.setText(getString(R.string.load_aging));
                String product = "";
                if (pType == 0) {
                    product = getString(R.string.product);
                } else {
                    product = getString(R.string.part_string);
                }
                break;
            case 3:
                break;
            default:
                break;
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the update action triggers a reload, which asks for page 1 and replaces the
            // rows.
            if (intent.getAction().equals(BroadcastActions.updateProductListAction)) {
                //更新商品列表
                isRefresh = true;
                currentPage = 1;
                requestData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_back:
                onBackPressed();
                break;
            // Returns the selection under the same extra key loadData reads, with result code 5.
            case R.id.actionbar_save:
                Intent intent = new Intent();
                intent.putExtra("mProductListBeans", mSelectListBeans);
                setResult(5, intent);
                finish();
                break;
            // Emptying the text makes the watcher hide the clear icon.
            case R.id.iv_clear:
                search_et.setText("");
                break;
            case R.id.search_tv:
                // Hides the keyboard, then starts a fresh search from page 1 that replaces the
                // current rows.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
                isRefresh = true;
                currentPage = 1;
                requestData();
                break;
            case R.id.tv_add:
                // The same button adds or retries depending on state: 1 opens the add screen, 2
                // repeats the request with the current page, and other states do nothing.
                switch (state) {
                    case 1:
                        Intent intent1 = new Intent(this, ActivityAddProduct.class);
                        intent1.putExtra(P_TYPE, pType);
                        startActivityForResult(intent1, ADD_PRODUCT_REQUEST_CODE);
                        break;
                    case 2:
                        requestData();
                        break;
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the superclass handles the result; nothing here reloads after an add.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
