/*
 * Daily reminder response: a count and a list of entries, each naming a user and an item with a
 * time description and a difference tip, all held as strings.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class DailyRemindBean {

    public int code;
    public String msg;
    public DailyDataBean data;

    public static class DailyDataBean {
        public int count;
        public List<ListBean> list;

        public static class ListBean {
            public String p_id;
            public String user_id;
            public String name;
            public String field;
            public String timeDesc;
            public String user_name;
            public String diffTip;
        }
    }
}
