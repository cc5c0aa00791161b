/*
 * Holds the parsed answer for a customer list: code and msg, then total and the entries, each with
 * its id, username and display texts.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

/**
 * A page of customers (or users): total and the entries.
 */
public class UserListBean {

    public int code;
    public String msg;
    public UserList data;

    public static class UserList {
        public int total;
        public List<UserListDetail> list;

        public static class UserListDetail {
            public int id;
            public String username;
            public String userValue;
            public String description;
            public String statusTip;
            public String subTip;
            /**
             * A string, not a parsed colour value.
             */
            public String color;
        }
    }
}
