package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * A page of energy systems, each with the serial numbers of its meters.
 */
public class EnergySystemListBean {

    public DataBean data;

    public static class DataBean {
        public int count;
        public List<ItemBean> item;

        public static class ItemBean {
            public String id;
            public String device_name;
            public String username;
            public List<MeterBean> elec;
            public List<MeterBean> flow;

            public static class MeterBean {
                public String sn;
            }
        }
    }
}
