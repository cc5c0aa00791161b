/*
 * Response carrying two phone numbers, one for sales and one for service, inside the code and
 * message envelope.
 */
package com.fentevik.iot_device.bean;

public class AboutUsPhoneBean {

    public int code;
    public String msg;
    public AboutUsPhone data;

    public static class AboutUsPhone {
        public String sellPhone;
        public String serverPhone;
    }
}
