/*
 * Lists potential customers page by page from the server, with pull-down to reload page 1, pull-up
 * to append the next page, long-press delete and a broadcast that reloads everything. onCreate
 * registers the refresh receiver and pull listeners through initRefresh, then loadData sends the
 * first request. Every list request goes through requestPotentialList with request code 0 and
 * comes back to success or error, and success hands the body to handleListResponse. currentPage,
 * isRefreshing and isLoadingMore carry state between the pull listeners and those callbacks, and
 * userList holds every loaded row for the adapter, the click listeners and the delete path.
 */
package com.fentevik.iot_device.activity.potential;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.adapter.UserManageItemAdapter;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 潜在客户列表
 */
public class PotentialListActivity extends Activity implements HttpCallBackListener2 {
    @ViewInject(R.id.sele_user_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.sele_user_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.customer_search)
    private LinearLayout searchLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addButton;

    private UserManageItemAdapter adapter;
    private UserListBean userListBean;
    /**
     * A 1-based page number sent with each request: pull-down resets it to 1, pull-up increments
     * it before requesting, and error steps it back after a failed load-more.
     */
    private int currentPage = 1;
    /**
     * Set by the pull listeners. It tells handleListResponse whether to clear userList before
     * adding a page (refresh) or whether an empty page means there is no more data (load more).
     */
    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;
    /**
     * Passed to the adapter when the adapter is first created, then changed in place by adds,
     * clears and removals. The click handlers reach a row here by subtracting one from the
     * ListView position.
     */
    private List<UserListBean.UserList.UserListDetail> userList = new ArrayList<UserListBean.UserList.UserListDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage2);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(PotentialListActivity.this);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        CustomGifView hg = (CustomGifView)loadingLayout.findViewById(R.id.home_loading_gif);
        hg.setMovieResource(R.drawable.loading_gif);
        initRefresh();
        loadData();
    }

    private void initRefresh() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.REFRESH_POTENTIAL_LIST);
        // Registered before the first load and unregistered in onDestroy; a REFRESH_POTENTIAL_LIST
        // broadcast from elsewhere reruns loadData.
        registerReceiver(refreshReceiver, filter);

        AppUtils.setupPullToRefresh(listView, PotentialListActivity.this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                isLoadingMore = false;
                // Without a network only a toast appears and currentPage is left untouched; either
                // way the pull indicator is closed below.
                if (NetworkUtils.isNetworkAvailable(PotentialListActivity.this)) {
                    currentPage = 1;
                    requestPotentialList();
                } else {
                    Toast.makeText(PotentialListActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                //设置刷新延时，去除底部加载
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(PotentialListActivity.this)) {
                    // Incremented before the request, e.g. from 2 to 3. If that request errors,
                    // error() decrements it back to 2, so the next pull-up asks for page 3 again.
                    currentPage++;
                    requestPotentialList();
                } else {
                    Toast.makeText(PotentialListActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                //设置刷新延时，去除底部加载
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(PotentialListActivity.this)) {
            currentPage = 1;
            // Clearing here means a broadcast-triggered reload starts from an empty list, because
            // isRefreshing may still be false and handleListResponse would otherwise append page 1
            // to the old rows.
            userList.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestPotentialList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(PotentialListActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPotentialList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(currentPage));
        // Besides the page number, each request sends fixed userlevel and isAddDevice values.
        // Request code 0 is what success uses to route the reply to handleListResponse.
        params.put("userlevel", String.valueOf(4));
        params.put("isAddDevice", String.valueOf(0));
        HttpHelper.postRequestWithCallback2(PotentialListActivity.this, ApiEndpoints.baseUrl
                + ApiEndpoints.userList, params, 0, PotentialListActivity.this);
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case 0:
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                handleListResponse(result);
                break;
        }
    }

    private void handleListResponse(String result) {
        // The body is parsed twice: first into CommonRespBean just to read code and msg, then,
        // only when code is 0, into UserListBean for the page data.
        CommonRespBean baseBean = JSON.parseObject(result, CommonRespBean.class);
        if (baseBean.code == 0) {
            userListBean = JSON.parseObject(result, UserListBean.class);
            // The title shows the server-reported total rather than userList's size; for example,
            // a total of 25 appends (25) to the title even when only the first page of rows is
            // loaded.
            actionBar.updateActionBarTitle(getResources().getString(R.string.potential_customer) + "(" + userListBean.data.total + ")");
            if (isRefreshing) {
                userList.clear();
            }
            if (userListBean.data.list.size() > 0) {
                userList.addAll(userListBean.data.list);
                if (adapter == null) {
                    adapter = new UserManageItemAdapter(PotentialListActivity.this, userList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(userList);
                }
                // Both listeners are set again after every non-empty page and replace the previous
                // ones. position - 1 maps the ListView position onto userList, so position 1 opens
                // userList.get(0).
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(PotentialListActivity.this, PotentialDetailActivity.class);
                        // These extra keys match the ones PotentialDetailActivity reads in
                        // onCreate, so renaming a key on either side breaks the id and name that
                        // screen receives.
                        intent.putExtra("potential_id", userList.get(position - 1).id);
                        intent.putExtra("potential_name", userList.get(position - 1).username);

                        PotentialListActivity.this.startActivity(intent);

                    }
                });

                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        showDeleteConfirm(position - 1);
                        return true;
                    }
                });
            } else {
                // An empty page while loading more past page 1 only shows a toast and keeps the
                // existing rows. An empty first page hides the list and shows the no-data layout.
                if (isLoadingMore && currentPage > 1) {
                    Toast.makeText(PotentialListActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                } else {
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (baseBean.code == 10) {
            // Code 10 toasts msg and hides the list behind the no-data layout, also hiding the
            // no-network layout if it was showing.
            Toast.makeText(PotentialListActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
            listView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (baseBean.code == 404) {
            // Code 404 overwrites the stored mobile value with an empty string, opens
            // LoginActivity and finishes this screen; any other non-zero code only toasts msg.
            Toast.makeText(PotentialListActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(PotentialListActivity.this, "mobile", "");
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(PotentialListActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position is already an index into userList, because the long-click handler subtracted one.
     * The confirm button dismisses the dialog and deletes that row's id.
     */
    private void showDeleteConfirm(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItem(userList.get(position).id, position);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses its own callback with request code 1, so delete replies never reach the list's success
     * handler. On code 0 the row at position is removed locally and the title total drops by one,
     * e.g. 25 to 24, without reloading. When the last row goes, the no-data layout replaces the
     * list.
     */
    private void deleteItem(int id, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(PotentialListActivity.this, ApiEndpoints.baseUrl
                + ApiEndpoints.userDelete, params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String result) {
                CommonRespBean baseBean = JSON.parseObject(result, CommonRespBean.class);
                if (baseBean.code == 0) {
                    userList.remove(position);
                    userListBean.data.total -= 1;
                    actionBar.updateActionBarTitle(getResources().getString(R.string.potential_customer) + "(" + userListBean.data.total + ")");
                    if (userList.size() != 0) {
                        adapter.update(userList);
                    } else {
                        listView.setVisibility(View.GONE);
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(PotentialListActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PotentialListActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException httpException) {
                Toast.makeText(PotentialListActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void error(HttpException httpException) {
        loadingLayout.setVisibility(View.GONE);
        // An exception code of 0 swaps the list for the no-network layout. Any other code keeps
        // the list, shows a toast and undoes a load-more page increment.
        if (httpException.getExceptionCode() == 0) {
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            if (isLoadingMore && currentPage > 1) {
                currentPage--;
            }
            Toast.makeText(PotentialListActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.customer_search, R.id.actionbar_back, R.id.actionbar_add_device1})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.customer_search:
                intent = new Intent(PotentialListActivity.this, SearchActivity.class);
                // The search screen receives search_type 112 and user_level 4, the same level
                // value that requestPotentialList sends.
                intent.putExtra("search_type", 112);
                intent.putExtra("user_level", 4);
                startActivity(intent);
                break;
            case R.id.actionbar_add_device1:
                Intent i = new Intent(PotentialListActivity.this, AddPotentialActivity.class);
                startActivity(i);
                break;
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter registered in initRefresh. A matching broadcast
            // reruns the full loadData, which resets to page 1.
            if (intent != null && intent.getAction().equals(BroadcastActions.REFRESH_POTENTIAL_LIST)) {
                loadData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initRefresh; without it the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(refreshReceiver);
    }
}
