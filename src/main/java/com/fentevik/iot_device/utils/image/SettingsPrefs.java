/*
 * Reads and writes the no-image and auto-cache switches in the private SharedPreferences file
 * my_sp, which getPrefs fetches from the application on each call. Writes use apply, so readers
 * see the new value at once while the disk write happens in the background.
 */
package com.fentevik.iot_device.utils.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentevik.iot_device.app.MyApplication3;

public class SettingsPrefs {
    private static final String prefsName = "my_sp";
    private static final boolean defaultOn = true;
    private static final boolean defaultOff = false;
    public static SharedPreferences getPrefs() {
        return MyApplication3.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean isNoImage() {
        // Defaults to false, so images load until no-image mode is turned on. isAutoCache, by
        // contrast, defaults to true.
        return getPrefs().getBoolean(CacheConstants.noImageKey, defaultOff);
    }

    public static void setNoImage(boolean noImage) {
        getPrefs().edit().putBoolean(CacheConstants.noImageKey, noImage).apply();
    }

    public static boolean isAutoCache() {
        return getPrefs().getBoolean(CacheConstants.autoCacheKey, defaultOn);
    }

    public static void setAutoCache(boolean autoCache) {
        getPrefs().edit().putBoolean(CacheConstants.autoCacheKey, autoCache).apply();
    }
}
