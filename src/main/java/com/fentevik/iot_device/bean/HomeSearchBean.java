/*
 * Search response whose data is a list of groups, each with a type, an isMore int and its results.
 * All results share one class whose fields cover every kind of result, so many fields may be
 * absent for any given entry.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class HomeSearchBean {

    public int code;
    public String msg;
    public List<HomeSearchData> data;

    public static class HomeSearchData {
        public List<HomeSearchList> list;
        public String type;
        public int isMore;

        public static class HomeSearchList {
            public String id;
            public String username;
            public String pName;
            public String status;
            public String subType;
            public String title;
            public String type;
        }
    }
}
