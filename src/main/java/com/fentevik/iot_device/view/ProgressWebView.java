/*
 * Shows page-load progress in a horizontal ProgressBar added as a child of the WebView, driven by
 * the progress callback of the WebChromeClient that the constructor installs.
 */
package com.fentevik.iot_device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is full width and 8 pixels tall. WebView's LayoutParams also take x and y, and
        // 0,0 puts it at the top-left.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden, and any lower value shows it again. A later call to
                // setWebChromeClient replaces this client, and the bar then stops updating.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
