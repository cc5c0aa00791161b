/*
 * Has no fields. LocationHelper.startLocation reaches start through MyApplication3.locationService
 * and passes itself as the listener.
 */
package com.fentevik.iot_device.location.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;

/**
 * 定位服务，应用启动时创建（MyApplication3.locationService）。百度定位在这里是替身：
 * 它不定位，所以 start 之后监听收不到任何位置。
 */
public class LocationService {

    public LocationService(Context context) {
    }

    /**
     * 开始定位，位置交给 listener
     */
    public void start(BDLocationListener listener) {
    }
}
