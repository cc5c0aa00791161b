/*
 * Response envelope whose payload carries a single url string, with msg and an int code.
 */
package com.fentevik.iot_device.function.crm.order.bean;

public class OrderDocRespBean {

    public String msg;
    public int code;
    public DataBean data;


    public static class DataBean {
        public String url;
    }
}
