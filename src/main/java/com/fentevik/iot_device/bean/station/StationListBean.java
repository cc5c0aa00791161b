/*
 * Holds a paged station-list response: data gives count, pageNum and a list of stations, each with
 * ids, owner and adder fields, name and times.
 */
package com.fentevik.iot_device.bean.station;

import java.util.List;

public class StationListBean {

    public int code;
    public StationData data;
    public String msg;

    public static class StationData {

        public int count;
        public int pageNum;
        public List<StationList> list;

        public static class StationList {

            public String id;
            public String user_name;
            public String login_id;
            public String p_name;
            /**
             * can_edit and del are Strings here, not ints or booleans.
             */
            public String can_edit;
            public String del;
            public String user_id;
            public String add_staff_id;
            public String admin_id;
            public String addtime;
            public String utime;
        }
    }
}
