/*
 * Serializable holder read by both fragments' newInstance from a Bundle under "bundleBean", giving
 * the page title and the type and extend_type sent on submit.
 */
package com.fentevik.iot_device.function.mine.bean;

import java.io.Serializable;

public class ThermalFlowMeterParameterBean implements Serializable {
    public String title;
    public String extend_type;
    public String type;

    public ThermalFlowMeterParameterBean() {

    }

    public ThermalFlowMeterParameterBean(String title, String type, String extend_type) {
        this.title = title;
        this.type = type;
        this.extend_type = extend_type;
    }
}
