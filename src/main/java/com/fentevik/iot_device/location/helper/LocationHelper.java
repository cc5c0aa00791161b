/*
 * Serves as the listener handed to the application's LocationService. Each location received is
 * turned into a city string and, when isFirstSet is true, saved to preferences. It is then
 * reported to the callback in three calls: city, then address, then coordinates. isFirstSet is
 * read on every callback, so it must be set before a location arrives for that location to be
 * stored.
 */
package com.fentevik.iot_device.location.helper;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.utils.PrefsUtils;

/**
 * 通过应用的 LocationService 定位：收到的位置交给 OnLocationListener；isFirstSet 为 true 时
 * 还存为本机位置（location_city、location_latitude、location_longitude，请求参数和地图选点读取它们）。
 */
public class LocationHelper implements BDLocationListener {

    private Context context;
    private OnLocationListener listener;
    private boolean isFirstSet;

    public LocationHelper(Context context, OnLocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setIsFirstSet(boolean isFirstSet) {
        this.isFirstSet = isFirstSet;
    }

    public void startLocation() {
        MyApplication3.getInstance().locationService.start(this);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location is ignored: nothing is saved and no callback runs.
        if (location == null) {
            return;
        }
        // A missing city becomes an empty string, so neither the saved value nor the callback gets
        // null for the city.
        String city = location.getCity() == null ? "" : location.getCity();
        if (isFirstSet) {
            PrefsUtils.putValue(context, "location_city", city);
            // Coordinates are stored as their decimal text, so 31.2 is saved as "31.2".
            PrefsUtils.putValue(context, "location_latitude", String.valueOf(location.getLatitude()));
            PrefsUtils.putValue(context, "location_longitude", String.valueOf(location.getLongitude()));
        }
        if (listener != null) {
            listener.onLocationListener(city);
            // Unlike the city, the address is passed on without a null check.
            listener.onAddressListener(location.getAddrStr());
            listener.onLatitudeListener(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {
    }

    public interface OnLocationListener {
        void onLocationListener(String location);

        void onAddressListener(String address);

        void onLatitudeListener(double latitude, double longitude);
    }
}
