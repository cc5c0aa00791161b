/*
 * Hosts a layout-only screen for the compressor list: it inflates that layout on creation and has
 * no other logic of its own.
 */
package com.fentevik.iot_device.activity.compressor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.fentevik.iot_device.R;

public class CompressorListActivity extends FragmentActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressor_list_new);
    }
}
