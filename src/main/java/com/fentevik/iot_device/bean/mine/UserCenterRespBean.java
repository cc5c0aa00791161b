/*
 * Holds the user-center response: data carries the login token and user id, profile and contact
 * fields, integer level, status and first-time flags, and the company detail.
 */
package com.fentevik.iot_device.bean.mine;

public class UserCenterRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String token;
        public String userid;
        public String username;
        public int level;
        public String mobile;
        /**
         * Held separately from mobile; nothing here derives one from the other.
         */
        public String showMobile;
        public String areaCode;
        public CompanyDetailBean companyDetail;
        public String headPicUrl;
        public String email;
        public int email_verified;
        public int firstTime;
        public int status;
        /**
         * The reason shown when status is not 1 (login refused).
         */
        public String tips;

        public static class CompanyDetailBean {

            public String name;
            public String manager;
            public String pic;
            public String thumb_suffix;
        }
    }
}
