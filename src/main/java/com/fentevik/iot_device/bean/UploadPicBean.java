package com.fentevik.iot_device.bean;

/**
 * Answer to a picture upload: the id of the record the pictures belong to.
 */
public class UploadPicBean {

    public DataBean data;

    public static class DataBean {
        public int id;
    }
}
