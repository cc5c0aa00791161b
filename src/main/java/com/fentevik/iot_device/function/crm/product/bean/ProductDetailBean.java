package com.fentevik.iot_device.function.crm.product.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Details of a product. DataBean travels in an Intent to the edit screen, so it is Serializable.
 */
public class ProductDetailBean {

    public int code;
    public DataBean data;

    public static class DataBean implements Serializable {
        public String id;
        public String name;
        public String pn;
        public String brand;
        public String model;
        public String categoryId;
        public String categoryName;
        public String costPrice;
        public String salePrice;
        public String remark;
        public List<String> point;
        public List<PicBean> pic;

        public static class PicBean implements Serializable {
            public String key;
            public String url;
        }
    }
}
