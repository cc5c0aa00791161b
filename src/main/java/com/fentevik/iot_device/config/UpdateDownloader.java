/*
 * Runs downloads on a shared cached thread pool: download first creates the target directory and
 * file, then submits an UpdateDownloadRequest built from the URL, path and listener.
 */
package com.fentevik.iot_device.config;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 功能描述：下载更新工具类
 */

public class UpdateDownloader {

    private ThreadPoolExecutor executor;
    /**
     * Replaced on each download call, so it refers only to the latest request.
     */
    private UpdateDownloadRequest request;
    /**
     * Built eagerly at class load; getInstance returns this one object.
     */
    private static UpdateDownloader instance = new UpdateDownloader();

    private UpdateDownloader() {
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    public static UpdateDownloader getInstance() {
        return instance;
    }

    public void download(String url, String filePath, UpdateDownloadListener listener) {
        ensureFile(filePath);
        request = new UpdateDownloadRequest(url, filePath, listener);
        executor.submit(request);
    }

    /**
     * 确保目录、文件存在
     *
     * @param filePath 文件路径
     */
    private void ensureFile(String filePath) {
        // Keeps the path up to and including the last slash, e.g. /a/b/app.apk gives /a/b/.
        File dir = new File(filePath.substring(0, filePath.lastIndexOf("/") + 1));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // Any exception here is caught and dropped, and download still submits the
                // request.
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }
}
