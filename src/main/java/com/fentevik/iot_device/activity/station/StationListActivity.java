/*
 * Displays the activity_station_list_new layout and adds no behavior of its own.
 */
package com.fentevik.iot_device.activity.station;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.fentevik.iot_device.R;

public class StationListActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_list_new);
    }
}
