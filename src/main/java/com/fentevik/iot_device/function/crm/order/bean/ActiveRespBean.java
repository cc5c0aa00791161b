/*
 * Response envelope whose data payload is a single boolean, next to an int code and a msg string.
 */
package com.fentevik.iot_device.function.crm.order.bean;

public class ActiveRespBean {

    public int code;
    public String msg;
    public boolean data;

}
