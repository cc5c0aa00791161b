/*
 * Shows a paged list of device alarm records in a pull-to-refresh list. onCreateView injects the
 * views, sets up the refresh layout and reads the request ids from the host Activity's intent,
 * then loads page 1 if the network is up. Each request posts the record id, origin, page number
 * and detect flag. parseAlarmResponse turns the JSON reply into list rows, or into the no-data,
 * no-network or login screens. The isRefresh and isLoadMore flags, set by the refresh and
 * load-more listeners, tell the parser whether to replace alarmList or append to it, and
 * currentPage is the page the next request asks for.
 */
package com.fentevik.iot_device.fragment.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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

/**
 * 设备报警记录
 */
public class DeviceAlarmListFragment extends Fragment {

    /**
     * Fields marked ViewInject are filled by ViewUtils.inject in onCreateView, so they are null
     * before that call.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;                               //正在加载中的布局
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;                                 //网络异常布局
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;                                //没有数据时布局
    @ViewInject(R.id.device_alarm_lv)
    private ListView alarmListView;                                     //设备报警记录
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;                                //下拉刷新控件
    /**
     * Created on the first non-empty page and reused for later pages; reset in onDestroyView so a
     * recreated view gets an adapter bound to its new ListView.
     */
    private DeviceAlarmListAdapter adapter;                             //适配器

