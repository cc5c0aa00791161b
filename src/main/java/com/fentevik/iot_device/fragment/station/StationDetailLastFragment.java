/*
 * Shows a station's latest readings in two lists, general data rows (dataList) and time-amount
 * detection rows (timeDetect), both filled by a single POST to the backup server's
 * station/lastdata endpoint. onCreateView injects the views and calls initStationId, which reads
 * the station id and sets up pull-to-refresh, then calls loadData. Pull-to-refresh, the retry
 * button and loadData all call requestLastData, and handleLastDataResponse builds fresh adapters
 * and switches the content, no-data and no-network panels. Tapping a first-list row opens the
 * landscape chart when that row has a chart, and tapping a second-list row opens the time-amount
 * detection screen.
 */
package com.fentevik.iot_device.fragment.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.station.StationLandChartActivity;
import com.fentevik.iot_device.adapter.flow.FlowLastData2Adapter;
import com.fentevik.iot_device.adapter.flow.FlowLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowLastDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.station.TimeAmountDetectionActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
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

/***
 * description:站控-最新数据Fragment
 */
public class StationDetailLastFragment extends Fragment {

    @ViewInject(R.id.station_last_data_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.station_last_data_recordtime)
    private TextView recordTimeText;
    @ViewInject(R.id.station_last_data_time1)
    private RelativeLayout firstTimeLayout;
    @ViewInject(R.id.station_last_data_time2)
    private RelativeLayout secondTimeLayout;
    @ViewInject(R.id.station_last_data_lv)
    private MyListView lastDataListView;
    @ViewInject(R.id.station_last_data_lv2)
    private MyListView lastDataListView2;
    @ViewInject(R.id.air_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Both lists are rebuilt from scratch on each successful response. The click handlers index
     * them by list position.
     */
    private List<FlowLastDataBean.FlowLastData.LastFlowChart> flowDataList, timeDetectList;
    private FlowLastDataBean lastDataBean;
    private String stationId;

    /**
     * Assigned in onAttach and set to null in onDetach. requestLastData's callbacks return early
     * when it is null.
     */
    private Context hostContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_station_last_data, container, false);
        ViewUtils.inject(this, v);
        CustomGifView loadingView = loadingLayout.findViewById(R.id.home_loading_gif);
        loadingView.setMovieResource(R.drawable.loading_gif);
        // stationId must be set before loadData, because requestLastData sends it. initStationId
        // also configures the refresh layout.
        initStationId();
        loadData();
        return v;
    }

    /**
     * Offline, this hides the content and shows the no-network panel without sending a request.
     * Online, it shows the loading overlay and the content area, then requests the data.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            requestLastData();
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StationDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StationDetailLastFragment");
    }

    private void initStationId() {
        // The id is read as an int extra under the key "flow_detai_id" and turned into a string,
        // giving "-1" when the extra is absent.
        stationId = String.valueOf(getActivity().getIntent().getIntExtra("flow_detai_id", -1));
        initRefreshLayout();
    }

    private void requestLastData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("station_id", stationId);
        // Sends only station_id. The error callback hides the loading overlay and then picks a
        // panel or a toast based on the exception code.
        HttpHelper.postRequestWithCallback2(hostContext, ApiEndpoints.backupBaseUrl + "station/lastdata?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String result) {
                if (hostContext == null) {
                    return;
                }
                handleLastDataResponse(result);
            }

            @Override
            public void error(HttpException e) {
                if (hostContext == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // An exception code of 0 replaces the content with the no-network panel. Any other
                // code only shows a toast and leaves the current content visible.
                if (e.getExceptionCode() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(hostContext, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Parses the body twice: first into CommonRespBean for code and msg, then, for code 0, into
     * FlowLastDataBean. Code 10 and unrecognised codes end on the no-data panel, and 404 blanks
     * the stored mobile preference and moves to LoginActivity.
     */
    private void handleLastDataResponse(String result) {
        loadingLayout.setVisibility(View.GONE);
        CommonRespBean baseBean = JSON.parseObject(result, CommonRespBean.class);
        if (baseBean.code == 0) {
            lastDataBean = JSON.parseObject(result, FlowLastDataBean.class);
            // A blank time leaves the previously shown record time unchanged instead of clearing
            // it.
            if (!TextUtils.isEmpty(lastDataBean.data.time)) {
                recordTimeText.setText(lastDataBean.data.time);
            }
            // Content is shown when at least one of the two lists exists and has rows. For
            // example, an empty dataList with 2 timeDetect rows shows only the second section.
            if ((lastDataBean.data.dataList != null && lastDataBean.data.dataList.size() > 0) || (lastDataBean.data.timeDetect != null && lastDataBean.data.timeDetect.size() > 0)) {
                contentLayout.setVisibility(View.VISIBLE);

                // New list instances per response, so the adapters created below never share rows
                // with those from an earlier response.
                flowDataList = new ArrayList<>();
                timeDetectList = new ArrayList<>();


                if (lastDataBean.data.dataList != null) {
                    flowDataList.addAll(lastDataBean.data.dataList);
                }
                if (lastDataBean.data.timeDetect != null) {
                    timeDetectList.addAll(lastDataBean.data.timeDetect);
                }

                //第一组数据
                if (flowDataList.size() > 0) {
                    // A new adapter is set on each response. The section header is shown only when
                    // the first list has rows.
                    FlowLastDataAdapter adapter = new FlowLastDataAdapter(hostContext, flowDataList);
                    lastDataListView.setAdapter(adapter);
                    firstTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    firstTimeLayout.setVisibility(View.GONE);
                }
                lastDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Only rows with hasChart equal to 1 open the chart screen, and a tap on
                        // any other row does nothing.
                        if (flowDataList.get(position).hasChart == 1) {
                            Intent intent = new Intent(hostContext, StationLandChartActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("detect_id", flowDataList.get(position).id);
                            bundle.putString("station_id", stationId);
                            intent.putExtras(bundle);
                            hostContext.startActivity(intent);
                        }
                    }
                });
                //第二组
                if (timeDetectList.size() > 0) {
                    // Same pattern for the time-detection group, with its own adapter and header.
                    FlowLastData2Adapter adapter = new FlowLastData2Adapter(hostContext, timeDetectList);
                    lastDataListView2.setAdapter(adapter);
                    secondTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    secondTimeLayout.setVisibility(View.GONE);
                }
                lastDataListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Passes the tapped row's id and name as the energy_id and energy_name
                        // extras.
                        Intent intent = new Intent(hostContext, TimeAmountDetectionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("energy_id", timeDetectList.get(position).id);
                        bundle.putString("energy_name", timeDetectList.get(position).name);
                        intent.putExtras(bundle);
                        hostContext.startActivity(intent);
                    }
                });
            } else {
                // Both lists are empty or absent, so the no-data panel replaces the content.
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (baseBean.code == 10) {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (baseBean.code == 404) {
            Toast.makeText(hostContext, baseBean.msg, Toast.LENGTH_SHORT).show();
            //清空mobile字段，跳转到登录界面

            PrefsUtils.putValue(hostContext, "mobile", "");
            // getActivity() is null after detach, and the check skips starting LoginActivity and
            // finishing the host in that case.
            if (getActivity() != null) {
                Intent intent = new Intent(hostContext, LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } else {
            // For unrecognised codes, shows the server's msg and the no-data panel.
            Toast.makeText(hostContext, baseBean.msg, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListItems(List<FlowLastDataBean.FlowLastData.LastFlowChart> list, FlowLastDataBean baseBean) {
        lastDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(hostContext));
        refreshLayout.setRefreshFooter(new FalsifyFooter(hostContext));
        // All data arrives in one response, so load-more is turned off and only pull-to-refresh is
        // used.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestLastData();
                // The refresh header is closed after a fixed 1300 ms, independent of when the
                // response arrives.
                lastDataListView.postDelayed(new Runnable() {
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
                requestLastData();
                lastDataListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Setting hostContext to null here is what the null checks in requestLastData's callbacks
        // rely on.
        hostContext = null;
    }

    /**
     * Bound by xUtils during ViewUtils.inject. The retry button on the no-network panel reruns
     * loadData.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                loadData();
                break;
        }
    }

}
