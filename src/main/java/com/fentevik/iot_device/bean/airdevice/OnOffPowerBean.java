package com.fentevik.iot_device.bean.airdevice;

/**
 * Whether the user may switch a compressor on or off, and the state of the application.
 */
public class OnOffPowerBean {

    public DataBean data;

    public static class DataBean {
        public int has_power;
        public int apply_status;
        public String apply_status_tip;
    }
}
