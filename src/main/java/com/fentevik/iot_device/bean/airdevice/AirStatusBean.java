package com.fentevik.iot_device.bean.airdevice;

import java.util.List;

/**
 * Running state of the asked compressors.
 */
public class AirStatusBean {

    public List<DataBean> data;

    public static class DataBean {
        public int running;
    }
}
