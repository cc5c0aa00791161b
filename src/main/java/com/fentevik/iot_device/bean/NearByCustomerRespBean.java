/*
 * Holds the parsed nearby-customer answer: a count, then one entry per customer with id, username,
 * userValue, distance and visit.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

/**
 * Customers near the current location, with the last visit of each.
 */
public class NearByCustomerRespBean {

    public int code;
    public DataBean data;

    public static class DataBean {
        public int count;
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public String username;
            public String userValue;
            /**
             * Kept as the text that was sent, not as a number.
             */
            public String distance;
            public VisitBean visit;

            public static class VisitBean {
                public String visitor;
                public String actTime;
            }
        }
    }
}
