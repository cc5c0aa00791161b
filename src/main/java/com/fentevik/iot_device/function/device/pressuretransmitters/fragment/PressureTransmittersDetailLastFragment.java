/*
 * Shows the latest readings of one pressure transmitter device in a list, with the record time
 * above it. The device id comes from the bundle passed to newInstance. initData sets up
 * pull-to-refresh and then calls connect, which checks the network and either shows the loading
 * view and posts a request or shows the no-network panel. getData posts the id with device type
 * "31", and its callback switches among the content, no-data, no-network and loading views by
 * response code. Tapping a row that has a chart opens the landscape chart screen for that reading.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.fragment;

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
import com.fentevik.iot_device.adapter.flow.FlowLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowLastDataBean;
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

public class PressureTransmittersDetailLastFragment extends BaseFragment {
    /**
     * Device id sent with every request; it stays 0 when newInstance gets no bundle or no
     * bundleBean.
     */
    private int air_id;
    private Context context;
    private List<FlowLastDataBean.FlowLastData.LastFlowChart> list1, list2;
    @ViewInject(R.id.air_page2_service_time)
    private RelativeLayout service_time;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.air_nodata_rl)
    private RelativeLayout nodataView;
    @ViewInject(R.id.air_detail_page2_lv1)
    private ListView lv1;
    @ViewInject(R.id.air_detail_page2_lv2)
    private ListView lv2;
    @ViewInject(R.id.air_detail_page2_recordtime)
    private TextView record_time;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.air_detail_page2_content)
    private LinearLayout contentView;

    /**
     * Reads the serialized "bundleBean" entry, sets the title only when it is non-empty, and
     * converts the bean's id with Integer.valueOf into air_id.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        PressureTransmittersDetailLastFragment lastFragment = new PressureTransmittersDetailLastFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bundleBean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bundleBean != null) {
                if (!TextUtils.isEmpty(bundleBean.title)) {
                    lastFragment.setTitle(bundleBean.title);
                }
                lastFragment.air_id = Integer.valueOf(bundleBean.id);
            }
        }
        return lastFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for views, toasts and intents, and cleared again in onDetach.
        context = getActivity();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_air_detail2, container, false);
        // Injection fills the annotated fields, so it must run before loading is used on the next
        // line.
        ViewUtils.inject(PressureTransmittersDetailLastFragment.this, view);
        CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        setUserVisibleHint(true);
        return view;
    }

    @Override
    protected void initData() {
        // The refresh listeners are installed before the first request is sent.
        setData();
        connect();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    /**
     * Picks the screen state from network availability. With a connection, the loading and content
     * views show and a request is posted. Without one, loading, content and no-data are hidden and
     * only the no-network panel remains; its retry button calls this method again.
     */
    private void connect() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            loading.setVisibility(View.VISIBLE);
            no_net.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            nodataView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PressureTransmittersDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PressureTransmittersDetailLastFragment");
    }

    /**
     * Retry button on the no-network panel; any other id is ignored.
     */
    @OnClick(R.id.net_try)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                connect();
                break;
            default:
                break;
        }
    }

    private void setData() {
        setScroll();
    }

    /**
     * Only pull-to-refresh is active here. Load-more is disabled, so the load-more listener runs
     * only if load-more is enabled elsewhere.
     */
    private void setScroll() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The error panels are hidden first so that the refreshed result decides which
                // panel shows.
                if (nodataView.getVisibility() == View.VISIBLE) {
                    nodataView.setVisibility(View.GONE);
                }
                if (no_net.getVisibility() == View.VISIBLE) {
                    no_net.setVisibility(View.GONE);
                }
                getData();
                // The spinner is closed after a fixed 1300 ms delay, not when the request returns;
                // lv1 serves only to post the delayed task.
                lv1.postDelayed(new Runnable() {
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                getData();
                lv1.postDelayed(new Runnable() {
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Posts the device id and the fixed device_type "31" to the last-data endpoint with request
     * code 2. The reply is first read as a CommonRespBean to get its code, and on code 0 it is
     * parsed again as a FlowLastDataBean.
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(air_id));
        map.put("device_type", "31");

        HttpHelper.postRequestWithCallback2(
                context, ApiEndpoints.baseUrl + ApiEndpoints.flowLastData, map, 2, new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String result) {
                        // The loading overlay is hidden on every success reply, before the code is
                        // checked.
                        if (loading.getVisibility() == View.VISIBLE) {
                            loading.setVisibility(View.GONE);
                        }
                        CommonRespBean model = JSON.parseObject(result, CommonRespBean.class);

                        if (model.code == 0) {
                            final FlowLastDataBean bean = JSON.parseObject(result, FlowLastDataBean.class);

                            nodataView.setVisibility(View.GONE);
                            record_time.setText(bean.data.time);
                            // A new list and adapter replace the old ones on each success, so the
                            // click listener below, which reads the list1 field, sees the rows
                            // currently shown.
                            list1 = new ArrayList<FlowLastDataBean.FlowLastData.LastFlowChart>();
                            list1.addAll(bean.data.dataList);
                            FlowLastDataAdapter adapter1 = new FlowLastDataAdapter(context, list1);
                            lv1.setAdapter(adapter1);
                            contentView.setVisibility(View.VISIBLE);
                            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    // Only rows whose hasChart equals 1 react. The chart window
                                    // ends at the reply's lastTime, and its start is computed from
                                    // that end by AppUtils.getHourBefore. The row name picks the
                                    // chart, and chart_type 2, the device id and the device type
                                    // travel in the bundle.
                                    if (list1.get(position).hasChart == 1) {
                                        String endTime = bean.data.lastTime;
                                        String time = AppUtils.getHourBefore(endTime);
                                        Intent goEnergy = new Intent(context, LandSpaceChartActivity4.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("air_which_chart", list1.get(position).name);
                                        bundle.putInt("chart_type", 2);
                                        bundle.putInt("air_device_chart_id", air_id);
                                        bundle.putString("air_stime", time);
                                        bundle.putString("air_etime", endTime);
                                        bundle.putString("device_type", "31");
                                        goEnergy.putExtras(bundle);
                                        startActivity(goEnergy);
                                    }
                                }
                            });

                        } else if (model.code == 434) {
                            // Code 434 and any other code except 0 and 404 both hide the content
                            // and show the no-data panel.
                            contentView.setVisibility(View.GONE);
                            nodataView.setVisibility(View.VISIBLE);
                        } else if (model.code == 404) {// SESSION 失效
                            // Session expiry is handled only while the fragment is attached: the
                            // stored "mobile" value is blanked, the login screen is started and
                            // the hosting activity is finished.
                            if (PressureTransmittersDetailLastFragment.this.getActivity() != null) {
                                Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show();
                                PrefsUtils.putValue(context, "mobile", "");
                                Intent intent = new Intent(PressureTransmittersDetailLastFragment.this.getActivity(), LoginActivity.class);
                                startActivity(intent);
                                PressureTransmittersDetailLastFragment.this.getActivity().finish();
                            }
                        } else {
                            contentView.setVisibility(View.GONE);
                            nodataView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void error(HttpException exception) {
                        // A transport error hides the content, no-data and loading views, leaving
                        // only the no-network panel with its retry button.
                        contentView.setVisibility(View.GONE);
                        if (nodataView.getVisibility() == View.VISIBLE) {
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
        // Drops the activity reference so the detached fragment no longer holds it.
        context = null;
    }

}
