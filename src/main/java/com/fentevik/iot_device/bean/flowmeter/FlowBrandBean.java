/*
 * Wraps the brand list response: the top-level code and msg, plus data as brand_id and brand_name
 * string pairs.
 */
package com.fentevik.iot_device.bean.flowmeter;

import java.util.List;

/**
 * Flow-meter (or pressure-transmitter) brands.
 */
public class FlowBrandBean {

    public int code;
    public String msg;
    public List<FlowBrandList> data;

    public static class FlowBrandList {
        public String brand_id;
        public String brand_name;
    }
}
