/*
 * Holds a response whose data wraps a list of entries, each with a string id, number and add time.
 */
package com.fentevik.iot_device.bean.mine;

import java.util.List;

public class ServiceCarBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {

            public String id;
            public String no;
            public String addtime;
        }
    }
}
