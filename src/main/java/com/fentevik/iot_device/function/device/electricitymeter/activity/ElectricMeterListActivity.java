/*
 * Sets its content view from activity_electric_meter_list_new and holds no other logic of its own.
 */
package com.fentevik.iot_device.function.device.electricitymeter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.fentevik.iot_device.R;

public class ElectricMeterListActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_meter_list_new);


    }

}
