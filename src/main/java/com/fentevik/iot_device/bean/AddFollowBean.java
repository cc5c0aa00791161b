/*
 * Response listing follow-up steps, each with an id, the step text and a tip, wrapped in the usual
 * code and message envelope.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class AddFollowBean {

    public int code;
    public String msg;
    public AddFollowStep data;

    public static class AddFollowStep {
        public List<StepData> steps;

        public static class StepData {
            public int id;
            public String step;
            public String tip;
        }
    }
}
