/*
 * Shows a flowmeter's most recent readings. On view creation it reads the meter id from the host
 * activity's intent, sets up pull-to-refresh, and, if the network is up, posts that id to the
 * last-data endpoint. The response is parsed twice: first as a common envelope to read its code,
 * then as the full bean. The result switches among four panels: content, no-data, no-network and
 * loading. Tapping a row that has a chart opens a landscape chart activity for a time window
 * ending at the reported last time.
 */
package com.fentevik.iot_device.fragment.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LandSpaceChartActivity4;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.flow.FlowLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowLastDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.MyListView;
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
import java.util.List;

/**
 * 流量计上次数据Fragment
 */
public class FlowDetailLastFragment extends Fragment {
    
    @ViewInject(R.id.flow_last_data_content)
    private LinearLayout contentLayout;//主布局内容
    @ViewInject(R.id.flow_last_data_lv1)
    private MyListView listView;//数据列表
    @ViewInject(R.id.flow_last_data_recordtime)
    private TextView recordTimeView;//记录时间
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;//无数据
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;//加载动画
    /**
     * Host activity, captured in onAttach and cleared in onDetach; handleLastDataResponse checks
     * it for null before showing toasts or redirecting to login, since a response may arrive after
     * detach.
     */
    private Context context;
    /**
     * Read from the host intent extra "flow_detai_id"; it stays -1 when the extra is absent, and
     * that -1 is then sent as the request id.
     */
    private int flowId;//流量计id
    /**
     * Rebuilt as a fresh list on each successful non-empty response, so the adapter and the click
     * listener set in that pass index the same rows.
     */
    private List<FlowLastDataBean.FlowLastData.LastFlowChart> chartList;//图表列表

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_flow_last_data, container, false);
        // Injection must run before loadingLayout or any other annotated field is used; they are
        // null until then.
        ViewUtils.inject(this, contentView);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // initData must come before checkNetworkAndLoad so flowId is set and the refresh listener
        // is attached before the first request goes out.
        initData();
        checkNetworkAndLoad();
        return contentView;
    }
    
    /**
     * Either starts a request with the loading panel shown, or hides content, loading and no-data
     * and shows the no-network panel; the retry button calls this again.
     */
    private void checkNetworkAndLoad(){
        if (NetworkUtils.isNetworkAvailable(context)){
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadLastData();
        }else {
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FlowDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FlowDetailLastFragment");
    }

    private void initData(){
        flowId = getActivity().getIntent().getIntExtra("flow_detai_id", -1);
        listView.setFocusable(false);
        initRefreshLayout();
    }
    
    /**
     * 加载上次数据
     */
    private void loadLastData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(flowId));
        // success hides the loading panel before parsing; error shows the same no-network state as
        // the offline branch of checkNetworkAndLoad.
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowLastData, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String result) {
                loadingLayout.setVisibility(View.GONE);
                handleLastDataResponse(result);
            }

            @Override
            public void error(HttpException error) {
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }

                noNetLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * 数据返回解析
     */
    private void handleLastDataResponse(String json){
        // The envelope is read only for code and msg; the full FlowLastDataBean is parsed from the
        // same string only when code is 0.
        CommonRespBean respBean = JSON.parseObject(json, CommonRespBean.class);
        if (respBean.code == 0){
            FlowLastDataBean flowLastDataBean = JSON.parseObject(json, FlowLastDataBean.class);
            // With code 0 and an empty dataList, the no-data panel shows, the same result as code
            // 10.
            if (flowLastDataBean.data.dataList.size() > 0){
                recordTimeView.setText(flowLastDataBean.data.time);
                noDataLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                chartList = new ArrayList<>();
                chartList.addAll(flowLastDataBean.data.dataList);
                FlowLastDataAdapter flowLastDataAdapter = new FlowLastDataAdapter(context, chartList);
                listView.setAdapter(flowLastDataAdapter);
                // The listener keeps this bean, so taps use its lastTime rather than the time
                // shown in recordTimeView.
                setChartClickListener(chartList, flowLastDataBean);
            }else {
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }else if (respBean.code == 10){
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }else if(respBean.code==404){
            if (context == null) {
                return;
            }
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile","");
            if (getActivity()!=null) {
                Intent goLogin = new Intent(context, LoginActivity.class);
                getActivity().startActivity(goLogin);
                getActivity().finish();
            }
        } else if (context != null) {
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 图表条目点击事件
     */
    private void setChartClickListener(final List<FlowLastDataBean.FlowLastData.LastFlowChart> flowChartList, final FlowLastDataBean flowLastDataBean){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes flowChartList directly; this matches the rows because the
                // adapter was built on the same list.
                FlowLastDataBean.FlowLastData.LastFlowChart item = flowChartList.get(position);
                // Rows whose hasChart is not 1 ignore the tap.
                if (item.hasChart == 1){
                    // The window ends at lastTime, and its start is whatever
                    // AppUtils.getHourBefore derives from it; both strings go to
                    // LandSpaceChartActivity4 with flowId and chart_type 1.
                    String etime = flowLastDataBean.data.lastTime;
                    String stime = AppUtils.getHourBefore(etime);
                    Intent goFlowDetail1 = new Intent(context, LandSpaceChartActivity4.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("air_which_chart", flowChartList.get(position).chartText);
                    bundle.putInt("chart_type", 1);
                    bundle.putInt("flow_id", flowId);
                    bundle.putString("air_stime", stime);
                    bundle.putString("air_etime", etime);
                    goFlowDetail1.putExtras(bundle);
                    startActivity(goFlowDetail1);
                }
            }
        });
    }

    /**
     * 下拉刷新加载更多
     */
    private void initRefreshLayout(){
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // Only pull-down refresh is active; a FalsifyFooter is set, but load-more is turned off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Clearing both status panels lets the next response or error decide which one
                // shows; unlike checkNetworkAndLoad, this path skips the network check and the
                // loading panel.
                if (noDataLayout.getVisibility()==View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }

                if (noNetLayout.getVisibility()==View.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                loadLastData();
                // The indicator closes after a fixed 1300 ms, whether or not loadLastData's
                // callback has run by then.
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
            public void onLoadmore(final RefreshLayout refreshlayout) {
                loadLastData();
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
     * Bound to R.id.net_try by the xUtils injection in onCreateView; it reruns the network check
     * and load.
     */
    @OnClick(R.id.net_try)
    public void onClick(View v){
        switch (v.getId()){
            case R.id.net_try:
                checkNetworkAndLoad();
                break;

        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling context lets late callbacks detect detachment through their null checks.
        context = null;
    }
}
