// Small working replacement for xUtils 2 HttpRequest: written from this app's calls, not the
// library's source. Only the nested HttpMethod enum is used, and only POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
