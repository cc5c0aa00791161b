/*
 * Reports a request's result text, or its failure as an HttpException.
 */
package com.fentevik.iot_device.httphelp;

import com.lidroid.xutils.exception.HttpException;

public interface HttpCallBackListener2 {
    void success(int requestCode, String result);
    void error(HttpException exception);
}
