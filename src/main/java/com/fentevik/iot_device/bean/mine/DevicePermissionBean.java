/*
 * Holds a device-permission response whose data is a list of records, each tying a user to a
 * compressor and combox serial, with start, end and create times and integer is_auth and
 * apply_type flags.
 */
package com.fentevik.iot_device.bean.mine;

import java.util.List;

public class DevicePermissionBean {

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public int id;
        public int compressor_id;
        public String combox_sn;
        public int user_id;
        public String user_name;
        public String start_time;
        public String end_time;
        public int is_auth;
        public int apply_type;
        public String compressor_name;
        public String create_time;
    }
}
