/*
 * Shows one tab of daily-reminder devices, fetched from the server and shown as a list.
 * newInstance reads a serialized pager bean for the title, cid and a status string. The status
 * string is posted as the device type and later picks the detail screen to open. initData either
 * reports a cached total to the listener or starts the loading animation and calls getDatas. The
 * request callbacks parse a DailyRemindBean, then fill, replace or append to DailyRemindAdapter.
 * They set the inherited state field, and resetLayoutState then switches between the list, the
 * empty view and the network-error view and reports totalNums to the listener.
 */
package com.fentevik.iot_device.function.device.daily.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.DailyRemindBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.daily.adapter.DailyRemindAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DailyRemindItemFragment extends BaseFragment implements View.OnClickListener{
    private View no_more_data_view;
    private String mCid;
    /**
     * Posted as p_type and parsed with Integer.valueOf on item click, so it must hold an integer
     * string; 0, 1 and 2 open the flow, electricity and air detail screens.
     */
    private String mStatus;
    private DailyRemindAdapter mAdapter;
    /**
     * Chooses whether an empty later page finishes the refresh header or the load-more footer.
     */
    private boolean isDown;
    private boolean isUp;
    /**
     * 1 means the first page: a success then replaces the list instead of appending, and an empty
     * result shows the no-data view; error and failure step it back when it is above 1.
     */
    private int currentPage;
    public boolean isLoadOver;
    protected AirItemAdapter adapter;
    /**
     * Item count from the last response, lowered by deleteItemById; a nonzero value makes initData
     * report it instead of reloading.
     */
    private int   totalNums;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    //刷新上拉加载ListView
    @ViewInject(R.id.ptrlistview)
    private ListView mListView;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout              list_nodata_rl;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.tv_no_data)
    TextView                    tv_no_data;
    private String mTitle;
    //刷新数据监听器
    private OnItemFragmentFinishLoadListener listener;

    public int getTotalNums() {
        return totalNums;
    }
    /**
     * A null bundle or missing "bundleBean" leaves title, cid and status null; the listener is
     * stored in every case.
     */
    public static BaseFragment newInstance(Bundle bundle, OnItemFragmentFinishLoadListener l){
        DailyRemindItemFragment fragment = new DailyRemindItemFragment();
        if(null != bundle){
            ElectricityMeterSectionsPagerBean bean = (ElectricityMeterSectionsPagerBean) bundle.getSerializable("bundleBean");
            if (null != bean){
                // The base title is set only for a non-empty title, but mTitle keeps the raw
                // value, even an empty one.
                if (!TextUtils.isEmpty(bean.title)){
                    fragment.setTitle(bean.title);
                }
                fragment.mTitle = bean.title;
                fragment.mCid = bean.cid;
                fragment.mStatus = bean.status;
            }
        }
        fragment.listener = l;
        return fragment;
    }
    @Override
    public void initVariables(Bundle savedInstanceState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Force-load is set on every visibility change, before the base class handles the change.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_remind, container, false);
        // Injection must run before setListView, because mRefreshLayout and mListView are injected
        // fields.
        ViewUtils.inject(this,view);
        setListView(mListView);
        return view;
    }

    private void setListView(ListView listView) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));

        // Both pull gestures are off, so data loads only through initData, the retry button or the
        // refresh methods.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadmore(false);

        // Inflated once here and attached as a footer on the first successful response.
        no_more_data_view = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data,null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the footer row, so taps on it are ignored.
                if(position == mAdapter.getLists().size()){
                    return;
                }
                // Example: status "1" opens ElectricityDetailActivity with p_id as a string, while
                // flow and air screens get it parsed to Integer; any other status opens nothing.
                if(Integer.valueOf(mStatus) == 0){   //流量计

                    Intent intent = new Intent(getContext(), FlowDetailActivity.class);
                    intent.putExtra("flow_detai_id",Integer.valueOf(mAdapter.getLists().get(position).p_id));
                    intent.putExtra("device_name",mAdapter.getLists().get(position).name);
                    intent.putExtra("for_report",true);
                    intent.putExtra("from",0);
                    intent.putExtra("is_detect",1);
                    startActivity(intent);
                }else if(Integer.valueOf(mStatus) == 1){  //电表
                    Intent intent = new Intent(getContext(), ElectricityDetailActivity.class);
                    intent.putExtra("id",mAdapter.getLists().get(position).p_id);
                    intent.putExtra("device_name",mAdapter.getLists().get(position).name);
                    intent.putExtra("from",1);
                    intent.putExtra("for_report",true);
                    startActivity(intent);
                }else if(Integer.valueOf(mStatus) == 2){  //空压机
                    Intent intent = new Intent(getContext(), AirDetailActivity.class);
                    intent.putExtra("air_id",Integer.valueOf(mAdapter.getLists().get(position).p_id));
                    intent.putExtra("air_name",mAdapter.getLists().get(position).name);
                    intent.putExtra("for_report",true);
                    startActivity(intent);
                }


            }
        });


    }



    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    protected void initData() {
        // Example: after a load set totalNums to 5, returning to this tab reports 5 without a
        // request; a count of 0 always triggers a fresh load from page 1.
        if(totalNums != 0){
            listener.onItemFragmentFinishLoadListener(totalNums);
        }else{
            CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            gifView.setMovieResource(R.drawable.loading_gif);
            currentPage = 1;
            // Paired with the onPageEnd call in onPause to track this page on its own.
            MobclickAgent.onPageStart("DailyRemindItemFragment");
            getDatas();
        }

    }

    @Override
    @OnClick({R.id.tv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // The retry text is only visible in the network-error state set by failure.
                getDatas();
                break;
            default:
        }
    }


    private void getDatas() {
        // Only p_type is posted, carrying mStatus.
        String key = ApiEndpoints.backupBaseUrl+"Equipment/everyDayNotice?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("p_type",mStatus);
        // The request is tagged "getDailyList" with what code 1, and the callbacks below run with
        // its outcome.
        HttpHelper.postRequestWithTag(getContext(), "getDailyList", key, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int what, String result) {
                isLoadOver = true;
                loading.setVisibility(View.GONE);
                DailyRemindBean bean = JSON.parseObject(result,DailyRemindBean.class);

                // The count is read before the list is checked, so a missing data object leaves
                // totalNums at 0.
                totalNums = (bean == null || bean.data == null) ? 0 : bean.data.count;
                // The footer-count check keeps the no-more-data footer from being added twice
                // across reloads.
                if(mListView.getFooterViewsCount() == 0){
                    mListView.addFooterView(no_more_data_view);
                }

                // An empty first page shows the no-data view and stops here; an empty later page
                // falls through and keeps the current list.
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0){
                    if (currentPage == 1) {
                        state = 1;
                        resetLayoutState();
                        return;
                    }

                }
                state = 0;
                resetLayoutState();
                // Reached only for an empty later page: the header or footer is finished after
                // 1300 ms and the adapter is left unchanged.
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0){
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDown) {
                                mRefreshLayout.finishRefresh();
                            } else {
                                mRefreshLayout.finishLoadmore();
                            }
                        }
                    }, 1300);
                    return;
                }
                // The first non-empty response creates the adapter; after that, page 1 replaces
                // the items through update and other pages append them.
                if (null == mAdapter) {
                    mAdapter = new DailyRemindAdapter(getContext(), bean.data.list);
                    mListView.setAdapter(mAdapter);
                } else {
                    if (currentPage == 1) {
                        mAdapter.update(bean.data.list);
                    } else {
                        mAdapter.getLists().addAll(bean.data.list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1300);
            }

            @Override
            public void error(int what) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1300);
                loading.setVisibility(View.GONE);
                isLoadOver = true;
                // The empty view replaces the list only when nothing is shown yet, so an error
                // after a good load keeps the old items.
                if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                    state = 1;
                    resetLayoutState();
                }
                // The page is rolled back so that a retry requests the same page again.
                if (currentPage != 1) {
                    currentPage--;
                }
            }

            @Override
            public void failure() {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1300);
                loading.setVisibility(View.GONE);
                isLoadOver = true;
                // Unlike error, failure selects state 2, which shows the network-error image and
                // the retry button.
                if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                    state = 2;
                    resetLayoutState();
                }
                if (currentPage != 1) {
                    currentPage--;
                }
            }

        });
    }


    // state: 0 显示列表, 1 无数据, 2 网络错误
    private void resetLayoutState() {
        // Reads the state field from BaseFragment; each case reports totalNums only while the
        // fragment is visible and a listener is set.
        switch (state) {
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);

                String noDataDesc = getContext().getResources().getString(R.string.no_data);
                tv_no_data.setText(noDataDesc);
                // An empty result offers no retry, unlike the network-error case below.
                tv_add.setVisibility(View.GONE);

                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);

                tv_no_data.setText(getContext().getResources().getString(R.string.net_wrong));
                tv_add.setText(getContext().getResources().getString(R.string.load_aging));
                tv_add.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 单独统计页面
        MobclickAgent.onPageEnd("DailyRemindItemFragment");
    }

    /**
     * Sets the page back to 1 and stores the cid before reloading, so the response replaces the
     * list; refreshFirstData below does the same.
     */
    public void refreshData(String cid) {
        currentPage = 1;
        mCid = cid;
        getDatas();
    }
    public void refreshFirstData(String cid) {
        currentPage = 1;
        mCid = cid;
        getDatas();
    }
    // 删除单个页面的列表item
    public void deleteItemById(String id) {
        // Nothing is deleted, and totalNums is not changed, when no list is loaded.
        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
            return;
        }
        int position = -1;
        for (int i = 0; i < mAdapter.getLists().size(); i++) {
            // Ids are compared as integers, so "07" matches "7"; a non-numeric id or p_id throws
            // NumberFormatException.
            if (Integer.valueOf(mAdapter.getLists().get(i).p_id).equals(Integer.valueOf(id))) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        // Only the first matching item is removed.
        mAdapter.getLists().remove(position);
        mAdapter.notifyDataSetChanged();
        // Example: with totalNums 1, deleting the last item gives 0 and shows the no-data view;
        // otherwise the list view stays and the lower count is reported.
        totalNums -=1;
        if(totalNums == 0){
            state = 1;
            resetLayoutState();
        }else{
            state = 0;
            resetLayoutState();
        }
    }

}
