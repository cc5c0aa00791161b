/*
 * Pairs an integer status with a string type, as the sample comment shows.
 */
package com.fentevik.iot_device.bean.mine;

public class MessageSettingBean {

    /**
     * status : 1
     * type : yanshi
     */

    public int status;
    public String type;
}
