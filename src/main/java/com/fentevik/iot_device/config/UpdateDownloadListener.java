package com.fentevik.iot_device.config;

/**
 * 下载监听
 */

public interface UpdateDownloadListener {

    /**
     * Callbacks for the listener passed to UpdateDownloader.download.
     */
    void onStart();

    void onProgress(float progress, String downloadSpeed);

    void onError(int code, String msg);

    void onComplete();
}
