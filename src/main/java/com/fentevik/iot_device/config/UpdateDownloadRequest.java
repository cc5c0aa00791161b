/*
 * Downloads url into filePath when run. The listener is called in this order: onStart, then
 * onProgress for each new whole percent below 100, then onComplete or onError. Every callback runs
 * on the thread that calls run.
 */
package com.fentevik.iot_device.config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务：把 url 下载到 filePath。回调：onStart 开始；onProgress(百分比, url) 下载中的进度；
 * onComplete(已下载字节数, 文件路径) 下载完成；onError() 下载失败。
 */
public class UpdateDownloadRequest implements Runnable {

    private String url;
    private String filePath;
    private UpdateDownloadListener listener;

    public UpdateDownloadRequest(String url, String filePath, UpdateDownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 10 seconds; a timeout throws an IOException
            // and ends in onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getContentLength returns -1 when the server sends no length; then every percent is 0
            // and no onProgress is sent.
            long length = connection.getContentLength();
            long done = 0;
            int lastPercent = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // 100% 由完成回调报告
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        listener.onProgress(percent, url);
                    }
                }
            }
            // Runs after try-with-resources has closed both streams, so the file is fully written
            // when onComplete receives its path.
            listener.onComplete(done, filePath);
        } catch (IOException e) {
            listener.onError();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
