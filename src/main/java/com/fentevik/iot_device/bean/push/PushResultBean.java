/*
 * Carries a push message as three strings: title, text and content.
 */
package com.fentevik.iot_device.bean.push;

public class PushResultBean {

    public String title;
    public String text;
    public String content;
}
