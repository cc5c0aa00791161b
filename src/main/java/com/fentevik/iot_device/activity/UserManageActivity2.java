/*
 * Shows a paged, pull-to-refresh list of level-3 users and returns the one picked to the caller
 * with result code 101. The pick comes either from a direct tap or from a pick made in
 * SearchActivity and forwarded here. Each onResume clears the list and reloads page 1; pull-down
 * reloads page 1 and pull-up asks for the next page, all through loadUsers. loadUsers appends each
 * reply to the shared users list behind UserManageItemAdapter, and isPullDown and isLoadMore tell
 * it whether to clear first and how to treat an empty page. A long press confirms and deletes a
 * user on the server, then removes it locally and lowers the count in the title.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserManageActivity2 extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addButton;
    @ViewInject(R.id.sele_user_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.sele_user_nodata_rl)
    private RelativeLayout noDataLayout;

    /**
     * currentPage is 1-based and is the page number loadUsers sends; customType comes from the
     * which_custom extra and is sent as isAddDevice.
     */
    private int userLevel, customType, currentPage = 1;
    private String token, uid;
    protected UserManageItemAdapter adapter;
    protected UserListBean userListBean;
    /**
     * Both start false, so the first load from onResume appends to the already-cleared list and
     * shows the no-data layout if page 1 is empty.
     */
    protected boolean isPullDown, isLoadMore = false;
    /**
     * Shared by the adapter, the item listeners and deleteUser; a list position minus one indexes
     * into it.
     */
    protected List<UserListBean.UserList.UserListDetail> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage2);
        ViewUtils.inject(this);

        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        userLevel = (int) PrefsUtils.getValue(this, "level", 0);
        ((CustomGifView) loadingLayout
                .findViewById(R.id.home_loading_gif)).setMovieResource(
                R.drawable.loading_gif);
        setupListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // 加载客户列表
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Detaching the adapter and clearing users before reloading page 1 makes each return
            // to this screen show a fresh list. onPause has already nulled adapter, so loadUsers
            // will build and attach a new one.
            listView.setAdapter(null);
            users.clear();
            currentPage = 1;
            loadUsers();
        } else {
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT)
                    .show();
            // Without a network only the loading overlay is hidden; the list is not cleared on
            // this branch.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void setupListView() {
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        customType = getIntent().getIntExtra("which_custom", 0);
        AppUtils.setupPullToRefresh(listView, this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down tells the reply to clear users before adding rows, so page 1 replaces
                // the list instead of being appended to it.
                isPullDown = true;
                isLoadMore = false;
                if (NetworkUtils.isNetworkAvailable(UserManageActivity2.this)) {
                    currentPage = 1;
                    loadUsers();
                } else {
                    Toast.makeText(UserManageActivity2.this, R.string.net_wrong,
                            Toast.LENGTH_SHORT).show();
                }

                // Call onRefreshComplete after a fixed delay.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1300 ms after the pull whether or not loadUsers has answered, and
                        // also when no request was sent for lack of network.
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isLoadMore = true;
                if (NetworkUtils.isNetworkAvailable(UserManageActivity2.this)) {
                    // The page is advanced before the request, and error in loadUsers steps it
                    // back: a failed pull-up from page 1 to 2 returns currentPage to 1.
                    currentPage = currentPage + 1;
                    loadUsers();
                } else {
                    Toast.makeText(UserManageActivity2.this, R.string.net_wrong,
                            Toast.LENGTH_SHORT).show();
                }

                // Call onRefreshComplete after a fixed delay.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    private void loadUsers() {
        HashMap<String, String> map = new HashMap<>();
        // userlevel is fixed at 3 here, whatever level is stored on the device.
        map.put("userlevel", String.valueOf(3));
        map.put("isAddDevice", String.valueOf(customType));
        map.put("currentPage", String.valueOf(currentPage));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userList, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String result) {
                // The overlay is hidden on every successful reply, before the code is checked.
                loadingLayout.setVisibility(View.GONE);
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                if (bean.code == 0) {
                    userListBean = JSON.parseObject(result, UserListBean.class);
                    // The title shows the server's total, not the number of rows loaded: with a
                    // total of 25 and 10 rows on page 1 it reads the kehu string plus (25).
                    actionBar.updateActionBarTitle(UserManageActivity2.this.getResources().getString(R.string.kehu) + "(" + userListBean.data.total + ")");
                    // On pull-down the old rows are dropped only once the new page has arrived, so
                    // a failed refresh keeps the current list.
                    if (isPullDown) {
                        users.clear();
                    }
                    if (userListBean.data.list.size() > 0) {
                        users.addAll(userListBean.data.list);
                        // adapter is null after onPause, so the first non-empty page after each
                        // resume builds a new adapter over users; later pages only notify it.
                        if (adapter == null) {
                            adapter = new UserManageItemAdapter(UserManageActivity2.this, users);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent();
                                // Subtracting one maps list position 1 to the first entry of
                                // users; result 101 carries that entry's id and username back to
                                // the caller.
                                intent.putExtra("select_user_id", users.get(position - 1).id);
                                intent.putExtra("select_user_name", users.get(position - 1).username);
                                setResult(101, intent);
                                finish();
                            }
                        });
                        // The long-click listener goes on the inner ListView from
                        // getRefreshableView, while the tap listener is set on the pull-to-refresh
                        // wrapper; both use the same minus-one offset.
                        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent,
                                                           View view, int position, long id) {
                                showDeleteDialog(position - 1);
                                return true;
                            }
                        });
                    } else {
                        // An empty page during a pull-up past page 1 only shows no_more_data and
                        // keeps the loaded rows. Any other empty reply, such as for page 1, swaps
                        // the list for the no-data layout.
                        if (isLoadMore && currentPage > 1) {
                            Toast.makeText(UserManageActivity2.this,
                                    R.string.no_more_data, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (bean.code == 404) {
                    // A body code of 404 clears the stored mobile value, opens LoginActivity and
                    // closes this screen.
                    Toast.makeText(UserManageActivity2.this, bean.msg,
                            Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(UserManageActivity2.this, "mobile", "");
                    // 跳转到登录界面
                    Intent intent = new Intent(
                            getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other nonzero code only shows the server message and leaves the list as
                    // it is.
                    Toast.makeText(UserManageActivity2.this, bean.msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                // Only a failed pull-up beyond page 1 undoes the page increment; a failed page-1
                // load leaves the list as it was.
                if (isLoadMore && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
            }
        });
    }

    /**
     * Receives a users index, already shifted by one from the list position, and on confirm passes
     * it with that user's id to deleteUser.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(
                R.string.confirm_delete));
        // 提示框确定键监听
        dialog.setPositiveButton(getResources().getString(R.string.sure),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request is sent. position is captured
                        // when the dialog is built, so it must still index the same user when the
                        // reply arrives.
                        deleteUser(users.get(position).id, position);
                    }
                });

        // 提示框取消键监听
        dialog.setNegativeButton(getResources().getString(R.string.cancle),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    private void deleteUser(int userId, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(userId));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userDelete, map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String result) {
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                if (bean.code == 0) {
                    // On success the row is removed at its captured index and the total is lowered
                    // by one, so a title of (25) becomes (24) without reloading.
                    users.remove(position);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // userListBean is set by loadUsers. The long-press listener is installed only
                    // after a successful non-empty load, so a delete always follows at least one
                    // load.
                    userListBean.data.total--;
                    actionBar.updateActionBarTitle(UserManageActivity2.this.getResources().getString(R.string.kehu) + "(" + userListBean.data.total + ")");
                    Toast.makeText(UserManageActivity2.this,
                            R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserManageActivity2.this, bean.msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // A transport error only shows the network toast; the list is unchanged.
                Toast.makeText(UserManageActivity2.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_add_device1, R.id.customer_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_add_device1:
                Intent addIntent = new Intent(UserManageActivity2.this,
                        UserMessageModActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("to_save_id", 0);
                // Opened without waiting for a result; the new user appears because onResume
                // reloads page 1 on return.
                bundle.putInt("add_user_from_air", 11);
                bundle.putInt("add_user_type", 2);
                addIntent.putExtras(bundle);
                startActivity(addIntent);
                break;
            case R.id.customer_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("search_type", 105);
                // Searches level-3 users in selection mode; on return only the result code is
                // checked, not request code 1.
                intent.putExtra("user_level", 3);
                intent.putExtra("is_to_select", true);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Result 100 from the search screen carries user_id and user_name. They are forwarded
            // under the select_ keys with result 101, the same shape a direct tap returns, and
            // this screen closes.
            case 100:
                if (data != null) {
                    int selectUserId = data.getIntExtra("user_id", 0);
                    String selectUserName = data.getStringExtra("user_name");
                    Intent intent = new Intent();
                    intent.putExtra("select_user_id", selectUserId);
                    intent.putExtra("select_user_name", selectUserName);
                    setResult(101, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing adapter here pairs with onResume detaching it from listView, so loadUsers never
        // notifies an adapter that the list no longer shows.
        adapter = null;
        MobclickAgent.onPause(this);
    }
}
