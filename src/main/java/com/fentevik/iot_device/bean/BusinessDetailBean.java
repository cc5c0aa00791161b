/*
 * Business detail response: the record itself plus option lists for customer type, source, level
 * and industry. The record keeps ids next to display text: sourceID with source, industryID with
 * industry, and followID with followName. An edit screen can therefore show the text and send back
 * the id.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class BusinessDetailBean {

    public int code;
    public String msg;
    public BusinessDetail data;

    public static class BusinessDetail {
        public BusinessDetailInfo info;

        public List<SampleBean1> customerType;

        public List<SampleBean1> sourceList;

        public List<SampleBean1> levelList;

        public List<SampleBean2> industryList;

        public static class BusinessDetailInfo {
            public int id;
            public int cid;
            public String name;
            public int status;
            public String statusName;
            public int sourceID;
            public String source;
            public String customerType;
            public String buyIntention;
            public int industryID;
            public String industry;
            public String address;
            public String estDealTime;
            public String estDealMoney;
            public String competitorInfo;
            public int followID;
            public String followName;
            public String companyName;
            public String level; // 等级
            public String findTime;
            public String deviceStatus;
            public String projectDifficulty;
            /**
             * Each picture has a key plus a full-size URL and a thumbnail URL, so a list can show
             * the small image and open the large one.
             */
            public List<BusinessPic> pic;

            public static class BusinessPic {
                public String key;
                public String url;
                public String thumbUrl;
            }
        }
    }
}
