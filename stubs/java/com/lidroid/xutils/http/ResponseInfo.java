// Small working replacement for xUtils 2 ResponseInfo: written from this app's calls, not the
// library's source. Carries the response body of a successful request in result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
