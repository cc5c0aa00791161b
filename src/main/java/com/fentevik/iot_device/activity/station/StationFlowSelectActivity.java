/*
 * Lets the user pick devices from a paged server list for one community and returns the picks to
 * the caller. Each time the screen resumes, it reloads page 1. Pull-to-refresh and load-more
 * change currentPage and two flags, and handleResponse reads those flags to decide whether to
 * replace the shared flowItems list or add to it. Items already in selectedList are marked by id
 * after every page. Row taps and search results toggle items in and out of selectedList, and the
 * confirm button sends that list back with a result code that depends on the device type.
 */
package com.fentevik.iot_device.activity.station;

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
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.flowmeter.AddFlowMeterActivity;
import com.fentevik.iot_device.adapter.station.FlowSelectAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.AddPressureTransmittersActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class StationFlowSelectActivity extends Activity {

    @ViewInject(value = R.id.action_bar)
    private CustomActionBar actionBar;  //自定义标题栏

    @ViewInject(value = R.id.actionbar_back)
    private ImageView backButton;   //返回按钮

    @ViewInject(value = R.id.actionbar_add_device1)
    private ImageView addDeviceButton;  //添加按钮

    @ViewInject(value = R.id.loading_lay)
    private RelativeLayout loadingLayout;   //加载布局

    @ViewInject(value = R.id.no_net_rl)
    private RelativeLayout noNetLayout; //无网络布局

    @ViewInject(value = R.id.no_data_rl)
    private RelativeLayout noDataLayout;    //无数据布局

    @ViewInject(value = R.id.list_view)
    private ListView listView;

    @ViewInject(value = R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * One-based page number sent as "currentPage"; refresh sets it back to 1, load-more increments
     * it before the request, and a failed load-more decrements it again.
     */
    private int currentPage;
    private int communityId;
    /**
     * Set only by the refresh and load-more listeners; loadFirstPage leaves them unchanged, so
     * after a resume they still hold the value from the last gesture.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    /**
     * Holds the most recently parsed page response, replaced on every successful request.
     */
    private FlowListBean flowListBean;
    private FlowSelectAdapter flowAdapter;
    /**
     * The current picks: seeded from the intent, changed by row taps and search results, and
     * returned as-is on confirm.
     */
    private ArrayList<FlowListBean.FlowList.FlowListDetail> selectedList;

    private int deviceType;

    /**
     * Every row loaded so far across pages; the adapter shows this same list, and the isSelected
     * flags on its objects drive the checked state.
     */
    private ArrayList<FlowListBean.FlowList.FlowListDetail> flowItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_device_select);
        // Injection must run before any @ViewInject field is touched; loadingLayout is read on the
        // next line.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        CustomGifView loadingGif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingGif.setMovieResource(R.drawable.loading_gif);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and also after the add or search screens return, so page 1 is
        // fetched again each time.
        loadFirstPage();
    }

    private void initData() {
        // Missing extras default to 0; a device type of 0 leaves "device_type" out of the request
        // entirely.
        communityId = getIntent().getIntExtra("cid", 0);
        deviceType = getIntent().getIntExtra("device_type", 0);
        // Type 31 gets the pressure-transmitter title and a visible add button; any other type
        // gets the flow-meter title with the add button hidden.
        if (deviceType == 31) {
            actionBar.updateActionBarTitle(this.getResources().getString(R.string.pressure_transmitters));
            addDeviceButton.setVisibility(View.VISIBLE);
        } else {
            actionBar.updateActionBarTitle(this.getResources().getString(R.string.flow_meter));
            addDeviceButton.setVisibility(View.GONE);
        }
        // An empty list stands in when the caller sends no list.
        selectedList = (ArrayList<FlowListBean.FlowList.FlowListDetail>) getIntent().getSerializableExtra("select_list");
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new FalsifyFooter(this));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Marking a refresh makes handleResponse clear flowItems before it adds page 1, so
                // the page is not appended twice.
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                requestFlowList();
                // The spinner is closed after a fixed 1300 ms, whether or not the request has
                // finished by then.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                isRefreshing = false;
                isLoadingMore = true;
                // For example, page 2 becomes 3 here; if that request fails, the error handler
                // sets it back to 2 so the next pull asks for page 3 again.
                currentPage++;
                requestFlowList();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    private void loadFirstPage() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(this)) { //有网络
            // Old rows are cleared and the empty list is pushed to the adapter before the request,
            // so only fresh page-1 rows appear afterwards.
            flowItems.clear();
            if (flowAdapter != null) {
                flowAdapter.update(flowItems);
            }
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            requestFlowList();
        } else {    //无网络
            // With no network, only the no-network layout is shown and no request is sent.
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestFlowList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(currentPage));
        // Status is always sent as 2; the community id comes from the "cid" extra.
        params.put("status", String .valueOf(2));
        params.put("cid", String.valueOf(communityId));
        if (deviceType != 0) {
            params.put("device_type", String.valueOf(deviceType));
        }
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowList, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String response) {
                loadingLayout.setVisibility(View.GONE);
                // Any earlier no-network view is hidden once a response arrives.
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                handleResponse(response);
            }

            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                // A failed load-more past page 1 keeps the rows already shown and only rolls the
                // page back; any other failure hides the list and shows the no-network layout.
                if (isLoadingMore && currentPage > 1) {
                    currentPage--;
                    return;
                }
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleResponse(String response) {
        // The body is parsed twice: first only for code and msg, and then, if the code is 0, as
        // the full list bean.
        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
        if (respBean.code == 0) {
            flowListBean = JSON.parseObject(response, FlowListBean.class);
            if (flowListBean.code == 0) {
                // Load-more is allowed only when data.count is above 10; for example, a count of 8
                // disables it and 25 enables it.
                if (flowListBean.data.count > 10) {
                    refreshLayout.setEnableLoadmore(true);//开启上拉加载功能
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
                if (isRefreshing) {
                    flowItems.clear();
                }
                if (flowListBean.data.list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    flowItems.addAll(flowListBean.data.list);
                    if (flowAdapter == null) {
                        flowAdapter = new FlowSelectAdapter(this, flowItems);
                        listView.setAdapter(flowAdapter);
                    } else {
                        flowAdapter.update(flowItems);
                    }
                    // Selection flags are rebuilt by comparing ids across all loaded rows, not
                    // just the new page, so previously picked items show as checked again after
                    // any reload.
                    if (selectedList != null && selectedList.size() > 0) {
                        for (int i = 0; i < selectedList.size(); i++) {
                            for (int j = 0; j < flowItems.size(); j++) {
                                if (selectedList.get(i).id == flowItems.get(j).id) {
                                    flowItems.get(j).isSelected = true;
                                }
                            }
                        }
                        flowAdapter.update(flowItems);
                    }
                    // The listener is set again on every non-empty page; it always reads from the
                    // shared flowItems, so positions match the rows on screen.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (flowItems.get(position).isSelected) {
                                // Deselect matches by id instead of object identity, because
                                // selectedList entries from the intent are separate objects from
                                // the loaded rows.
                                if (selectedList != null) {
                                    for (int i = 0; i < selectedList.size(); i++) {
                                        if (selectedList.get(i).id == flowItems.get(position).id) {
                                            flowItems.get(position).isSelected = false;
                                            selectedList.remove(i);
                                        }
                                    }
                                }
                            } else {
                                // Selecting adds the row object itself, so later flag changes on
                                // that row and the list entry stay in sync.
                                flowItems.get(position).isSelected = true;
                                selectedList.add(flowItems.get(position));
                            }
                            flowAdapter.update(flowItems);
                        }
                    });
                } else {
                    // An empty page during load-more past page 1 means the end was reached, so
                    // load-more is switched off; an empty first page shows the no-data layout
                    // instead.
                    if (isLoadingMore && currentPage > 1) {
                        Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (respBean.code == 404) {
            // A 404 code clears the stored "mobile" preference, opens LoginActivity and closes
            // this screen.
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(value = {R.id.actionbar_back,R.id.actionbar_add_device1,R.id.device_select_confirm,
                        R.id.search_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The add screen opened depends on the device type; onResume reloads the list when the
            // user comes back.
            case R.id.actionbar_add_device1:
                if (deviceType == 31) {
                    startActivity(new Intent(this, AddPressureTransmittersActivity.class));
                } else {
                    startActivity(new Intent(this, AddFlowMeterActivity.class));
                }
                break;
            case R.id.device_select_confirm:
                Intent intent = new Intent();
                // Type 31 returns the list under "pre_select_list" with result 500; other types
                // use "flow_select_list" with result 100.
                if (deviceType == 31) {
                    intent.putExtra("pre_select_list",selectedList);
                    setResult(500, intent);
                } else {
                    intent.putExtra("flow_select_list",selectedList);
                    setResult(100, intent);
                }
                finish();
                break;
            case R.id.search_ll:
                Intent intent1 = new Intent(this, SearchActivity.class);
                // The search screen gets search type 116 or 101 by device type, the community id
                // as "user_id", and "for_sel" set to true, and is started for a result.
                if (deviceType == 31) {
                    intent1.putExtra("search_type", 116);
                } else {
                    intent1.putExtra("search_type", 101);
                }
                intent1.putExtra("user_id", communityId);
                intent1.putExtra("for_sel", true);
                startActivityForResult(intent1, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with data is handled; the request code is not checked.
        if (resultCode == 200 && data != null) {
            // The returned "flow_id" toggles that id: if it is already picked, it is removed and
            // unflagged; otherwise a loaded row with that id is flagged and added. An id that is
            // neither picked nor loaded changes nothing.
            int id = data.getIntExtra("flow_id", 0);
            boolean isSelected = false;
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i).id == id) {
                    isSelected = true;
                    selectedList.remove(i);
                    for (int j = 0; j < flowItems.size(); j++) {
                        if (flowItems.get(j).id == id) {
                            flowItems.get(j).isSelected = false;
                        }
                    }
                }
            }
            if (!isSelected) {
                for (int k = 0; k < flowItems.size(); k++) {
                    if (flowItems.get(k).id == id) {
                        flowItems.get(k).isSelected = true;
                        selectedList.add(flowItems.get(k));
                    }
                }
            }
            // onResume runs after this and reloads page 1, and handleResponse then rebuilds the
            // flags from selectedList.
            if (flowAdapter != null) {
                flowAdapter.update(flowItems);
            }
        }
    }

    /**
     * Builds a confirm dialog with no title; its positive button dismisses it and deletes the row
     * at the given position, and its negative button only dismisses it.
     */
    private void showDeleteConfirm(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteFlow(flowItems.get(position).id, position);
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
     * Posts the id to the delete endpoint; on code 0 the row is removed from flowItems by position
     * without a refetch, and selectedList is left unchanged.
     */
    private void deleteFlow(int id, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDelete, params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int code, String response) {
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                if (respBean.code == 0) {
                    flowItems.remove(position);
                    flowAdapter.update(flowItems);
                    Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
