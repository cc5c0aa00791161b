package com.fentevik.iot_device.bean;

import org.litepal.crud.DataSupport;

/**
 * Extends DataSupport, so LitePal must be initialized before instances are saved or queried.
 */
public class DomainDataBean extends DataSupport{
    public int id;

    public String company;
    public String domain;
    public String addtime;
    public String token;

}
