package com.fentevik.iot_device.bean;

/**
 * An industry option: its id and its name.
 */
public class SampleBean2 {

    public int id;
    public String industry;
}
