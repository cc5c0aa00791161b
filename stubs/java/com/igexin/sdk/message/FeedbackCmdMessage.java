// Stand-in for the Getui push SDK: the result of a feedback command (action 10006). No feedback is
// sent, so such a result carries no values.
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {

    public String getAppid() {
        return null;
    }

    public String getTaskId() {
        return null;
    }

    public String getActionId() {
        return null;
    }

    public String getResult() {
        return null;
    }

    public long getTimeStamp() {
        return 0;
    }

    public String getClientId() {
        return null;
    }
}
