/*
 * Update-check response with the same fields as the update part of the about-us response, so both
 * can be handled the same way once parsed.
 */
package com.fentevik.iot_device.bean;

public class CheckUpdateRespBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public NewVersionBean newVersion;

        public static class NewVersionBean {
            public int hasUpdate;
            public int mustUpdate;
            public String version;
            public int versionCode;
            public String releaseNotes;
            public String downloadUrl;
        }
    }
}
