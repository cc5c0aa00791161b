/*
 * Lets the user pick products or parts from a paged server list and hands the picked set back to
 * the caller. loadData reads the incoming selection and fetches page one. getStoreLists posts
 * pType, an optional kw and the page number, and parseData fills or extends the adapter,
 * re-marking rows already in mSelectListBeans. Row taps toggle a row and add or remove a matching
 * GoodsBean in mSelectListBeans, which "complete" returns under result code 5, and a long press
 * can delete a row on the server. The update broadcast, registered in initView and unregistered in
 * onDestroy, reloads the list from page one.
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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.function.crm.product.adapter.AdapterProductSelectList;
import com.fentevik.iot_device.function.crm.product.bean.StoreListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择产品，配件
 */
public class ProductSelectListActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_add)
    TextView tv_add;

    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;

    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;

    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;

    @ViewInject(R.id.air_listview)
    PullToRefreshListView mListView;

    @ViewInject(R.id.tv_subTitle)
    private TextView tv_subTitle;

    @ViewInject(R.id.ll_search)
    LinearLayout ll_search;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;

    private String keyWords;
    public static final String IS_SELECT = "isSelect";
    public static final String PRODUCT_BEAN = "productBean";
    public static final String PRODUCT_ID = "product_id";
    public static final String P_TYPE = "pType";
    /**
     * Server-reported total from the last successful page, shown in the title as "(n)". A
     * successful delete decrements it, for example 12 becomes 11, and reaching 0 switches to the
     * no-data layout.
     */
    private int totalNums;
    private AdapterProductSelectList mAdapter;
    /**
     * Item kind, sent as the pType request parameter and stamped onto selected items. The title
     * uses R.string.product for 0 and R.string.part_string for 1.
     */
    private int pType = 0;
    /**
     * Current selection, seeded from the "mProductListBeans" extra and returned under the same
     * key. Entries are matched to rows by comparing product_id with the row id.
     */
    private ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>  mSelectListBeans;
    /**
     * Page to request next. Pull-up increments it before fetching, and any failed or rejected page
     * rolls it back by one, so the next pull-up asks for the same page again.
     */
    public int currentPage = 1;
    private boolean isRefresh = false;
    private String uid;
    private String token;
    // 0: 有数据, 1: 无数据, 2: 网络错误
    private int state;
    public final static int ADD_PRODUCT_REQUEST_CODE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_productselectlist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // An updateProductListAction broadcast resets to page 1 and refetches, and it must be
        // unregistered in onDestroy to match this call.
        IntentFilter filter=new IntentFilter();
        filter.addAction(BroadcastActions.updateProductListAction);
        registerReceiver(broadcastReceiver, filter);
        CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
    }

    @Override
    protected void loadData() {
        tv_right.setText(getString(R.string.complete));
        tv_subTitle.setText(getString(R.string.add));
        uid = (String) PrefsUtils.getValue(this,"uid","");
        token = (String) PrefsUtils.getValue(this,"token","");
        pType = getIntent().getIntExtra(P_TYPE,0);
        // When the extra is absent an empty list is used, so isContans, the add in the click
        // handler and the result intent never see null.
        mSelectListBeans = (ArrayList<OrderDetailBean.DataBean.GoodListsBean.GoodsBean>) getIntent().getSerializableExtra("mProductListBeans");
        if(mSelectListBeans==null){
            mSelectListBeans = new ArrayList<>();
        }
        AppUtils.setupPullToRefresh(mListView,this);
        getStoreLists();
    }

    @Override
    protected void initViewListener() {
        // Pull-down restarts at page 1, and parseData then replaces the rows. Pull-up asks for the
        // next page, and parseData appends it.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                currentPage = 1;
                getStoreLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = currentPage + 1;
                getStoreLists();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts one ahead of the adapter list, so position-1 indexes
                // the row; long press uses the same offset. The row's isSelect flag is flipped
                // first, then the selection is updated by id regardless of that flag.
                mAdapter.getLists().get(position-1).isSelect = !mAdapter.getLists().get(position-1).isSelect;
                mAdapter.notifyDataSetChanged();
                // When the row's id is not in the selection, a new GoodsBean is built from the
                // row's fields and appended; otherwise the existing entry is removed. For example,
                // tapping a row with id "7" adds an entry with product_id "7", and tapping it
                // again finds and removes that entry.
                int index = isContans(mSelectListBeans,mAdapter.getLists().get(position-1));
                if(index==-1){
                    OrderDetailBean.DataBean.GoodListsBean.GoodsBean item = new OrderDetailBean.DataBean.GoodListsBean.GoodsBean();
                    item.product_id = mAdapter.getLists().get(position - 1).id;
                    item.product_name = mAdapter.getLists().get(position - 1).name;
                    item.pn = mAdapter.getLists().get(position - 1).pn;
                    item.brand = mAdapter.getLists().get(position - 1).brand;
                    item.category = mAdapter.getLists().get(position - 1).categoryName;
                    item.pic = mAdapter.getLists().get(position - 1).pic;
                    item.sale_price = mAdapter.getLists().get(position - 1).salePrice;
                    item.point = mAdapter.getLists().get(position - 1).point;
                    item.model = mAdapter.getLists().get(position - 1).model;
                    item.pType = pType;
                    item.isSelect = mAdapter.getLists().get(position - 1).isSelect;
                    mSelectListBeans.add(item);
                }else {
                    mSelectListBeans.remove(index);
                }
            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the adapter index, not the raw list position.
                showDeleteItemDialog(position-1);
                return true;
            }
        });
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_subTitle.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    //长按删除条目的dialog显示
    private void showDeleteItemDialog(final int position){
        // Builds a confirm dialog without a title. Its positive button dismisses it and calls
        // deleteProductById with the same adapter index; the negative button only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setPositiveButton(getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteProductById(position);
            }

        });
        dialog.setNegativeButton(getString(R.string.cancle),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to delete the row at the given adapter index, identified by its id. Local
     * state changes only on code 0: the row leaves both the selection and the list, totalNums
     * drops by one and the title is rewritten, which keeps the list, the selection and the count
     * in step. Other codes only show the server message, and error and failure leave everything as
     * it is.
     */
    private void deleteProductById(final int position){
        Map<String,String> params = new HashMap<>();
        params.put("id",mAdapter.getLists().get(position).id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.storeDelete, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String result) {
                CommonRespBean commonRespBean = JSON.parseObject(result,CommonRespBean.class);
                if(commonRespBean!=null){
                    if(commonRespBean.code==0){
                        // The selection is cleaned before the row is removed, because this lookup
                        // reads the row still at position.
                        int selIndex = isContans(mSelectListBeans,mAdapter.getLists().get(position));
                        if(selIndex!=-1){
                            mSelectListBeans.remove(selIndex);
                        }
                        mAdapter.getLists().remove(position);
                        mAdapter.notifyDataSetChanged();
                        totalNums--;
                        if(pType==0){
                            tv_title.setText(getString(R.string.product)+"("+totalNums+")");
                        }else if(pType ==1){
                            tv_title.setText(getString(R.string.part_string)+ "("+totalNums+")");
                        }
                        if(totalNums==0){
                            state=1;
                            resetLayoutState();
                        }
                    }else {
                        if(!TextUtils.isEmpty(commonRespBean.msg)){
                            Toast.makeText(getApplicationContext(),commonRespBean.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void error(int statusCode) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Linear search that returns the selection index of the entry whose product_id equals the
     * row's id. It returns -1 when none matches or either argument is null, and both the tap and
     * delete paths treat -1 as "not selected".
     */
    private int isContans(List<OrderDetailBean.DataBean.GoodListsBean.GoodsBean> mSelectListBeans, StoreListBean.DataBean.ListBean mListBean) {
        if(mListBean==null||mSelectListBeans==null){
            return -1;
        }
        for(int i=0;i<mSelectListBeans.size();i++){
            if(mSelectListBeans.get(i).product_id.equals(mListBean.id)){
                return i;
            }
        }
        return -1;
    }
    private boolean removeListItem(List<StoreListBean.DataBean.ListBean> mSelectListBeans, StoreListBean.DataBean.ListBean mListBean) {
        if(mListBean==null){
            return false;
        }
        for(int i=0;i<mSelectListBeans.size();i++){
            if(mSelectListBeans.get(i).id.equals(mListBean.id)){
                mSelectListBeans.remove(i);
                return false;
            }
        }
        return false;
    }


    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastActions.updateProductListAction)){
                isRefresh = true;
                currentPage = 1;
                getStoreLists();
            }
        }
    };


    /**
     * Requests page currentPage of the store list. On success, parseData runs before the loading
     * overlay is hidden. On error or failure, the pull-to-refresh indicator stops after 1300 ms
     * and the overlay is hidden; only when no rows are shown yet does the placeholder appear, as
     * state 1 for an error status and state 2 (network picture) for a failure. Rows already shown
     * are kept.
     */
    private void getStoreLists(){
        Map<String,String> params = new HashMap<>();
        params.put("pType",String.valueOf(pType));
        // kw is sent only when keyWords is non-null; otherwise no keyword filter is posted.
        if(keyWords!=null){
            params.put("kw",keyWords);
        }
        params.put("page",String.valueOf(currentPage));
        HttpHelper.postRequestWithTag(getApplicationContext(), "ProductSelectListActivity getStoreLists", ApiEndpoints.backupBaseUrl + ApiEndpoints.storeList, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String result) {
                parseData(result);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void error(int statusCode) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                },1300);
                loading.setVisibility(View.GONE);
                if(mAdapter==null||mAdapter.getLists()==null||mAdapter.getLists().size()==0){
                    state = 1;
                    resetLayoutState();
                }
                // Undoes the pull-up increment. If page 3 fails, currentPage goes back to 2, so
                // the next pull-up asks for 3 again; page 1 is never rolled back.
                if(currentPage != 1){
                    currentPage -=1;
                }
            }

            @Override
            public void failure() {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                },1300);
                loading.setVisibility(View.GONE);
                if(mAdapter==null||mAdapter.getLists()==null||mAdapter.getLists().size()==0){
                    state = 2;
                    resetLayoutState();
                }
                if(currentPage != 1){
                    currentPage -=1;
                }

            }
        });
    }

    /**
     * Parses the response twice: first as CommonRespBean to check code and msg, then, on code 0,
     * as StoreListBean for the rows and total.
     */
    protected void parseData(String result) {
        LogUtils.i("store list result:"+result);
        CommonRespBean obj = JSON.parseObject(result,CommonRespBean.class);
        if(obj==null){
            return;
        }
        // A rejected page shows the server message, rolls currentPage back like the network paths,
        // and stops the refresh indicator at once.
        if(obj.code!=0){
            if(!TextUtils.isEmpty(obj.msg)){
                Toast.makeText(getApplicationContext(),obj.msg, Toast.LENGTH_SHORT).show();
            }
            if(currentPage != 1){
                currentPage -=1;
            }
            mListView.onRefreshComplete();
            return;
        }else {
            StoreListBean storeListBean = JSON.parseObject(result,StoreListBean.class);
            // Only a non-empty list counts as data; a null or empty list falls through to the
            // final branch.
            if(storeListBean.code==0&&storeListBean.data!=null&&(storeListBean.data.list!=null)&&(storeListBean.data.list.size()!=0)){
                state = 0;
                resetLayoutState();
                totalNums  = storeListBean.data.total;
                if(pType==0){
                    tv_title.setText(getString(R.string.product)+"("+totalNums+")");
                }else if(pType ==1){
                    tv_title.setText(getString(R.string.part_string)+ "("+totalNums+")");
                }
                // Rows whose id is already selected are marked before they reach the adapter, so a
                // reload or a new page keeps earlier picks checked.
                storeListBean.data.list = checkSelectState(storeListBean.data.list);
                // The first data creates the adapter. After that, later pages are appended to the
                // adapter's own list, while page 1 replaces it.
                if (mAdapter == null) {
                    mAdapter = new AdapterProductSelectList(this, storeListBean.data.list);
                    mListView.setAdapter(mAdapter);
                }else {
                    if(currentPage != 1) {
                        mAdapter.getLists().addAll(storeListBean.data.list);
                        mAdapter.setLists(mAdapter.getLists());
                    } else {
                        mAdapter.setLists(storeListBean.data.list);
                        isRefresh = false;
                    }

                }
            }else if(storeListBean.code!=0){
                state=3;
                resetLayoutState();
                Toast.makeText(this,storeListBean.msg,Toast.LENGTH_SHORT).show();
                if(pType==0){
                    tv_title.setText(getString(R.string.product)+"("+totalNums+")");
                }else if(pType ==1){
                    tv_title.setText(getString(R.string.part_string)+ "("+totalNums+")");
                }
            }else {
                // An empty first page clears the rows and shows the empty layout. An empty later
                // page keeps the rows already shown.
                if(currentPage==1&&mAdapter!=null&&mAdapter.getLists()!=null){
                    mAdapter.getLists().clear();
                    mAdapter.setLists(mAdapter.getLists());
                    isRefresh = false;
                }
                if(mAdapter==null||mAdapter.getLists()==null||mAdapter.getLists().size()==0){
                    state=1;
                    resetLayoutState();
                }
                if(pType==0){
                    tv_title.setText(getString(R.string.product)+"("+totalNums+")");
                }else if(pType ==1){
                    tv_title.setText(getString(R.string.part_string)+ "("+totalNums+")");
                }
            }
            mListView.onRefreshComplete();
        }
    }

    /**
     * For each selected entry, clears its isEdit flag and marks the first row with the same id as
     * selected, stamping the current pType on it. Rows not in the selection are left untouched.
     * The work grows with selection size times page size. Returns the same list, returns null for
     * a null list, and returns the list unchanged when there is no selection.
     */
    private ArrayList<StoreListBean.DataBean.ListBean> checkSelectState(ArrayList<StoreListBean.DataBean.ListBean> list) {
        if(mSelectListBeans==null){
            return list;
        }
        if(list==null){
            return null;
        }
        for(int i=0;i<mSelectListBeans.size();i++){
            mSelectListBeans.get(i).isEdit = false;
            for(int j=0;j<list.size();j++){
                if(mSelectListBeans.get(i).product_id.equals(list.get(j).id)){
                    list.get(j).isSelect = true;
                    list.get(j).pType = pType;
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Chooses between the list and the placeholder by state. 0 shows the list, 1 shows the no-data
     * picture and text, and 2 shows the network picture, the retry label and a title without a
     * count. Any other value changes nothing.
     */
    private void resetLayoutState() {
        switch (state){
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_store_data);
                String nodata= getString(R.string.no_data);
                tv_no_data.setText(nodata);
                tv_add.setText(getString(R.string.add));
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getString(R.string.net_wrong));
                tv_add.setText(getString(R.string.load_aging));
                String title;
                if(pType==0){
                    title = getString(R.string.product);
                }else {
                    title = getString(R.string.part_string);
                }
                tv_title.setText(title);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_search:
                // Search gets the current selection and pType and is started for request 100;
                // onActivityResult forwards a code 5 coming back from it.
                Intent intent1 = new Intent(this, SearchResultActivity.class);
                intent1.putExtra(P_TYPE,pType);
                intent1.putExtra(IS_SELECT,true);
                intent1.putExtra("mProductListBeans", mSelectListBeans);
                startActivityForResult(intent1,100);
                break;
            case R.id.tv_add:
            case R.id.tv_subTitle:
                // The add screen is started without asking for a result. The list reloads only if
                // an updateProductListAction broadcast arrives.
                Intent intent = new Intent(this,ActivityAddProduct.class);
                intent.putExtra(P_TYPE,pType);
                startActivity(intent);
                break;
            case R.id.tv_right:
                // Returns the selection under "mProductListBeans" with result code 5, the same
                // code onActivityResult forwards.
                Intent intent2 = new Intent();
                intent2.putExtra("mProductListBeans", mSelectListBeans);
                setResult(5, intent2);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result with code 5 and data, whatever its requestCode, is passed straight to
        // this screen's caller and this screen closes, so a pick made in search skips past this
        // list.
        if(resultCode==5){
            if(data!=null) {
                setResult(5,data);
                finish();
            }
        }
    }
}
