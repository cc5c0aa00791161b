/*
 * Reads and writes strings in the private "config" SharedPreferences file through one instance
 * cached statically on the first call, taken from whichever Context that call passes.
 */
package com.fentevik.iot_device.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
	
	/**
	 * Read only when prefs is first created; changing it afterwards has no effect on the cached
	 * instance.
	 */
	public static String prefName = "config";
	static private SharedPreferences prefs;

    /** 保存键值 */
	static public void putValue(Context context, String key, String value) {
		if (prefs == null) {
            prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
        }
        // commit writes synchronously, blocking the calling thread until the file is stored.
        prefs.edit().putString(key, value).commit();
	}

    /** 此方法要配置putValue方法使用 */
	static public void removeValue(Context context, String key) {
		if (prefs == null) {
            prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
        }
        prefs.edit().remove(key).commit();
	}

    /** 根据key来取出对应的值 */
	static public String getValue(Context context, String key,
                                  String defValue) {
		if (prefs == null) {
            prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defValue);
	}

	// set方法包括removeValue和putValue两步操作
	static public void setValue(Context c, String key, String value) {
		// Removes and then puts in two separate commits; the end state matches a single putValue.
		removeValue(c, key);
		putValue(c, key, value);
	}
}
