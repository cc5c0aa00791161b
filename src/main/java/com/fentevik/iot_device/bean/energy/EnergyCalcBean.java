package com.fentevik.iot_device.bean.energy;

/**
 * A computed energy figure (unit consumption over a time range) and its unit.
 */
public class EnergyCalcBean {

    public DataBean data;

    public static class DataBean {
        public String encon;
        public String unit;
    }
}
