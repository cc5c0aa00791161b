/*
 * Pairs a title and cid with either an int type or a String status, depending on the constructor;
 * the field not passed keeps its default, so status stays null or type stays 0.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean;

import java.io.Serializable;

public class ElectricityMeterSectionsPagerBean implements Serializable {

    public ElectricityMeterSectionsPagerBean(String title, String cid, int type) {
        this.title = title;
        this.cid = cid;
        this.type = type;
    }

    public ElectricityMeterSectionsPagerBean(String title, String cid, String status) {
        this.title = title;
        this.cid = cid;
        this.status = status;
    }


    public String title;
    public String cid;
    public String status;
    public int type;

}
