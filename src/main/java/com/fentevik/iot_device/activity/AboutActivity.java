/*
 * Shows a static about-us screen: creating the activity only inflates its layout, with no other
 * logic.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fentevik.iot_device.R;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
