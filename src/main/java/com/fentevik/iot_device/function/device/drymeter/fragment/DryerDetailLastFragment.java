/*
 * Shows a device's latest readings as two lists: general data rows and service-time rows. The
 * device id comes from the bundle given to newInstance. On first load, and on each pull-down
 * refresh or retry tap, it POSTs that id to the last-data endpoint. The response's code decides
 * which of four views is visible: loading, no network, no data or content. Tapping a row flagged
 * as charted opens LandSpaceChartActivity4 for the period ending at the server's lastTime. A
 * code-404 reply clears the saved mobile value and sends the user back to LoginActivity.
 */
package com.fentevik.iot_device.function.device.drymeter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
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
import java.util.Map;

public class DryerDetailLastFragment extends BaseFragment{

    /**
     * Only pull-down refresh is active; setScroll switches load-more off.
     */
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    /**
     * lv1 shows dataList rows and lv2 shows serviceTime rows; both use AirDetailPage2ItemAdapter.
     */
    @ViewInject(R.id.air_detail_page2_lv1)
    private ListView lv1;

    @ViewInject(R.id.air_detail_page2_lv2)
    private ListView lv2;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;

    @ViewInject(R.id.air_nodata_rl)
    private RelativeLayout nodataView; //没有数据View

    @ViewInject(R.id.air_detail_page2_content)
    private LinearLayout contentView;  //内容View

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;  //加载View

    /**
     * Set in onAttach and nulled in onDetach, so it is null whenever the fragment is detached.
     */
    private Context context;
    /**
     * Assigned only by newInstance; it stays 0 when the bundle or its bean is null, and that 0 is
     * then sent as the request id.
     */
    private int air_id;

    /**
     * Both lists are rebuilt from scratch on every successful response, and the click listeners
     * index into them by position.
     */
    private List<AirLastDataBean.AirLastData.AirData> list1;
    private List<AirLastDataBean.AirLastData.AirData> list2;

    @ViewInject(R.id.air_detail_page2_recordtime)
    private TextView record_time;

    @ViewInject(R.id.air_page2_service_time)
    private RelativeLayout service_time;


