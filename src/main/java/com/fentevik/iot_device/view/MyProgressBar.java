package com.fentevik.iot_device.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中 dialog shown while a request runs. Touching outside does not close it; the back key
 * does.
 */
public class MyProgressBar {
    private ProgressDialog progressDialog;

    public MyProgressBar(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgress(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }
}
