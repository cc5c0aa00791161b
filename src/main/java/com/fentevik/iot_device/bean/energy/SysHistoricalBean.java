/*
 * Splits one system's totals for a range into two groups: baseInfo with the start and end time,
 * and rangeData2 with total flow, energy and unit energy, each value paired with a unit string.
 */
package com.fentevik.iot_device.bean.energy;

/**
 * Totals of an energy system over a time range.
 */
public class SysHistoricalBean {

    public DataBean data;

    public static class DataBean {
        public BaseInfoBean baseInfo;
        public RangeData2Bean rangeData2;

        public static class BaseInfoBean {
            public String starttime;
            public String endtime;
        }

        public static class RangeData2Bean {
            public String total_flow;
            public String section_total_flow_unit;
            public String energy;
            public String section_total_energy_unit;
            public String section_unit_energy;
            public String section_unit_energy_unit;
        }
    }
}
