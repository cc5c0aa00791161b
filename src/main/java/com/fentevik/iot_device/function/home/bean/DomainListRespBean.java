/*
 * Holds a parsed domain list response: a status code and message, plus a counted page of company
 * entries, each with its domain, token and a selection flag.
 */
package com.fentevik.iot_device.function.home.bean;

import java.io.Serializable;
import java.util.List;

public class DomainListRespBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int count;
        public int pageNum;
        public List<ListBean> list;

        public static class ListBean implements Serializable {
            public String company;
            public String domain;
            public String token;
            public boolean isSelect;
        }
    }
}
