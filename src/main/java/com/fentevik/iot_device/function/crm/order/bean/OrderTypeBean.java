/*
 * Holder of a title, a device_id and four ints. The constructor takes them in the order title,
 * cid, device_id, st, status, type, which differs from the field order, so callers must pass
 * arguments in that constructor order.
 */
package com.fentevik.iot_device.function.crm.order.bean;

public class OrderTypeBean {

    public String title;
    public int cid;
    public int status;
    public int st;
    public String device_id;
    public int type;


    public OrderTypeBean(String title, int cid, String device_id, int st, int status, int type){
        this.title = title;
        this.cid = cid;
        this.device_id = device_id;
        this.st = st;
        this.status = status;
        this.type = type;
    }
}
