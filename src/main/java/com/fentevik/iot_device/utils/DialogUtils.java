/*
 * Shows a confirm dialog built on ActionDialog and reports button presses through IMoreClick. The
 * cancel button is hidden when no cancel text is given, and the title is hidden when no title is
 * given. The dialog cannot be dismissed by back or by an outside touch.
 */
package com.fentevik.iot_device.utils;

import android.content.Context;
import android.view.View;

import com.fentevik.iot_device.R;

public class DialogUtils {
    public Context context;

    public DialogUtils(Context context) {
        this.context = context;

    }

    public void showDialog(final String title, final String msg, final String yseBtnMsg, String noBtnMsg, final IMoreClick iMoreClick) {
        final ActionDialog dialog = new ActionDialog(context, iMoreClick);
        dialog.setMessage(msg);
        dialog.setConfirmText(yseBtnMsg);
        // Null or empty cancel text hides the cancel button and recolors the confirm text.
        if(!(noBtnMsg == null || noBtnMsg.isEmpty())){
            dialog.setCancelText(noBtnMsg);
        }else{
            dialog.setConfirmTextColor(R.color.common_text_blue2);
            dialog.hideCancel();
        }
        if(title != null && !title.isEmpty()){
            dialog.setSpannableContent(msg,  title);
        }else{
            dialog.hideTitle();
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm calls onConfirm and then dismisses. Cancel calls onCancel, but this
                // listener does not dismiss.
                if (view.getId() == R.id.btn_ok) {
                    if (iMoreClick != null) {
                        iMoreClick.onConfirm();
                    }
                    dialog.dismiss();
                }

                if (view.getId() == R.id.btn_cancel) {
                    if (iMoreClick != null) {
                        iMoreClick.onCancel();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * showDialog only ever calls onConfirm and onCancel.
     */
    public interface IMoreClick{
        void onConfirm();
        void onCancel();
        void onNeutral();
        void onExtra();
    }

    public interface IOKClick{
        void onOkClick();
    }
}
