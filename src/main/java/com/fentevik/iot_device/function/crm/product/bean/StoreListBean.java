package com.fentevik.iot_device.function.crm.product.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of products (store). isSelect, isEdit and pType are set by the screens, not sent.
 */
public class StoreListBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int total;
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String id;
            public String name;
            public String pn;
            public String brand;
            public String model;
            public String categoryName;
            public String salePrice;
            public String pic;
            public List<String> point;
            public int pType;
            public boolean isSelect;
            public boolean isEdit;
        }
    }
}
