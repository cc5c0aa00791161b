/*
 * Holds a brand list response of code, msg and Serializable DataBean entries; isSelect starts
 * false on each entry.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean.resp;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricityBrandRespBean {

    public int code;
    public String msg;
    public ArrayList<DataBean> data;

    public static class DataBean implements Serializable {

        public String brand_id;
        public String brand_name;
        public boolean isSelect;
    }
}
