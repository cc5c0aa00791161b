/*
 * Shows the on/off operation records of one compressor, one page at a time. onCreate injects the
 * views, then setupViews reads "air_id" and attaches the pull handlers, then checkNetworkAndLoad
 * resets the paging state and calls requestRecordList. That request posts the compressor id and
 * current page, and its reply goes to handleResponse, which clears or appends to records (the list
 * shared with the adapter) and picks the list, no-data or no-network panel. Pull-down reloads page
 * 1, and pull-up asks for the next page.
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
import com.fentevik.iot_device.adapter.airdevice.OpreationRecordAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.OnOffRecordBean;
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

public class OperationRecordsActivity extends Activity {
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
     * Compressor id from the "air_id" extra, or -1 when it is absent; sent as compressor_id.
     */
    private int airId;
    /**
     * One-based page number sent with every request: reset to 1 on a full load or pull-down and
     * incremented on pull-up.
     */
    private int page = 1;
    /**
     * The rows the adapter shows; handleResponse clears and appends to this same list, then hands
     * it back to the adapter.
     */
    private ArrayList<OnOffRecordBean.RecordList> records = new ArrayList<>();
    /**
     * Set before each request and read in handleResponse: isPullDown clears the list, and
     * isLoadingMore with page > 1 turns an empty reply into a "no more data" toast.
     */
    private boolean isPullDown;
    private boolean isLoadingMore;

    private OpreationRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_record);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getString(R.string.operating_record));
        ((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        setupViews();
        checkNetworkAndLoad();
    }

    private void setupViews() {
        backButton.setVisibility(View.VISIBLE);
        airId = getIntent().getIntExtra("air_id", -1);
        // The pull mode is left as this helper configures it, so both gesture handlers below can
        // fire.
        AppUtils.setupPullToRefresh(listView, OperationRecordsActivity.this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flags are set before the request because the reply handler reads them.
                isPullDown = true;
                isLoadingMore = false;
                if (NetworkUtils.isNetworkAvailable(OperationRecordsActivity.this)){
                    page = 1;
                    requestRecordList();
                }else {
                    Toast.makeText(OperationRecordsActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator closes after a fixed 1300 ms, whether or not a request was
                // sent or has finished.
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
                if (NetworkUtils.isNetworkAvailable(OperationRecordsActivity.this)){
                    // The page is advanced before the request and stays advanced after an error or
                    // an empty reply. For example, if pages 1 and 2 loaded and page 3 came back
                    // empty, page stays 3 and the next pull-up asks for page 4.
                    page = page + 1;
                    requestRecordList();
                }else {
                    Toast.makeText(OperationRecordsActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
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
     * Used for the first load and for the retry button. Setting isPullDown makes a retry replace
     * the existing records instead of appending a duplicate page 1.
     */
    private void checkNetworkAndLoad(){
        if (NetworkUtils.isNetworkAvailable(this)){
            page = 1;
            isPullDown = true;
            isLoadingMore = false;
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestRecordList();
        }else {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecordList(){
        HashMap<String, String> params = new HashMap<>();
        params.put("compressor_id", String.valueOf(airId));
        // The server pages the records by this value; the list itself never holds more than what
        // the pages returned so far add up to.
        params.put("page", String.valueOf(page));
        // Request id 0. Any HTTP failure hides the list and the no-data panel and shows the
        // no-network panel.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "compressorcmd/onOffRecordList?", params,
                0, new HttpCallBackListener2() {
            @Override
            public void success(int requestId, String result) {
                handleResponse(result);
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleResponse(String result){
        loadingLayout.setVisibility(View.GONE);
        // The body is parsed twice: once as CommonRespBean to read code and msg, then as
        // OnOffRecordBean only when code is 0. The loading panel was hidden first, so it is gone
        // in every branch.
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0){
            OnOffRecordBean onOffRecordBean = JSON.parseObject(result, OnOffRecordBean.class);
            // A pull-down or a full reload replaces the records; load-more appends to the
            // existing list.
            if (isPullDown){
                records.clear();
            }
            if (onOffRecordBean != null && onOffRecordBean.data.size() > 0){
                records.addAll(onOffRecordBean.data);
                // The adapter is created and attached on the first non-empty page; later pages
                // only refresh it with the grown list.
                if (adapter == null){
                    adapter = new OpreationRecordAdapter(this, records);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(records);
                }
            }else{
                // Empty page: during load-more past page 1, the rows loaded so far stay and a
                // toast says there is nothing more. Otherwise (page 1 on a load or pull-down), the
                // list is replaced by the no-data panel.
                if (isLoadingMore && page > 1){
                    Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                } else {
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (commonRespBean.code == 404){
            // session no longer valid: clear the stored login and go back to the login screen
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            // The stored "mobile" value is cleared before opening the login screen and finishing
            // this one.
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Any other non-zero code only shows the server message; the records and panels stay
            // as they were.
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The back arrow closes the screen; "net_try" in the no-network panel reruns the full reload
     * from page 1.
     */
    @OnClick({R.id.actionbar_back, R.id.net_try})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
        }
    }
}
