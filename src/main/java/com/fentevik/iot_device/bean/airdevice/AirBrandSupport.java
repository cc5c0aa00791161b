package com.fentevik.iot_device.bean.airdevice;

import org.litepal.crud.DataSupport;

/**
 * A brand the user typed in, kept on the phone (LitePal table) to be offered again.
 */
public class AirBrandSupport extends DataSupport {

    public int brand_id;
    public String brand_name;
    public int type;
}
