package com.fentevik.iot_device.function.crm.product.bean;

/**
 * Answer to saving a product: its id.
 */
public class StoreSaveRespBean {

    public int code;
    public DataBean data;

    public static class DataBean {
        public String id;
    }
}
