package com.fentevik.iot_device.bean.airdevice;

import org.litepal.crud.DataSupport;

/**
 * A model the user typed in, kept on the phone (LitePal table) to be offered again.
 */
public class AirModelSupport extends DataSupport {

    public int model_id;
    public String model_name;
}
