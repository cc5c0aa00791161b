/*
 * Single contact record: id, bid and cid, the office, work and private phones, email and fax, and
 * personal details.
 */
package com.fentevik.iot_device.bean;

public class ContactsDetailBean {

    public int code;
    public String msg;
    public ContactsDetail data;

    public static class ContactsDetail {
        public int id;
        public int bid;
        public int cid;
        public String name;
        public String relation;
        /**
         * sex, smoking and drink are int codes rather than text. birthday is kept as a string, so
         * no date parsing happens at this layer.
         */
        public int sex;
        public String company;
        public String job;
        public String officePhone;
        public String workPhone;
        public String privatePhone;
        public String email;
        public String fax;
        public int smoking;
        public int drink;
        public String birthPlace;
        public String interest;
        public String birthday;
        public String character;
        public String remark;
    }
}
