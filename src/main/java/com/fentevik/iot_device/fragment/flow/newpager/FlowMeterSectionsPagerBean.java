/*
 * Serializable tab settings passed in the "bundleBean" argument; newInstance copies title and cid
 * and sends type as the status parameter.
 */
package com.fentevik.iot_device.fragment.flow.newpager;

import java.io.Serializable;

public class FlowMeterSectionsPagerBean implements Serializable {
    public String title;
    public String cid;
    public int type;

    public FlowMeterSectionsPagerBean(String title, String cid, int type) {
        this.title = title;
        this.cid = cid;
        this.type = type;
    }
}
