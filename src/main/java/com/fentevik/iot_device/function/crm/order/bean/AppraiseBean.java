/*
 * Response envelope with an int code, a msg and an AppraiseData payload that holds an order_id, a
 * score kept as a string, a list of tag strings and a comment.
 */
package com.fentevik.iot_device.function.crm.order.bean;

import java.util.List;

public class AppraiseBean {

    public int code;

    public String msg;

    public AppraiseData data;

    public static class AppraiseData {
        public String order_id;
        public String score;
        public List<String> tags;
        public String comment;
    }
}
