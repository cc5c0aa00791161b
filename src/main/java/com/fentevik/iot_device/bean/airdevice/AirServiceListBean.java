package com.fentevik.iot_device.bean.airdevice;

import java.util.List;

/**
 * Service orders of a compressor and its service times: hours run, hours left, hours overdue.
 */
public class AirServiceListBean {

    public AirServiceListData data;

    public static class AirServiceListData {
        public int total;
        public List<AirServiceList> list;
        public String runTime;
        public int restTime;
        public int overTime;
        public int isTimeOut;
        public int showRestTime;
        public AirServiceList deviceInfo;

        /**
         * A service order; as deviceInfo only the customer (pUser, pUserID) is given.
         */
        public static class AirServiceList {
            public String order_id;
            public String pUser;
            public int pUserID;
        }
    }
}
