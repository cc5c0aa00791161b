package com.fentevik.iot_device.view;

import android.content.Context;
import android.view.View;

/**
 * Plain coloured strip that StatusBarUtil puts behind the status bar (or over it as a mask); its
 * type tells StatusBarUtil that the strip is already there.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }
}
