package com.fentevik.iot_device.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px, rounded to the nearest pixel: 10 dp at density 3 gives 30.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
