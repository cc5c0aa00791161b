package com.fentevik.iot_device.function.crm.order.bean;

import java.util.List;

/**
 * The service types a service order can have.
 */
public class OrderServiceTypeRespBean {

    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String name;
    }
}
