/*
 * Lets the user pick a category by walking a category tree one level per screen. An instance
 * started without a "lists" extra fetches the tree from the server, while deeper instances get
 * their level from the caller. Tapping a node with children starts another instance for result
 * with those children; tapping a leaf returns it as "CategoryTreeBean" with RESULT_OK and
 * finishes. onActivityResult passes a child's OK result up and finishes too, so a chosen leaf
 * travels back through every open level to whoever opened the first one.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.adapter.CategoryAdapter;
import com.fentevik.iot_device.function.crm.product.bean.CategoryListBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryListActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.listView)
    ListView mListView;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;

    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;

    private String uid, token ;

    private CategoryAdapter mAdapter;

    private String id;

    private int pType;

    public static final int CATEGORY_REQUEST_CODE = 1;

    /**
     * Nodes of the level on screen; the click handler indexes this list directly, so it must stay
     * in step with the adapter's list.
     */
    ArrayList<CategoryListBean.DataBean.CategoryTreeBean> categoryTreeBeans;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_categorylist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // Only used as a request parameter, so deeper levels, which do not fetch, are not affected
        // by its value.
        pType = getIntent().getIntExtra( "pType", 0);

        // Deeper levels receive their nodes here from the parent's click handler; the top level
        // has no such extra.
        categoryTreeBeans = (ArrayList<CategoryListBean.DataBean.CategoryTreeBean>)getIntent().getSerializableExtra("lists");
        if (categoryTreeBeans == null){
            // Without a passed level the tree is fetched; the adapter below is still built, from
            // the null list, and parseData fills it when data arrives.
            getCategoryDatas();
        }
        mAdapter = new CategoryAdapter(getApplicationContext(),categoryTreeBeans);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        tv_title.setText(R.string.category_select);
    }

    @Override
    protected void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is used as is, because this plain ListView has no header row. A node
                // with a non-empty child list opens the next level; anything else, including a
                // null or empty child list, counts as a leaf.
                if (categoryTreeBeans.get(i) != null && categoryTreeBeans.get(i).child != null && categoryTreeBeans.get(i).child.size() != 0){
                    Intent intent = new Intent(CategoryListActivity.this, CategoryListActivity.class);
                    intent.putExtra( "lists", categoryTreeBeans.get(i).child);
                    // Started for result so that a leaf picked further down comes back through
                    // onActivityResult.
                    startActivityForResult(intent, CATEGORY_REQUEST_CODE);
                } else{
                    Intent intent = new Intent();
                    intent.putExtra("CategoryTreeBean", categoryTreeBeans.get(i));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    //get category data, sends the parent id when id != null
    private void getCategoryDatas() {
        // Without a network the user gets a toast, the overlay is hidden and the list stays as it
        // was built.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.net_wrong,Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (id != null) {
            params.put("id", id);
        }
        params.put("pType", String.valueOf(pType));
        HttpHelper.postRequestWithTag(getApplicationContext(), "CategoryListActivity getCategoryDatas",
                ApiEndpoints.backupBaseUrl + ApiEndpoints.storeAdd, params, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int what, String result) {
                        LogUtils.i("category list data:" + result);
                        parseData(result);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(int what) {
                        // Error and failure both hide the overlay and replace the list with the
                        // no-data panel.
                        loading.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        list_nodata_rl.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void failure() {
                        loading.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        list_nodata_rl.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void parseData(String result) {
        CategoryListBean categoryListBean = JSON.parseObject(result, CategoryListBean.class);

        // Only a code 0 response with a non-empty tree changes the screen; anything else leaves
        // the current views in place.
        if (categoryListBean.code == 0 && categoryListBean.data != null && categoryListBean.data.categoryTree != null
                && categoryListBean.data.categoryTree.size() != 0) {
            // The field is replaced along with the adapter's list so that taps index the fetched
            // nodes rather than the null list from initView.
            categoryTreeBeans = categoryListBean.data.categoryTree;
            mAdapter.setLists(categoryListBean.data.categoryTree);

            list_nodata_rl.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child level returned a pick: the same Intent is handed to this level's caller and this
        // level closes. A cancel from the child keeps this level open.
        if (requestCode == CATEGORY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
    }
}
