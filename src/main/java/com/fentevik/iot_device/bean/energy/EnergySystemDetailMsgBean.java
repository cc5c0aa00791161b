package com.fentevik.iot_device.bean.energy;

import java.util.List;

/**
 * An energy system: name, customer and its electricity and flow meters.
 */
public class EnergySystemDetailMsgBean {

    public DataBean data;

    public static class DataBean {
        public String device_name;
        public String username;
        public List<EleBean> ele;
        public List<FlowBean> flow;

        public static class EleBean {
            public String deviceName;
            public String comboxSn;
            public String brand;
            public String model;
        }

        /**
         * A flow meter of the system: the same fields as an electricity meter.
         */
        public static class FlowBean extends EleBean {
        }
    }
}
