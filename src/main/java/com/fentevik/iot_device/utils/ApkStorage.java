/*
 * Prepares an empty .apk file named after a version, under a fentevik folder on external storage,
 * and publishes the result in static fields. ready is true only when storage is mounted and the
 * file already exists or could be created.
 */
package com.fentevik.iot_device.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ApkStorage {
    public static boolean ready;
    public static File apkDir = null;
    public static File apkFile = null;

    static public void prepareApkFile(String versionName) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            ready = true;
            apkDir = new File(Environment.getExternalStorageDirectory(), "/fentevik");
            apkFile = new File(apkDir, versionName + ".apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            if (!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    ready = false;
                    e.printStackTrace();
                }
            }
        } else {
            ready = false;
        }
    }
}
