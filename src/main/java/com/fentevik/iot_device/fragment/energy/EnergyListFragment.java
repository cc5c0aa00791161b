/*
 * Shows a paged list of energy-efficiency records fetched from the server, with pull-to-refresh,
 * load-more, a retry screen for network failures, tap-to-open detail and long-press delete.
 * newInstance copies fields from a bundled pager bean and stores a listener that receives the
 * total record count. initData sets up the refresh layout and fires the first request. requestList
 * posts the current page number, and parseListResponse uses the isRefreshing and isLoadingMore
 * flags to decide whether to replace or append to energyItems, and which of the list, no-data and
 * no-network layouts to show. Deletes edit energyItems in place and push it back through the
 * adapter instead of reloading.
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
import com.fentevik.iot_device.activity.energy.EnergyDetailActivity;
import com.fentevik.iot_device.adapter.energy.EnergyListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyListBean;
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

public class EnergyListFragment extends BaseFragment {
    /**
     * Used as the page name for the MobclickAgent start/end pair in onResume and onPause.
     */
    private final static String logTag = EnergyListFragment.class.getSimpleName();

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

    /**
     * 1-based page number sent to the server. It is reset to 1 on first load, retry, refresh and
     * reload, and incremented only by load-more.
     */
    private int currentPage;
    /**
     * Set only by the refresh listener and reload. parseListResponse clears energyItems before
     * appending only when this is true.
     */
    private boolean isRefreshing;
    /**
     * True after a load-more gesture. parseListResponse then treats an empty page beyond page 1 as
     * the end of data rather than as an empty list.
     */
    private boolean isLoadingMore;

    private EnergyListAdapter energyAdapter;

    /**
     * Holds every page loaded so far. The adapter is built from it, and click positions index
     * straight into it.
     */
    private ArrayList<EnergyListBean.DataBean.ListBean> energyItems = new ArrayList<>();
    private EnergyListBean energyListBean;
    /**
     * Footer shown when no more pages exist. It is inflated once, and footer-count checks keep it
     * from being added twice.
     */
    private View noMoreDataView;
    /**
     * May be null. It is called with totalCount after each successful list response and each
     * successful delete.
     */
    private OnItemFragmentFinishLoadListener loadFinishListener;
    /**
     * Record count reported by the server, decremented locally on each successful delete.
     */
    private int totalCount;
    private String cid;
    private String title;
    private String status;

    /**
     * A null bundle or missing "bundleBean" leaves cid, title and status null. setTitle is skipped
     * for an empty title, but the title field is still assigned. The listener is stored in every
     * case.
     */
    public static BaseFragment newInstance(Bundle bundle, OnItemFragmentFinishLoadListener listener) {
        EnergyListFragment homepageFragment = new EnergyListFragment();
        if (bundle != null) {
            ElectricityMeterSectionsPagerBean listBean = (ElectricityMeterSectionsPagerBean) bundle.getSerializable("bundleBean");
            if (listBean != null) {
                if (!TextUtils.isEmpty(listBean.title)) {
                    homepageFragment.setTitle(listBean.title);
                }
                homepageFragment.title = listBean.title;
                homepageFragment.cid = listBean.cid;
                homepageFragment.status = listBean.status;
            }
        }
        homepageFragment.loadFinishListener = listener;
        return homepageFragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_list, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initData() {
        CustomGifView imageView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        imageView.setMovieResource(R.drawable.loading_gif);

        initRefreshLayout();
        loadDataWithNetCheck();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                loadDataWithNetCheck();
                break;
        }
    }

    private void initRefreshLayout() {
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        // Auto load-more fires when the list reaches the bottom, even if the items do not fill the
        // screen (next line).
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh resets to page 1 and marks isRefreshing, so the parsed page replaces
                // the list instead of being appended.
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
                //设置刷新时间
                energyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EnergyListFragment.this.refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        //加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number is advanced before requesting, so the server is asked for the
                // next page.
                isRefreshing = false;
                isLoadingMore = true;
                currentPage++;
                requestList();

                //设置刷新时间
                energyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //結束加載更多
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        //上拉到底没有更多部分布局
        noMoreDataView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
    }

    /**
     * energyItems is cleared here directly because the refresh flags are not changed. This path
     * shows the loading layout, which the request callbacks hide again.
     */
    private void loadDataWithNetCheck() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            energyItems.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            energyListView.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            energyListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            // Without a network, no request is made; only the no-network layout and a toast are
            // shown.
            Toast.makeText(getContext(), R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestList() {
        HashMap<String, String> map = new HashMap<>();
        Log.d("tf123", currentPage + " currentPage");
        map.put("currentPage", String.valueOf(currentPage));
        // The only parameter is the page number; the response is handled entirely in
        // parseListResponse.
        HttpHelper.postRequestWithCallback2(getContext(), ApiEndpoints.backupBaseUrl + "Energyefficiency/list?", map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int resultCode, String response) {
                Log.d("tf123", "combox能效" + response);
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                parseListResponse(response);
            }

            @Override
            public void error(HttpException e) {
                // Any request failure hides the list and shows the no-network layout, which offers
                // the retry button.
                loadingLayout.setVisibility(View.GONE);
                energyListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void parseListResponse(String response) {
        // The response is parsed twice: first generically to read code and msg, then as
        // EnergyListBean only when code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            energyListBean = JSON.parseObject(response, EnergyListBean.class);
            totalCount = energyListBean.data.count;
            if (loadFinishListener != null) {
                loadFinishListener.onItemFragmentFinishLoadListener(totalCount);
            }
            // Load-more is enabled only when the total exceeds 10. For example, a count of 8
            // disables it and adds the footer, while a count of 25 keeps it on.
            if (energyListBean.data.count > 10) {
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                if (energyListView.getFooterViewsCount() == 0) {
                    energyListView.addFooterView(noMoreDataView);
                }
            }
            if (isRefreshing) {
                energyItems.clear();
                // On refresh the footer is removed only when more pages exist. With a count of 10
                // or less, the footer just added above stays.
                if (energyListView.getFooterViewsCount() > 0 && energyListBean.data.count > 10) {
                    energyListView.removeFooterView(noMoreDataView);
                }
            }
            // A non-empty page is appended. The adapter is created the first time, and on later
            // calls it is updated with the same list.
            if (energyListBean.data.list.size() > 0) {
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (energyListView.getVisibility() == View.GONE) {
                    energyListView.setVisibility(View.VISIBLE);
                }
                energyItems.addAll(energyListBean.data.list);
                if (energyAdapter == null) {
                    energyAdapter = new EnergyListAdapter(getContext(), energyItems);
                    energyListView.setAdapter(energyAdapter);
                } else {
                    energyAdapter.update(energyItems);
                }
                // Both item listeners are set again on every non-empty response; each new one
                // replaces the previous one.
                energyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The footer occupies the position equal to the item count, so tapping it
                        // is ignored. For example, with 12 items the footer is at position 12.
                        if (position != energyItems.size()) {
                            Intent intent = new Intent(getContext(), EnergyDetailActivity.class);
                            intent.putExtra("energy_id", energyItems.get(position).id);
                            intent.putExtra("energy_name", energyItems.get(position).p_name);
                            // Forwards the hosting activity's "for_report" extra, defaulting to
                            // false, to the detail screen.
                            intent.putExtra("for_report", getActivity().getIntent().getBooleanExtra("for_report", false));
                            getContext().startActivity(intent);
                        }
                    }
                });
                //长按删除
                energyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // When the stored "is_experience_user" value is 0, a tip is shown instead
                        // of the delete dialog. A missing value defaults to 1, which allows
                        // deletion.
                        if (((Integer) PrefsUtils.getValue(getContext(), "is_experience_user", Integer.valueOf(1))).intValue() == 0) {
                            Toast.makeText(getContext(), R.string.experience_tips, Toast.LENGTH_SHORT).show();
                        } else if (position != energyItems.size()) {
                            showDeleteDialog(position);
                        }
                        // Returning true consumes the long press, so the item click listener does
                        // not also fire.
                        return true;
                    }
                });
            } else {
                // An empty page after a load-more beyond page 1 means the end was reached: the
                // footer is added and load-more is disabled. Otherwise an empty first page shows
                // the no-data layout.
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
        } else if (commonRespBean.code == 10) {
            energyListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (commonRespBean.code == 404) {
            Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(getContext(), "mobile", "");
            startActivity(new Intent(getContext(), LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position is captured at long-press time and resolved to an id only when the positive
     * button is pressed.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());

        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItem(energyItems.get(position).id, position);
            }
        });
        dialog.setNegativeButton(getContext().getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * On success the item is removed locally at pos and the count is decremented, rather than
     * reloading the list. pos must still match energyItems, because no reload happens between the
     * long press and the delete.
     */
    private void deleteItem(String id, final int pos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        HttpHelper.postRequestWithCallback2(getContext(), ApiEndpoints.backupBaseUrl + "Energyefficiency/delete?", map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int resultCode, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    energyItems.remove(pos);
                    totalCount--;
                    if (loadFinishListener != null) {
                        loadFinishListener.onItemFragmentFinishLoadListener(totalCount);
                    }
                    // Deleting the last remaining item switches to the no-data layout instead of
                    // updating the adapter with an empty list.
                    if (energyItems.size() != 0) {
                        energyAdapter.update(energyItems);
                    } else {
                        energyListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // An exception code of 0 shows the no-network layout; any other code only shows a
                // toast and leaves the list visible.
                if (e.getExceptionCode() == 0) {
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
        // The adapter is dropped with the view, so the next non-empty response builds a new
        // adapter for the recreated ListView.
        energyAdapter = null;
    }

    public void onEvent(String event) {
    }

    /**
     * Public entry point that refetches page 1 and replaces the list via isRefreshing. It skips
     * the network check and the loading layout, and it leaves isLoadingMore unchanged.
     */
    public void reload(){
        currentPage = 1;
        isRefreshing = true;
        requestList();
    }
}
