/*
 * Holds string constants naming three coordinate types (Baidu latitude/longitude, Baidu Mercator
 * and the national survey system), plus a shared, mutable array of five ascending float weights
 * from 0.1 to 0.8.
 */
package com.fentevik.iot_device.location.service;

import android.content.Context;

/**
 * 
 * 地址工具类
 * 
 */
public class Utils {
	
	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };
	
	/**
	 * BD09LL 表示百度经纬度坐标系
	 */
	public static final String CoorType_BD09LL = "bd09ll";
	
	/**
	 * BD09MC 表示百度墨卡托平面直角坐标系
	 */
	public static final String CoorType_BD09MC = "bd09";
	
	/**
	 * GCJ02 表示国测局经纬度坐标
	 */
	public static final String CoorType_GCJ02 = "gcj02";
	
	public static void getCityCoder(Context context, double latitude, double longitude) {
	}

}
