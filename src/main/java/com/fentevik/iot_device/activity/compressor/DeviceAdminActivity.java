/*
 * Shows the administrators of one compressor and lets the user phone one of them or, in selection
 * mode, ask one of them for access. onCreate injects the views, then setupViews reads the intent
 * extras and configures the list, then checkNetworkAndLoad either shows the no-network panel or
 * calls requestAdminList. A successful reply goes to handleResponse, which fills adminList (the
 * list the adapter and all click handlers index into) and switches between the list, no-data and
 * no-network panels. When "for_sel" is true, a row tap builds a confirmation dialog whose confirm
 * button calls applyPower, and a successful reply finishes the screen with result code 100.
 */
package com.fentevik.iot_device.activity.compressor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.airdevice.DeviceAdminAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.DeviceAdminBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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

public class DeviceAdminActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.operation_record_lv)
    private PullToRefreshListView listView;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    /**
     * Compressor id from the "air_id" extra, or -1 when the extra is absent; it is sent as
     * compressor_id in both requests.
     */
    private int airId;
    /**
     * One-based page counter: reset to 1 on a full load or pull-down and incremented on pull-up.
     * handleResponse uses page > 1 to tell "no more data" apart from an empty list.
     */
    private int page = 1;
    /**
     * The rows shown by the adapter; the dial and select handlers look rows up here by position,
     * so it must stay in step with what the adapter shows.
     */
    private ArrayList<DeviceAdminBean.DeviceAdminList> adminList = new ArrayList<>();
    /**
     * Set by the refresh handlers before each request and read in handleResponse: isPullDown
     * decides whether the list is cleared, and isLoadingMore decides how an empty reply is shown.
     * Both start false.
     */
    private boolean isPullDown;
    private boolean isLoadingMore;
    private boolean forSelect;

    /**
     * Created on the first non-empty reply; later replies only call update.
     */
    private DeviceAdminAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_record);
        // Fills the @ViewInject fields, so it must run after setContentView and before any of
        // those fields are used.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getString(R.string.administrator));
        ((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        // setupViews must come first because it reads airId, which the request built in
        // checkNetworkAndLoad sends.
        setupViews();
        checkNetworkAndLoad();
    }

    private void setupViews() {
        backButton.setVisibility(View.VISIBLE);
        airId = getIntent().getIntExtra("air_id", -1);
        forSelect = getIntent().getBooleanExtra("for_sel", false);
        AppUtils.setupPullToRefresh(listView, DeviceAdminActivity.this);
        // Runs after AppUtils.setupPullToRefresh so it overrides whatever mode that helper set;
        // with DISABLED the library offers neither pull gesture.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flags are set before the request because the response callback reads them.
                isPullDown = true;
                isLoadingMore = false;
                if (NetworkUtils.isNetworkAvailable(DeviceAdminActivity.this)){
                    page = 1;
                    requestAdminList();
                }else {
                    Toast.makeText(DeviceAdminActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // Closes the refresh indicator after a fixed 1300 ms, whether or not a request was
                // sent or has finished, so it also closes when offline.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(DeviceAdminActivity.this)){
                    // The page is advanced before the request and is not rolled back if the reply
                    // fails or is empty.
                    page = page + 1;
                    requestAdminList();
                }else {
                    Toast.makeText(DeviceAdminActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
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
     * Used for the first load and for the "net_try" retry button. It leaves the loading panel as
     * it is; handleResponse or the error callback hides it.
     */
    private void checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            page = 1;
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestAdminList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestAdminList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("compressor_id", String.valueOf(airId));
        // Request id 0. The error callback shows the no-network panel for any HTTP failure, not
        // only when the device is offline.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "compressorcmd/deviceAdminList?", params,
                0, new HttpCallBackListener2() {
            @Override
            public void success(int requestId, String result) {
                handleResponse(result);
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Parses the body twice: first as CommonRespBean to read code and msg, then as
     * DeviceAdminBean, but only when code is 0. The loading panel is hidden first, so it is gone
     * in every branch.
     */
    private void handleResponse(String result) {
        loadingLayout.setVisibility(View.GONE);
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            DeviceAdminBean deviceAdminBean = JSON.parseObject(result, DeviceAdminBean.class);
            // Only a pull-down clears the list; a first load or retry appends to whatever
            // adminList already holds.
            if (isPullDown) {
                adminList.clear();
            }
            if (deviceAdminBean != null && deviceAdminBean.data.size() > 0) {
                adminList.addAll(deviceAdminBean.data);
                // The list view keeps the adapter set the first time; later replies refresh it
                // with the same adminList.
                if (adapter == null) {
                    adapter = new DeviceAdminAdapter(this, adminList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(adminList);
                }
                // Attached again on every non-empty reply, replacing the previous listener.
                adapter.setOnCallAdminListener(new DeviceAdminAdapter.OnCallAdminListener() {
                    @Override
                    public void onCallAdmin(View v, int position) {
                        // A null or empty staff_mobile gives a toast instead of an empty dial.
                        if (TextUtils.isEmpty(adminList.get(position).staff_mobile)) {
                            Toast.makeText(DeviceAdminActivity.this, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent;
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself.
                            intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + adminList.get(position).staff_mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                // Row taps are wired only in selection mode; otherwise rows only offer the call
                // action.
                if (forSelect) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // the pull-to-refresh header takes the first list position
                            showApplyDialog(position - 1);
                        }
                    });
                }
            } else {
                // Empty reply: during load-more past page 1 (for example, page 3 returns nothing),
                // the current rows stay and a toast is shown. Otherwise (first load or pull-down
                // at page 1), the list is replaced by the no-data panel.
                if (isLoadingMore && page > 1) {
                    Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                } else {
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonRespBean.code == 404) {
            // session no longer valid: clear the stored login and go back to the login screen
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            // Clearing the stored "mobile" value to an empty string comes before starting the
            // login screen and finishing this one.
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Any other non-zero code only shows the server message and leaves the panels as they
            // are.
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position passed in has already had the header row subtracted, so it indexes adminList
     * directly. Confirm sends that row's staff_id to applyPower, and cancel only dismisses the
     * dialog.
     */
    private void showApplyDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getResources().getString(R.string.apply_tips));
        confirmDialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed on so the error path can dismiss it.
                applyPower(adminList.get(position).staff_id, confirmDialog);
            }
        });
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Posts the access request as request id 1. Code 0 finishes with result 100 and a
     * wait-for-review toast. Any other code shows msg and finishes with no result set. An HTTP
     * error dismisses the dialog and keeps the screen open.
     */
    private void applyPower(String staffId, final ConfirmDialog confirmDialog){
        HashMap<String, String> params = new HashMap<>();
        params.put("compressor_id", String.valueOf(airId));
        params.put("staff_id", staffId);
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "compressorcmd/applyPower?", params,
                1, new HttpCallBackListener2() {
            @Override
            public void success(int requestId, String result) {
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    // The toast uses the application context, so it is not tied to this activity,
                    // which finishes on the next lines.
                    Toast.makeText(getApplicationContext(), R.string.wait_review, Toast.LENGTH_SHORT).show();
                    // Result code 100 is set before finish so the caller receives it.
                    setResult(100);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void error(HttpException error) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The back arrow closes the screen; "net_try" is the retry button in the no-network panel and
     * runs the full reload again.
     */
    @OnClick({R.id.actionbar_back, R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
        }
    }
}
