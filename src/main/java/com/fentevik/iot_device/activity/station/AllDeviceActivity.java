/*
 * Lets the user choose a device category for a chart comparison and passes the final choice back
 * up. initData copies the four device lists out of the parameter bean in the intent. A category
 * click opens AirParamsActivity with that category's type code, or, for custom detection, opens
 * ChartCompareParamActivity directly. Each opened screen gets the same bean, selected parameters
 * and modification position. Whatever result comes back is repacked under the same keys, given a
 * fallback device type for the custom path, and returned before this activity finishes.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.station.AddChartParamBean;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 设备类型选择Activity
 */
public class AllDeviceActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backIv;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout relativeLayoutNoNet; // 无网络
    /**
     * Read from the intent but not passed to any screen opened here.
     */
    private String stationId;
    private AddChartParamBean.DataBean data;
    private ArrayList<AddChartParamBean.DataBean.DetailBean.ChartParamsBean> selectedParams;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.CompressorBean> compressors;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.ElectricityBean> electricities;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.FlowmeterBean> flowmeters;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.CustomDetectBean> customDetects;
    /**
     * Starts at 0 and is not read or changed by any method here.
     */
    private int index = 0;
    private int modPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_device);
        MyApplication3.getInstance().addActivity(this);
        ViewUtils.inject(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getString(R.string.choose_comparison_device));
        backIv.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        stationId = getIntent().getStringExtra("station_id");
        modPosition = getIntent().getIntExtra("mod_position", -1);
        data = (AddChartParamBean.DataBean) getIntent().getSerializableExtra("data");
        selectedParams = (ArrayList<AddChartParamBean.DataBean.DetailBean.ChartParamsBean>) getIntent().getSerializableExtra("selected_params");
        // With no bean, the four lists stay null, and the null checks in onClick make every
        // category tap do nothing; only back still works.
        if (data == null) {
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
        } else {
            // The lists are created even when their source is missing, so a category with no
            // devices still opens AirParamsActivity, which shows its own no-data view.
            compressors = new ArrayList<>();
            electricities = new ArrayList<>();
            flowmeters = new ArrayList<>();
            customDetects = new ArrayList<>();
            if (data.list.compressor != null) {
                compressors.addAll(data.list.compressor); // 空压机列表数据
            }
            if (data.list.electricity != null) {
                electricities.addAll(data.list.electricity);// 电量列表数据
            }
            if (data.list.flowmeter != null) {
                flowmeters.addAll(data.list.flowmeter);// 流量列表数据
            }
            if (data.list.customDetect != null) {
                customDetects.addAll(data.list.customDetect);// 自定义检测列表数据
            }
        }
    }

    @OnClick({R.id.actionbar_back, R.id.flow_rl, R.id.ele_rl, R.id.air_rl, R.id.custom_watch_rl, R.id.environmental_protection_rl})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.flow_rl:
                // Null only when the intent carried no bean; an empty list still proceeds.
                if (flowmeters != null) {
                    intent = new Intent(this, AirParamsActivity.class);
                    // Type codes and request codes match those AirParamsActivity uses: flowmeter 0
                    // with request 2, electricity 1 with request 1, compressor 2 with request 3.
                    intent.putExtra("type", 0);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    intent.putExtra("mod_position", modPosition);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.ele_rl:
                if (electricities != null) {
                    intent = new Intent(this, AirParamsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    intent.putExtra("mod_position", modPosition);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.air_rl:
                if (compressors != null) {
                    intent = new Intent(this, AirParamsActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    intent.putExtra("mod_position", modPosition);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.custom_watch_rl:
                if (customDetects != null) {
                    // Custom detection skips the device list step and opens the parameter screen
                    // directly, with position 0, type 100 and request code 4.
                    intent = new Intent(this, ChartCompareParamActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("selected_params", selectedParams);
                    intent.putExtra("position", 0);
                    intent.putExtra("mod_position", modPosition);
                    intent.putExtra("type", 100);
                    startActivityForResult(intent, 4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // These keys match the extras AirParamsActivity sets in its own result, so both levels
            // pass the same set of values.
            String deviceTypeName = data.getStringExtra("device_type");
            String deviceName = data.getStringExtra("device_name");
            String deviceId = data.getStringExtra("device_id");
            String mUint = data.getStringExtra("mUint");
            String mDesc = data.getStringExtra("mDesc");
            String fieldName = data.getStringExtra("field_name");
            int type = data.getIntExtra("type", -1);
            AddChartParamBean.DataBean params = (AddChartParamBean.DataBean) data.getSerializableExtra("data");

            // Request 4 bypasses AirParamsActivity, which normally supplies device_type; when the
            // parameter screen leaves it empty or absent, the custom-watch label is used instead.
            if (requestCode == 4&& TextUtils.isEmpty(deviceTypeName)){
                deviceTypeName = getString(R.string.custom_watch);
            }
            Intent intent = new Intent();
            intent.putExtra("data", params);
            intent.putExtra("device_type",deviceTypeName);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("mUint", mUint);
            intent.putExtra("mDesc", mDesc);
            intent.putExtra("field_name", fieldName);
            intent.putExtra("device_name", deviceName);
            // The type forwarded is the one in the result, defaulting to -1 if missing, not the
            // code this screen sent.
            intent.putExtra("type", type);
            setResult(RESULT_OK, intent);
            // Finishing right after setResult returns the selection to this screen's caller, so
            // this screen never shows again after a successful pick.
            finish();
        }
    }
}
