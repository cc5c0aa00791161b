package com.fentevik.iot_device.bean;

/**
 * Only code and msg; any detail payload is not mapped.
 */
public class EmployeeDetailBean {

    public int code;
    public String msg;
}
