/*
 * Two Robolectric tests. One drives the QR scanner from the flow-meter form: it fakes the camera
 * surface, posts a decoded result to the scanner's handler and checks that the code lands in the
 * form. The other pages through the big image viewer and checks that its title counts the pages.
 */
package com.fentevik.iot_device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.activity.flowmeter.AddFlowMeterActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

import java.util.ArrayList;
import org.robolectric.shadows.ShadowSurfaceView;

public class ScanAndImageJobsTest extends AppTestBase {

    @Test
    public void scannedCodeReachesTheFlowMeterForm() {
        // The camera permission is granted up front, because the scan screen needs the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A phone on silent: no beep is prepared (Robolectric's player cannot open the app's raw file).
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        login();
        AddFlowMeterActivity form = start(AddFlowMeterActivity.class);
        click(form, R.id.add_flow_iv3);
        QRCodeActivity camera = open(form, QRCodeActivity.class);
        // Robolectric's SurfaceView never creates a surface on its own, so each registered
        // callback's surfaceCreated is called by hand to start the scanner's preview path.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // A message with what 0 carrying a zxing Result for "CB2009" goes to the scanner's
        // handler; after settle the scanner must be finishing.
        camera.getHandler().obtainMessage(0, new Result("CB2009", null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        settle();
        assertTrue(camera.isFinishing());
        // handBack gives the scanner's result to the form, which writes the code into
        // add_flow_code.
        handBack(form, camera);
        assertEquals("CB2009", text(form, R.id.add_flow_code));
    }

    @Test
    public void orphanBigImageViewerPagesThroughTheImages() {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            images.add(ApiEndpoints.baseUrl + "upload/f" + i);
        }
        // Position 1 is the second of three urls, so the title shows the one-based index over the
        // count: "2/3".
        ShowBigImageActivity viewer = start(ShowBigImageActivity.class,
                new Intent(app, ShowBigImageActivity.class).putStringArrayListExtra("images", images).putExtra("position", 1));
        assertEquals("2/3", text(viewer, R.id.show_image_title));
        ((ViewPager) viewer.findViewById(R.id.show_image_vp)).setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.show_image_title));
        click(viewer, R.id.show_image_back);
        assertTrue(viewer.isFinishing());
    }
}
