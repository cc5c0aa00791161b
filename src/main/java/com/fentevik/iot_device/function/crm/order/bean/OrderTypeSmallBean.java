/*
 * Selectable entry holding a title, an int status_id and an isSelect flag. Its constructor takes
 * status_id before isSelect.
 */
package com.fentevik.iot_device.function.crm.order.bean;

public class OrderTypeSmallBean {
    public String title;
    public boolean isSelect;
    public int status_id;

    public OrderTypeSmallBean(String title, int status_id , boolean isSelect) {
        this.title = title;
        this.status_id = status_id;
        this.isSelect = isSelect;
    }
}
