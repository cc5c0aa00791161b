package com.fentevik.iot_device.bean;

/**
 * Unread message counts per kind.
 */
public class MessageCountBean {

    public DataBean data;

    public static class DataBean {
        public int device;
        public int news;
        public int order;
    }
}
