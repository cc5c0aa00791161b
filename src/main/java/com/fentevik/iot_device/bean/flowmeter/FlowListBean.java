package com.fentevik.iot_device.bean.flowmeter;

import java.io.Serializable;
import java.util.List;

/**
 * A page of flow meters (or pressure transmitters). An entry travels in Intents when picked, so
 * it is Serializable.
 */
public class FlowListBean {

    public int code;
    public FlowList data;

    public static class FlowList {
        public int count;
        public List<FlowListDetail> list;

        public static class FlowListDetail implements Serializable {
            public int id;
            public String sn;
            public String p_name;
            public String user_name;
            public String brand_name;
            public String model_name;
            public String combox_sn;
            public String plate_sn;
            public String status;
            public String expire_day;
            public boolean is_expire;
            public boolean isSelected;
        }
    }
}
