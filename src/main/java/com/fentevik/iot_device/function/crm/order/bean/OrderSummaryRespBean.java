/*
 * Response envelope shaped like OrderFlowRespBean's. Its list entries add an int type, and its
 * payload adds signature and useTime strings and an int showUseTime next to basePicUrl and
 * thumb_suffix.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderSummaryRespBean {
    public int code;

    public String msg;

    public DataBean data;
    public static class DataBean {


        public String signature;
        public String basePicUrl;
        public String thumb_suffix;
        public List<ListBean> list;

        public String useTime;
        public int showUseTime;

        public static class ListBean {
            public int type;
            public String opName;
            public String actName;
            public String logContent;
            public int actTime;
            public String color;
            public ArrayList<String> pic;
        }
    }
}
