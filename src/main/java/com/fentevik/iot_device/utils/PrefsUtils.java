/*
 * Stores and reads single values in the private "share_date" SharedPreferences file, choosing the
 * typed putter or getter from the runtime class of the value or default passed in.
 */
package com.fentevik.iot_device.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

	private static final String PREF_NAME = "share_date";

	/**
	 * 保存数据的方法，拿到数据保存数据的基本类型,然后根据类型调用不同的保存方法
	 * */
	public static void putValue(Context context, String key, Object value) {
		// 得到文件类型的名称
		String type = value.getClass().getSimpleName();
		// value must be non-null because getClass is called on it; a type other than String,
		// Integer, Boolean, Float or Long matches no branch, so commit then writes nothing.
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if ("String".equals(type)) {
			edit.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			edit.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			edit.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			edit.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			edit.putLong(key, (Long) value);
		}
		edit.commit();
	}

	/**
	 * 获取数据，拿到数据保存数据的基本类型,然后根据类型调用不同的获取数据的方法
	 * */
	public static Object getValue(Context context, String key, Object defValue) {
		// The default's class picks the getter, so it must be non-null; unsupported types return
		// null, and reading a key stored under another type throws ClassCastException.
		String type = defValue.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			return sp.getString(key, (String) defValue);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defValue);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defValue);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defValue);
		}
		return null;
	}
}
