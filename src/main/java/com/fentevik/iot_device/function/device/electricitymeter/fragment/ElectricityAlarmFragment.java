/*
 * Shows the paged alarm list of one meter, fetched by POST to alarm/alarmlist with p_id, from and
 * currentPage. newInstance copies id, sn, from and title out of the Bundle bean; initData wires
 * pull-to-refresh and load-more, then reuses lastDataBean or calls getData. parseData keeps the
 * last page in lastDataBean, and setDataToView appends its rows to mList behind a new adapter,
 * while resetLayoutState picks the list, no-data or no-network view from state. isDown and isUp
 * record the gesture behind a request, deciding whether mList is cleared first or a failed page is
 * stepped back.
 */
package com.fentevik.iot_device.function.device.electricitymeter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.flow.DeviceAlarmListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.DeviceAlarmListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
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

public class ElectricityAlarmFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    @ViewInject(R.id.device_alarm_lv)
    private ListView mListView;

    private Context context;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout no_data;
    /**
     * Last page parsed with code 0; initData reuses it when the view is rebuilt, and setDataToView
     * reads total and list from it.
     */
    private DeviceAlarmListBean lastDataBean;
    private String sn;
    /**
     * 1-based page sent to the server: refresh and retry set it to 1, load-more adds one before
     * the request, and a failed load-more takes that one back.
     */
    private int currentPage = 1;
    /**
     * Both flags stay false on the first load, so that page neither clears mList nor is stepped
     * back on failure; each gesture sets one and clears the other.
     */
    private boolean isUp;
    private boolean isDown;
    /**
     * Rows of every page loaded since the last clear; each adapter built in setDataToView shows
     * this list.
     */
    private ArrayList<DeviceAlarmListBean.AlarmData.AlarmList> mList = new ArrayList<>();
    private String mId;
    /**
     * Posted as the from parameter; a bean built with the three-argument constructor gives 0.
     */
    private int from;

    /**
     * With no bundle or no bean, the fragment keeps mId and sn null and from at 0; an empty title
     * leaves the title unset.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        ElectricityAlarmFragment fragment = new ElectricityAlarmFragment();
        if (bundle != null) {
            // Anything other than an ElectricityDetailMsgPagerBean under "bundleBean" makes this
            // cast throw ClassCastException.
            ElectricityDetailMsgPagerBean detailBean = (ElectricityDetailMsgPagerBean)bundle.getSerializable("bundleBean");
            if (detailBean != null) {
                if (!TextUtils.isEmpty(detailBean.title)) {
                    fragment.setTitle(detailBean.title);
                }
                fragment.mId = detailBean.id;
                fragment.sn = detailBean.sn;
                fragment.from = detailBean.from;
            }
        }

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_alarm_list, container, false);
        ViewUtils.inject(this, view);
        // Goes through the override below, so setForceLoad(true) also runs when the view is built.
        setUserVisibleHint(true);
        return view;
    }

    @Override
    protected void initData() {
        mListView.setFocusable(false);
        setScroll();
        // Reuses the last response while it still has rows, for example when the view is rebuilt;
        // its rows leave mList first, as setDataToView adds them again. Otherwise it starts the
        // loading gif and fetches.
        if (lastDataBean == null || lastDataBean.data == null || lastDataBean.data.list == null || lastDataBean.data.list.size() == 0) {
            ((CustomGifView)loading.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
            getData();
        } else {
            mList.removeAll(lastDataBean.data.list);
            setDataToView();
        }
    }

    /**
     * Left empty, so nothing here replaces the title set in newInstance.
     */
    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported under this page name; onPause ends the same name.
        MobclickAgent.onPageStart("ElectricityDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ElectricityDetailLastFragment");

    }


    /**
     * Requests page currentPage. The reply goes to parseData, while error and failure switch to
     * the no-data or no-network layout; after a failed load-more they only step the page back.
     */
    private void getData() {

        HashMap<String, String> params = new HashMap<>();
        // mId goes out as p_id, and from and currentPage go out as decimal strings, so page 2 is
        // sent as "2".
        params.put("p_id", mId);
        params.put("from", String.valueOf(from));
        params.put("currentPage", String.valueOf(currentPage));
        HttpHelper.postRequestWithTag(context, "getElectricityAlarmData", ApiEndpoints.backupBaseUrl + "alarm/alarmlist?", params, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String resultValue) {
                // After onDetach context is null, so the reply is dropped; parseData needs context
                // for its Toasts and the adapter.
                if (context == null) return;
                parseData(resultValue);
            }

            @Override
            public void error(int errorCode) {
                // A 404 clears the stored mobile and opens login, then still falls through to the
                // handling of any other error.
                if (errorCode == 404) {
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                // A failed load-more asks for the same page next time and keeps the rows shown.
                if (isUp && currentPage > 1) {
                    currentPage--;
                    return;
                }
                state = 1;
                resetLayoutState();
            }

            @Override
            public void failure() {
                // Example: with pages 1 and 2 shown, load-more raises currentPage to 3; a failure
                // brings it back to 2, so the next load-more asks for 3 again.
                if (isUp && currentPage > 1) {
                    currentPage--;
                    return;
                }
                state = 2;
                resetLayoutState();
            }
        });
    }

    /**
     * Reads the reply twice: first as CommonRespBean for code and msg, then, only for code 0, as
     * DeviceAlarmListBean. Code 10 shows the no-data layout, 404 clears the stored mobile and
     * moves to login, and any other code only shows msg and leaves the layout as it was.
     */
    private void parseData(String json) {
        CommonRespBean baseBean = JSON.parseObject(json, CommonRespBean.class);
        if (baseBean.code == 0) {
            lastDataBean = JSON.parseObject(json, DeviceAlarmListBean.class);
            setDataToView();
        } else if (baseBean.code == 10) {
            mListView.setVisibility(View.GONE);
            state = 1;
            resetLayoutState();
        } else if (baseBean.code == 404) {
            Toast.makeText(context, baseBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            if (getActivity() != null) {
                Intent intent = new Intent(context, LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, baseBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void setDataToView() {

        // Load-more stays open only while total exceeds 10: a total of 11 enables it, a total of
        // 10 disables it. An empty load-more page turns it off again below.
        if (lastDataBean.data.total > 10) {
            mRefreshLayout.setEnableLoadmore(true);// 开启加载功能
        } else {
            mRefreshLayout.setEnableLoadmore(false);// 关闭加载功能
        }
        // A refresh drops the rows shown so far before page 1 is added; load-more and the first
        // load append.
        if (isDown) {
            mList.clear();
        }
        if (lastDataBean.data.list.size() > 0) {
            state = 0;
            resetLayoutState();
            mListView.setVisibility(View.VISIBLE);
            mList.addAll(lastDataBean.data.list);
            // A new adapter is set over the whole mList each time, so the ListView rebuilds every
            // row, not just the new page.
            DeviceAlarmListAdapter alarmListAdapter = new DeviceAlarmListAdapter(context, mList);
            mListView.setAdapter(alarmListAdapter);

        } else {
            // An empty page after page 1 keeps the rows, ends the footer and turns load-more off,
            // without stepping currentPage back. An empty first page shows the no-data layout
            // instead.
            if (isUp && currentPage > 1) {
                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.setEnableLoadmore(false);// 关闭加载功能
            } else {
                mListView.setVisibility(View.GONE);
                state = 1;
                resetLayoutState();
            }
        }
    }

    /**
     * Always hides loading first. State 0 shows the list in place of the no-data view, 1 shows the
     * no-data view and 2 the no-network view; any other value only hides loading.
     */
    private void resetLayoutState() {
        loading.setVisibility(View.GONE);
        switch(state) {
            case 0:
                no_data.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 设置下拉刷新上拉加载效果
     */
    private void setScroll() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        mRefreshLayout.setEnableAutoLoadmore(true);// 开启自动加载功能

        //下拉刷新监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Asks for page 1 with isDown set, so setDataToView replaces the rows rather than
                // appending to them.
                isDown = true;
                isUp = false;
                currentPage = 1;
                getData();
                // The spinner closes after a fixed 1300 ms, not when the reply arrives, so it can
                // close before or after the data shows.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        //加载更多监听
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                isDown = false;
                isUp = true;
                // Raised before the request; the error and failure paths in getData lower it again
                // if the page fails.
                currentPage++;
                getData();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no Context after detach; a later reply is then
        // dropped in success.
        context = null;
    }

    /**
     * Bound to the retry view by ViewUtils.inject in initViews, so it works only after the view is
     * built.
     */
    @OnClick({R.id.net_try})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                connectNet();
                break;
            default:
                break;
        }
    }

    /**
     * With a network, restarts from page 1 with an empty list and the loading view. isUp and
     * isDown keep their last values, yet a failure still shows an error layout, because the
     * step-back needs a page above 1. Without a network, only the no-network view is shown and
     * nothing is sent.
     */
    private void connectNet() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            currentPage = 1;
            mList.clear();
            no_net.setVisibility(View.GONE);
            no_data.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            no_data.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }
}
