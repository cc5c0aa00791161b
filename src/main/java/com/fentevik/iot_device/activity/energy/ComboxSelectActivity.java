/*
 * Shows a paged list of energy-efficiency entries and returns the one the user taps to the calling
 * activity. Each page comes from a POST to the energy-efficiency list endpoint, keyed by a
 * currentPage parameter. A pull-to-refresh reloads page 1 and replaces the list, a load-more asks
 * for the next page and appends it, and the first load runs from initViews after a network check.
 * The flags isRefresh and isLoadmore, together with currentPage, are set before each request and
 * read in the shared callbacks, so handleResponse and error know which kind of request answered. A
 * tapped row finishes the activity with result 300, and a result of 100 or 200 coming back from a
 * child activity is passed on as 100.
 */
package com.fentevik.iot_device.activity.energy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.BMapManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.energy.EnergyListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ComboxSelectActivity extends Activity {
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.energy_lv)
    private ListView energyListView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    /**
     * Inflated once in setupRefresh, so this one instance is what gets added and removed; the
     * getFooterViewsCount checks assume it is the list's only footer.
     */
    private View noMoreDataView;
    private EnergyListBean energyListBean;
    private EnergyListAdapter adapter;
    /**
     * Which gesture started the latest request; both stay false for the first load from
     * checkNetworkAndLoad.
     */
    private boolean isRefresh;
    private boolean isLoadmore;
    /**
     * One-based page sent to the server; load-more increments it and a failed load-more decrements
     * it again.
     */
    private int currentPage;
    /**
     * Backing list for the adapter, accumulated across pages and cleared only on refresh or on a
     * fresh network load.
     */
    private ArrayList<EnergyListBean.DataBean.ListBean> listItems = new ArrayList<>();
    private OnItemFragmentFinishLoadListener finishLoadListener;
    private int totalCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combox_select);
        // Must run before any @ViewInject field is used, since actionBar and the layouts are null
        // until injection.
        ViewUtils.inject(this);
        actionBar.initialize(this);
        initViews();
    }

    private void initViews() {
        ((CustomGifView)loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        actionBar.updateActionBarTitle(getResources().getString(R.string.combox_auto_energy));
        setupRefresh();
        checkNetworkAndLoad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns 100 or 200 with data makes this screen finish too, passing its flow
        // selection up one more level as result 100.
        switch (resultCode){
            case 200:
            case 100:
                if (data != null) {
                    // A missing "flow_id" extra is relayed as -1.
                    int flow_id = data.getIntExtra("flow_id",-1);
                    String flow_name = data.getStringExtra("flow_name");
                    Intent intent2 = new Intent();
                    intent2.putExtra("flow_id",flow_id);
                    intent2.putExtra("flow_name",flow_name);
                    setResult(100,intent2);
                    finish();
                }
                break;
        }
    }

    private void setupRefresh() {
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(BMapManager.getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(BMapManager.getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        // Load-more can fire even when the first page does not fill the screen; handleResponse
        // turns it off when there are 10 or fewer items.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                isLoadmore = false;
                currentPage = 1;
                // Empty-state overlays are hidden so the reloaded list can be seen.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestList();
                // The header closes after a fixed 1300 ms whatever the request does, so it can
                // close before or after the data arrives.
                energyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                },1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefresh = false;
                isLoadmore = true;
                // Advanced before the request so requestList sends the new page; error() steps it
                // back if the request fails.
                currentPage++;
                requestList();
                energyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                },1300);
            }
        });
        noMoreDataView = LayoutInflater.from(BMapManager.getContext()).inflate(R.layout.view_no_more_data, null);
    }

    private void checkNetworkAndLoad() {
        // Always starts from page 1; listItems is cleared here because handleResponse clears only
        // when isRefresh is true, which it is not for this first load.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(this)) {
            listItems.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            energyListView.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            energyListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(BMapManager.getContext(), R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestList() {
        HashMap<String,String> params = new HashMap<>();
        Log.d("tf123" ,currentPage  + " currentPage");
        // Only the page number is sent; no other filter goes into this request.
        params.put("currentPage", String.valueOf(currentPage));
        HttpHelper.postRequestWithCallback2(BMapManager.getContext(), ApiEndpoints.backupBaseUrl + "Energyefficiency/list?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String json) {
                // The initial loading overlay is hidden on every success, whether it came from the
                // first load, a refresh or a load-more.
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                handleResponse(json);
            }

            @Override
            public void error(HttpException error) {
                // Undoes the increment from onLoadmore so the same page is asked for next time;
                // for example, a failed request for page 3 sets the page back to 2, and the next
                // load-more asks for 3 again.
                if (isLoadmore && currentPage > 1) {
                    currentPage--;
                }
                loadingLayout.setVisibility(View.GONE);
                // Any failure hides the list and shows the no-network layout, including a failed
                // load-more on a list that already holds items.
                energyListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    private void handleResponse(String json) {
        // The response is parsed twice: first as the common envelope to read code, then, only when
        // code is 0, as the full list bean.
        CommonRespBean respBean = JSON.parseObject(json, CommonRespBean.class);
        if (respBean.code == 0) {
            energyListBean = JSON.parseObject(json, EnergyListBean.class);
            totalCount = energyListBean.data.count;
            if (finishLoadListener != null) {
                finishLoadListener.onItemFragmentFinishLoadListener(totalCount);
            }
            // Count is compared with 10: for example a count of 25 keeps load-more on, while a
            // count of 8 turns it off and adds the no-more-data footer once.
            if (energyListBean.data.count > 10) {
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                if (energyListView.getFooterViewsCount() == 0) {
                    energyListView.addFooterView(noMoreDataView);
                }
            }
            // A refresh drops the old rows before this page is appended. The footer is removed
            // only when more than 10 items exist, so a short list keeps it after a refresh.
            if (isRefresh) {
                listItems.clear();
                if (energyListView.getFooterViewsCount() > 0) {
                    if (energyListBean.data.count > 10)
                        energyListView.removeFooterView(noMoreDataView);
                }
            }
            if (energyListBean.data.list.size() > 0) {
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (energyListView.getVisibility() == View.GONE)
                    energyListView.setVisibility(View.VISIBLE);
                // Rows are appended, so after a load-more the adapter holds all pages fetched so
                // far.
                listItems.addAll(energyListBean.data.list);
                // The adapter is built once over listItems; later responses hand it the same list
                // through update.
                if (adapter == null) {
                    adapter = new EnergyListAdapter(BMapManager.getContext(), listItems);
                    energyListView.setAdapter(adapter);
                } else {
                    adapter.update(listItems);
                }
                energyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When the footer is attached it sits at position listItems.size(), so a
                        // tap on it is ignored.
                        if (position != listItems.size()) {
                            Intent intent = new Intent();
                            intent.putExtra("id", listItems.get(position).id);
                            intent.putExtra("name", listItems.get(position).p_name);
                            // The tapped row's id and p_name go back under "id" and "name" with
                            // result code 300.
                            setResult(300,intent);
                            finish();
                        }
                    }
                });
            } else {
                // An empty page after page 1 means the end of the data: the footer is shown and
                // load-more is stopped. An empty first page shows the no-data layout instead.
                if (isLoadmore && currentPage > 1) {
                    if (energyListView.getFooterViewsCount() == 0) {
                        energyListView.addFooterView(noMoreDataView);
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    //如果返回的无数据的数据集合，则显示无数据界面
                    energyListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        }else if (respBean.code == 10) {
            // Code 10 is shown the same way as an empty list.
            energyListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (respBean.code == 404) {
            Toast.makeText(BMapManager.getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
            // Code 404 clears the stored "mobile" value and opens the login screen; this activity
            // stays on the back stack.
            PrefsUtils.putValue(BMapManager.getContext(), "mobile", "");
            startActivity(new Intent(BMapManager.getContext(), LoginActivity.class));
        } else {
            // Any other code only shows the server's msg text and leaves the views as they are.
            Toast.makeText(BMapManager.getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

}
