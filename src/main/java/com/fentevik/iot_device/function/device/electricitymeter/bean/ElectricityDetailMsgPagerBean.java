/*
 * Carries title, id, sn, device_name, user_name and from in one object that is Serializable
 * through its base class; ElectricityAlarmFragment reads it from its Bundle under "bundleBean" and
 * copies title, id, sn and from.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean;

public class ElectricityDetailMsgPagerBean extends ElectricitySelectionsPagerBaseBean {

    public ElectricityDetailMsgPagerBean(String title, String id, String sn, String device_name, String user_name, int from) {
        this.title = title;
        this.id = id;
        this.sn = sn;
        this.device_name = device_name;
        this.user_name = user_name;
        this.from = from;
    }

    /**
     * Leaves device_name and user_name null and from at 0.
     */
    public ElectricityDetailMsgPagerBean(String title, String id, String sn) {
        this.title = title;
        this.id = id;
        this.sn = sn;
    }

    public String title;
    public String id;
    public String sn;
    public String device_name;
    public String user_name;
    public int from;
}
