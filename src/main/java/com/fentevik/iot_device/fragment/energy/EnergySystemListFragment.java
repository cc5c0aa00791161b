/*
 * Shows a paged list of energy items fetched from the multList endpoint, with pull-to-refresh,
 * load-more, opening an item's detail and deleting an item by long press. initData wires the
 * refresh layout and calls refreshData for page 1. The refresh and load-more listeners set
 * isRefreshing or isLoadingMore and adjust currentPage before calling requestPage, and
 * handleListResponse reads those flags to decide whether to replace or append to items. The shared
 * items list backs one adapter and is indexed by position in the click, long-click and delete
 * handlers. The total count from each list response, and after each delete, is reported to the
 * listener given to newInstance.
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
import com.fentevik.iot_device.activity.energy.EnergySystemDetailActivity;
import com.fentevik.iot_device.adapter.energy.EnergySystemListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergySystemListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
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

public class EnergySystemListFragment extends BaseFragment {

    private static final String pageName = EnergySystemListFragment.class.getSimpleName();
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.energy_lv)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    /**
     * Set by pull-to-refresh and reload so the next response replaces items instead of appending
     * to them. isLoadingMore is its counterpart for appending.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private EnergySystemListAdapter adapter;
    /**
     * Holds every loaded page in order. List positions index straight into it, and the footer row,
     * when present, sits at position items.size().
     */
    private ArrayList<EnergySystemListBean.DataBean.ItemBean> items = new ArrayList<>();
    private EnergySystemListBean listBean;
    /**
     * Footer row shown when there are no more pages. It is added at most once, guarded by
     * getFooterViewsCount.
     */
    private View noMoreView;
    /**
     * 1-based page number sent as "currentPage". Refresh and reload reset it to 1, load-more
     * raises it, and a failed load-more lowers it again.
     */
    private int currentPage;

    private OnItemFragmentFinishLoadListener finishLoadListener;
    /**
     * Last count from the server. Each successful delete lowers it locally, so the listener sees
     * the new total without a reload.
     */
    private int totalCount;

    /**
     * Only the title of a serialized "bundleBean" is read from the bundle. A null bundle, a
     * missing bean or an empty title leaves the title unset.
     */
    public static BaseFragment newInstance(Bundle b,
                                           OnItemFragmentFinishLoadListener itemFragmentFinishLoadListener){
        EnergySystemListFragment fragment = new EnergySystemListFragment();
        if (b != null){
            ElectricityMeterSectionsPagerBean mPageBean = (ElectricityMeterSectionsPagerBean) b.getSerializable("bundleBean");
            if (mPageBean != null && !TextUtils.isEmpty(mPageBean.title)){
                fragment.setTitle(mPageBean.title);
            }
        }
        // Stored so that every list response and every successful delete can report the total
        // count back.
        fragment.finishLoadListener = itemFragmentFinishLoadListener;
        return fragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_energy_list, container, false);
        ViewUtils.inject(this, v);
        return v;
    }

    @Override
    protected void initData() {
        // Relies on loadingLayout having been injected by initViews.
        CustomGifView imageView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        imageView.setMovieResource(R.drawable.loading_gif);
        setupRefresh();
        // setupRefresh must run first because it creates noMoreView, which handleListResponse may
        // add as a footer.
        refreshData();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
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
    public void onClick(View view){
        switch (view.getId()){
            case R.id.net_try:
                refreshData();
                break;
        }
    }

    public void onEvent(String message) {

    }

    private void setupRefresh(){
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        // Auto load-more starts enabled. handleListResponse later turns load-more on or off based
        // on the total count.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // These flags tell handleListResponse to clear items before adding page 1.
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                if(noDataLayout.getVisibility() == View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }
                if(noNetLayout.getVisibility() == View.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                requestPage();
                // The spinner closes after a fixed 1300 ms, regardless of when the response
                // arrives.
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
                // Example: after pages 1 and 2 this asks for page 3. If that request fails, the
                // error callback moves back to 2, so the next load-more asks for page 3 again.
                currentPage++;
                requestPage();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
        // Inflated without a parent so it can be passed to addFooterView.
        noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
    }

    private void refreshData() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Items are cleared here because this path does not set isRefreshing. Without this,
            // handleListResponse could append page 1 onto the old rows.
            items.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            requestPage();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPage() {
        HashMap params = new HashMap<>();
        params.put("currentPage", String.valueOf(currentPage));
        String energyListPath = ApiEndpoints.backupBaseUrl + "energyefficiency/multList?";
        HttpHelper.postRequestWithCallback2(getContext(), energyListPath, params, 0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String response) {
                        Log.e("tf123","系统能效列表="+response);
                        // Loading is hidden on every reply, before the body's code is checked.
                        loadingLayout.setVisibility(View.GONE);
                        if(noNetLayout.getVisibility() == View.VISIBLE){
                            noNetLayout.setVisibility(View.GONE);
                        }
                        handleListResponse(response);
                    }

                    @Override
                    public void error(HttpException httpException) {
                        // Only a failed load-more rolls the page back, and the page never goes
                        // below 1.
                        if (isLoadingMore && currentPage > 1) {
                            currentPage--;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // Any transport error replaces the whole list with the no-network layout,
                        // including during load-more.
                        listView.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void handleListResponse(String response) {
        try{
            CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
            if (respBean.code == 0) {
                // The wrapper parse above supplies code and msg. Only for code 0 is the body read
                // again as the full list bean.
                listBean = JSON.parseObject(response, EnergySystemListBean.class);
                totalCount = listBean.data.count;
                if (finishLoadListener != null) {
                    //将总数传递回上一层
                    finishLoadListener.onItemFragmentFinishLoadListener(totalCount);
                }
                // A total above 10 keeps load-more on; 10 or fewer turns it off and adds the
                // no-more footer. Example: a count of 8 gives one short page with the footer,
                // while 25 leaves paging on.
                if (listBean.data.count > 10) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noMoreView);
                    }
                }
                // On refresh the old rows are dropped. The footer is removed only when the new
                // count allows more pages, so for a small list it stays.
                if (isRefreshing) {
                    items.clear();
                    if (listView.getFooterViewsCount() > 0 && listBean.data.count > 10) {
                        listView.removeFooterView(noMoreView);
                    }
                }
                if (listBean.data.item.size() > 0) {
                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    // New rows are appended, so when isRefreshing is false page 2 follows page 1.
                    items.addAll(listBean.data.item);
                    // The adapter is built once per view and afterwards only updated with the same
                    // items list.
                    if (adapter == null) {
                        adapter = new EnergySystemListAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.update(items);
                    }

                    // These listeners are set again on every non-empty page, each replacing the
                    // last. They read items at click time.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // With the footer attached, its row position equals items.size(),
                            // which has no item, so the click is ignored.
                            if(position == items.size()) return;
                            Intent intent = new Intent(getContext(), EnergySystemDetailActivity.class);
                            intent.putExtra("energy_id", items.get(position).id);
                            intent.putExtra("energy_name", items.get(position).device_name);
                            // The host activity's "for_report" flag is passed on, defaulting to
                            // false.
                            intent.putExtra("for_report", getActivity().getIntent().getBooleanExtra("for_report",false));
                            getContext().startActivity(intent);
                        }
                    });

                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // The stored flag defaults to 1 when missing. A value of 0 marks an
                            // experience user, who gets a tip instead of the delete dialog.
                            int userType = ((Integer)PrefsUtils.getValue(getContext(), "is_experience_user", 1));
                            if(userType == 0){
                                //游客
                                Toast.makeText(getContext(), R.string.experience_tips, Toast.LENGTH_SHORT).show();
                            }else{
                                if(position == items.size()) return true;
                                confirmDelete(position);
                            }
                            return true;
                        }
                    });
                } else {
                    // An empty page after page 1 means the end was reached, so the footer is added
                    // and load-more stops. An empty first page shows the no-data layout instead.
                    if(isLoadingMore && currentPage > 1){
                        if(listView.getFooterViewsCount() == 0){
                            listView.addFooterView(noMoreView);
                        }
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    }else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if(respBean.code == 10){
                // Code 10 is handled the same way as an empty list.
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else if (respBean.code == 404) {
                // Code 404 blanks the stored "mobile" value, opens the login screen and finishes
                // the host activity.
                Toast.makeText(getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getContext(), "mobile", "");
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                if(getActivity() != null){
                    getActivity().finish();
                }
            } else {
                // Any other code only toasts the server message and leaves the list as it was.
                Toast.makeText(getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            // A parse failure, or a missing field in the body, ends up here and is shown as a
            // network error.
            e.printStackTrace();
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmDelete(final int position) {
        // The positive button dismisses the dialog and deletes the item at the captured position;
        // the negative button only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is read from items when the button is pressed, using the position
                // captured at long-press time.
                deleteEnergy(items.get(position).id, position);
            }
        });
        dialog.setNegativeButton(getContext().getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteEnergy(String energyId, final int position) {
        HashMap params = new HashMap<>();
        params.put("id", energyId);
        String deleteUrl = ApiEndpoints.backupBaseUrl + "Energyefficiency/delete?";
        HttpHelper.postRequestWithCallback2(getContext(), deleteUrl, params, 1,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code,String response) {
                        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                        // The local list and count change only after the server replies with code
                        // 0, so a failed delete leaves both unchanged.
                        if(respBean.code == 0){
                            items.remove(position);
                            //总数减一
                            totalCount--;
                            if (finishLoadListener != null) {
                                finishLoadListener.onItemFragmentFinishLoadListener(totalCount);
                            }
                            // Removing the last row switches to the no-data layout instead of
                            // showing an empty list.
                            if(items.size() == 0){
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }else{
                                adapter.update(items);
                            }
                            Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getContext(), respBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException httpException) {
                        // As in the other callbacks, an exception code of 0 shows the no-network
                        // layout, and any other code only shows a toast.
                        if(httpException.getExceptionCode() == 0){
                            listView.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(getContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped along with the view, so the next view creation builds a fresh adapter and sets
        // it on the new ListView instead of updating one tied to the old view.
        adapter = null;
    }

    public void reload() {
        // Unlike refreshData, this skips the network check and the loading layout. It relies on
        // isRefreshing to clear items when the reply arrives.
        currentPage = 1;
        isRefreshing = true;
        requestPage();
    }
}
