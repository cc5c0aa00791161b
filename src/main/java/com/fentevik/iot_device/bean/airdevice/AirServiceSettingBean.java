package com.fentevik.iot_device.bean.airdevice;

/**
 * Service interval setting of a compressor, in hours.
 */
public class AirServiceSettingBean {

    public DataBean data;

    public static class DataBean {
        public int runTime;
        public int restTime;
        public int noticeTime;
        public int hasBox;
        public String tips;
    }
}
