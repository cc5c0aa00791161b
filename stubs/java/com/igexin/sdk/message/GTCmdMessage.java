// Stand-in for the Getui push SDK: the result of a command, told apart by its action code. No
// command is sent, so none comes back and no action code is set.
package com.igexin.sdk.message;

public class GTCmdMessage {

    public int getAction() {
        return 0;
    }
}
