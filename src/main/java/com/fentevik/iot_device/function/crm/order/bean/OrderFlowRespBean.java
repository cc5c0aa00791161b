/*
 * Response envelope whose payload pairs basePicUrl and thumb_suffix with a list of entries. Each
 * entry holds opName, actName, logContent, an int actTime, a color string and an ArrayList of pic
 * strings.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderFlowRespBean {

    public int code;
    public String msg;
    public DataBean data;


    public static class DataBean {
        public String basePicUrl;
        public String thumb_suffix;
        public List<ListBean> list;

        public static class ListBean {
            public String opName;
            public String actName;
            public String logContent;
            public int actTime;
            public String color;
            public ArrayList<String> pic;
        }
    }
}
