package com.fentevik.iot_device.httphelp;

/**
 * Receives the outcome of a request: success gets the caller's request code and the response text,
 * error the server's error code.
 */
public interface HttpCallBackListener {
    void success(int requestCode, String result);
    void failure();
    void error(int errorCode);
}
