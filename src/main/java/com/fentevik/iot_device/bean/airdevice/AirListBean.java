package com.fentevik.iot_device.bean.airdevice;

import java.io.Serializable;
import java.util.List;

/**
 * A page of compressors (also dryers or dew-point meters). An entry travels in Intents when
 * picked for a station, so it is Serializable.
 */
public class AirListBean {

    public int code;
    public String msg;
    public AirList data;

    public static class AirList {
        public int total;
        public List<AirListDetail> list;

        public static class AirListDetail implements Serializable {
            public int id;
            public String name;
            public String user;
            public String brand;
            public String model;
            public String sn;
            public String station;
            public String status;
            public String color;
            public TipBean tip;
            public int load_unload;
            public String expire_day;
            public boolean is_expire;
            public boolean isSelected;

            public static class TipBean implements Serializable {
                public String content;
                public String color;
            }
        }
    }
}
