package com.fentevik.iot_device.function.crm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Screens of the work-order jobs: open an order, tap its buttons, follow and answer the screens they open. */
public abstract class OrderJobsBase extends AppTestBase {
    private Intent followed;

    /** Moves an order on through the stand-in, as the staff before this step would have. */
    protected void act(String orderId, int... actives) throws Exception {
        for (int active : actives) {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiEndpoints.baseUrl + "order/active").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("order_id=" + orderId + "&active=" + active).getBytes("UTF-8"));
            }
            assertEquals(200, c.getResponseCode());
        }
    }

    protected OrderDetailActivity detail(String orderId) {
        return start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("order_id", orderId));
    }

    /** The view under root showing this text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text: the nearest view holding it that reacts to a tap. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the list's row that shows this text. */
    protected static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        fail(text);
    }

    /** Answers the latest dialog with the given button. */
    protected static void answer(String button) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    /** Starts the screen the activity opened (it must be of that type), as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        followed = nextStarted(from);
        assertEquals(screen.getName(), followed.getComponent().getClassName());
        return start(screen, followed);
    }

    /** Hands the result the followed screen finished with back to the screen that opened it. */
    protected static void handBack(Activity from, Activity screen, Intent opened) {
        shadowOf(from).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Adds a picture through the screen's photo grid: "+" opens the picker, which lists the phone's pictures. */
    protected void addPhoto(Activity screen) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(pictures, "site.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(screen, "+");
        Intent opened = nextStarted(screen);
        BGAPhotoPickerActivity picker = start(BGAPhotoPickerActivity.class, opened);
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tap(picker, "完成(1/9)");
        handBack(screen, picker, opened);
    }
}
