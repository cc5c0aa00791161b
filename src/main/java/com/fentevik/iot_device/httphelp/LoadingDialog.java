/*
 * Wraps one ProgressDialog that the back key and outside touches cannot cancel, so only dismiss()
 * closes it. Both constructors build the dialog and keep the context, which show(), dismiss() and
 * isActivityValid cast to Activity; a non-Activity context fails there with a ClassCastException.
 * show() requires the Activity to be neither finishing nor destroyed, while dismiss() requires
 * only that it is not destroyed.
 */
package com.fentevik.iot_device.httphelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.fentevik.iot_device.R;
import com.lidroid.xutils.util.LogUtils;

public class LoadingDialog {

    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Uses the app's loading string and the default dialog theme.
     */
    public LoadingDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            this.context = context;
        }
    }

    /**
     * Uses the caller's text and the customDialog style instead.
     */
    public LoadingDialog(Context context, String text)
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.customDialog);
            progressDialog.setMessage(text);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            this.context = context;
        }
    }

    public void show() {
        if (isActivityValid(context)) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Does nothing unless the dialog is showing, so extra calls are harmless.
     */
    public void dismiss() {
            if (!((Activity) context).isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    /**
     * Show is skipped once the Activity is finishing or destroyed; the state is logged
     * instead.
     */
    private boolean isActivityValid(Context context) {
        Activity activity = (Activity) context;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            return true;
        }
        LogUtils.i("Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
        return false;
    }

}
