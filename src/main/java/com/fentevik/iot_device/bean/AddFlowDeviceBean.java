/*
 * Response for adding or editing a flow device: the device detail, int flags, and two user lists
 * whose entries carry an int selected field.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class AddFlowDeviceBean {

    public int code;
    public String msg;
    public AddFlowDevice data;

    public static class AddFlowDevice {
        public FlowDevice detail;

        public int isAdd;
        public int showDel;
        public List<FlowUser> commUser;
        public List<FlowUser> superUser;

        public static class FlowDevice {
            public int id;
            public String name;
            public String sn;
            public String createDate;
            public String desc;
            public String deviceType;
        }

        public static class FlowUser {
            public int id;
            public String username;
            public int selected;

            /**
             * Prints only the id, for example "id=7", so logging a user list shows which ids it
             * holds but not their names.
             */
            @Override
            public String toString() {
                return "id=" + id;
            }
        }
    }
}
