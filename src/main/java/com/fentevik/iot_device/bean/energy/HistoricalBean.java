/*
 * Keeps one unit's totals for a range as strings: meter serials, start and end time, and flow,
 * energy and section values, each followed by its own unit field.
 */
package com.fentevik.iot_device.bean.energy;

/**
 * Totals of an energy-efficiency unit over a time range.
 */
public class HistoricalBean {

    public DataBean data;

    public static class DataBean {
        public String flow_sn;
        public String elec_sn;
        public String start_time;
        public String end_time;
        public String total_flow;
        public String total_flow_unit;
        public String energy;
        public String energy_unit;
        public String section;
        public String section_unit;
    }
}
