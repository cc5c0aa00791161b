package com.fentevik.iot_device.bean.airdevice;

import java.util.List;

/**
 * Staff who may grant remote control of a compressor.
 */
public class DeviceAdminBean {

    public List<DeviceAdminList> data;

    public static class DeviceAdminList {
        public String staff_id;
        public String staff_name;
        public String staff_job;
        public String staff_mobile;
    }
}
