/*
 * Response envelope whose payload carries only an order_id string, next to an int code and a msg.
 */
package com.fentevik.iot_device.function.crm.order.bean;

public class OrderAddBean {

    public int code;
    public String msg;
    public DataBean data;


    public static class DataBean {
        public String order_id;
    }
}
