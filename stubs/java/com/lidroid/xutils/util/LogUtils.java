// Small working replacement for xUtils 2 LogUtils: written from this app's calls, not the
// library's source. Logs to android.util.Log under one tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void i(String msg) {
        Log.i("LogUtils", msg);
    }
}
