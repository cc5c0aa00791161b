/*
 * Holds one station's details: baseInfo has the same fields as a station-list entry, and
 * deviceList groups the station's devices by kind into ten lists that all share DeviceBean.
 */
package com.fentevik.iot_device.bean.station;

import java.util.List;

public class StationMsgBean {

    public int code;
    public StationMsgData data;
    public String msg;

    public static class StationMsgData {

        public BaseInfoBean baseInfo;
        public DeviceListBean deviceList;

        public static class BaseInfoBean {

            public String id;
            public String user_name;
            public String login_id;
            public String p_name;
            public String can_edit;
            public String del;
            public String user_id;
            public String add_staff_id;
            public String admin_id;
            public String addtime;
            public String utime;
        }

        /**
         * Ten lists of one element type, so code walking them can treat every kind the same way.
         */
        public static class DeviceListBean {
            public List<DeviceBean> coldDryer;
            public List<DeviceBean> compressor;
            public List<DeviceBean> dryer;
            public List<DeviceBean> presssensor;
            public List<DeviceBean> airHolder;
            public List<DeviceBean> flowmeter;
            public List<DeviceBean> dry;
            public List<DeviceBean> dew;
            public List<DeviceBean> filter;
            public List<DeviceBean> electricity;

            /**
             * Holds all ids as Strings, though the sample shows them as numbers.
             */
            public static class DeviceBean {
                /**
                 * s_id : 54
                 * id : 32
                 * p_type : 26
                 * p_id : 4
                 */

                public String s_id;
                public String id;
                public String p_type;
                public String p_id;
                /**
                 * p_name is not among the sample keys above.
                 */
                public String p_name;
            }
        }
    }
}
