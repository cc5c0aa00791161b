/*
 * Holds one page of energy-efficiency units as public fields: data.count plus data.list, where
 * each entry keeps its id, names, meter values and status as strings.
 */
package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * A page of energy-efficiency units.
 */
public class EnergyListBean {

    public DataBean data;

    public static class DataBean {
        public int count;
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public String p_name;
            public String user_name;
            public String flowmeter;
            public String elec;
            public String status;
        }
    }
}
