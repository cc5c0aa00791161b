/*
 * Shows the latest readings and the accumulated service-time entries of one compressor, whose id
 * comes from the host activity's "air_id" intent extra. onCreateView injects the views, reads the
 * id, sets up pull-to-refresh, then checks the network and posts the request. The retry button and
 * a pull-down refresh issue the same request again. The success callback reads the response code,
 * fills two ListViews on code 0 and wires row clicks that open a landscape chart screen. Each path
 * switches the loading, content, no-data and no-network layouts; context is held only from
 * onAttach to onDetach.
 */
package com.fentevik.iot_device.fragment.air.detail;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LandSpaceChartActivity4;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.airdevice.AirDetailPage2ItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirLastDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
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
import java.util.List;

public class AirDetailLastFragment extends Fragment{
    @ViewInject(R.id.air_detail_page2_lv1)
    private ListView dataListView;
    @ViewInject(R.id.air_detail_page2_lv2)
    private ListView serviceListView;
    @ViewInject(R.id.air_detail_page2_content)
    private LinearLayout contentLayout;//内容视图
    @ViewInject(R.id.air_detail_page2_recordtime)
    private TextView recordTimeText;//记录最后时间

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.air_nodata_rl)
    private RelativeLayout noDataLayout;//无数据视图
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;//无网络视图
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;//正在加载视图
    @ViewInject(R.id.air_page2_service_time)
    private RelativeLayout serviceTimeLayout;//累计时长视图

    private Context context;
    /**
     * Rebuilt as a new list on every code-0 response; the row click listeners read this field when
     * clicked, so they index into the list shown at that moment.
     */
    private List<AirLastDataBean.AirLastData.AirData> dataList;
    /**
     * Stays -1 when the host intent has no "air_id" extra, and is then sent to the server as "-1".
     */
    private int airId;//空压机ID
    private List<AirLastDataBean.AirLastData.AirData> serviceTimeList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_air_detail2, container, false);
        ViewUtils.inject(this, rootView);
        // The gif lives inside loadingLayout, so this lookup only works after ViewUtils.inject has
        // filled that field.
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // initData must come first: it sets airId and the refresh listeners that the request and
        // later refreshes depend on.
        initData();
        checkNetworkAndLoad();
        return rootView;
    }

    private void checkNetworkAndLoad() {
        // Online, the loading and content layouts are both shown while the request runs.
        // noDataLayout is left as it is here; a code-0 reply hides it.
        if(NetworkUtils.isNetworkAvailable(context)){
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            requestLastData();
        }else {
            // Offline, every other layout is hidden so the no-network view and its retry button
            // are all that show.
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so the analytics page time
        // covers the resumed span.
        MobclickAgent.onPageStart("AirDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirDetailLastFragment");
    }

    @OnClick({R.id.net_try})
    public void onClick(View v){
        switch (v.getId()){
            case  R.id.net_try://重试
                checkNetworkAndLoad();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The id is read from the hosting activity's intent rather than from fragment arguments,
        // so every fragment in that activity sees the same compressor.
        Intent intent = getActivity().getIntent();
        airId = intent.getIntExtra("air_id",-1);
        dataListView.setFocusable(false);
        serviceListView.setFocusable(false);
        initRefreshLayout();
    }

    /**
     * 设置更新
     */
    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // Only pull-down refresh is active; the footer is installed but load-more is switched off.
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The no-data and no-network views are hidden before re-requesting. The reply's
                // handlers then show whichever view fits the new result.
                if (noDataLayout.getVisibility() == View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                requestLastData();
                // The header is closed after a fixed 1300 ms, whether or not the reply has
                // arrived. A slower reply still updates the views after the indicator has gone.
                dataListView.postDelayed(new Runnable() {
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
                requestLastData();
                dataListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                },1300);
            }
        });
    }

    /**
     * 请求最新数据
     */
    private void requestLastData() {
        HashMap<String,String> params = new HashMap<String,String>();
        // The only parameter is the compressor id. It is posted to backupBaseUrl plus
        // compressorLastData.
        params.put("id",String.valueOf(airId));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorLastData, params, 2, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, final String body) {
                //隐藏加载框
                if (loadingLayout.getVisibility() == View.VISIBLE){
                    loadingLayout.setVisibility(View.GONE);
                }
                // The body is parsed twice: first into CommonRespBean to read code and msg, then,
                // only for code 0, into AirLastDataBean for the payload.
                CommonRespBean commonRespBean = JSON.parseObject(body,CommonRespBean.class);
                if (commonRespBean.code == 0){//请求正常
                    final AirLastDataBean airLastData = JSON.parseObject(body,AirLastDataBean.class);
                    noDataLayout.setVisibility(View.GONE);
                    // The header shows data.time, while chart ranges below use data.lastTime, a
                    // separate field of the same response.
                    recordTimeText.setText(airLastData.data.time);
                    dataList = new ArrayList<AirLastDataBean.AirLastData.AirData>();
                    serviceTimeList = new ArrayList<AirLastDataBean.AirLastData.AirData>();
                    dataList.addAll(airLastData.data.dataList);
                    serviceTimeList.addAll(airLastData.data.serviceTime);
                    // With an empty readings list the adapter is removed, so no rows from an
                    // earlier response stay on screen.
                    if (dataList.size() > 0){//实时数据
                        AirDetailPage2ItemAdapter adapter1 = new AirDetailPage2ItemAdapter(context,dataList);
                        dataListView.setAdapter(adapter1);
                    }else {
                        dataListView.setAdapter(null);
                    }
                    // The service-time block, with its heading layout, is shown only when that
                    // list is non-empty and hidden otherwise.
                    if (serviceTimeList.size() > 0){//累计时长
                        AirDetailPage2ItemAdapter adapter2 = new AirDetailPage2ItemAdapter(context,serviceTimeList);
                        serviceListView.setAdapter(adapter2);
                        serviceTimeLayout.setVisibility(View.VISIBLE);
                    }else {
                        serviceTimeLayout.setVisibility(View.GONE);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only rows with hasChart == 1 react. For example, tapping row 3 with
                            // hasChart 1 starts LandSpaceChartActivity4 with that row's name,
                            // chart_type 2, the compressor id, air_etime = lastTime and air_stime
                            // = AppUtils.getHourBefore(lastTime).
                            if (dataList.get(position).hasChart == 1){
                                String etime = airLastData.data.lastTime;
                                String stime = AppUtils.getHourBefore(etime);
                                Intent intent = new Intent(context,LandSpaceChartActivity4.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("air_which_chart",dataList.get(position).name);
                                bundle.putInt("chart_type",2);
                                bundle.putInt("air_device_chart_id",airId);
                                bundle.putString("air_stime",stime);
                                bundle.putString("air_etime",etime);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                    // Mirrors the readings-list handler, but looks up rows in serviceTimeList.
                    serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (serviceTimeList.get(position).hasChart == 1){
                                String etime = airLastData.data.lastTime;
                                // For service times, the start is also derived from the server's
                                // lastTime, which is used as the end.
                                String stime = AppUtils.getHourBefore(etime);
                                Intent intent = new Intent(context,LandSpaceChartActivity4.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("air_which_chart",serviceTimeList.get(position).name);
                                bundle.putInt("chart_type",2);
                                bundle.putInt("air_device_chart_id",airId);
                                bundle.putString("air_stime",stime);
                                bundle.putString("air_etime",etime);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                }else if (commonRespBean.code == 434){//空压机数据不存在
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else if (commonRespBean.code == 404) {
                    if (getActivity() != null){
                        Toast.makeText(context,commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(context,"mobile","");
                        //跳转至登录界面
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent2);
                        getActivity().finish();
                    }
                }else {//其他情况
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(HttpException e) {
                // Any transport failure ends with only the no-network view visible, so the user
                // can retry. The previous list contents stay in the hidden content layout.
                contentLayout.setVisibility(View.GONE);
                if (noDataLayout.getVisibility() == View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }
                if (loadingLayout.getVisibility() == View.VISIBLE){
                    loadingLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not keep it after detaching.
        context = null;
    }
}
