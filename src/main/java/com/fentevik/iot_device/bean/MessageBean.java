package com.fentevik.iot_device.bean;

import java.util.List;

/**
 * Message list of one kind: unread count, total and the messages. jump tells where a message
 * leads: source/base pick the screen, id the record there, url a web page.
 */
public class MessageBean {

    public MessageDataBean data;

    public static class MessageDataBean {
        public int count;
        public int unreadCount;
        public List<MessageList> list;

        public static class MessageList {
            public int id;
            public String title;
            public String content;
            public String addtime;
            public int isRead;
            public int messageType;
            public JumpBean jump;

            public static class JumpBean {
                public String source;
                public String base;
                public int id;
                public String url;
            }
        }
    }
}
