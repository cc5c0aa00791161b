/*
 * Pairs an ImageView with a boolean isJump so both can be passed around as one value.
 */
package com.fentevik.iot_device.bean;

import android.widget.ImageView;

public class HeadImageBean {
    public boolean isJump;
    public ImageView imageView;
}
