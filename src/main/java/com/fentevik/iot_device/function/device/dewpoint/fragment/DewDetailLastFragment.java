/*
 * Shows the latest readings for one device. newInstance takes the id and title from a serialized
 * bean in the bundle. initViews injects the views and starts the loading gif, and initData wires
 * pull-to-refresh before the first fetch. connect either shows the no-network panel or calls
 * getData, which posts the id with device_type "7" and, depending on the response code, fills two
 * list views, shows the empty panel, or sends the user to login. Tapping a row whose hasChart is 1
 * opens a landscape chart that spans from AppUtils.getHourBefore(lastTime) up to the record's
 * lastTime.
 */
package com.fentevik.iot_device.function.device.dewpoint.fragment;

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

/**
 * 露点仪设备详情-实时数据页面
 */
public class DewDetailLastFragment extends BaseFragment {
    /**
     * Filled with the response's dataList rows. Its postDelayed also times the end of the refresh
     * and load-more animations.
     */
    @ViewInject(R.id.air_detail_page2_lv1)
    private ListView lv1;
    /**
     * Filled with the response's serviceTime rows, and only given an adapter when that list has
     * entries.
     */
    @ViewInject(R.id.air_detail_page2_lv2)
    private ListView lv2;
    /**
     * Hidden on no network, request error, code 434 and any unrecognized code; shown again by
     * connect and after a code 0 response.
     */
    @ViewInject(R.id.air_detail_page2_content)
    private LinearLayout contentView;
    /**
     * Empty-state panel, shown for code 434 and for any code other than 0 and 404; pulling to
     * refresh hides it before the new request.
     */
    @ViewInject(R.id.air_nodata_rl)
    private RelativeLayout nodataView;
    /**
     * Loading overlay holding the gif. connect shows it, and the first success or error response
     * hides it.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.air_detail_page2_recordtime)
    private TextView record_time;
    @ViewInject(R.id.air_page2_service_time)
    private RelativeLayout service_time;
    /**
     * Shown when there is no network or the request fails; its net_try button leads back to
     * connect.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    /**
     * Rebuilt as new lists on each code 0 response; the row click listeners read the current field
     * by position at tap time.
     */
    private List<AirLastDataBean.AirLastData.AirData> list1, list2;
    /**
     * Set in onAttach and cleared in onDetach; the request and the success callback's adapters,
     * toast and prefs call all use it.
     */
    private Context context;
    /**
     * Parsed from the bundle bean's id, sent as the "id" request parameter and passed to the chart
     * screen; stays 0 if newInstance gets no bundle or bean.
     */
    private int air_id;

    /**
     * Reads the bean stored under "bundleBean". The id goes through Integer.valueOf, so a bean id
     * of "12" gives air_id 12, while a non-numeric id throws NumberFormatException here. A null
     * bundle or bean returns a fragment with no title and air_id 0.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        DewDetailLastFragment f = new DewDetailLastFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bean != null) {
                //标题
                if (!TextUtils.isEmpty(bean.title)) f.setTitle(bean.title);
                //id
                f.air_id = Integer.valueOf(bean.id);
            }
        }
        return f;
    }

    /**
     * Stores the host activity as the context used by the network check, the request and the
     * adapters.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_air_detail2, container, false);
        // The annotated fields stay null until this injection runs, so it has to come before
        // loading is used to find the gif view.
        ViewUtils.inject(this, view);

        //gif资源
        CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        //加载数据
        setUserVisibleHint(true);

        return view;
    }

    /**
     * Refresh wiring is installed before the first fetch so a pull works as soon as the list is
     * shown.
     */
    @Override
    protected void initData() {
        //设置数据
        setData();
        //获取数据
        connect();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    /**
     * Picks the panel set from a single network check. With a network, loading and content are
     * shown before the request; without one, every other panel is hidden so only no_net remains.
     */
    private void connect() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            loading.setVisibility(View.VISIBLE);
            no_net.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            getData();
        } else {
            //无网络
            loading.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            nodataView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page tracking uses the class name as the page key and is paired with onPageEnd in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DewDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DewDetailLastFragment");
    }

