/*
 * Shows a paged product list from the store-list endpoint in a pull-to-refresh list. Pulling down
 * reloads page 1 and pulling up requests the next page; handleResponse replaces or appends the
 * adapter's contents according to isRefreshing. The activity is its own HTTP callback, so success,
 * error and failure all end the pull indicator. Tapping a row opens the product detail with that
 * product's id. The right icon opens the add-product screen, and an OK result from it puts the
 * list back into its refreshing state.
 */
package com.fentevik.iot_device.activity.fitting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.ActivityAddProduct;
import com.fentevik.iot_device.function.crm.product.activity.ProductDetailActivity;
import com.fentevik.iot_device.function.crm.product.adapter.AdapterProductList;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 配件产品列表
 */
public class ActivityFittingList extends Activity implements OnClickListener,
        HttpCallBackListener {

    @ViewInject(R.id.air_listview)
    PullToRefreshListView listView;

    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.iv_right)
    private ImageView rightIcon;

    /**
     * A 1-based page number sent as "page". Pull-down resets it to 1 and pull-up raises it before
     * each request.
     */
    public int currentPage = 1; //当前页
    public static final String PRODUCT_ID_KEY = "product_id";
    /**
     * The request code for the add-product screen, matched in onActivityResult.
     */
    public static final int REQUEST_ADD_PRODUCT = 0x001;
    /**
     * Set on pull-down so that handleResponse replaces the adapter's list instead of appending. It
     * is cleared once a non-empty reply has been applied.
     */
    private boolean isRefreshing = false;
    private String pageNumber;
    private String keyword;
    private String productType;
    private AdapterProductList productAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlist);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        initListeners();
        initPullToRefresh();
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                isRefreshing = true;
                currentPage = 1;
                requestProducts();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                currentPage = currentPage + 1;

                requestProducts();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Intent intent = new Intent(getApplicationContext(),
                        ProductDetailActivity.class);
                // Positions are offset by one because the pull-to-refresh list puts its header row
                // before the items, so position 1 maps to index 0.
                intent.putExtra(PRODUCT_ID_KEY,
                        productAdapter.getLists().get(position - 1).id);
                startActivity(intent);
            }
        });
        backView.setOnClickListener(this);

        rightIcon.setOnClickListener(this);
    }

    private void initPullToRefresh() {
        AppUtils.setupPullToRefresh(listView, this);
    }

    private void requestProducts() {
        Map<String, String> params = new HashMap<String, String>();
        // Only "page" changes between requests; "pType" and "kw" are always sent as "1".
        params.put("pType", "1");
        params.put("kw", "1");
        params.put("page", String.valueOf(currentPage));
        // Request id 1; the reply comes back to this activity's success, error or failure methods.
        HttpHelper.postRequest(getApplicationContext(),
                ApiEndpoints.backupBaseUrl + ApiEndpoints.storeList, params,
                1, this);
    }

    @Override
    public void success(int requestId, String response)
    {
        handleResponse(response);
    }

    protected void handleResponse(String result) {
        LogUtils.i("store list result:" + result);
        // Ends the pull indicator for every reply, also an empty one.
        listView.onRefreshComplete();
        StoreListBean storeListBean = JSON.parseObject(result,
                StoreListBean.class);
        if (storeListBean.code == 0) {
            if (storeListBean.data != null && storeListBean.data.list != null
                    && storeListBean.data.list.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                // The count in the title is the size of this reply's list, not of all rows shown.
                // After appending a second page of 10, it still reads "(10)".
                titleView.setText(getResources().getString(
                        R.string.product)
                        + "(" + storeListBean.data.list.size() + ")");
                // The first non-empty reply creates the adapter from that list. The flag is
                // cleared here too, since there is nothing older to replace.
                if (productAdapter == null) {
                    productAdapter = new AdapterProductList(this,
                            storeListBean.data.list);
                    listView.setAdapter(productAdapter);
                    isRefreshing = false;
                } else {
                    // A load-more appends to the adapter's own list and passes it back so that the
                    // adapter redraws. A pull-down swaps in the new page 1 instead.
                    if (isRefreshing == false) {
                        productAdapter.getLists().addAll(
                                storeListBean.data.list);
                        productAdapter.setLists(productAdapter.getLists());
                    } else {
                        productAdapter.setLists(storeListBean.data.list);
                        isRefreshing = false;
                    }
                }
            } else {
                // A successful reply with no rows only shows the server message; the rows already
                // listed stay.
                Toast.makeText(this, storeListBean.msg, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this, storeListBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void error(int errorCode) {
        listView.onRefreshComplete();
        // An error code of 404 means the session is gone: the stored "mobile" value is cleared,
        // login opens, and this screen closes.
        if (errorCode == 404) {
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(getApplicationContext(),
                    LoginActivity.class));
            finish();
        }
    }

    @Override
    public void failure() {
        // Transport failures only end the pull indicator and leave the list and page number as
        // they are.
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;

            case R.id.iv_right:
                Intent intent = new Intent(this, ActivityAddProduct.class);
                startActivityForResult(intent, REQUEST_ADD_PRODUCT);
                break;

            default:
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
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-product screen puts the list back into its
        // refreshing state.
        if (requestCode == REQUEST_ADD_PRODUCT
                && resultCode == Activity.RESULT_OK) {
            listView.setRefreshing(true);
        }
    }
}
