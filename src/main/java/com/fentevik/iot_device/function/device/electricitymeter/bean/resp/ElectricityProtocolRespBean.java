/*
 * Holds a protocol list response of code, msg and DataBean entries; unlike the brand and model
 * entries, these are not Serializable.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean.resp;

import java.util.List;

public class ElectricityProtocolRespBean {

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String protol_id;
        public String protol_name;
        public String protol_desc;
        public String addr_tips;
    }
}
