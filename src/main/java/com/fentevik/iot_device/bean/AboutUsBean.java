/*
 * Response shape for an about-us request: a status code and message wrapping update details and a
 * list of titled contact phone numbers.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class AboutUsBean {

    public int code;
    public String msg;
    public AboutUs data;

    public static class AboutUs {
        public CheckUpdate newVersion;
        public List<Phone> contact;

        public static class CheckUpdate {
            public int hasUpdate;
            public int mustUpdate;
            public String version;// 更新的版本号
            /**
             * versionCode is numeric, unlike the text version, so it is the field that can be
             * compared by order.
             */
            public int versionCode;
            public String releaseNotes;// 更新内容
            public String downloadUrl;// 更新包下载地址
        }

        public static class Phone {
            public String title;
            public String tel;
        }
    }
}
