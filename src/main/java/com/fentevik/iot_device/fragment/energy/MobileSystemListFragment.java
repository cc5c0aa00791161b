/*
 * Shows a paged list of mobile energy-efficiency records fetched from the "measure/list?"
 * endpoint, with pull-to-refresh, load-more, empty and no-network views, and long-press deletion.
 * initData sets up the refresh control and then calls checkNetAndLoad, which leads to requestList;
 * each response goes through handleListResponse, which appends the page to dataList and binds it
 * to the adapter. The fields currentPage, isRefreshing and isLoadingMore are set by whoever starts
 * a request and read when its response arrives. The server's total count is passed to the listener
 * after each successful page and each successful delete.
 */
package com.fentevik.iot_device.fragment.energy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.energy.EnergyMobileDetailActivity;
import com.fentevik.iot_device.adapter.energy.EnergyMobileListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyMobileListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The title comes from the bundle in newInstance; the layout is bound by xUtils injection in
 * initViews, and the first load starts in initData.
 */
public class MobileSystemListFragment extends BaseFragment {
    private static final String TAG = MobileSystemListFragment.class.getSimpleName();

    @ViewInject(R.id.loading_lay) private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl) private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl) private RelativeLayout noDataLayout;
    @ViewInject(R.id.energy_lv) private ListView energyListView;
    @ViewInject(R.id.refreshLayout) private RefreshLayout refreshLayout;

    /**
     * A 1-based page index sent as "currentPage"; it is raised before a load-more request and
     * rolled back if that request fails.
     */
    private int currentPage;
    /**
     * When true, the next successful response clears dataList before appending, so the page
     * replaces the list instead of extending it.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private EnergyMobileListAdapter adapter;
    /**
     * Holds every row loaded so far, across pages; the same list object is handed to the adapter
     * and indexed by the click and delete handlers.
     */
    private ArrayList<EnergyMobileListBean.DataBean.ItemBean> dataList=new ArrayList<>();
    /**
     * The most recently parsed page response.
     */
    private EnergyMobileListBean listBean;
    /**
     * One inflated instance is reused; the footer-count checks keep it from being added to the
     * ListView twice.
     */
    private View noMoreDataView;    // 动态加载时的数据全部加载完成时显示的列表底部提示
    /**
     * Receives the server's total count after each successful page and after each successful
     * delete, so a host can show a count.
     */
    private OnItemFragmentFinishLoadListener finishLoadListener;
    /**
     * Starts from the server's count and is decremented locally on each delete, not refetched.
     */
    private int totalCount;

    /**
     * Reads an ElectricityMeterSectionsPagerBean stored under "bundleBean" and uses its title only
     * when it is non-empty; the listener is stored even when data is null.
     */
    public static BaseFragment newInstance(Bundle data, OnItemFragmentFinishLoadListener listener) {
        MobileSystemListFragment fragment = new MobileSystemListFragment();
        if (null != data) {
            ElectricityMeterSectionsPagerBean pageBean = (ElectricityMeterSectionsPagerBean) data.getSerializable("bundleBean");
            if (null != pageBean && !TextUtils.isEmpty(pageBean.title)) {
                fragment.setTitle(pageBean.title);
            }
        }
        fragment.finishLoadListener = listener;
        return fragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_mobile_energy_list, container, false);
        ViewUtils.inject(this, parentView);

        return parentView;
    }

    @Override
    protected void initData() {
        // Starts the animated GIF inside the loading overlay, which stays visible until a response
        // or error hides it.
        CustomGifView homeLoadingView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        homeLoadingView.setMovieResource(R.drawable.loading_gif);
        // Must run before checkNetAndLoad, because handleListResponse uses refreshLayout's
        // listeners and the noMoreDataView inflated here.
        initRefresh();
        checkNetAndLoad();
    }

    /**
     * Left empty; this fragment's title is set only through setTitle in newInstance.
     */
    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and end to Umeng analytics under the class name, paired across
        // onResume and onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The retry button on the no-network view reruns the full first-page load.
     */
    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                checkNetAndLoad();
                break;
            default:
                break;
        }

    }

    public void onEvent(String event) {


    }
    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        // Load-more is enabled with auto-trigger and for short lists, but handleListResponse
        // switches it on or off depending on the server's total count.
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);   // 是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);    // 是否列表显示不满一屏时，启用加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {    // 刷新回调
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-to-refresh resets to page 1 and marks the request as a refresh, so the
                // response replaces dataList rather than appending to it.
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestList();
                // The spinner is closed after a fixed 1300 ms whether or not the request has
                // returned.
                energyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {  // 加载更多回调

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                // The page is advanced before the request; if it fails, the error callback steps
                // it back so the next load-more asks for the same page.
                isLoadingMore = true;
                currentPage++;
                requestList();
                energyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        // Inflated with no parent so it can be attached later as a ListView footer.
        noMoreDataView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
    }

    /**
     * On a cold or retry load the list is cleared here instead of through isRefreshing, so the
     * first page is appended to an empty list.
     */
    private void checkNetAndLoad() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            dataList.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            energyListView.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            energyListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts only the page number; the result is handled asynchronously in handleListResponse or in
     * the error callback.
     */
    private void requestList() {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("currentPage", String.valueOf(currentPage));
        HttpHelper.postRequestWithCallback2(
                getContext(),
                ApiEndpoints.backupBaseUrl + "measure/list?",
                requestData,
                0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int responseCode, String response) {
                        Log.e("tf123","移动能效列表="+response);
                        loadingLayout.setVisibility(View.GONE);
                        // Any earlier no-network view is hidden once a response arrives, before
                        // the body is parsed.
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }

                        handleListResponse(response);
                    }

                    @Override
                    public void error(HttpException e) {
                        // Rolls back a failed load-more, for example a failure on page 3 returns
                        // currentPage to 2; a failed first page keeps page 1.
                        if (isLoadingMore && currentPage > 1) {
                            currentPage--;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        energyListView.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
        );

    }

    /**
     * Parses the body twice: first as CommonRespBean to read code and msg, then as
     * EnergyMobileListBean only when code is 0.
     */
    private void handleListResponse(String response) {
        try{
            CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
            // Code 0 means data, 10 shows the empty view, 404 sends the user to login, and any
            // other code shows the server message.
            if(respBean.code == 0) {
                listBean = JSON.parseObject(response, EnergyMobileListBean.class);
                totalCount = listBean.data.count;
                if (finishLoadListener != null) {
                    finishLoadListener.onItemFragmentFinishLoadListener(totalCount);
                }

                // Paging is assumed to be ten rows, since load-more is offered only when the total
                // exceeds 10; for example, a total of 25 enables it, while a total of 8 disables
                // it and adds the no-more-data footer right away.
                if ((listBean.data.count) > 10) {
                    refreshLayout.setEnableLoadmore(true);    // 是否启用加载更多
                } else {
                    refreshLayout.setEnableLoadmore(false);
                    if (energyListView.getFooterViewsCount() == 0) {
                        energyListView.addFooterView(noMoreDataView);
                    }
                }

                // On refresh, old rows are dropped, and a footer left from an earlier short list
                // is removed if the new total allows more pages.
                if (isRefreshing) {
                    dataList.clear();
                    if (energyListView.getFooterViewsCount() > 0 && (listBean.data.count) > 10) {
                        energyListView.removeFooterView(noMoreDataView);
                    }
                }

                // A non-empty page makes the list visible and appends to it; the adapter is
                // created on the first page or after onDestroyView cleared it, and otherwise is
                // updated with the same list.
                if (listBean.data.data.size() > 0) {
                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    if (energyListView.getVisibility() == View.GONE) {
                        energyListView.setVisibility(View.VISIBLE);
                    }

                    dataList.addAll(listBean.data.data);

                    if (adapter == null) {
                        adapter = new EnergyMobileListAdapter(getContext(), dataList);
                        energyListView.setAdapter(adapter);
                    } else {
                        adapter.update(dataList);
                    }
                    // The listeners are attached again after each page; they read dataList when
                    // clicked, so they always see the current rows.
                    energyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A position equal to dataList.size() is the footer; for example, with
                            // 10 rows the footer is position 10 and is ignored.
                            if(position==dataList.size()){  //该位置是列表底部的提示View，不对应数据项
                            }else {
                                Intent intent = new Intent();
                                startActivity(new Intent(getContext(), EnergyMobileDetailActivity.class)
                                        .putExtra("energy_id", dataList.get(position).id));
                            }
                        }
                    });
                    energyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // A stored "is_experience_user" value of 0 blocks deletion with a tip;
                            // the default when nothing is stored is 1.
                            if ((int) PrefsUtils.getValue( getContext(), "is_experience_user", 1) == 0) {
                                Toast.makeText(getContext(), R.string.experience_tips, Toast.LENGTH_SHORT).show();
                            } else if (position == dataList.size()) {  //该位置是列表底部的提示View，不对应数据项
                            } else {
                                showDeleteDialog(position);
                            }
                            return true;
                        }
                    });
                } else {
                    // An empty page during load-more means the end was passed, so the footer is
                    // shown and load-more is switched off; an empty first page shows the no-data
                    // view instead.
                    if (isLoadingMore && currentPage > 1) {
                        if (energyListView.getFooterViewsCount() == 0) {
                            energyListView.addFooterView(noMoreDataView);
                        }

                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        energyListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }else if(respBean.code==10){
                energyListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else if (respBean.code == 404) {
                Toast.makeText(getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getContext(), "mobile", "");
                startActivity(new Intent(getContext(), LoginActivity.class));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                Toast.makeText(getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteDialog(final int position) {
        // Configures a message-only confirm dialog; the positive button dismisses it and deletes
        // the row at the position captured at long-press time.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(
                getContext().getResources().getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        deleteItem(dataList.get(position).id, position);
                    }
                });
        confirmDialog.setNegativeButton(
                getContext().getResources().getString(R.string.cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the row id to "Energyefficiency/delete?"; the list changes only after the server
     * returns code 0.
     */
    private void deleteItem(String id, final int position) {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("id", id);

        HttpHelper.postRequestWithCallback2(
                getContext(),
                ApiEndpoints.backupBaseUrl + "Energyefficiency/delete?",
                requestData,
                1,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int responseCode, String response) {
                        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                        if (respBean.code == 0) {
                            // Removes by index, so position must still match the row that was
                            // long-pressed; the count is lowered locally and passed to the
                            // listener.
                            dataList.remove(position);
                            totalCount--;
                            if (finishLoadListener != null) {
                                finishLoadListener.onItemFragmentFinishLoadListener(totalCount);
                            }

                            // When the last row is deleted, the empty view replaces the list
                            // instead of updating the adapter.
                            if (dataList.size() != 0) {
                                adapter.update(dataList);
                            } else {
                                energyListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        // An exception code of 0 switches to the no-network view; any other code
                        // only shows a network-error toast.
                        if(e.getExceptionCode() == 0){
                            energyListView.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next successful page create a fresh adapter and set it on
        // the newly inflated ListView.
        adapter = null;
    }

    /**
     * Restarts from page 1 as a refresh so the response replaces the rows; it does not change the
     * overlays or the refresh spinner.
     */
    public void reload() {
        currentPage = 1;
        isRefreshing = true;
        requestList();
    }
}
