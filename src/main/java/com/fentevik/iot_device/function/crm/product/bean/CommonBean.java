package com.fentevik.iot_device.function.crm.product.bean;

/**
 * An answer that carries a page address (url).
 */
public class CommonBean {

    public int code;
    public DataBean data;

    public static class DataBean {
        public String url;
    }
}
