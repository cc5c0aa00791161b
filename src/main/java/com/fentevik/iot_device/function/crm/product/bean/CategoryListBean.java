package com.fentevik.iot_device.function.crm.product.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The product category tree. A category (with its children) travels in Intents, so it is
 * Serializable.
 */
public class CategoryListBean {

    public int code;
    public DataBean data;

    public static class DataBean {
        public ArrayList<CategoryTreeBean> categoryTree;

        public static class CategoryTreeBean implements Serializable {
            public String id;
            public String name;
            public ArrayList<CategoryTreeBean> child;
        }
    }
}
