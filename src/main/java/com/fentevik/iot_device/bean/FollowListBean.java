/*
 * Follow-up list response: a publish-button flag and entries with title, remark, time, staff, the
 * contact followed, replies and likes. Replies and likes both name a publisher by id and name.
 * Replies add a target name, the content and an isOwner int. isHadLike on each entry is an int
 * flag rather than a boolean.
 */
package com.fentevik.iot_device.bean;

import java.util.List;

public class FollowListBean {

    public int code;
    public String msg;
    public FollowListDetail data;

    public static class FollowListDetail {
        public int isShowPublishButton;

        public List<FollowList> list;

        public static class FollowList {
            public int id;
            public String title;
            public String remark;
            public String actTime;
            public String staff;
            public Follower contacts;
            public List<ReplyList> replyList;
            public List<LikeList> likeList;
            public int isHadLike;

            public static class Follower {
                public int id;
                public String name;
            }

            public static class ReplyList {
                public int publisherID;
                public String publisher;
                public String replyToName;
                public String content;
                public int id;
                public int isOwner;
            }

            public static class LikeList {
                public int publisherID;
                public String publisher;
            }
        }
    }
}
