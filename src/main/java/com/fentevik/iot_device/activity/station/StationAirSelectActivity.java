/*
 * Shows a paged, pull-to-refresh list of air devices fetched from the server and lets the user
 * tick several of them, then hands the ticked set back to the caller. The caller may pass an
 * earlier selection in "select_list". Each onResume starts again from page 1. requestAirList posts
 * the page number and "cid", and parseAirList appends or replaces rows, re-ticks rows whose id is
 * in the selection and makes taps toggle a row's membership. airList (the rows the adapter shows)
 * and selectedList (what confirm returns) are kept in step by device id, and a search screen can
 * also toggle one device through onActivityResult.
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
import com.fentevik.iot_device.activity.compressor.AddAirDeviceActivity;
import com.fentevik.iot_device.adapter.station.AirSelectAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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

public class StationAirSelectActivity extends Activity {

    /**
     * These views are filled in by ViewUtils.inject in onCreate and stay null until that call.
     */
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.list_view)
    private ListView listView;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    /**
     * One-based page number sent to the server. It is reset to 1 on resume and refresh, raised on
     * load-more, and lowered again when a load-more request fails.
     */
    private int currentPage;
    /**
     * Read from the "cid" extra, defaulting to 0. It is sent with every list request and passed to
     * the search screen as "user_id".
     */
    private int categoryId;
    /**
     * Records which gesture started the current request. Only a refresh clears airList before new
     * rows are added. Both flags stay false for the request made from onResume, so that first page
     * is appended to the list that checkNetworkAndLoad has just emptied.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private AirListBean airListBean;
    /**
     * Devices the user has ticked, returned as "air_select_list" on confirm. Entries are matched
     * to rows by id, not by object identity.
     */
    private ArrayList<AirListBean.AirList.AirListDetail> selectedList;
    /**
     * Rows from every page loaded so far, in server order. The adapter is handed this same list on
     * every update.
     */
    private ArrayList<AirListBean.AirList.AirListDetail> airList = new ArrayList<>();
    /**
     * Created only when the first non-empty page arrives, so it can still be null when other code
     * runs.
     */
    private AirSelectAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_device_select);
        // Must run before any annotated view is used.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        CustomGifView gifView = loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.air));
        addDeviceButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Reads the intent extras and sets the page before onResume triggers the first load.
        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen comes back to the front, for example after
        // returning from the add-device screen.
        checkNetworkAndLoad();
    }

    /**
     * Both gestures set the flags and then send a request. The header or footer is stopped by a
     * fixed 1300 ms delay posted on the list view, whether or not the response has arrived by
     * then.
     */
    private void initRefresh() {
        categoryId = getIntent().getIntExtra("cid", 0);
        selectedList = (ArrayList<AirListBean.AirList.AirListDetail>) getIntent().getSerializableExtra("select_list");
        // The caller may omit the selection. An empty list lets taps add to it without null
        // checks.
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        currentPage = 1;

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new FalsifyFooter(this));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                requestAirList();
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
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                isLoadingMore = true;
                // After page 1 has loaded, pulling up asks for page 2. If that request fails,
                // error() sets the page back to 1.
                currentPage++;
                requestAirList();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * With a network, the shown rows are emptied at once so stale entries don't sit under the
     * loading indicator, and then page 1 is requested. Without a network, the no-network layout is
     * shown and no request is sent.
     */
    private void checkNetworkAndLoad() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(this)) {
            airList.clear();
            if (adapter != null) {
                adapter.update(airList);
            }
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            requestAirList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestAirList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(currentPage));
        map.put("cid", String.valueOf(categoryId));
        // Sent with task id 0; the delete request uses 1.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.compressorList, map, 0, new HttpCallBackListener2() {

            @Override
            public void success(int taskId, String result) {
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                parseAirList(result);
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);
                // A failed load-more past page 1 only undoes the page increment and keeps the rows
                // already shown, so the next pull asks for the same page again. Any other failure
                // hides the list behind the no-network layout.
                if (isLoadingMore && currentPage > 1) {
                    currentPage--;
                    return;
                }
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The response is parsed twice: first as the common response to check its code, then as
     * AirListBean for its data. Code 0 is handled as a list, 404 sends the user to login, and any
     * other code is shown as a toast with the server's message.
     */
    private void parseAirList(String result) {
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            airListBean = JSON.parseObject(result, AirListBean.class);
            if (airListBean.code == 0) {
                // Load-more is switched on only when data.total is above 10. With a total of 10 or
                // less, the footer stays off.
                if (airListBean.data.total > 10) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
                // Only a pull-to-refresh replaces the rows; the first load and load-more append.
                // For example, page 1 with 10 rows followed by page 2 with 5 rows leaves 15 rows
                // in airList.
                if (isRefreshing) {
                    airList.clear();
                }
                if (airListBean.data.list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    airList.addAll(airListBean.data.list);
                    if (adapter == null) {
                        adapter = new AirSelectAdapter(this, airList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.update(airList);
                    }

                    // Re-ticks every loaded row whose id appears in selectedList. This way a
                    // device chosen earlier shows as ticked even when it arrives on a later page.
                    // The check runs over all rows each time, costing the selection size times the
                    // row count.
                    if (selectedList != null && selectedList.size() > 0) {
                        for (int i = 0; i < selectedList.size(); i++) {
                            for (int j = 0; j < airList.size(); j++) {
                                if (selectedList.get(i).id == airList.get(j).id) {
                                    airList.get(j).isSelected = true;
                                }
                            }
                        }
                        adapter.update(airList);
                    }

                    // The listener is set again for each non-empty page. It reads airList and
                    // selectedList when the tap happens, so position i indexes the whole
                    // accumulated list.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // A ticked row is unticked and the entry with the same id is taken out
                            // of selectedList. An unticked row is ticked and the row object itself
                            // is added.
                            if (airList.get(i).isSelected) {
                                if (selectedList != null) {
                                    for (int j = 0; j < selectedList.size(); j++) {
                                        if (selectedList.get(j).id == airList.get(i).id) {
                                            airList.get(i).isSelected = false;
                                            selectedList.remove(j);
                                        }
                                    }
                                }
                            } else {
                                airList.get(i).isSelected = true;
                                selectedList.add(airList.get(i));
                            }
                            adapter.update(airList);
                        }
                    });
                } else {
                    // An empty page during load-more past page 1 means the end of the data: a
                    // toast is shown, the footer stops and load-more is turned off. An empty first
                    // page shows the no-data layout instead.
                    if (isLoadingMore && currentPage > 1) {
                        Toast.makeText(StationAirSelectActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (commonRespBean.code == 404) {
            // A 404 is handled as being signed out: the stored "mobile" value is emptied, the
            // login screen opens, and this screen finishes.
            PrefsUtils.putValue(this, "mobile", "");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One handler serves four views, bound by xUtils through their ids.
     */
    @OnClick({R.id.device_select_confirm, R.id.actionbar_add_device1, R.id.actionbar_back, R.id.search_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            //添加冷暖设备
            case R.id.actionbar_add_device1:
                Intent intent = new Intent(this, AddAirDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.device_select_confirm:
                Intent intent1 = new Intent();
                // Returns the selection with RESULT_OK. The back button finishes without calling
                // setResult, so the caller receives RESULT_CANCELED.
                intent1.putExtra("air_select_list", selectedList);
                setResult(Activity.RESULT_OK, intent1);
                finish();
                break;
            case R.id.search_ll:
                Intent intent2 = new Intent(this, SearchActivity.class);
                // Opens search with type 100, categoryId as "user_id" and "for_sel" set to true.
                // The "device_id" it returns is handled in onActivityResult.
                intent2.putExtra("search_type", 100);
                intent2.putExtra("user_id", categoryId);
                intent2.putExtra("for_sel", true);
                startActivityForResult(intent2, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK that carries data lands here. If the
        // returned id is already selected, it is removed and its row unticked. Otherwise the
        // matching loaded row is ticked and added. An id that matches no loaded row changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Defaults to 0 when the result carries no id.
                int deviceId = data.getIntExtra("device_id", 0);
                boolean isDeleted = false;
                for (int i = 0; i < selectedList.size(); i++) {
                    if (selectedList.get(i).id == deviceId) {
                        selectedList.remove(i);
                        for (int j = 0; j < airList.size(); j++) {
                            if (airList.get(j).id == deviceId) {
                                airList.get(j).isSelected = false;
                            }
                        }
                        isDeleted = true;
                    }
                }
                if (!isDeleted) {
                    for (int i = 0; i < airList.size(); i++) {
                        if (airList.get(i).id == deviceId) {
                            airList.get(i).isSelected = true;
                            selectedList.add(airList.get(i));
                        }
                    }
                }
                if (adapter != null) {
                    adapter.update(airList);
                }
            }
        }
    }

    /**
     * Builds a confirm dialog whose positive button deletes the device at the given row position.
     * The position is captured when the dialog is built.
     */
    private void showDeleteDialog(int position) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteAirDevice(airList.get(position).id, position);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the device id to the delete endpoint with task id 1. On code 0, the row at the
     * captured position is removed from airList and the adapter is refreshed. selectedList is left
     * as it is.
     */
    private void deleteAirDevice(int id, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete, map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int taskId, String result) {
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    airList.remove(position);
                    adapter.update(airList);
                    Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    // A non-zero code leaves the list unchanged and shows the server's message.
                    Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
