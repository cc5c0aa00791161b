/*
 * Flow meter list screen: a FragmentActivity that only inflates activity_flowmeter_list_new, so
 * everything shown comes from that layout.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.fentevik.iot_device.R;

/**
 * 流量计列表
 */
public class FlowMeterListActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flowmeter_list_new);
    }

}
