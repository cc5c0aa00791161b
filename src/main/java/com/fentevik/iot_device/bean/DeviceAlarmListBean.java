package com.fentevik.iot_device.bean;

import java.util.List;

public class DeviceAlarmListBean {

    public int code;
    public String msg;
    public AlarmData data;

    public static class AlarmData {
        public int total;
        public int pageNum;

        public List<AlarmList> list;

        public static class AlarmList {
            public int id;
            public String desc;
            public DescArrayBean descArray;
            public int status;
            public String addTime;
            public String releaseTime;

            public static class DescArrayBean {
                public double now_value;
                public String desc;
                public String min_val;
                public String max_val;
            }
        }
    }
}
