/*
 * Holds a push-settings response whose data carries three integer switches for news, device and
 * service notices, matching the sample JSON in the comments.
 */
package com.fentevik.iot_device.bean.mine;

public class PushSettingBean {

    /**
     * code : 1
     * msg : success
     * data : {"news_notice":0,"device_notice":0,"service_notice":0}
     */

    public int code;
    public String msg;
    public PushDataBean data;

    public static class PushDataBean {
        /**
         * news_notice : 0
         * device_notice : 0
         * service_notice : 0
         */

        public int news_notice;
        public int device_notice;
        public int service_notice;
    }
}
