/*
 * Holds a detail response of code and msg plus one DataBean of string fields for a single record.
 * Every field is public with no initial value, so a missing string stays null. Only DataBean is
 * Serializable, so it can be put in a Bundle or Intent on its own while the wrapper cannot.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean.resp;

import java.io.Serializable;

public class ElectricityDetailRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String id;
        public String sn;
        public String status;
        public String brand_id;
        public String addtime;
        public String utime;
        public String admin_id;
        public String plate_sn;
        public String p_name;
        public String combox_sn;
        public String addr;
        public String login_id;
        public String user_id;
        public String model_id;
        public String current_ratio;
        public String voltage_ratio;
        public String protol_id;
        public String user_name;
        public String brand_name;
        public String model_name;
        public String protol_name;
        public String status_name;
        public String add_staff_id;
    }
}
