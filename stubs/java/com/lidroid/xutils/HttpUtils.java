// Small working replacement for xUtils 2 HttpUtils: written from this app's calls, not the
// library's source. send() makes the request with HttpURLConnection on a background thread and
// calls back on the main thread: onSuccess with the body (UTF-8) for a status below 300, else
// onFailure with the status as exception code, or with code 0 when the request got no answer.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private final int timeout;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /**
     * send returns nothing here, while xUtils 2 returns an HttpHandler through which the request
     * can be cancelled. Each call also starts its own daemon thread instead of running on the
     * library's shared thread pool, so requests are neither queued nor limited in number.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpException error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod(method.name());
                    writeBody(connection, params);
                    int status = connection.getResponseCode();
                    if (status < 300) {
                        final ResponseInfo<String> info = new ResponseInfo<String>(readBody(connection));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                        return;
                    }
                    error = new HttpException(status, connection.getResponseMessage());
                    connection.disconnect();
                } catch (IOException e) {
                    error = new HttpException(e);
                }
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failure.getMessage());
                    }
                });
            }
        }, "HttpUtils " + url);
        thread.setDaemon(true);
        thread.start();
    }

    private static void writeBody(HttpURLConnection connection, RequestParams params) throws IOException {
        connection.setDoOutput(true);
        if (!params.hasFile()) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : params.bodyParams) {
                String value = param.getValue() == null ? "" : (String) param.getValue();
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = "----xutils" + System.nanoTime();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, Object> param : params.bodyParams) {
            Object value = param.getValue();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"";
            if (value instanceof File) {
                head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
            } else {
                head += "\r\nContent-Type: text/plain; charset=UTF-8";
            }
            out.write((head + "\r\n\r\n").getBytes("UTF-8"));
            if (value instanceof File) {
                InputStream in = new FileInputStream((File) value);
                copy(in, out);
                in.close();
            } else if (value != null) {
                out.write(((String) value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        copy(in, body);
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
