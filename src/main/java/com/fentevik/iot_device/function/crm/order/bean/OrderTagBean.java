/*
 * Response envelope whose payload is only a list of tag strings, with msg and code.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.util.List;

public class OrderTagBean {

    public String msg;
    public int code;
    public DataBean data;

    public static class DataBean {
        public List<String> tags;
    }
}
