package com.fentevik.iot_device.bean.airdevice;

/**
 * Whether remote control is open for a compressor.
 */
public class RemotePermissionBean {

    public DataBean data;

    public static class DataBean {
        public int is_open;
    }
}
