package com.fentevik.iot_device.bean.station;

/**
 * p_id and p_type are ints here, matching the sample values above.
 */
public class ChartParamsBean {

    /**
     * p_id : 12
     * p_type : 13
     * field_name : warning_work_time
     * show_unit : 小时
     */

    public int p_id;
    public int p_type;
    public String field_name;
    public String show_unit;
}
