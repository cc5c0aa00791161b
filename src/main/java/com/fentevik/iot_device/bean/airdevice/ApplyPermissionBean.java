/*
 * Holds the parsed list of remote-control applications: user, staff member, apply type,
 * authorisation state and creation time, all as strings.
 */
package com.fentevik.iot_device.bean.airdevice;

import java.util.List;

/**
 * Applications for remote control of a compressor.
 */
public class ApplyPermissionBean {

    public List<ApplyRecordList> data;

    public static class ApplyRecordList {
        public String user_name;
        public String staff_name;
        public String apply_type;
        public String is_auth;
        public String create_time;
    }
}
