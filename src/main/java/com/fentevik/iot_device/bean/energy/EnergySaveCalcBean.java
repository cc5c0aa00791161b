/*
 * Keeps one unit's estimates as data.list with no count; only the two times are numbers (long),
 * while power, flow amount, encon, its unit and result stay strings.
 */
package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * Energy-saving estimates of a unit; start_time and end_time are Unix timestamps.
 */
public class EnergySaveCalcBean {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public long start_time;
            public long end_time;
            public String power;
            public String flow_amount;
            public String encon;
            public String encon_unit;
            public String result;
        }
    }
}
