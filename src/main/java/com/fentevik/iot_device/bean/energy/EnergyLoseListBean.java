/*
 * Carries one page of energy results per time range: data.count and data.list, with each entry's
 * id, start and end time, the figure encon and its unit, all as strings.
 */
package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * A page of energy figures computed over time ranges.
 */
public class EnergyLoseListBean {

    public EnergyLseDataBean data;

    public static class EnergyLseDataBean {
        public int count;
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public String start_time;
            public String end_time;
            public String encon;
            public String unit;
        }
    }
}
