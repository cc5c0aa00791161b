/*
 * Shows the latest readings of one energy-efficiency node. It takes the node id from the host
 * activity's intent and checks connectivity. It then posts the id to the multLastdata endpoint and
 * fills listView4 with the parsed data list. checkNetworkAndLoad, the request callbacks and
 * handleResponse switch the loading, content, no-data and no-network layouts between them.
 * Pull-to-refresh and the retry button both run the same request again, and tapping a row opens a
 * landscape chart for a one-hour window. onDetach clears context, and handleResponse checks it
 * before showing toasts or starting an activity.
 */
package com.fentevik.iot_device.fragment.energy;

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
import com.fentevik.iot_device.activity.energy.LandSpaceChartActivityForEnergy;
import com.fentevik.iot_device.adapter.energy.EnergySystemLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergySystemLastDataBean;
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

import java.util.HashMap;

/**
 * 能效详情  最新数据
 */

public class EnergySystemDetailLastFragment extends Fragment {
    private Context context;
    private String energyId;

    @ViewInject(R.id.energy_last_data_content)
    private LinearLayout energyContent;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.energy_last_data_recordtime)
    private TextView recordTime;   //更新时间

    @ViewInject(R.id.energy_last_data_lv1)
    private MyListView listView1;

    @ViewInject(R.id.energy_last_data_lv3)
    private MyListView listView3;

    @ViewInject(R.id.energy_last_data_lv2)
    private MyListView listView2;

    @ViewInject(R.id.energy_last_data_lv4)
    private MyListView listView4;

    @ViewInject(R.id.energy_last_data_lv5)
    private MyListView listView5;

    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.energy_last_ele_time)
    private TextView eleTime;

    @ViewInject(R.id.energy_last_energy_time)
    private TextView energyTime;

    @ViewInject(R.id.energy_last_flow_time)
    private TextView flowTime;

    @ViewInject(R.id.energy_last_air_time)
    private TextView airTime;

    @ViewInject(R.id.energy_last_energy_content)
    private LinearLayout energySection;

    private int loadCount;

    private EnergySystemLastDataBean lastData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in a field so that later callbacks can test it for null once onDetach has cleared
        // it.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_last_data, container, false);
        // Every @ViewInject field stays null until this call binds it to the inflated view. It
        // also binds the @OnClick retry handler, so nothing above it may touch the annotated
        // fields.
        ViewUtils.inject(this, view);

        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);

        // Must run before checkNetworkAndLoad, because requestLastData sends energyId, which
        // readArguments sets.
        readArguments();
        checkNetworkAndLoad();
        return view;
    }

    private void checkNetworkAndLoad() {
        // With a network the loading and content layouts are shown and the request starts. Without
        // one only the no-network layout stays visible, and no request is made.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 有网络
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            energyContent.setVisibility(View.VISIBLE);
            requestLastData();
        } else {
            // 无网络
            loadingLayout.setVisibility(View.GONE);
            energyContent.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same tag goes to both onPageStart and onPageEnd, so each resume and pause is recorded as
     * one page visit.
     */
    private static final String pageTag = EnergySystemDetailLastFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTag);
    }

    private void readArguments() {
        // The id comes from the host activity's intent, not from fragment arguments. Row clicks
        // pass it through Integer.valueOf, so it must be a decimal integer string.
        energyId = getActivity().getIntent().getStringExtra("energy_id");
        initRefresh();
    }

    private void requestLastData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", energyId);
        // 获取能效最新数据
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "energyefficiency/multLastdata?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int resultCode, String response) {
                handleResponse(response);
            }

            @Override
            public void error(HttpException e) {
                // A failed request hides loading and content and shows the no-network layout.
                // noDataLayout is left as it was.
                loadingLayout.setVisibility(View.GONE);
                energyContent.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleResponse(String response) {
        // Sets the load counter back to zero on every response, before the response code is
        // examined.
        loadCount = 0;
        loadingLayout.setVisibility(View.GONE);
        // The body is parsed twice. First it is read as CommonRespBean to get code and msg, and
        // only for code 0 is it read again as EnergySystemLastDataBean. Code 10 means empty, 404
        // sends the user to login, and any other code shows msg.
        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
        if (respBean.code == 0) {
            //请求成功
            lastData = JSON.parseObject(response, EnergySystemLastDataBean.class);

            recordTime.setText(lastData.data.time);


            // The adapter and click listener are set only for a non-empty list. An empty result
            // leaves any earlier adapter attached, but the branch below hides the content.
            if (lastData.data.dataList.size() != 0) {
                energySection.setVisibility(View.VISIBLE);
                EnergySystemLastDataAdapter adapterOne = new EnergySystemLastDataAdapter(context,
                        lastData.data.dataList);
                listView4.setAdapter(adapterOne);

                listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row supplies hasChart and chartText, lastTime is shared by the whole
                        // response, and type 4 makes openChart store the id under energy_id. The
                        // listener reads the lastData field when tapped, so after a refresh it
                        // indexes the newest list.
                        openChart(lastData.data.dataList.get(position).hasChart, lastData.data.lastTime,
                                lastData.data.dataList.get(position).chartText, Integer.valueOf(energyId), 4);
                    }
                });
            }
            // An empty list shows the no-data layout, for example when the time and recordTime are
            // filled but dataList has zero entries. Any other size shows the content.
            if (lastData.data.dataList.size() == 0) {
                energyContent.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                energyContent.setVisibility(View.VISIBLE);
            }

        } else if (respBean.code == 10) {
            loadingLayout.setVisibility(View.GONE);
            //数据空
            energyContent.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

        } else if (respBean.code == 404) {
            // Code 404 shows the server message, clears the stored "mobile" preference, opens
            // LoginActivity and finishes the host activity. The null checks skip each step once
            // the fragment is detached.
            if (context != null) {
                Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(context, "mobile", "");
            }
            if (getActivity() != null) {
                Intent gotoLoginIntent = new Intent(context, LoginActivity.class);
                getActivity().startActivity(gotoLoginIntent);
                getActivity().finish();
            }
        } else if (context != null) {
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void rotateArrow(boolean isClose, ImageView imageView) {
        if (isClose) {
            imageView.setPivotX(imageView.getWidth() / 2);
            imageView.setPivotY(imageView.getHeight() / 2);
            imageView.setRotation(0);
        } else {
            imageView.setPivotX(imageView.getWidth() / 2);
            imageView.setPivotY(imageView.getHeight() / 2);
            imageView.setRotation(180);
        }
    }

    /**
     * Opens the chart only when hasChart is 1. lastTime becomes the end of the window, and
     * AppUtils.getHourBefore derives the start from it. type picks the extra key for id: 1
     * flow_id, 2 air_device_chart_id, 3 ele_id, 4 energy_id. Any other type sends only chart_type.
     */
    private void openChart(int hasChart, String lastTime, String which_chart, int id, int type) {
        // If hasChart is anything but 1, nothing happens, so rows without a chart ignore taps.
        if (hasChart == 1) {
            String etimes = lastTime;
            String stimes = AppUtils.getHourBefore(etimes);
            // The chart screen is LandSpaceChartActivity4 for every type. Only the key that holds
            // id changes.
            Intent goAirInfoIntent = new Intent(context, LandSpaceChartActivity4.class);
            Bundle bundle = new Bundle();
            // The chart name and the time keys use the air_ prefix whatever the type is.
            bundle.putString("air_which_chart", which_chart);
            bundle.putInt("chart_type", type);
            if (type == 1) {
                //流量
                bundle.putInt("flow_id", id);
            } else if (type == 2) {
                //空调
                bundle.putInt("air_device_chart_id", id);
            } else if (type == 3) {
                //用电
                bundle.putInt("ele_id", id);
            } else if (type == 4) {
                //能效
                bundle.putInt("energy_id", id);
            }
            // The start time comes from AppUtils.getHourBefore(lastTime) and the end time is
            // lastTime itself. Both are put in after the id key, and the whole bundle is attached
            // to the intent.
            bundle.putString("air_stime", stimes);
            bundle.putString("air_etime", etimes);
            goAirInfoIntent.putExtras(bundle);
            startActivity(goAirInfoIntent);
        }
    }

    private void openEnergyChart(int hasChart, String lastTime, String which_chart, int energyId) {
        if (hasChart == 1) {
            String etimes = lastTime;
            String stimes = AppUtils.getHourBefore(etimes);
            Intent goAirInfoIntent = new Intent(context, LandSpaceChartActivityForEnergy.class);
            Bundle bundle = new Bundle();
            bundle.putString("air_which_chart", which_chart);
            bundle.putInt("energy_id", energyId);
            bundle.putString("air_stime", stimes);
            bundle.putString("air_etime", etimes);
            goAirInfoIntent.putExtras(bundle);
            startActivity(goAirInfoIntent);
        }
    }

    private void initRefresh() {
        // Sets a classic pull-down header and a FalsifyFooter, and turns load-more off. Pull-down
        // refresh is the gesture that starts a reload here.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both placeholder layouts are hidden before the request, so that its callbacks
                // decide afresh what to show. The loading layout is not shown during a pull
                // refresh.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestLastData();
                // The header is closed on a fixed 1300 ms timer, not when the response arrives.
                // listView1 only supplies the UI-thread queue for the delayed Runnable.
                listView1.postDelayed(new Runnable() {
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
                // Makes the same single request as a refresh. There is no page parameter here.
                requestLastData();
                listView1.postDelayed(new Runnable() {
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
        // Cleared so that handleResponse's null checks skip toasts and navigation after detach.
        context = null;
    }

    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
            default:
                break;
        }
    }
}
