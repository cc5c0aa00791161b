package com.fentevik.iot_device.bean.airdevice;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The models of a brand. The list and a model travel in Intents, so they are Serializable.
 */
public class AirModleBean {

    public ArrayList<AirModle> data;

    public static class AirModle implements Serializable {
        public int model_id;
        public String model_name;
        public boolean isSelect;
    }
}
