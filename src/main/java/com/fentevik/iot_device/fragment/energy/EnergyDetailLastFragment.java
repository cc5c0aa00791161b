/*
 * Shows the latest readings for one energy record, named by the "energy_id" intent extra, in four
 * collapsible sections: energy efficiency (with an optional extra list), air compressor, flow
 * meter and electric meter. onCreateView injects the views, reads the id, sets up pull-to-refresh,
 * then calls updateLoadState, which either shows the no-network layout or posts the request. The
 * reply goes to showLastData, which parses it with fastjson, fills each non-empty section through
 * its adapter and wires row clicks to openChart or openEnergyChart. The parsed reply and the
 * per-section lists live in fields that the click listeners read, and the retry button and
 * pull-to-refresh both lead back to the same request.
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
import com.fentevik.iot_device.adapter.energy.AirLastDataAdapter;
import com.fentevik.iot_device.adapter.energy.ElectricLastDataAdapter;
import com.fentevik.iot_device.adapter.energy.EnergyLastDataAdapter;
import com.fentevik.iot_device.adapter.energy.EnergyMoreLastDataAdapter;
import com.fentevik.iot_device.adapter.energy.FlowLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyLastDataBean;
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
 * Every ViewInject field stays null until ViewUtils.inject runs in onCreateView, so no method that
 * touches views may run before that.
 */
