/*
 * Minimal response envelope for calls whose only result is a status code and a message.
 */
package com.fentevik.iot_device.bean;

public class CommonRespBean {

    public int code;
    public String msg;
}
