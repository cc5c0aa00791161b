package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * History chart of an energy-efficiency unit. The series are handed on as JSON to the chart
 * page as they came, so they are kept as plain objects.
 */
public class EnergyShowDataBean {

    public DataBean data;

    public static class DataBean {
        public List<String> in_date;
        public List<Object> chartModel;
    }
}