public class EnergyDetailLastFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the success callback checks it to drop replies that
     * arrive once the fragment is detached.
     */
    private Context hostContext;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.energy_last_data_content)
    private LinearLayout dataContentLayout;
    @ViewInject(R.id.energy_last_data_recordtime)
    private TextView recordTimeView;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.energy_last_data_lv1)
    private MyListView airListView;
    @ViewInject(R.id.energy_last_data_lv2)
    private MyListView flowListView;
    @ViewInject(R.id.energy_last_data_lv3)
    private MyListView electricListView;
    @ViewInject(R.id.energy_last_data_lv4)
    private MyListView energyListView;
    @ViewInject(R.id.energy_last_data_lv5)
    private MyListView moreListView;

    @ViewInject(R.id.energy_last_ele_time)
    private TextView electricTimeView;
    @ViewInject(R.id.energy_last_energy_time)
    private TextView energyTimeView;
    @ViewInject(R.id.energy_last_flow_time)
    private TextView flowTimeView;
    @ViewInject(R.id.energy_last_air_time)
    private TextView airTimeView;

    @ViewInject(R.id.energy_last_air_content)
    private LinearLayout airContentLayout;
    @ViewInject(R.id.energy_last_flow_content)
    private LinearLayout flowContentLayout;
    @ViewInject(R.id.energy_last_ele_content)
    private LinearLayout electricContentLayout;
    @ViewInject(R.id.energy_last_energy_content)
    private LinearLayout energyContentLayout;

    @ViewInject(R.id.energy_last_air_iv)
    private ImageView airArrowView;
    @ViewInject(R.id.energy_last_ele_iv)
    private ImageView electricArrowView;
    @ViewInject(R.id.energy_last_flow_iv)
    private ImageView flowArrowView;
    @ViewInject(R.id.energy_last_energy_iv)
    private ImageView energyArrowView;

    /**
     * Raw string from the launching intent; it is sent as the request "id" and parsed with
     * Integer.valueOf when the energy chart opens, so it must hold a decimal integer for that
     * parse to succeed.
     */
    private String energyId;
    /**
     * Latest parsed reply; the listeners built in showLastData read this field when clicked, so
     * they always see the newest reply rather than a captured copy.
     */
    private EnergyLastDataBean lastData;
    /**
     * Each list is a fresh copy of the first entry's dataList for its section, rebuilt on every
     * successful reply and shared by that section's adapter and row click listener so a clicked
     * position maps to the same item.
     */
    private List<EnergyLastDataBean.DataBean.CompressorBean.DataListBean> airDataList;
    private List<EnergyLastDataBean.DataBean.EnergyBean.DataListBeanXXX> energyDataList;
    private List<EnergyLastDataBean.DataBean.EnergyBean.EnergyDataMore> moreDataList;
    private List<EnergyLastDataBean.DataBean.FlowmeterBean.DataListBeanX> flowDataList;
    private List<EnergyLastDataBean.DataBean.ElecBean.DataListBeanXX> electricDataList;

    /**
     * Reset at the start of showLastData and compared with 4 at its end.
     */
    private int emptySectionCount;//无数据的section数量

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is taken from getActivity(), which is available once the fragment is
        // attached.
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_energy_last_data, container, false);
        // Must run before any field use: it fills every ViewInject field from rootView and binds
        // the OnClick retry handler.
        ViewUtils.inject(EnergyDetailLastFragment.this, rootView);
        // The loading gif sits inside loadingLayout, so it is looked up there rather than in the
        // whole root.
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // readEnergyId also sets up the refresh layout, so it has to follow injection and precede
        // the first request.
        readEnergyId();
        updateLoadState();
        return rootView;
    }



    /**
     * Chooses between the loading state and the no-network state before any request is sent; used
     * for the first load and by the retry button.
     */
    private void updateLoadState() {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            //把无网布局隐藏，把loading布局显示
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            dataContentLayout.setVisibility(View.VISIBLE);
            // The loading layout stays visible until showLastData or the error callback hides it.
            requestLastData();
        } else {
            //把loading布局隐藏，把无网布局显示
            loadingLayout.setVisibility(View.GONE);
            dataContentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; this onPageStart is paired with onPageEnd in onPause under the same
        // page name, so both strings must stay equal.
        MobclickAgent.onPageStart("EnergyDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EnergyDetailLastFragment");
    }


    private void readEnergyId() {
        // Reads from the host activity's intent, not from fragment arguments, so every instance in
        // that activity shows the same record.
        Intent intent = getActivity().getIntent();
        energyId = intent.getStringExtra("energy_id");
        initRefreshLayout();
    }

    /**
     * Posts id=energyId to the lastdata endpoint with request id 0; the reply comes back through
     * HttpCallBackListener2, success with the raw JSON text and error with an HttpException.
     */
    private void requestLastData() {
        HashMap params = new HashMap<>();
        params.put("id", energyId);

        HttpHelper.postRequestWithCallback2(hostContext, ApiEndpoints.backupBaseUrl+"Energyefficiency/lastdata?", params, 0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int id, String returnData) {
                        // A reply landing after onDetach finds hostContext null and is dropped, so
                        // no views are updated for an activity that is gone.
                        if (hostContext == null) return;
                        showLastData(returnData);
                    }

                    @Override
                    public void error(HttpException e) {
                        // A transport failure is shown as the no-network state, from which the
                        // retry button calls updateLoadState again.
                        loadingLayout.setVisibility(View.GONE);
                        dataContentLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }



    /**
     * Parses the reply twice: first as CommonRespBean to read code and msg, then, for code 0 only,
     * as EnergyLastDataBean. Code 0 fills the sections, 10 shows the no-data layout, 404 clears
     * the stored "mobile" value and opens LoginActivity, and any other code shows msg in a toast.
     */
    private void showLastData(String returnData) {
        // Reset so a refresh counts from zero; otherwise empty sections from the previous reply
        // would add to this one.
        emptySectionCount = 0;
        loadingLayout.setVisibility(View.GONE);
        CommonRespBean commonResp = JSON.parseObject(returnData, CommonRespBean.class);
        if (commonResp.code == 0) {
            lastData = JSON.parseObject(returnData, EnergyLastDataBean.class);
            recordTimeView.setText(lastData.data.time);
            //设置能效数据
            if (lastData.data.energy.size() != 0 && lastData.data.energy.get(0).dataList.size() > 0) {
                energyTimeView.setText(lastData.data.energy.get(0).lastTime);
                // A new list per reply, held by both the adapter and the row listener so a row
                // position always maps to the same item.
                energyDataList = new ArrayList<>();
                energyDataList.addAll(lastData.data.energy.get(0).dataList);
                EnergyLastDataAdapter adapter = new EnergyLastDataAdapter(hostContext, energyDataList);
                energyListView.setAdapter(adapter);
                energyContentLayout.setVisibility(View.VISIBLE);
                energyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // energyId was read as a string, so it is parsed here for the chart
                        // activity's integer extra.
                        openEnergyChart(energyDataList.get(position).hasChart, lastData.data.energy.get(0).lastTime,
                                energyDataList.get(position).chartText, Integer.valueOf(energyId));
                    }
                });

                // Inside this branch the size check already holds; the extra list is shown only
                // when the first energy entry also has "more" items, and is hidden otherwise.
                if (lastData.data.energy.size() > 0 && lastData.data.energy.get(0).more.size() > 0) {
                    moreDataList = new ArrayList<>();
                    moreDataList.addAll(lastData.data.energy.get(0).more);
                    EnergyMoreLastDataAdapter moreAdapter = new EnergyMoreLastDataAdapter(hostContext, moreDataList);
                    moreListView.setAdapter(moreAdapter);
                    moreListView.setVisibility(View.VISIBLE);
                    moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each extra row names its source section in type; its chart uses that
                            // section's first-entry lastTime and id, with chart type 1 for
                            // flowmeter, 2 for compressor and 3 for elec, the same values the
                            // matching sections below pass. Compressor rows pass name as the chart
                            // name, the others chartText. A type other than these three makes the
                            // click do nothing.
                            if (moreDataList.get(position).type.equals("flowmeter")) {
                                openChart(moreDataList.get(position).hasChart, lastData.data.flowmeter.get(0).lastTime,
                                        moreDataList.get(position).chartText, Integer.valueOf(lastData.data.flowmeter_id), 1);
                            } else if (moreDataList.get(position).type.equals("compressor")) {
                                openChart(moreDataList.get(position).hasChart, lastData.data.compressor.get(0).lastTime,
                                        moreDataList.get(position).name, Integer.valueOf(lastData.data.compressor_id), 2);
                            } else if (moreDataList.get(position).type.equals("elec")) {
                                openChart(moreDataList.get(position).hasChart, lastData.data.elec.get(0).lastTime,
                                        moreDataList.get(position).chartText, Integer.valueOf(lastData.data.elec_id), 3);
                            }
                        }
                    });
                } else {
                    moreListView.setVisibility(View.GONE);
                }

                // The arrow and the time label toggle alike. Collapsing hides both the main and
                // the extra list; expanding shows the extra list again only when the reply had
                // extra rows, so an empty extra list stays hidden.
                energyArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (energyListView.getVisibility() == View.VISIBLE) {
                            energyListView.setVisibility(View.GONE);
                            moreListView.setVisibility(View.GONE);
                            // false rotates the arrow to 180 degrees for a collapsed section; true
                            // resets it to 0 for an expanded one.
                            rotateArrow(false, energyArrowView);
                        } else {
                            energyListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, energyArrowView);
                            if (lastData.data.energy.size() > 0 && lastData.data.energy.get(0).more.size() > 0) {
                                moreListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                energyTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (energyListView.getVisibility() == View.VISIBLE) {
                            energyListView.setVisibility(View.GONE);
                            moreListView.setVisibility(View.GONE);
                            rotateArrow(false, energyArrowView);
                        } else {
                            energyListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, energyArrowView);
                            if (lastData.data.energy.size() > 0 && lastData.data.energy.get(0).more.size() > 0) {
                                moreListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } else {
                // Each hidden section counts toward emptySectionCount; only when all four are
                // hidden does the no-data layout replace the content.
                energyContentLayout.setVisibility(View.GONE);
                emptySectionCount += 1;
            }

            //设置空压机数据
            if (lastData.data.compressor.size() != 0 && lastData.data.compressor.get(0).dataList.size() > 0) {
                airTimeView.setText(lastData.data.compressor.get(0).lastTime);
                airDataList = new ArrayList<>();
                airDataList.addAll(lastData.data.compressor.get(0).dataList);
                AirLastDataAdapter adapter = new AirLastDataAdapter(hostContext, airDataList);
                airListView.setAdapter(adapter);
                airContentLayout.setVisibility(View.VISIBLE);
                airListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Compressor rows pass the row's name as the chart name, where the flow
                        // and electric sections pass chartText.
                        openChart(airDataList.get(position).hasChart, lastData.data.compressor.get(0).lastTime,
                                airDataList.get(position).name, Integer.valueOf(lastData.data.compressor_id), 2);
                    }
                });

                // The arrow and the time label both flip the list's visibility and set the arrow
                // to match.
                airArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (airListView.getVisibility() == View.VISIBLE) {
                            airListView.setVisibility(View.GONE);
                            rotateArrow(false, airArrowView);
                        } else {
                            airListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, airArrowView);
                        }
                    }
                });
                airTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (airListView.getVisibility() == View.VISIBLE) {
                            airListView.setVisibility(View.GONE);
                            rotateArrow(false, airArrowView);
                        } else {
                            airListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, airArrowView);
                        }
                    }
                });
            } else {
                airContentLayout.setVisibility(View.GONE);
                emptySectionCount += 1;
            }
            //设置流量数据
            if (lastData.data.flowmeter.size() != 0 && lastData.data.flowmeter.get(0).dataList.size() > 0) {
                flowTimeView.setText(lastData.data.flowmeter.get(0).lastTime);
                flowDataList = new ArrayList<>();
                flowDataList.addAll(lastData.data.flowmeter.get(0).dataList);
                FlowLastDataAdapter flowAdapter = new FlowLastDataAdapter(hostContext, flowDataList);
                flowListView.setAdapter(flowAdapter);
                flowContentLayout.setVisibility(View.VISIBLE);
                // Every row shares the section's lastTime, so each chart covers the same one-hour
                // window.
                flowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openChart(flowDataList.get(position).hasChart, lastData.data.flowmeter.get(0).lastTime,
                                flowDataList.get(position).chartText, Integer.valueOf(lastData.data.flowmeter_id), 1);
                    }
                });
                flowArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flowListView.getVisibility() == View.VISIBLE) {
                            flowListView.setVisibility(View.GONE);
                            rotateArrow(false, flowArrowView);
                        } else {
                            flowListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, flowArrowView);
                        }
                    }
                });
                flowTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flowListView.getVisibility() == View.VISIBLE) {
                            flowListView.setVisibility(View.GONE);
                            rotateArrow(false, flowArrowView);
                        } else {
                            flowListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, flowArrowView);
                        }
                    }
                });
            } else {
                flowContentLayout.setVisibility(View.GONE);
                emptySectionCount += 1;
            }

            //设置电表数据
            if (lastData.data.elec.size() != 0 && lastData.data.elec.get(0).dataList.size() > 0) {
                electricTimeView.setText(lastData.data.elec.get(0).lastTime);
                electricDataList = new ArrayList<>();
                electricDataList.addAll(lastData.data.elec.get(0).dataList);
                ElectricLastDataAdapter electricAdapter = new ElectricLastDataAdapter(hostContext, electricDataList);
                electricListView.setAdapter(electricAdapter);
                electricContentLayout.setVisibility(View.VISIBLE);
                electricListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openChart(electricDataList.get(position).hasChart, lastData.data.elec.get(0).lastTime,
                                electricDataList.get(position).chartText, Integer.valueOf(lastData.data.elec_id), 3);
                    }
                });
                // Same toggle as the other sections, with no extra list to handle.
                electricArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (electricListView.getVisibility() == View.VISIBLE) {
                            electricListView.setVisibility(View.GONE);
                            rotateArrow(false, electricArrowView);
                        } else {
                            electricListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, electricArrowView);
                        }
                    }
                });
                electricTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (electricListView.getVisibility() == View.VISIBLE) {
                            electricListView.setVisibility(View.GONE);
                            rotateArrow(false, electricArrowView);
                        } else {
                            electricListView.setVisibility(View.VISIBLE);
                            rotateArrow(true, electricArrowView);
                        }
                    }
                });
            } else {
                electricContentLayout.setVisibility(View.GONE);
                emptySectionCount += 1;
            }
            // One non-empty section is enough to keep the content visible; only four hidden
            // sections switch to the no-data layout.
            if (emptySectionCount == 4) {
                dataContentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                dataContentLayout.setVisibility(View.VISIBLE);
            }
        } else if (commonResp.code == 10) {
            // Code 10 is treated as an empty result rather than an error, so no message is shown.
            loadingLayout.setVisibility(View.GONE);
            dataContentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (commonResp.code == 404) {
            // These null checks let a reply handled while the fragment detaches skip the parts
            // that need a context or an activity.
            if (hostContext != null) {
                Toast.makeText(hostContext, commonResp.msg, Toast.LENGTH_SHORT).show();
                // Clearing the stored "mobile" value, then opening LoginActivity and finishing the
                // host activity so Back does not return to this screen.
                PrefsUtils.putValue(hostContext, "mobile", "");
            }
            if (getActivity() != null) {
                Intent intent = new Intent(hostContext, LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } else if (hostContext != null) {
            Toast.makeText(hostContext, commonResp.msg, Toast.LENGTH_SHORT).show();
        }
    }


    //设置箭头的朝向
    private void rotateArrow(boolean lookBottom, ImageView targetView) {
        // The pivot is set to the centre on each call because the size is only known after layout.
        // setRotation is absolute, so calling twice with the same flag leaves the arrow where it
        // is rather than turning it further.
        if (lookBottom) {
            targetView.setPivotX(targetView.getWidth() / 2);
            targetView.setPivotY(targetView.getHeight() / 2);
            targetView.setRotation(0);
        } else {
            targetView.setPivotX(targetView.getWidth() / 2);
            targetView.setPivotY(targetView.getHeight() / 2);
            targetView.setRotation(180);
        }
    }

    //跳转到通用图表
    private void openChart(int hasChart, String lastTime, String chartName, int deviceId, int chartType) {
        // Only rows with hasChart == 1 open a chart; any other value makes the click do nothing.
        if (hasChart == 1) {
            // The chart window runs from AppUtils.getHourBefore(lastTime) to lastTime, passed as
            // air_stime and air_etime.
            String beforeTime = AppUtils.getHourBefore(lastTime);
            Intent intent = new Intent(hostContext, LandSpaceChartActivity4.class);
            Bundle bundle = new Bundle();
            bundle.putString("air_which_chart", chartName);
            bundle.putInt("chart_type", chartType);
            // The chart activity gets the id under a key chosen by chartType: 1 flow_id, 2
            // air_device_chart_id, 3 ele_id; any other chartType passes no id at all.
            if (chartType == 1) {
                bundle.putInt("flow_id", deviceId);
            } else if (chartType == 2) {
                bundle.putInt("air_device_chart_id", deviceId);
            } else if (chartType == 3) {
                bundle.putInt("ele_id", deviceId);
            }
            bundle.putString("air_stime", beforeTime);
            bundle.putString("air_etime", lastTime);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //打开能效的图表
    private void openEnergyChart(int hasChart, String lastTime, String chartName, int deviceId) {
        // Same hasChart rule and time window as openChart, but the id goes under "energy_id" to
        // the energy chart activity, and there is no chart type.
        if (hasChart == 1) {
            String beforeTime = AppUtils.getHourBefore(lastTime);
            Intent intent = new Intent(hostContext, LandSpaceChartActivityForEnergy.class);
            Bundle bundle = new Bundle();
            bundle.putString("air_which_chart", chartName);
            bundle.putInt("energy_id", deviceId);
            bundle.putString("air_stime", beforeTime);
            bundle.putString("air_etime", lastTime);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //设置刷新的布局
    private void initRefreshLayout() {
        // FalsifyFooter with setEnableLoadmore(false) leaves pull-down as the only refresh
        // gesture.
        refreshLayout.setRefreshHeader(new ClassicsHeader(hostContext));
        refreshLayout.setRefreshFooter(new FalsifyFooter(hostContext));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The error layouts are cleared so the result of the new request decides what
                // shows.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                requestLastData();
                // The spinner stops after a fixed 1300 ms, not when the reply arrives, which may
                // come before or after; airListView only supplies a handler for the delay.
                airListView.postDelayed(new Runnable() {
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
                // Repeats the same request as a pull-down refresh and ends the footer after the
                // same fixed 1300 ms delay.
                requestLastData();
                airListView.postDelayed(new Runnable() {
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
        // Cleared so the fragment holds no reference to the activity after detaching, and a later
        // reply is dropped. onAttach sets it again.
        hostContext = null;
    }

    @OnClick(R.id.net_try)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                updateLoadState();
                break;
            default:
                break;
        }
    }
}
