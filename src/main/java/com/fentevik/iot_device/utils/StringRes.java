/*
 * Resolves string resources, plain or formatted with arguments, through the instance returned by
 * MyApplication3.getInstance(), so callers need no Context.
 */
package com.fentevik.iot_device.utils;

import com.fentevik.iot_device.app.MyApplication3;

public class StringRes {


    public static String getString2(int resId) {
        return MyApplication3.getInstance().getString(resId);
    }

    public static String getFormattedString(int stringTextId, Object... formatArgs) {
        return MyApplication3.getInstance().getString(stringTextId, formatArgs);
    }
}
