package com.fentevik.iot_device.bean;

/**
 * An option of a choice list: its id and its name.
 */
public class SampleBean1 {

    public int id;
    public String name;

    public SampleBean1() {
    }

    public SampleBean1(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
