/*
 * Callbacks for start, progress, completion and failure of one download.
 */
package com.fentevik.iot_device.config;

/**
 * 下载监听
 */

public interface UpdateDownloadListener {

    void onStart();

    void onComplete(float size, String filePath);

    void onProgress(int percent, String url);

    void onError();
}
