/*
 * Knowledge article list response: a total plus entries with title, img, read, add and update
 * times, and zan. Every entry field is text except the int id.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class KnowLibsBean {

    public int code;
    public String msg;
    public KnowLibsData data;

    public static class KnowLibsData {
        public int total;

        public List<KnowLibsList> list;

        public static class KnowLibsList {
            public int id;
            public String title;
            public String img;
            public String read;
            public String addtime;
            public String updatetime;
            public String zan;
        }
    }
}
