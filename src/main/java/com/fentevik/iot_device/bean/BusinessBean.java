/*
 * Business list response that also carries the filter options shown beside the list: step choices
 * as key and value pairs, and sort choices by id and name. Both option types have an isSelect
 * boolean, which is false unless set, so the screen can mark its current choice on the same
 * objects.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class BusinessBean {

    public int code;
    public String msg;
    public Business data;

    public static class Business {
        public int total;
        /**
         * perPage together with total gives the page count; for example, total 45 with perPage 20
         * gives three pages, the last holding five entries.
         */
        public int perPage;

        public List<BusinessTypeSmallBean> stepList;

        public List<BusinessList> list;

        public List<BusinessSortBean> sortList;

        public static class BusinessTypeSmallBean {
            public int key;
            public String val;
            public boolean isSelect;
        }

        public static class BusinessList {
            public int id;
            public int cid;
            public String name;
            public String companyName;
            public int status;
            public String estDealTime;
            public String estDealMoney;
            public String statusIcon;
            public String statusName;
            public String followName;
            public String pic;
        }

        public static class BusinessSortBean {
            public int id;
            public String name;
            public boolean isSelect;
        }
    }
}