    /**
     * Reads the "bundleBean" serializable; Integer.valueOf throws NumberFormatException if its id
     * is not a decimal integer.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        DryerDetailLastFragment fragment = new DryerDetailLastFragment();
        if (bundle != null) {
            // 接收bundle
            ElectricityDetailMsgPagerBean dryerDetailMsgPagerBean =
                    (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (dryerDetailMsgPagerBean != null) {
                if (!TextUtils.isEmpty(dryerDetailMsgPagerBean.title)) {
                    fragment.setTitle(dryerDetailMsgPagerBean.title);
                }
                fragment.air_id = Integer.valueOf(dryerDetailMsgPagerBean.id);
            }
        }
        return fragment;
    }


    public DryerDetailLastFragment(){

    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.page_air_detail2, container, false);
        ViewUtils.inject(this, fragmentView);
        CustomGifView customGifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        setUserVisibleHint(true);
        return fragmentView;
    }

    @Override
    protected void initData() {
       // setData registers the refresh listeners before connect starts the first request.
       setData();
       connect();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    private void connect(){
        // When online, the loading and content views are shown and the request starts. When
        // offline, every view except no_net is hidden and no request is made.
        if (NetworkUtils.isNetworkAvailable(context)){
            loading.setVisibility(View.VISIBLE);
            no_net.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            getData();
        }else {
            loading.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            nodataView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }


    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( "DryerDetailLastFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DryerDetailLastFragment");
    }

    /**
     * The retry button sits in the no-network view and calls connect, which checks the network
     * again before requesting.
     */
    @OnClick({R.id.net_try})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.net_try:
                connect();
                break;
        }
    }

    private void setData(){
      setScroll();
    }


    /**
     * 设置Scroll
     */
    private void setScroll(){
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // With load-more off, only the pull-down gesture reaches the refresh listener below.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The overlay views are hidden before re-fetching so that a success can reveal the
                // content. No loading view is shown here because the refresh header already
                // indicates progress.
                if (nodataView.getVisibility()==View.VISIBLE){
                    nodataView.setVisibility(View.GONE);
                }
                if (no_net.getVisibility()==View.VISIBLE){
                    no_net.setVisibility(View.GONE);
                }

                getData();
                // The header is closed after a fixed 1300 ms, whether or not the request has
                // finished by then.
                lv1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getData();
                lv1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }
    /**
     *  设备getData
     */

    private void getData( ){
        // The id is sent as a string, so air_id 57 becomes "57". The same "6" device_type is also
        // passed to the chart screen.
        Map<String,String> map = new HashMap<>();
        map.put("id",String.valueOf(air_id));
        map.put("device_type", "6");
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorLastData, map, 2, new HttpCallBackListener2() {
            @Override
            public void success(int flag, String body) {
                // The loading view is dropped on any success body, before the response code is
                // checked.
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                // The body is parsed twice: first as CommonRespBean to read code and msg, then,
                // only when code is 0, as AirLastDataBean for the payload.
                CommonRespBean jsonBean = JSON.parseObject(body, CommonRespBean.class);
                if (jsonBean.code == 0) {
                    final AirLastDataBean bean =  JSON.parseObject(body, AirLastDataBean.class);
                    nodataView.setVisibility(View.GONE);
                    record_time.setText(bean.data.time);

                    list1 = new ArrayList<AirLastDataBean.AirLastData.AirData>();
                    list2 = new ArrayList<AirLastDataBean.AirLastData.AirData>();
                    list1.addAll(bean.data.dataList);
                    list2.addAll(bean.data.serviceTime);

                    // An empty dataList clears lv1's adapter, so no rows from an earlier response
                    // stay on screen.
                    if (list1.size() > 0) {
                        AirDetailPage2ItemAdapter airDetailPage2ItemAdapter = new AirDetailPage2ItemAdapter(context,list1);
                        lv1.setAdapter(airDetailPage2ItemAdapter);
                    } else {
                        lv1.setAdapter(null);
                    }

                    // The service-time section is shown only when serviceTime has entries.
                    if (list2.size() > 0) {
                        AirDetailPage2ItemAdapter airDetailPage2ItemAdapter = new AirDetailPage2ItemAdapter(context,list2);
                        lv2.setAdapter(airDetailPage2ItemAdapter);
                        service_time.setVisibility(View.VISIBLE);
                    }else {
                        service_time.setVisibility(View.GONE);
                    }
                    contentView.setVisibility(View.VISIBLE);

                    // The listener is re-bound on every success and captures this response's bean,
                    // so the chart period always uses the latest lastTime.
                    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (list1.get(position).hasChart == 1){  //如果可以进入图表
                                String air2_stime = "";
                                String air2_etime = "";
                                // The period ends at the server's lastTime, and its start is
                                // derived from it by AppUtils.getHourBefore.
                                air2_etime = bean.data.lastTime;
                                air2_stime = AppUtils.getHourBefore(air2_etime);
                                Intent intent = new Intent(context, LandSpaceChartActivity4.class);
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("air_which_chart", list1.get(position).name);
                                // These extra keys and values are what the chart activity
                                // receives; the id sent is the same air_id used for the request.
                                bundle1.putInt("chart_type",2);
                                bundle1.putInt("air_device_chart_id", air_id);
                                bundle1.putString("air_stime",air2_stime);
                                bundle1.putString("air_etime",air2_etime);
                                bundle1.putString("device_type", "6");
                                intent.putExtras(bundle1);
                                startActivity(intent);
                            }
                        }
                    });

                    // Works the same as lv1's listener, but for service-time rows.
                    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (list2.get(position).hasChart == 1){  //如果可以进入图表
                                String air2_stime = "";
                                String air2_etime = "";
                                air2_etime = bean.data.lastTime;
                                air2_stime= AppUtils.getHourBefore(air2_etime);
                                Intent intent = new Intent(context, LandSpaceChartActivity4.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("air_which_chart", list2.get(position).name);
                                bundle2.putInt("chart_type",2);
                                bundle2.putInt("air_device_chart_id", air_id);
                                bundle2.putString("air_stime",air2_stime);
                                bundle2.putString("air_etime",air2_etime);
                                bundle2.putString("device_type", "6");
                                intent.putExtras(bundle2);
                                startActivity(intent);
                            }
                        }
                    });

                } else if (jsonBean.code == 434) {
                    contentView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                } else if (jsonBean.code == 404){
                    if (getActivity()!=null){
                        Toast.makeText(context, jsonBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(context, "mobile", "");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }else{
                    contentView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(HttpException error) {
                contentView.setVisibility(View.GONE);
                if (nodataView.getVisibility()==View.VISIBLE){
                    nodataView.setVisibility(View.GONE);
                }
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                no_net.setVisibility(View.VISIBLE);
            }
        });
    }



    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
