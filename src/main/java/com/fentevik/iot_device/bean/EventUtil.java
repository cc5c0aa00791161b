/*
 * Event object carrying two ints and a boolean. The values are set once in the constructor and
 * read only through getters, so an instance never changes after it is created.
 */
package com.fentevik.iot_device.bean;

/**
 * 工具事件
 */
public class EventUtil {
    private int msg;
    private int type;
    private boolean isAddOrDel;

    public EventUtil(int msg, int type, boolean isAddOrDel) {
        this.msg = msg;
        this.type = type;
        this.isAddOrDel = isAddOrDel;
    }

    public int getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public boolean getisAddOrDel() {
        return isAddOrDel;
    }
}