    /**
     * Set in onAttach and cleared in onDetach; requests, adapter creation and toasts use it, so it
     * is null once the fragment is detached.
     */
    private Context activity;
    private int flowDetailId;                                           //流量详情ID
    /**
     * Read from the intent extra "from" (-1 when absent) and sent unchanged as a request
     * parameter.
     */
    private int from;
    /**
     * Page number sent with every request, counted from 1; reset to 1 by the initial load and by
     * pull-to-refresh, and raised by one on each load-more.
     */
    private int currentPage = 1;
    private int isDetect;                                               //是否为监测点设备
    /**
     * Both flags are false on the first load, so the first page is appended to the list that
     * checkNetworkAndLoad has just cleared.
     */
    private boolean isRefresh;                                          //是否是下拉刷新
    private boolean isLoadMore;                                         //是否是加载更多的状态
    /**
     * Holds every page received so far; the adapter is given this same list, so clearing or
     * appending here changes what it shows after update.
     */
    private ArrayList<DeviceAlarmListBean.AlarmData.AlarmList> alarmList = new ArrayList<>();      //设备报警列表

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the host through getActivity(), which is set once super.onAttach has run.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_alarm_list, container, false);
        // Must run before the loading gif lookup and initRefreshLayout, because both use injected
        // fields.
        ViewUtils.inject(this, view);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        // Listeners and the intent-derived ids are set before the first request, so that request
        // already sends the right ids.
        initRefreshLayout();
        checkNetworkAndLoad();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计页面
        MobclickAgent.onPageStart("DeviceAlarmListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计页面
        MobclickAgent.onPageEnd("DeviceAlarmListFragment");
    }

    /**
     * 初始化
     */
    private void initRefreshLayout() {
        // Missing extras default to -1, which the request then sends as the string "-1".
        from = getActivity().getIntent().getIntExtra("from", -1);
        flowDetailId = getActivity().getIntent().getIntExtra("flow_detai_id", -1);
        isDetect = getActivity().getIntent().getIntExtra("is_detect", -1);

        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setRefreshFooter(new FalsifyFooter(activity));
        // Load-more still has to be switched on by parseAlarmResponse, which enables it only for
        // totals above 10.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新时的相关操作
                isRefresh = true;
                isLoadMore = false;
                // A refresh restarts paging at page 1, and isRefresh makes the parser clear
                // alarmList before adding the new page.
                currentPage = 1;

                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestAlarmList();

                // The spinner is closed after a fixed 1300 ms, whether or not the response has
                // arrived by then.
                alarmListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束下拉刷新
                        DeviceAlarmListFragment.this.refreshLayout.finishRefresh();
                    }
                }, 1300);      //1.3秒后结束刷新
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefresh = false;
                isLoadMore = true;
                // For example, after pages 1 and 2 have loaded, currentPage becomes 3 and the rows
                // of the reply are appended.
                currentPage ++;
                //加载更多的时候进行相关操作
                requestAlarmList();

                alarmListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束加载更多状态
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);      //1.3秒后结束加载更多
            }
        });
    }

    /**
     * 判断网络状态是否正常
     */
    private void checkNetworkAndLoad() {
        // Used for the first load and for the retry button. It resets the page and empties the
        // list, but leaves isRefresh and isLoadMore as the last gesture set them.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            currentPage = 1;
            alarmList.clear();
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            requestAlarmList();

        } else {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            alarmListView.setVisibility(View.GONE);
            // Offline: the no-network layout is shown, and its net_try button calls this method
            // again.
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求设备报警记录
     */
    private void requestAlarmList() {
        // All values are sent as strings; success ignores the loadType passed back, which is 0
        // here.
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", String.valueOf(flowDetailId));
        params.put("from", String.valueOf(from));
        params.put("currentPage", String.valueOf(currentPage));
        params.put("is_detect", String.valueOf(isDetect));
        HttpHelper.postRequestWithCallback2(activity, ApiEndpoints.backupBaseUrl + "alarm/alarmlist?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int loadType, String json) {
                loadingLayout.setVisibility(View.GONE);
                parseAlarmResponse(json);
            }

            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                alarmListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解析设备报警记录数据
     * @param json      数据
     */
    private void parseAlarmResponse(String json) {
        // The reply is parsed twice: first as the common envelope to read code and msg, then as
        // the full list bean only when code is 0.
        CommonRespBean resp = JSON.parseObject(json, CommonRespBean.class);
        if (resp.code == 0) {
            DeviceAlarmListBean listBean = JSON.parseObject(json, DeviceAlarmListBean.class);
            // Load-more stays on only while the server total exceeds 10; for example, a total of
            // 25 enables it and a total of 10 turns it off.
            if (listBean.data.total > 10) {
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }

            // Only a pull-to-refresh clears the list here; the first load relies on
            // checkNetworkAndLoad having cleared it already.
            if (isRefresh) {
                alarmList.clear();
            }
            alarmList.addAll(listBean.data.list);

            // Visibility depends on the size of this page, not on the size of the accumulated
            // list.
            if (listBean.data.list.size() > 0) {
                if (adapter == null) {
                    adapter = new DeviceAlarmListAdapter(activity, alarmList);
                    alarmListView.setAdapter(adapter);
                } else {
                    adapter.update(alarmList);
                }
                if (alarmListView.getVisibility() == View.GONE) {
                    alarmListView.setVisibility(View.VISIBLE);
                }
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }

            } else {
                // An empty page after a load-more past page 1 marks the end: a toast is shown,
                // load-more is disabled and the rows already shown stay visible. An empty page on
                // the first load or a refresh shows the no-data layout instead.
                if (isLoadMore && currentPage > 1) {
                    Toast.makeText(activity, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);

                } else {
                    alarmListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

        } else if (resp.code == 10) {
            // Code 10 is handled like an empty result: the list is hidden, a visible no-network
            // layout is hidden, and the no-data layout is shown.
            alarmListView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            noDataLayout.setVisibility(View.VISIBLE);

        } else if (resp.code == 404) {
            // Code 404 shows the server message, clears the stored mobile value, opens
            // LoginActivity and finishes the host. The getActivity() check guards against a reply
            // that arrives after detach.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), resp.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else {
            // Any other code only shows the server message, and leaves the list and the other
            // layouts as they were.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), resp.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                //重新加载
                checkNetworkAndLoad();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter with its view, so a new view creates a fresh one on its first
        // non-empty page.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
