/*
 * Response envelope whose payload is a list of entries with no, addtime and id strings. Each entry
 * also has an isSelect flag that starts false.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.util.List;

public class OrderServiceCarRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String no;
            public String addtime;
            public String id;
            public boolean isSelect;
        }
    }
}
