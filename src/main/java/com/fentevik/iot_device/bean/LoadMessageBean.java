/*
 * Response whose data is a single count, held as a string rather than a number.
 */
package com.fentevik.iot_device.bean;

public class LoadMessageBean {

    public int code;
    public String msg;
    public LoadMessageData data;

    public static class LoadMessageData {
        public String count;
    }
}
