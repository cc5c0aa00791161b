package com.fentevik.iot_device.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Roles with their staff, and per role the limit of staff it may hold. ConfBean and StaffListBean
 * travel in Intents, so they are Serializable.
 */
public class PermissionManageBean {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;
        public List<ConfBean> conf;

        public static class ListBean {
            public String roleName;
            public ArrayList<StaffListBean> staffList;

            public static class StaffListBean implements Serializable {
                public String id;
                public String name;
                public String job;
            }
        }

        public static class ConfBean implements Serializable {
            public int role;
            public String name;
            public int limit;
        }
    }
}
