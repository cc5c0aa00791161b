// Stand-in for the QR capture module's decode handler: the capture Activity's handler, to which the
// module's decode thread posts what it decoded. With no camera frames nothing is decoded here; a
// message carrying a zxing Result (as the decode thread sends it) is handed to the capture
// Activity's handleDecode, without a barcode picture.
package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.fentevik.iot_device.activity.QRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

public class CaptureActivityHandler extends Handler {
    private final QRCodeActivity activity;

    public CaptureActivityHandler(QRCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.obj instanceof Result) {
            activity.handleDecode((Result) message.obj, null);
        }
    }

    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
