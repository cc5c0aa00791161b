package com.fentevik.iot_device.bean.flowmeter;

import java.util.List;

/**
 * Models of a flow-meter (or pressure-transmitter) brand.
 */
public class FlowModelBean {

    public int code;
    public String msg;
    public List<FlowModelList> data;

    public static class FlowModelList {
        public String model_id;
        public String model_name;
    }
}
