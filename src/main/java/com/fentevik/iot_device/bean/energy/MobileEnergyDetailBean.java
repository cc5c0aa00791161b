package com.fentevik.iot_device.bean.energy;

/**
 * A mobile energy test: its meters, time range, status and totals.
 */
public class MobileEnergyDetailBean {

    public DataBean data;

    public static class DataBean {
        public String name;
        public String p_name;
        public String status;
        public String start_time;
        public String end_time;
        public String total_flow;
        public String total_flow_unit;
        public String energy;
        public String energy_unit;
        public String econ;
        public String econ_unit;
    }
}