    /**
     * Only the net_try button is handled; retrying goes through connect so the network check is
     * repeated rather than calling getData directly.
     */
    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                //重新连接
                connect();
                break;
        }
    }

    private void setData() {
        setScroll();
    }

    /**
     * Uses a classic header and a placeholder footer with load-more switched off, so
     * pull-to-refresh is the gesture that triggers a fetch here.
     */
    private void setScroll() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        mRefreshLayout.setEnableLoadmore(false);
        // Clears the empty and no-network panels, then requests again. finishRefresh is posted
        // after a fixed 1300 ms rather than from the response callback, so the header closes after
        // 1.3 s whether or not the data has arrived.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //重置状态
                if (nodataView.getVisibility() == View.VISIBLE)
                    nodataView.setVisibility(View.GONE);
                if (no_net.getVisibility() == View.VISIBLE)
                    no_net.setVisibility(View.GONE);

                //获取数据
                getData();

                //延迟结束刷新
                lv1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        // Runs the same fetch as refresh and closes the footer after the same fixed 1300 ms delay.
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                //获取数据
                getData();
                //延迟结束加载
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
     * Sends the device id and device_type "7" to the backup base URL plus the compressorLastData
     * path; the argument 2 is passed through to HttpHelper unchanged. The body is parsed twice:
     * once as CommonRespBean to read code, then fully as AirLastDataBean only when code is 0.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(air_id));
        params.put("device_type", "7");
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorLastData, params, 2, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String resultString) {
                //隐藏加载动画
                if (loading.getVisibility() == View.VISIBLE)
                    loading.setVisibility(View.GONE);

                //0表示成功
                CommonRespBean bean = JSON.parseObject(resultString, CommonRespBean.class);
                if (bean.code == 0) {
                    //解析数据
                    final AirLastDataBean bean2 = JSON.parseObject(resultString, AirLastDataBean.class);
                    nodataView.setVisibility(View.GONE);

                    //采集时间
                    record_time.setText(bean2.data.time);
                    // Fresh lists on every success, so a refresh replaces the rows instead of
                    // appending to the previous ones.
                    list1 = new ArrayList<>();
                    list2 = new ArrayList<>();
                    list1.addAll(bean2.data.dataList);
                    list2.addAll(bean2.data.serviceTime);

                    //加载列表
                    if (list1.size() > 0) {
                        // An empty dataList sets a null adapter, which removes the rows left from
                        // an earlier response.
                        AirDetailPage2ItemAdapter adapter = new AirDetailPage2ItemAdapter(context, list1);
                        lv1.setAdapter(adapter);
                    } else {
                        lv1.setAdapter(null);
                    }
                    // For serviceTime, an empty list hides the service_time view and leaves lv2's
                    // adapter as it was.
                    if (list2.size() > 0) {
                        AirDetailPage2ItemAdapter adapter = new AirDetailPage2ItemAdapter(context, list2);
                        lv2.setAdapter(adapter);
                        service_time.setVisibility(View.VISIBLE);
                    } else {
                        service_time.setVisibility(View.GONE);
                    }

                    contentView.setVisibility(View.VISIBLE);

                    // Only rows with hasChart == 1 open a chart. The end time is the record's
                    // lastTime, and the start time is derived from it.
                    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //如果有曲线图
                            if (list1.get(position).hasChart == 1) {
                                //结束时间（最新时间）
                                String air_etime = bean2.data.lastTime;
                                //开始时间
                                String air_stime = AppUtils.getHourBefore(air_etime);

                                // The chart screen receives the row's name as the chart key,
                                // chart_type 2, this device's id, the start and end times and
                                // device_type "7". bean2 is captured from the response that
                                // installed this listener, so the times come from that response,
                                // while the row is read from the list1 field at tap time.
                                Intent intent = new Intent(context, LandSpaceChartActivity4.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("air_which_chart", list1.get(position).name);
                                bundle.putInt("chart_type", 2);
                                bundle.putInt("air_device_chart_id", air_id);
                                bundle.putString("air_stime", air_stime);
                                bundle.putString("air_etime", air_etime);
                                bundle.putString("device_type", "7");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });


                    // Same as the lv1 listener, but the row, its hasChart check and its name come
                    // from list2.
                    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> view2, View view, int position, long id) {
                            //如果有曲线图
                            if (list2.get(position).hasChart == 1) {
                                //结束时间（最新时间）
                                String air_etime = bean2.data.lastTime;
                                //开始时间
                                String air_stime = AppUtils.getHourBefore(air_etime);

                                Intent intent = new Intent(context, LandSpaceChartActivity4.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("air_which_chart", list2.get(position).name);
                                bundle.putInt("chart_type", 2);
                                bundle.putInt("air_device_chart_id", air_id);
                                bundle.putString("air_stime", air_stime);
                                bundle.putString("air_etime", air_etime);
                                bundle.putString("device_type", "7");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                } else if(bean.code == 434){
                    // Code 434 swaps the content for the empty-state panel.
                    contentView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                } else if(bean.code == 404){
                    // Only while attached: shows the server msg, writes an empty string to the
                    // stored "mobile" value, opens LoginActivity and finishes the host activity.
                    if (getActivity() != null) {
                        Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(context, "mobile", "");
                        Intent intentMainActivity = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intentMainActivity);
                        getActivity().finish();
                    }
                }else {
                    // Any code other than 0, 434 and 404 is treated like 434.
                    contentView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(HttpException error) {
                // Hides content, empty state and loading, then shows the no-network panel so its
                // retry button can be used.
                contentView.setVisibility(View.GONE);
                if (nodataView.getVisibility() == View.VISIBLE)
                    nodataView.setVisibility(View.GONE);
                if (loading.getVisibility() == View.VISIBLE)
                    loading.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clearing the context here means the page no longer holds the activity after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
