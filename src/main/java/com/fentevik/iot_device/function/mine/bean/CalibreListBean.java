/*
 * Reply shape with a status code, a message and the list of diameter strings offered by the
 * picker.
 */
package com.fentevik.iot_device.function.mine.bean;

import java.util.List;

public class CalibreListBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public List<String> list;
    }
}
