package com.fentevik.iot_device.bean.flowmeter;

import java.util.List;

/**
 * The readings an alarm can be set on: key (name) and label (desc).
 */
public class AlarmParamsBean {

    public List<AlarmParams> data;

    public static class AlarmParams {
        public String name;
        public String desc;
    }
}
