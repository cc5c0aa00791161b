package com.fentevik.iot_device.bean.flowmeter;

import java.util.List;

/**
 * A page of the periods for which a device report exists.
 */
public class FlowReportListBean {

    public DataBean data;

    public static class DataBean {
        public int count;
        public List<ListBean> list;

        public static class ListBean {
            public String startDate;
            public String endDate;
        }
    }
}
