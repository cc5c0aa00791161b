/*
 * Contact list response: a count plus entries with id, name, job, company and an int isBusiness
 * flag.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class ContactsBean {

    public int code;
    public String msg;
    public ContactsList data;

    public static class ContactsList {
        public int count;

        public List<ContactsInfo> list;

        public static class ContactsInfo {
            public int id;
            public String name;
            public String job;
            public String company;
            public int isBusiness;
        }
    }
}
