/*
 * Carries one device chosen for chart editing as p_id, p_type and p_name, and is Serializable.
 */
package com.fentevik.iot_device.bean.station;

import java.io.Serializable;

/**
 * 图表编辑
 */
public class StationAddFittingBean implements Serializable {

    public int p_id;
    public int p_type;
    public String p_name;

    /**
     * Leaves both ints at 0 and p_name null.
     */
    public StationAddFittingBean() {
    }

    public StationAddFittingBean(int p_id, int p_type, String p_name) {
        this.p_id = p_id;
        this.p_type = p_type;
        this.p_name = p_name;
    }

    @Override
    public String toString() {
        // Prints p_name before p_type, not in field order.
        return "StationAddFittingBean{" +
                "p_id=" + p_id +
                ", p_name='" + p_name + '\'' +
                ", p_type=" + p_type +
                '}';
    }
}
