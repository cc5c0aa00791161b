package com.fentevik.iot_device.bean.energy;

/**
 * An energy-efficiency unit: its name and customer, and the compressor, flow meter and
 * electricity meter it joins (a device not joined has no id).
 */
public class EnergyDetailMsgBean {

    public DataBean data;

    public static class DataBean {
        public BaseInfoBean baseInfo;
        public CompressorBean compressor;
        public ElecBean elec;
        public FlowmeterBean flowmeter;

        public static class BaseInfoBean {
            public String p_name;
            public String user_id;
            public String user_name;
            public String compressor_id;
            public String flowmeter_id;
            public String elec_id;
        }

        public static class CompressorBean {
            public String id;
            public String pName;
            public String cSn;
            public String brandName;
            public String modelName;
        }

        /**
         * A meter joined to the unit (electricity meter).
         */
        public static class ElecBean {
            public String id;
            public String p_name;
            public String combox_sn;
            public String brand_name;
            public String model_name;
        }

        /**
         * A flow meter joined to the unit: the same fields as an electricity meter.
         */
        public static class FlowmeterBean extends ElecBean {
        }
    }
}
