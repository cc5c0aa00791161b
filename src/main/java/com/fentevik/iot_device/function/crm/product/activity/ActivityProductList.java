/*
 * Shows a paged, pull-to-refresh list of store items of one type (pType 0 for products, 1 for
 * parts), loaded from the store-list endpoint. Long press deletes an item, and taps open the
 * detail, add and search screens. BaseActivity.onCreate runs initView, which registers the update
 * receiver, then loadData, which reads pType and sends the first request, then initViewListener.
 * Every load goes through requestData, with currentPage and isRefresh as shared paging state.
 * parseData merges results into the adapter, updates totalNums and the title, and picks a state
 * that resetLayoutState turns into list, empty or no-network views.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.function.crm.product.adapter.AdapterProductList;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ActivityProductList extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;

    @ViewInject(R.id.air_listview)
    PullToRefreshListView mListView;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;

    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;

    private AdapterProductList mAdapter;

    /**
     * One-based page number sent as "page". Pull-up raises it before requesting and a failed
     * request lowers it again, so a failed load of page 3 leaves it at 2 and the next pull-up asks
     * for 3 again. Pull-down and the update broadcast reset it to 1.
     */
    public int currentPage = 1;

    private String uid, token ;

    private boolean isRefresh = false;
    private int pType =0;
    private String keyWords;

    /**
     * Layout mode used by resetLayoutState and the tv_add button: 0 is the list, 1 is empty with
     * an add action, 2 is network failure with a retry action, and 3 is a server error code. This
     * private field hides BaseActivity's public state.
     */
    private int state;
    /**
     * Item count from the latest non-empty response, shown in brackets in the title and lowered by
     * one per successful delete. It stays 0 until a non-empty page arrives.
     */
    private int totalNums;

    public static final String IS_SELECT = "isSelect";
    /**
     * Intent extra key carrying the tapped item's id to ProductDetailActivity.
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * Intent extra key carrying pType to the add and search screens.
     */
    public static final String P_TYPE = "pType";
    /**
     * Request code for starting ActivityAddProduct; onActivityResult only calls super, so the
     * result does not itself reload the list.
     */
    public static final int ADD_PRODUCT_REQUEST_CODE = 1;

    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_productlist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The receiver reloads page 1 whenever updateProductListAction is broadcast; it is
        // registered here and unregistered in onDestroy, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateProductListAction);
        registerReceiver(broadcastReceiver, intentFilter);

        // The gif view lives inside the loading overlay, which stays visible until the first
        // request ends in any of its three callbacks.
        CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
    }

    @Override
    protected void loadData() {

        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // Read with the literal key "pType", the same text as P_TYPE; a missing extra gives 0, the
        // product list.
        pType = getIntent().getIntExtra("pType", 0);

        // Runs before initViewListener attaches the refresh and click listeners, because
        // BaseActivity.onCreate calls loadData first.
        AppUtils.setupPullToRefresh(mListView, ActivityProductList.this);

        // First load: currentPage is 1 and mAdapter is still null, so parseData creates the
        // adapter.
        requestData();
    }

    @Override
    protected void initViewListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over from page 1, so parseData replaces the adapter's list
                // instead of appending to it.
                isRefresh = true;
                currentPage = 1;

                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; parseData appends it because currentPage is no
                // longer 1.
                currentPage++;
                isRefresh = false;

                requestData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                // The list position counts the pull-to-refresh header row, so i - 1 is the adapter
                // index: tapping the first item gives i = 1 and index 0.
                intent.putExtra(PRODUCT_ID, mAdapter.getLists().get(i-1).id);
                // The detail screen gets the type under the key "type", not under P_TYPE.
                intent.putExtra( "type", pType);
                startActivity(intent);
            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as the click handler; the corrected adapter index is what
                // deleteProductById later uses.
                showDeleteItemDialog(position - 1);
                // Returning true consumes the long press, so the normal item click does not also
                // open the detail screen.
                return true;
            }
        });
        // All four views go to onClick below, which BaseActivity declares through
        // View.OnClickListener.
        tv_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.updateProductListAction)) {
                isRefresh = true;
                currentPage = 1;

                requestData();
            }
        }
    };

    private void requestData() {
        // Single entry point for loading, used by the first load, both pull directions, the update
        // broadcast and the retry button.
        getStoreLists();
    }

    //get store lists
    private void getStoreLists() {
        Map<String, String> params = new HashMap<>();
        params.put("pType", String.valueOf(pType));
        // The keyword is only sent when set; without it the server gets just pType and page.
        if (keyWords != null) {
            params.put("kw", keyWords);
        }
        params.put("page", String.valueOf(currentPage));
        HttpHelper.postRequestWithTag(getApplicationContext(), "ActivityProductList getStoreLists",
                ApiEndpoints.backupBaseUrl + ApiEndpoints.storeList, params, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int what, String result) {
                        parseData(result);
                        // Hidden after parseData so the overlay covers the list until its contents
                        // and layout state are set.
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(int what) {
                        // The refresh indicator is closed after 1300 ms rather than at once.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                            }
                        }, 1300);

                        // The error view replaces the list only when nothing is shown yet; after a
                        // failed pull-up the loaded items stay on screen.
                        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                            // An error response maps to state 1, the empty layout whose button
                            // adds an item, while failure below maps to state 2 with a retry
                            // button.
                            state = 1;
                            resetLayoutState();
                        }

                        // Undoes the increment from onPullUpToRefresh so the same page is asked
                        // for next time; page 1 is never lowered to 0.
                        if (currentPage != 1) {
                            currentPage--;
                        }
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure() {
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                            }
                        }, 1300);

                        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                            // State 2 shows the no-network image and turns tv_add into a reload
                            // button that calls requestData.
                            state = 2;
                            resetLayoutState();
                        }

                        if (currentPage != 1) {
                            currentPage--;
                        }
                        loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 解析商品列表数据
     * @param result
     */
    protected void parseData(String result) {
        StoreListBean bean = JSON.parseObject(result, StoreListBean.class);

        // Three outcomes are handled: code 0 with items, code 0 with no items, and any other code.
        if (bean.code == 0 && bean.data != null && bean.data.list != null && bean.data.list.size() != 0) {
            state = 0;
            resetLayoutState();

            // Only this branch sets totalNums, so the empty branch below shows the last known
            // count.
            totalNums = bean.data.total;

            if (pType== 0){
                tv_title.setText(getString(R.string.product) + "(" + totalNums + ")");
            } else if (pType == 1){
                tv_title.setText(getString(R.string.part_string) + "(" + totalNums + ")");
            }

            //首次进入列表，直接请求数据，加载到界面上
            if(mAdapter == null){
                mAdapter = new AdapterProductList(this,bean.data.list);
                mListView.setAdapter(mAdapter);
            }else if(currentPage != 1){
                //上拉动作
                mAdapter.getLists().addAll(bean.data.list);
                mAdapter.setLists(mAdapter.getLists());
            }else{//网络请求，刷新接口
                mAdapter.setLists(bean.data.list);
                isRefresh = false;
            }
        } else if (bean.code == 0) {
            // An empty page 1 clears the shown items; an empty later page keeps them, so paging
            // simply stops growing.
            if (currentPage == 1 && mAdapter != null && mAdapter.getLists() != null) {
                mAdapter.getLists().clear();
                mAdapter.setLists(mAdapter.getLists());
                isRefresh = false;
            }
            // The empty layout appears only when the adapter ends up with no items; after an empty
            // later page the list stays visible.
            if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                state = 1;
                resetLayoutState();
            }
            // totalNums is not updated here, so the title shows the previous count, which is 0 on
            // a first empty load.
            if (pType== 0){
                tv_title.setText(getString(R.string.product) + "(" + totalNums + ")");
            } else if (pType == 1){
                tv_title.setText(getString(R.string.part_string) + "(" + totalNums + ")");
            }
        } else{

            if(!TextUtils.isEmpty(bean.msg)){
                Toast.makeText(ActivityProductList.this,bean.msg,Toast.LENGTH_SHORT).show();
            }
            // resetLayoutState has no case for 3, so the visible layout is left as it was and only
            // the toast, if any, reports the error.
            state = 3;
            resetLayoutState();
        }
        // On a parsed response the refresh indicator closes at once, unlike the 1300 ms delay in
        // the error paths.
        mListView.onRefreshComplete();
    }

    private void showDeleteItemDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Delete only starts from the positive button; the negative button just closes the
                // dialog.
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

    private void deleteProductById(final int position) {
        Map<String,String> params = new HashMap<>();
        // The server deletes by the item's id, taken from the adapter at the stored index.
        params.put("id", mAdapter.getLists().get(position).id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.storeDelete,
                params, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int what, String result) {
                        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                        if (commonRespBean != null) {
                            if (commonRespBean.code == 0) {
                                // On code 0 the row is removed locally and the adapter notified,
                                // so no reload request is sent.
                                ActivityProductList.this.mAdapter.getLists().remove(position);
                                ActivityProductList.this.mAdapter.notifyDataSetChanged();

                                // The title count falls by one, and at 0 the empty layout with its
                                // add button replaces the list. Example: with a total of 1, a
                                // successful delete shows (0) in the title and sets state to 1.
                                totalNums--;
                                if(pType== 0){
                                    tv_title.setText(getString(R.string.product) + "(" + totalNums + ")");
                                }else if(pType == 1){
                                    tv_title.setText(getString(R.string.part_string) + "(" + totalNums + ")");
                                }

                                if (totalNums == 0) {
                                    state = 1;
                                    resetLayoutState();
                                }
                            } else {
                                if (!TextUtils.isEmpty(commonRespBean.msg)) {
                                    Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    @Override
                    public void error(int what) {
                        // A 404 clears the stored "mobile" value, opens LoginActivity and closes
                        // this screen; other error codes and failure are ignored.
                        if (what == 404) {
                            PrefsUtils.putValue(getApplicationContext(), "mobile", "");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    @Override
                    public void failure() {
                    }
                });
    }


    /**
     * Switches between the list and the no-data panel, setting the panel's image, message and
     * button text for state 1 or 2; state 0 hides the panel.
     */
    private void resetLayoutState() {
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_store_data);
                String noData = getString(R.string.no_data);
                tv_no_data.setText(noData);
                tv_add.setText(getString(R.string.add));
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getString(R.string.net_wrong));
                tv_add.setText(getString(R.string.load_aging));
                String productName;
                if(pType == 0){
                    productName = getString(R.string.product);
                }else{
                    productName = getString(R.string.part_string);
                }
                // The title loses its count while the network-failure view is shown.
                tv_title.setText(productName);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(this, ActivityAddProduct.class);
                intent.putExtra(P_TYPE, pType);
                // pType is forwarded so the add screen works on the same type as this list.
                startActivityForResult(intent, ADD_PRODUCT_REQUEST_CODE);
                break;
            case R.id.tv_add:
                // The panel button's action follows state: 1 opens the add screen, 2 retries the
                // load, and any other state does nothing.
                switch (state) {
                    case 1:
                        Intent i = new Intent(this, ActivityAddProduct.class);
                        i.putExtra(P_TYPE, pType);
                        startActivityForResult(i, ADD_PRODUCT_REQUEST_CODE);
                        break;
                    case 2:
                        requestData();
                        break;
                }
                break;
            case R.id.ll_search:
                Intent intent2 = new Intent(this, SearchResultActivity.class);
                intent2.putExtra(P_TYPE, pType);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after BaseActivity's back handling; isEdit is not set in this class, so
        // that handling is the plain back press.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
