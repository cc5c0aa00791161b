/*
 * Holds a model list response of code, msg and Serializable DataBean entries with model_id,
 * model_name and model_desc; isSelect starts false.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean.resp;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricityModelRespBean {

    public int code;
    public String msg;
    public ArrayList<DataBean> data;

    public static class DataBean implements Serializable {

        public String model_id;
        public String model_name;
        public String model_desc;
        public boolean isSelect;
    }
}
