/*
 * Shows the latest real-time readings for one station, grouped by monitored point, each group a
 * list that can be collapsed and whose rows can open a chart. onCreateView injects the views,
 * readStationId reads the station id and sets up pull-to-refresh, and loadData checks the network
 * before requestRealTimeData posts to station/realtimeData. parseRealTimeData rebuilds the
 * container for each response, then bindItemListeners wires each group by matching its child index
 * to the same index in realTimeData. A tap on a row picks a chart type from the group's p_type and
 * hands it to openChart, which starts the chart screen only for rows that have a chart.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LandSpaceChartActivity4;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.station.StationLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.RealTimeDataBean;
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

/**
 * 站点实时数据查询
 */
public class StationRealTimeFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach; the success callback checks it so responses after
     * detaching are ignored.
     */
    private Context context;
    /**
     * Station id as text, sent as station_id; it becomes "-1" when the host intent has no
     * flow_detai_id.
     */
    private String stationId;
    /**
     * Kept so bindItemListeners and the row click handlers can read the group behind each view.
     */
    private RealTimeDataBean realTimeData;
    @ViewInject(R.id.station_real_time_content)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.station_real_time_ll)
    private LinearLayout dataContainer;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataRl;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLay;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetRl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_custom_monitor, container, false);
        ViewUtils.inject(this, view);
        CustomGifView loadingIv = (CustomGifView) loadingLay.findViewById(R.id.home_loading_gif);
        loadingIv.setMovieResource(R.drawable.loading_gif);
        // readStationId also calls initRefresh, so it must run after ViewUtils.inject has set
        // refreshLayout.
        readStationId();
        loadData();
        return view;
    }

    /**
     * 进入页面，加载数据
     */
    private void loadData() {
        // Without network no request is made; the no-network view's retry button reruns this
        // method.
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetRl.setVisibility(View.GONE);
            loadingLay.setVisibility(View.VISIBLE);
            dataContainer.setVisibility(View.VISIBLE);

            requestRealTimeData();
        } else {
            loadingLay.setVisibility(View.GONE);
            dataContainer.setVisibility(View.GONE);
            noNetRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StationRealTimeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StationRealTimeFragment");
    }

    /**
     * 获取传递过来的站点ID
     */
    private void readStationId() {
        // Reads the int extra flow_detai_id from the host activity's intent, defaulting to -1, and
        // keeps it as text.
        stationId = String.valueOf(getActivity().getIntent().getIntExtra("flow_detai_id", -1));
        initRefresh();
    }

    /**
     * 获取实时数据信息
     */
    private void requestRealTimeData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("station_id", stationId);

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "station/realtimeData?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int type, String result) {
                // Fragment already detached: the response is dropped.
                if (context == null) {
                    return;
                }
                parseRealTimeData(result);
            }

            @Override
            public void error(HttpException ex) {
                // Any failure hides the loading view and the data and shows the no-network view.
                loadingLay.setVisibility(View.GONE);
                dataContainer.setVisibility(View.GONE);
                noNetRl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解析实时数据信息
     */
    private void parseRealTimeData(String response) {
        // Views from the previous response are removed so a refresh does not duplicate groups;
        // this also keeps child i in step with realTimeData.data index i.
        if (dataContainer.getChildCount() != 0) {
            dataContainer.removeAllViews();
        }

        loadingLay.setVisibility(View.GONE);

        // Parsed first as the common envelope, then on code 0 as the full real-time payload.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            realTimeData = JSON.parseObject(response, RealTimeDataBean.class);

            if (realTimeData.data.size() > 0) {
                dataContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < realTimeData.data.size(); i++) {
                    // One layout per group, filled with the point name, the last reading time and
                    // a list of readings built by StationLastDataAdapter over a copy of the
                    // group's dataList.
                    View dataView = LayoutInflater.from(context).inflate(R.layout.layout_station_real_time, null);
                    LinearLayout lastDataLl = (LinearLayout) dataView.findViewById(R.id.station_last_data_content);
                    ArrayList<RealTimeDataBean.RealTimeList.ListData.DataListBean> lastDataList = new ArrayList<>();
                    lastDataList.addAll(realTimeData.data.get(i).list.dataList);

                    MyListView datalv = (MyListView) lastDataLl.findViewById(R.id.station_last_data_lv);
                    TextView stationName = (TextView) lastDataLl.findViewById(R.id.station_last_data_sn);
                    stationName.setText(realTimeData.data.get(i).p_name);
                    TextView stationTime = (TextView) lastDataLl.findViewById(R.id.station_last_data_time);
                    stationTime.setText(realTimeData.data.get(i).list.lastTime);
                    StationLastDataAdapter stationLastDataAdapter = new StationLastDataAdapter(context, lastDataList);
                    datalv.setAdapter(stationLastDataAdapter);

                    dataContainer.addView(lastDataLl);
                }

                // Listeners are bound only after every group is added, because bindItemListeners
                // walks the container's children.
                bindItemListeners();
            } else {
                dataContainer.setVisibility(View.GONE);
                noDataRl.setVisibility(View.VISIBLE);
            }
        } else if (commonRespBean.code == 10) {
            dataContainer.setVisibility(View.GONE);
            noDataRl.setVisibility(View.VISIBLE);
        } else {
            // Code 404 shows the message, clears the stored mobile value and opens LoginActivity
            // only while a host activity is attached.
            if (commonRespBean.code == 404) {
                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(context, "mobile", "");
                if (getActivity() != null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            } else {
                Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindItemListeners() {
        // Child i was built from realTimeData.data.get(i), so the group captured below belongs to
        // this view.
        for (int i = 0; i < dataContainer.getChildCount(); i++) {
            final LinearLayout lastDataLln = (LinearLayout) dataContainer.getChildAt(i);
            final MyListView lastDataLv = (MyListView) lastDataLln.findViewById(R.id.station_last_data_lv);
            final RealTimeDataBean.RealTimeList realTimeList = realTimeData.data.get(i);

            lastDataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // p_type picks the chart type: 0 gives type 1, 1 gives type 3, and 2 gives
                    // type 2 with the row name passed instead of chartText; other values do
                    // nothing. p_type must be numeric text for Integer.valueOf.
                    if (Integer.valueOf(realTimeList.p_type) == 0) {
                        openChart(realTimeList.list.dataList.get(position).hasChart, realTimeList.list.lastTime,
                                realTimeList.list.dataList.get(position).chartText, realTimeList.p_id, 1);
                    } else if (Integer.valueOf(realTimeList.p_type) == 1) {
                        openChart(realTimeList.list.dataList.get(position).hasChart, realTimeList.list.lastTime,
                                realTimeList.list.dataList.get(position).chartText, realTimeList.p_id, 3);
                    } else if (Integer.valueOf(realTimeList.p_type) == 2) {
                        openChart(realTimeList.list.dataList.get(position).hasChart, realTimeList.list.lastTime,
                                realTimeList.list.dataList.get(position).name, realTimeList.p_id, 2);
                    }
                }
            });

            // The arrow toggles the readings list between shown and hidden and rotates to match.
            final ImageView triangle = (ImageView) lastDataLln.findViewById(R.id.station_last_data_iv);
            triangle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastDataLv.getVisibility() == View.VISIBLE) {
                        lastDataLv.setVisibility(View.GONE);
                        rotateArrow(false, triangle);
                    } else {
                        lastDataLv.setVisibility(View.VISIBLE);
                        rotateArrow(true, triangle);
                    }
                }
            });
        }
    }

    /**
     * 展开收缩箭头旋转
     */
    private void rotateArrow(boolean isExpanded, ImageView triangle) {
        // The pivot is set to the centre before rotating, so a 24 by 24 arrow turns about 12,12;
        // expanded shows it at 0 degrees, collapsed at 180.
        if (isExpanded) {
            triangle.setPivotX(triangle.getWidth() / 2);
            triangle.setPivotY(triangle.getHeight() / 2);
            triangle.setRotation(0);
        } else {
            triangle.setPivotX(triangle.getWidth() / 2);
            triangle.setPivotY(triangle.getHeight() / 2);
            triangle.setRotation(180);
        }
    }

    /**
     * 打开图表
     */
    private void openChart(int hasChart, String lastTime, String chartText, String p_id, int type) {
        // Rows with hasChart other than 1 do nothing on tap.
        if (hasChart == 1) {
            // The chart range ends at lastTime and starts at the time AppUtils.getHourBefore
            // derives from it.
            String startTime = AppUtils.getHourBefore(lastTime);
            Intent intent = new Intent(context, LandSpaceChartActivity4.class);
            Bundle bundle = new Bundle();
            bundle.putString("air_which_chart", chartText);
            bundle.putInt("chart_type", type);
            // The id key depends on type: flow_id for 1, air_device_chart_id for 2, ele_id for 3;
            // p_id must be numeric text.
            if (type == 1) {
                bundle.putInt("flow_id", Integer.valueOf(p_id));
            } else if (type == 2) {
                bundle.putInt("air_device_chart_id", Integer.valueOf(p_id));
            } else if (type == 3) {
                bundle.putInt("ele_id", Integer.valueOf(p_id));
            }
            bundle.putString("air_stime", startTime);
            bundle.putString("air_etime", lastTime);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 设置列表刷新
     */
    private void initRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // Load-more is off because one request returns all groups for the station, so only
        // pull-to-refresh applies.
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                if (noDataRl.getVisibility() == View.VISIBLE) {
                    noDataRl.setVisibility(View.GONE);
                }

                if (noNetRl.getVisibility() == View.VISIBLE) {
                    noNetRl.setVisibility(View.GONE);
                }

                // A refresh fetches everything again; parseRealTimeData clears the old groups
                // first.
                requestRealTimeData();

                // The header closes after a fixed 1300 ms, regardless of when the response
                // arrives.
                dataContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        // With load-more disabled above, this listener only matters if load-more is enabled again;
        // it fetches the same data again.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                requestRealTimeData();
                dataContainer.postDelayed(new Runnable() {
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
        // Later success callbacks see null and return early.
        context = null;
    }

    /**
     * The no-network view's retry button reruns loadData.
     */
    @OnClick(R.id.net_try)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                loadData();
                break;
        }
    }
}
