/*
 * Describes one meter with string fields only; brand, model, protol and user each come as an id
 * paired with a name, beside the serials, address and status_name.
 */
package com.fentevik.iot_device.bean.flowmeter;

/**
 * Details of one flow meter (or pressure transmitter).
 */
public class FlowDetailMsgBean {

    public FlowDetailMsg data;

    public static class FlowDetailMsg {
        public String p_name;
        public String sn;
        public String combox_sn;
        public String plate_sn;
        public String addr;
        public String brand_id;
        public String brand_name;
        public String model_id;
        public String model_name;
        public String protol_id;
        public String protol_name;
        public String status_name;
        public String user_id;
        public String user_name;
    }
}
