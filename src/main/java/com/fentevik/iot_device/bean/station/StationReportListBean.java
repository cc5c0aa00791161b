/*
 * Holds a paged report-list response: data gives count, pageNum and a list of reports, each with
 * an int r_id, start, end and save times and a file URL.
 */
package com.fentevik.iot_device.bean.station;

import java.util.List;

public class StationReportListBean {

    public int code;
    public StationReportData data;
    public String msg;

    public static class StationReportData {

        public int count;
        public int pageNum;
        public List<StationReportList> list;

        public static class StationReportList {

            public int r_id;
            public String startTime;
            public String endTime;
            public String saveTime;
            public String fileUrl;
        }
    }
}
