// Stand-in for the Getui push SDK: the result of a set-tag command (action 10009). No tag is set,
// so such a result carries no values.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {

    public String getSn() {
        return null;
    }

    public String getCode() {
        return null;
    }
}
