/*
 * Holds shared preference keys and cache directory paths. The paths are built when the class first
 * loads, so MyApplication3's instance must exist by then. dataDir lies inside the app cache
 * directory, while geekNewsDir is on external storage.
 */
package com.fentevik.iot_device.utils.image;

import android.os.Environment;

import com.fentevik.iot_device.app.MyApplication3;

import java.io.File;

public class CacheConstants {
    public static final String autoCacheKey = "auto_cache";
    public static final String dataDir = MyApplication3.getInstance().getCacheDir().getAbsolutePath() + File.separator + "data";
    public static final String netCacheDir = dataDir + "/NetCache";
    public static final String noImageKey = "no_image";
    public static final String geekNewsDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "sampledev" + File.separator + "GeekNews";
    public static final String currentItemKey = "current_item";
    public static final String versionPointKey = "version_point";
}
