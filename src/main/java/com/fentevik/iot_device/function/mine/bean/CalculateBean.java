/*
 * Reply shape with a status code, a message and one numeric result.
 */
package com.fentevik.iot_device.function.mine.bean;

public class CalculateBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public double result;
    }
}
