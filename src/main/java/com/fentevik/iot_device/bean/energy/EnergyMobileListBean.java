/*
 * Carries one page of mobile energy tests, with the list in a field also named data, so entries
 * are reached as data.data; each entry has names, type, meter names and status as strings.
 */
package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * A page of mobile energy tests.
 */
public class EnergyMobileListBean {

    public DataBean data;

    public static class DataBean {
        public int count;
        public List<ItemBean> data;

        public static class ItemBean {
            public String id;
            public String name;
            public String type;
            public String user_name;
            public String flowmeter_name;
            public String electric_name;
            public String status;
        }
    }
}
