// Stand-in for the Getui push SDK: the result of a command, told apart by its action code.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private int action;

    public int getAction() {
        return action;
    }
}
