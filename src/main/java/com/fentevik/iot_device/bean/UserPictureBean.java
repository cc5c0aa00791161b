package com.fentevik.iot_device.bean;

import java.util.List;

/**
 * The pictures of a customer and how many it may hold.
 */
public class UserPictureBean {

    public DataBean data;

    public static class DataBean {
        public int limit;
        public List<PicBean> pic;

        public static class PicBean {
            public String key;
            public String url;
            public String thumbUrl;
        }
    }
}
