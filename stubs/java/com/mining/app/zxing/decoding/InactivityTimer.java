// Stand-in for the QR capture module's inactivity timer: it never closes the capture Activity.
package com.mining.app.zxing.decoding;

import android.app.Activity;

public class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }

    public void onActivity() {
    }

    public void shutdown() {
    }
}
