/*
 * Paged alarm response: total and pageNum describe the page, and each entry has a description, an
 * int status, and the times it was added and released.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class AlarmListBean {

    public int code;
    public String msg;
    public AlarmListData data;

    public static class AlarmListData {
        public int total;
        public int pageNum;

        public List<AlarmList> list;

        public static class AlarmList {
            public int id;
            public String desc;
            public int status;
            public String addTime;
            public String releaseTime;
        }
    }
}
