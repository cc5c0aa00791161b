// Stand-in for the QR capture module's decode handler: with no camera frames nothing is decoded, so
// the capture Activity's handleDecode is never called.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public class CaptureActivityHandler extends Handler {

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
    }

    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
