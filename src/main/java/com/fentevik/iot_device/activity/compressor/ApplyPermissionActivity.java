/*
 * Shows one compressor's permission application records in a pull-to-refresh list, fetched page by
 * page from the applyPowerRecord endpoint. loadData and a pull-down both request page 1 and mark
 * it as a pull-down, so handleResponse replaces the rows, while a pull-up requests the next page
 * and appends. The page counter and the isPullDown/isPullUp flags are shared between the refresh
 * listener and handleResponse, so they must be set before each requestRecords call. The loading,
 * list, no-data and no-network layouts are toggled to show the screen's state, and a 404 response
 * code sends the user to login.
 */
package com.fentevik.iot_device.activity.compressor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.airdevice.ApplyPermissionAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.ApplyPermissionBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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

/**
 * 操作权限申请记录页面
 *
 */
public class ApplyPermissionActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    // actionbar上的返回按钮
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    // 操作记录列表
    @ViewInject(R.id.operation_record_lv)
    private PullToRefreshListView recordListView;
    //数据加载的过程
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    // 没有数据时的提示信息
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    // 网络未链接时的提示信息
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    private ApplyPermissionAdapter adapter;

    /**
     * Page number sent with the next request; reset to 1 by loadData and by a pull-down, and
     * raised by one on each pull-up made while online.
     */
    private int page = 1;

    /**
     * loadData sets the flags as for a pull-down, so handleResponse clears the list before adding
     * page 1, and an empty result shows the no-data layout.
     */
    private boolean isPullDown, isPullUp;
    /**
     * Compressor id from the air_id extra, -1 when absent; sent as compressor_id.
     */
    private int airId;

    // 申请记录列表
    private ArrayList<ApplyPermissionBean.ApplyRecordList> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_record);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getString(R.string.operating_record));
        CustomGifView gif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gif.setMovieResource(R.drawable.loading_gif);
        initView();
        loadData();
    }

    private void initView() {
        backButton.setVisibility(View.VISIBLE);
        airId = getIntent().getIntExtra("air_id", -1);
        AppUtils.setupPullToRefresh(recordListView, this);
        //下拉刷新上拉加载更多的监听
        recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                isPullUp = false;
                if (NetworkUtils.isNetworkAvailable(ApplyPermissionActivity.this)) {
                    page = 1;
                    requestRecords();
                } else {
                    Toast.makeText(ApplyPermissionActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed 1300 ms after the pull, whether or not the
                // request has returned, or was sent at all.
                recordListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordListView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isPullUp = true;
                // page is raised only when online, so an offline pull-up leaves the next page
                // number unchanged.
                if (NetworkUtils.isNetworkAvailable(ApplyPermissionActivity.this)) {
                    page++;
                    requestRecords();
                } else {
                    Toast.makeText(ApplyPermissionActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                recordListView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                recordListView.onRefreshComplete();
                            }
                        }, 1300);
            }
        });
    }

    /**
     * Without a network the no-network layout replaces everything, the loading layout included;
     * with one the list is shown and page 1 is requested as a pull-down.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            page = 1;
            isPullDown = true;
            isPullUp = false;
            noNetLayout.setVisibility(View.GONE);
            recordListView.setVisibility(View.VISIBLE);
            requestRecords();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            recordListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecords() {
        HashMap<String, String> paramEntity = new HashMap<>();
        paramEntity.put("compressor_id", String.valueOf(airId));
        paramEntity.put("page", String.valueOf(page));

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "compressorcmd/applyPowerRecord?", paramEntity, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String content) {
                handleResponse(content);
            }

            @Override
            public void error(HttpException error) {
                // Any request failure is shown with the no-network layout, hiding the list and any
                // no-data layout.
                loadingLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleResponse(String content) {
        loadingLayout.setVisibility(View.GONE);
        // code is read from CommonRespBean first; only code 0 parses the full ApplyPermissionBean.
        CommonRespBean commonRespBean = JSON.parseObject(content, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            ApplyPermissionBean applyPermissionBean = JSON.parseObject(content, ApplyPermissionBean.class);
            // A pull-down drops the old rows before adding page 1; a pull-up keeps them and
            // appends.
            if (isPullDown) {
                records.clear();
            }
            if (applyPermissionBean != null && applyPermissionBean.data.size() > 0) {
                records.addAll(applyPermissionBean.data);
                // The adapter is created on the first non-empty page and later gets the same
                // records list through update.
                if (adapter == null) {
                    adapter = new ApplyPermissionAdapter(this, records);
                    recordListView.setAdapter(adapter);
                } else {
                    adapter.update(records);
                }
            } else {
                // An empty page after the first, reached by pull-up, only shows a no-more-data
                // toast and keeps the rows; an empty first load or pull-down hides the list and
                // shows the no-data layout.
                if (isPullUp && page > 1) {
                    Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    recordListView.onRefreshComplete();
                } else {
                    recordListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonRespBean.code == 404) {
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            // 登录失效,清除保存的手机号
            PrefsUtils.putValue(this, "mobile", "");
            // After the server message is shown, the screen is replaced by LoginActivity.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick({R.id.actionbar_back, R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            // 重新加载记录
            case R.id.net_try:
                // net_try on the no-network layout retries through loadData, which starts again
                // from page 1.
                loadData();
                break;
            case R.id.actionbar_back:
                finish();
                break;
        }
    }
}
