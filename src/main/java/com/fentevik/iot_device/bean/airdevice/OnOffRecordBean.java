package com.fentevik.iot_device.bean.airdevice;

import java.util.List;

/**
 * Remote on/off operations on a compressor.
 */
public class OnOffRecordBean {

    public List<RecordList> data;

    public static class RecordList {
        public String n_name;
        public String type;
        public String create_time;
    }
}
