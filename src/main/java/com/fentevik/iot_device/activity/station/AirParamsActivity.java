/*
 * Lets the user pick one device of a single category (flowmeter, electricity meter or air
 * compressor) to compare in a chart, then relays the chosen parameter back to the caller. initData
 * reads the category code and the full parameter bean from the launching intent, copies that
 * category's devices into a local list, and either shows the no-data view or hands the list to
 * setupDeviceList. A row tap records the device's type name, name and id in fields and opens
 * ChartCompareParamActivity. onActivityResult combines the returned parameter fields with those
 * recorded fields, so a row must have been tapped before a result arrives.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.station.CompareAirAdapter;
import com.fentevik.iot_device.adapter.station.CompareEleAdapter;
import com.fentevik.iot_device.adapter.station.CompareFlowAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.station.AddChartParamBean;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 对比设备选择Activity
 */
public class AirParamsActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backIv;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceTv;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout progressDialog; // 进入页面加载动画
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout relativeLayoutNoNet; // 无网络
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLay; // 没有数据
    @ViewInject(R.id.search_ll)
    private LinearLayout searchLl;
    @ViewInject(R.id.list_view)
    private ListView deviceListView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.device_select_confirm)
    private TextView confirmTv;

    /**
     * Index of the chart entry being edited, read with a default of -1 and forwarded unchanged to
     * the next screen.
     */
    private int modPosition;
    /**
     * Only the list matching deviceType is filled; the other three stay empty for the life of the
     * activity.
     */
    private ArrayList<AddChartParamBean.DataBean.DeviceList.CompressorBean> compressors = new ArrayList<>();
    private ArrayList<AddChartParamBean.DataBean.DeviceList.ElectricityBean> electricities = new ArrayList<>();
    private ArrayList<AddChartParamBean.DataBean.DeviceList.FlowmeterBean> flowmeters = new ArrayList<>();
    private ArrayList<AddChartParamBean.DataBean.DeviceList.CustomDetectBean> customDetects = new ArrayList<>();
    private AddChartParamBean.DataBean data;
    /**
     * Identity of the most recently tapped device, set in the item click handlers and read in
     * onActivityResult because the child screen's result does not carry it.
     */
    private String deviceTypeName, deviceName, deviceId;
    private int deviceType;
    /**
     * Parameters already on the chart, passed through to ChartCompareParamActivity as received.
     */
    private ArrayList<AddChartParamBean.DataBean.DetailBean.ChartParamsBean> selectedParams;
    private int chartId;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.ChartParams> chartParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_device_select);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        // The loading GIF sits inside the loading layout, so it is looked up from that layout
        // rather than from the activity.
        CustomGifView gifView = (CustomGifView) progressDialog
                .findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.choose_comparison_device));
        addDeviceTv.setVisibility(View.GONE);
        confirmTv.setVisibility(View.GONE);
        searchLl.setVisibility(View.GONE);
        backIv.setVisibility(View.VISIBLE);

        // Must run after ViewUtils.inject, since it touches the injected views.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The loading layout is hidden at once because all data comes from the intent and nothing
        // is fetched here.
        progressDialog.setVisibility(View.GONE);
        chartId = getIntent().getIntExtra("cid", 0);
        // Category code: 0 flowmeter, 1 electricity, 2 compressor, 3 custom detection; it picks
        // which list of data.list is copied below.
        deviceType = getIntent().getIntExtra("type", 0);
        modPosition = getIntent().getIntExtra("mod_position", -1);
        selectedParams = (ArrayList<AddChartParamBean.DataBean.DetailBean.ChartParamsBean>) getIntent().getSerializableExtra("selected_params");
        if (deviceType == 1) {
            data = (AddChartParamBean.DataBean) getIntent().getSerializableExtra("data");
            // A null sublist is treated like an empty one, so either case reaches the no-data
            // branch.
            if (data.list.electricity != null) {
                electricities.addAll(data.list.electricity);
            }
            // Returning here skips the refresh setup and setupDeviceList, so the list never gets
            // an adapter and only the no-data layout shows.
            if (electricities.size() == 0) {
                deviceListView.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
                return;
            }
        } else if (deviceType == 0) {
            data = (AddChartParamBean.DataBean) getIntent().getSerializableExtra("data");
            if (data.list.flowmeter != null) {
                flowmeters.addAll(data.list.flowmeter);
            }
            if (flowmeters.size() == 0) {
                deviceListView.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
                return;
            }
        } else if (deviceType == 2) {
            data = (AddChartParamBean.DataBean) getIntent().getSerializableExtra("data");
            if (data.list.compressor != null) {
                compressors.addAll(data.list.compressor);
            }
            if (compressors.size() == 0) {
                deviceListView.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
                return;
            }
        } else if (deviceType == 3) {
            data = (AddChartParamBean.DataBean) getIntent().getSerializableExtra("data");
            if (data.list.customDetect != null) {
                customDetects.addAll(data.list.customDetect);
            }
            if (customDetects.size() == 0) {
                deviceListView.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
                return;
            }
        }
        // The list is a fixed copy of intent data, so pull-to-refresh and load-more are both
        // turned off.
        refreshLayout.setEnableLoadmore(false);//关闭加载
        refreshLayout.setEnableRefresh(false);//关闭刷新

        setupDeviceList();
    }

    /**
     * 设置设备列表
     */
    private void setupDeviceList() {

        // Each branch pairs a category with its adapter and a request code (electricity 1,
        // flowmeter 2, compressor 3); onActivityResult handles every request code the same way.
        if (deviceType == 1) {
            CompareEleAdapter adapter = new CompareEleAdapter(this, electricities);
            deviceListView.setAdapter(adapter);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stored in fields rather than locals because they are only needed after
                    // ChartCompareParamActivity returns.
                    deviceTypeName = electricities.get(position).type_name;
                    deviceName = electricities.get(position).p_name;
                    deviceId = electricities.get(position).p_id;
                    chartParams = new ArrayList<>();
                    chartParams.addAll(electricities.get(position).list);
                    Intent intent = new Intent(AirParamsActivity.this, ChartCompareParamActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    // Index within this category's list, not within all devices; for example,
                    // tapping the third flowmeter sends position 2 with type 0.
                    intent.putExtra("position", position);
                    intent.putExtra("device_id", electricities.get(position).p_id);
                    intent.putExtra("mod_position", modPosition);
                    // The child screen receives the same category code that was passed to this
                    // activity.
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                }
            });
        } else if (deviceType == 0) {
            CompareFlowAdapter adapter = new CompareFlowAdapter(this, flowmeters);
            deviceListView.setAdapter(adapter);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    deviceTypeName = flowmeters.get(position).type_name;
                    deviceName = flowmeters.get(position).p_name;
                    deviceId = flowmeters.get(position).p_id;
                    chartParams = new ArrayList<>();
                    chartParams.addAll(flowmeters.get(position).list);
                    Intent intent = new Intent(AirParamsActivity.this, ChartCompareParamActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    intent.putExtra("position", position);
                    intent.putExtra("device_id", flowmeters.get(position).p_id);
                    intent.putExtra("mod_position", modPosition);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 2);
                }
            });
        } else if (deviceType == 2) {
            CompareAirAdapter adapter = new CompareAirAdapter(this, compressors);
            deviceListView.setAdapter(adapter);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    deviceTypeName = compressors.get(position).type_name;
                    deviceName = compressors.get(position).p_name;
                    deviceId = compressors.get(position).p_id;
                    chartParams = new ArrayList<>();
                    chartParams.addAll(compressors.get(position).list);
                    Intent intent = new Intent(AirParamsActivity.this, ChartCompareParamActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    intent.putExtra("position", position);
                    intent.putExtra("device_id", compressors.get(position).p_id);
                    intent.putExtra("mod_position", modPosition);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 3);
                }
            });
        }
    }

    @OnClick({R.id.actionbar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:// 返回
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves this screen open, so the user can pick another
        // device.
        if (resultCode == RESULT_OK && data != null) {
            int intExtra = data.getIntExtra("type", -1);
            String uint = data.getStringExtra("mUint");
            String mDesc = data.getStringExtra("mDesc");
            String field_name = data.getStringExtra("field_name");
            Intent intent = new Intent();
            // Forwards the bean returned by the child screen, not the copy this activity received,
            // so any changes made there carry upward.
            intent.putExtra("data", (AddChartParamBean.DataBean) data.getSerializableExtra("data"));
            intent.putExtra("type", intExtra);
            intent.putExtra("mUint", uint);
            intent.putExtra("mDesc", mDesc);
            intent.putExtra("field_name", field_name);
            // These three values come from the last row tapped before the child screen was opened.
            intent.putExtra("device_type", deviceTypeName);
            intent.putExtra("device_name", deviceName);
            intent.putExtra("device_id", deviceId);
            setResult(RESULT_OK, intent);
            // Finishing here sends the chosen device and parameter straight back to the screen
            // that opened this one.
            finish();
        }
    }
}
