package com.fentevik.iot_device.httphelp;

/**
 * Receives the outcome of a request: success gets the status code and the response text.
 */
public interface HttpCallBackListener {
    void success(int code, String result);
    void failure();
    void error(int code);
}
