package com.fentevik.iot_device.bean.flowmeter;

import java.util.List;

/**
 * Periods for which a flow capacity report exists.
 */
public class FlowCapacityReportListBean {

    public List<DataBean> data;

    public static class DataBean {
        public String start_date;
        public String end_date;
    }
}
