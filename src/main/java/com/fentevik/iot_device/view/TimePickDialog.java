/*
 * Dialog whose whole content is the dialog_time_pick layout, set in onCreate under the theme
 * passed to the constructor.
 */
package com.fentevik.iot_device.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fentevik.iot_device.R;

public class TimePickDialog extends Dialog {
    public TimePickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_pick);
    }
}
