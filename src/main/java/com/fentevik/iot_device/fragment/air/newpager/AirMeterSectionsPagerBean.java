/*
 * Serializable holder of a title, cid and type, set together by the constructor and passed around
 * as one value.
 */
package com.fentevik.iot_device.fragment.air.newpager;

import java.io.Serializable;

public class AirMeterSectionsPagerBean implements Serializable{
    public String title;
    public String cid;
    public String type;

    public AirMeterSectionsPagerBean(String title, String cid,String type) {
        this.title = title;
        this.cid = cid;
        this.type=type;

    }

}
