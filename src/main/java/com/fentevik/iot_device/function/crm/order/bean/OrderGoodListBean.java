/*
 * Flat record of one product line: ids, name, pn, two prices, type, brand, model and nums. All are
 * strings, so numbers need parsing.
 */
package com.fentevik.iot_device.function.crm.order.bean;

public class OrderGoodListBean {
    public String id;
    public String product_id;
    public String product_name;
    public String pn;
    public String sale_price;
    public String order_price;
    public String product_type;
    public String brand;
    public String model;
    public String nums;
}
