package com.fentevik.iot_device.bean;

public class DomainCheckBean {

    public int code;
    public String msg;
    /**
     * data is a DomainDataBean, the same class that LitePal stores locally.
     */
    public DomainDataBean data;
}
