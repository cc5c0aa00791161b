/*
 * Holds the parsed detail of one device: names, customer, and brand, model and controller as id
 * and name pairs, rated figures as floats, then readings and state flags.
 */
package com.fentevik.iot_device.bean.airdevice;

/**
 * Details of one compressor (also dryer or dew-point meter) with its running state.
 */
public class AirDetialBean {

    public AirDetial data;

    public static class AirDetial {
        public String pName;
        public String pSn;
        public String cSn;
        public String pStation;
        public int pUserID;
        public String pUser;
        public int brandID;
        public String brandName;
        public int modelID;
        public String modelName;
        public int plcID;
        public String plcName;
        public String industryName;
        public int isFc;
        public String fcName;
        public int coolDown;
        public float ratedPower;
        public float ratedSpeed;
        public float ratedPressure;
        public float ratedVoltage;
        public float capacity;
        public String madeDate;
        public String made_num;
        public int nodeNum;
        public String nodeName;
        /**
         * The readings pr, flow, in_temp and dew_temp are kept as strings, as sent.
         */
        public String pr;
        public String flow;
        public String in_temp;
        public String dew_temp;
        /**
         * isRun, isAlarm and isService are ints, not booleans.
         */
        public int isRun;
        public int isAlarm;
        public int isService;
    }
}
