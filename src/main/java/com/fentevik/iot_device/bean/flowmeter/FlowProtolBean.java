package com.fentevik.iot_device.bean.flowmeter;

import java.util.List;

/**
 * Communication protocols of a flow-meter (or pressure-transmitter) model.
 */
public class FlowProtolBean {

    public int code;
    public String msg;
    public List<FlowProtolList> data;

    public static class FlowProtolList {
        public String protol_id;
        public String protol_name;
    }
}
