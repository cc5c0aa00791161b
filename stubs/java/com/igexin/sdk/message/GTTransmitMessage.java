// Stand-in for the Getui push SDK: a pass-through message as GTIntentService receives it: its
// payload, this package and this install's client id. With no push server there is no app id,
// task id or message id.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;
    private final String pkgName;
    private final String clientId;

    public GTTransmitMessage(byte[] payload, String pkgName, String clientId) {
        this.payload = payload;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return null;
    }

    public String getTaskId() {
        return null;
    }

    public String getMessageId() {
        return null;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
