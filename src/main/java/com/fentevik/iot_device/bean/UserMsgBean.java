/*
 * Holds one customer's record in info together with the option lists offered when editing it, each
 * option an id and a name; industries use SampleBean2. The record keeps each chosen option both as
 * its id and as its text.
 */
package com.fentevik.iot_device.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A customer's details, plus the option lists (value, status, level, industry) used when editing
 * it. UserMsg and its FollowsBean travel in Intents, so they are Serializable.
 */
public class UserMsgBean {

    public UserMsgDetail data;

    public static class UserMsgDetail {
        public UserMsg info;
        public int isShowFollows;
        public int followsLimit;
        /**
         * SingleSelectAdapter draws lists like this one by each option's name.
         */
        public List<SampleBean1> userValueList;
        public List<SampleBean1> userStatusList;
        public List<SampleBean1> levelList;
        /**
         * SampleBean2 names its text industry, which is the field SingleSelectAdapterForIndustry
         * draws.
         */
        public List<SampleBean2> industryList;

        public static class UserMsg implements Serializable {
            public int id;
            public String username;
            public String name;
            public String job;
            public String mobile;
            public String phone;
            public int status;
            public String tip;
            public String city;
            public String address;
            public String lat;
            public String lon;
            /**
             * Each choice is kept as an id plus its text, here userValueID with userValue, so a
             * picked SampleBean1 fills both.
             */
            public int userValueID;
            public String userValue;
            public int userStatusID;
            public String userStatus;
            public int level;
            public String levelName;
            public int industryID;
            public String industry;
            public String remark;
            public String visitor;
            public String visitTime;
            public String followUp;
            public String followUpTime;
            /**
             * Declared as ArrayList rather than List because ArrayList is Serializable, and
             * UserMsg needs the follows to travel with it.
             */
            public ArrayList<FollowsBean> follows;

            public static class FollowsBean implements Serializable {
                public String id;
                public String name;
            }
        }
    }
}
