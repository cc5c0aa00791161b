/*
 * Shows the customer list page by page in a pull-to-refresh list, where a tap opens the customer's
 * details and a long press deletes after confirmation. onResume calls reload, which resets to page
 * 1, clears the items and adapter, and fetches. Pull-down fetches page 1 again and pull-up the
 * next page, both through loadCustomers. Its callback uses the shared isRefresh and isLoadMore
 * flags and currentPage to decide whether to clear, append, show "no more data" or roll the page
 * back. A server code of 404 clears the stored mobile value and sends the user to LoginActivity.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.UserManageItemAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCustomerActivity extends Activity {

    @ViewInject(R.id.sele_user_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.sele_user_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.customer_search)
    private LinearLayout searchLayout;
    private int userLevel;
    protected UserManageItemAdapter adapter;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    private String token;
    private String userId;
    /**
     * Taken from the which_custom extra (default 0) and sent as the isAddDevice parameter on every
     * page request.
     */
    private int addDeviceType;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;

    /**
     * Starts at 1. It is reset to 1 by reload and pull-down, and raised by one on pull-up, but
     * only when the network is available, and lowered again when that request fails.
     */
    private int currentPage = 1;//加载更多正使用
    /**
     * True after a pull-up, false after a pull-down; with currentPage above 1 it chooses the "no
     * more data" toast over the empty panel and allows the page rollback on error.
     */
    protected boolean isLoadMore = false;
    /**
     * When true, the success callback empties customers before appending, so page 1 replaces the
     * list instead of extending it.
     */
    protected boolean isRefresh;
    /**
     * Last parsed list response; its data.total is decremented locally after each successful
     * delete.
     */
    protected UserListBean userList;
    /**
     * Accumulated rows of all loaded pages; it is modified in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    protected List<UserListBean.UserList.UserListDetail> customers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage2);
        // Injection has to follow setContentView so the annotated fields and the @OnClick method
        // bind to views in this layout.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(NewCustomerActivity.this);
        backButton.setVisibility(View.VISIBLE);
        addDeviceButton.setVisibility(View.VISIBLE);
        userLevel = (int) PrefsUtils.getValue(this, "level", 0);
        ((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);

        // initData runs here because onResume, which follows onCreate, immediately calls reload
        // and needs addDeviceType and the refresh listener in place.
        initData();

    }

    /**
     * Offline, it shows the no-network panel and leaves the old rows alone. Online, it drops the
     * adapter and items so the next success builds a fresh adapter over an empty list.
     */
    private void reload() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(this)) {
            adapter = null;
            // Detaches the old adapter before its list is cleared, so the view does not draw rows
            // that no longer exist.
            listView.setAdapter(null);
            customers.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadCustomers();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(NewCustomerActivity.this);
        //每次返回此界面都要刷新此界面的数据
        reload();

    }

    private void initData() {
        userId = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        Intent intent = getIntent();
        addDeviceType = intent.getIntExtra("which_custom", 0);

        AppUtils.setupPullToRefresh(listView, this);


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新的时候执行此方法

                //刷新时，不是加载更多
                isRefresh = true;
                isLoadMore = false;
                if (NetworkUtils.isNetworkAvailable(NewCustomerActivity.this)) {
                    // The page is reset only when a request is actually sent; offline, only a
                    // toast appears.
                    currentPage = 1;
                    loadCustomers();
                } else {
                    Toast.makeText(NewCustomerActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after 1300 ms whether or not the request has
                // finished or was even sent.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多的时候执行此方法，并且刷新标志改为加载更多，
                isRefresh = false;
                isLoadMore = true;
                if (NetworkUtils.isNetworkAvailable(NewCustomerActivity.this)) {
                    // The page is raised before the request; if the request fails, error lowers it
                    // again, e.g. 2 becomes 3 and drops back to 2.
                    currentPage++;
                    loadCustomers();
                } else {
                    Toast.makeText(NewCustomerActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();

                    }
                }, 1300);
            }
        });

    }

    /**
     * Posts the user level as the fixed value 3, with addDeviceType and currentPage, under request
     * code 0; the callback merges the page into customers.
     */
    private void loadCustomers() {
        Map<String, String> params = new HashMap<>();
        params.put("userlevel", String.valueOf(3));
        params.put("isAddDevice", String.valueOf(addDeviceType));
        params.put("currentPage", String.valueOf(currentPage));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userList, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String response) {
                loadingLayout.setVisibility(View.GONE);
                CommonRespBean value2 = JSON.parseObject(response, CommonRespBean.class);
                if (value2.code == 0) {
                    //列表显示
                    userList = JSON.parseObject(response, UserListBean.class);


                    //数量显示
                    actionBar.updateActionBarTitle(getResources().getString(R.string.kehu) + "(" + userList.data.total + ")");


                    if (isRefresh) {
                        // After a pull-down this empties customers so page 1 replaces what was
                        // shown.
                        customers.clear();
                    }
                    // Rows are appended, e.g. a second page of 10 after 20 rows gives 30.
                    if (userList.data.list.size() > 0) {
                        customers.addAll(userList.data.list);
                        // adapter is null after reload or onPause, so a new one is built then;
                        // otherwise the existing one is notified.
                        if (adapter == null) {
                            adapter = new UserManageItemAdapter(NewCustomerActivity.this, customers);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // The listeners are set again on every non-empty page; each lookup reads
                        // customers at click time, so appended rows are covered.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                //位置包含下拉刷新头部，需减一
                                Intent intent1 = new Intent(NewCustomerActivity.this, CustomerDetailActivity.class);
                                intent1.putExtra("user_id", customers.get(position - 1).id);
                                intent1.putExtra("user_name", customers.get(position - 1).username);
                                startActivity(intent1);

                            }
                        });
                        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same one-row header offset as the tap handler; returning true
                                // consumes the long press so no tap follows it.
                                showDeleteConfirm(position - 1);
                                return true;
                            }
                        });
                        adapter.setOnItemTipsClickListener(new UserManageItemAdapter.onItemTipsListener() {
                            @Override
                            public void onItemTips(int position) {
                                // Only rows with a non-empty description open the re-invite
                                // dialog, which gets the description and the customer id.
                                if (!TextUtils.isEmpty(customers.get(position).description)) {
                                    AppUtils.showReInviteDialog(NewCustomerActivity.this, customers.get(position).description, 1, customers.get(position).id);
                                }
                            }
                        });
                    } else {//加载无数据
                        // An empty page after a pull-up beyond page 1 keeps the current rows and
                        // only shows a toast; otherwise the empty panel replaces the list.
                        if (isLoadMore && currentPage > 1) {
                            Toast.makeText(NewCustomerActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (value2.code == 404) {
                    Toast.makeText(NewCustomerActivity.this, value2.msg, Toast.LENGTH_SHORT)
                            .show();
                    PrefsUtils.putValue(
                            NewCustomerActivity.this, "mobile", "");
                    Intent intent1 = new Intent(
                            getApplicationContext(), LoginActivity.class);
                    startActivity(intent1);
                    finish();
                } else {
                    Toast.makeText(NewCustomerActivity.this, value2.msg, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                // Only a pull-up raised the page, so only that case is rolled back.
                if (isLoadMore && currentPage > 1) {
                    currentPage--;
                }
                // Exception code 0 swaps the list for the no-network panel; other codes only show
                // the toast.
                if (e.getExceptionCode() == 0) {
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(NewCustomerActivity.this,
                        R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * position is already header-adjusted and indexes customers; the confirm button closes the
     * dialog and starts the delete.
     */
    private void showDeleteConfirm(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteCustomer(customers.get(position).id, position);
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The row is removed locally only after the server answers code 0, so a failed delete leaves
     * the list unchanged.
     */
    private void deleteCustomer(int customerId, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(customerId));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userDelete, params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String response) {
                CommonRespBean value = JSON.parseObject(response, CommonRespBean.class);
                if (value.code == 0) {
                    // An int argument makes this remove by index, using the position captured at
                    // long-press time.
                    customers.remove(position);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The title total is adjusted by hand, e.g. 25 becomes 24, instead of
                    // reloading the list.
                    userList.data.total--;
                    actionBar.updateActionBarTitle(getResources().getString(R.string.kehu) + "(" + userList.data.total + ")");
                    Toast.makeText(NewCustomerActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewCustomerActivity.this, value.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                Toast.makeText(NewCustomerActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * The four ids are bound by xUtils injection; net_try retries through reload.
     */
    @OnClick({R.id.actionbar_add_device1, R.id.actionbar_back, R.id.customer_search, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_add_device1:
                Intent intent = new Intent(this, UserMessageModActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("to_save_id", 0);
                //来自空调添加
                bundle.putInt("add_user_from_air", 11);
                bundle.putInt("add_user_type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.customer_search:
                Intent intent1 = new Intent(this, SearchActivity.class);
                intent1.putExtra("search_type", 105);
                intent1.putExtra("add_user_type", 2);
                startActivity(intent1);
                break;
            case R.id.net_try:
                reload();
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the adapter forces the next successful load after resume to build a new one
        // over customers.
        adapter = null;
        MobclickAgent.onPause(this);
    }


}
