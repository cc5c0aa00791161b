package com.fentevik.iot_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MainActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), started fresh for
 * every test from its data file; the app is pointed at it through its own base-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The data file's account. */
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, "stubs/server/data.json");
        server.start();
        ApiEndpoints.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        ApiEndpoints.backupBaseUrl = ApiEndpoints.baseUrl;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper (where HTTP callbacks land) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pulling the list down from its top and letting go. */
    protected static void pullDown(View list) {
        float[] ys = {10, 30, 40, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
        settle();
    }

    /** Lets background requests answer and their callbacks run. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through LoginActivity as the data file's account; the prefs then hold uid/token. */
    protected void login() {
        login(MOBILE, PASSWORD);
    }

    /** Logs in through LoginActivity with this phone and password; the home screen opens. */
    protected void login(String mobile, String password) {
        LoginActivity login = typeLogin(mobile, password);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /** Types the phone and password into a LoginActivity (agreement already accepted) and taps login. */
    protected LoginActivity typeLogin(String mobile, String password) {
        PrefsUtils.putValue(app, "is_first_login", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, mobile);
        type(login, R.id.login_pw_et, password);
        click(login, R.id.login_login);
        return login;
    }

    /** Whether the activity started the screen (drains what it started). */
    protected static boolean opened(Activity activity, Class<?> screen) {
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The next screen the activity started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts a screen as the app does (Intent), and lets its first requests answer. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /**
     * Opens the screen, taps the views of these ids and leaves it while the stand-in holds its
     * answers (it answers under its own lock); the answers then come after the screen is gone,
     * and show nothing.
     */
    protected void leave(Class<? extends Activity> type, Intent intent, int... taps) {
        int toasts;
        synchronized (server) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            for (int id : taps) {
                screen.get().findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            screen.pause().stop().destroy();
            toasts = ShadowToast.shownToastCount();
        }
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Starts the screen the caller started last (it must be of that type), as the system would. */
    protected static <T extends Activity> T open(Activity caller, Class<T> screen) {
        Intent started = nextStarted(caller);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return start(screen, started);
    }

    /** Hands the result the screen finished with back to the caller that started it for a result. */
    protected static void handBack(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Opens the screen the caller started for a result, does what a person does there, and hands the result back. */
    protected static <T extends Activity> T answer(Activity caller, Class<T> type, Consumer<T> act) {
        T screen = open(caller, type);
        act.accept(screen);
        handBack(caller, screen);
        return screen;
    }

    /** Taps the form's field, types the text in the SingleInputActivity it opens and saves it there. */
    protected static void input(Activity form, int field, String text) {
        click(form, field);
        answer(form, SingleInputActivity.class, screen -> {
            type(screen, R.id.single_et, text);
            click(screen, R.id.single_save);
        });
    }

    /** Taps the form's field, types the text in the editor screen it opens (et_content) and confirms it (tv_right). */
    protected static <T extends Activity> void edit(Activity form, int field, Class<T> editor, String text) {
        click(form, field);
        answer(form, editor, screen -> {
            type(screen, R.id.et_content, text);
            click(screen, R.id.tv_right);
        });
    }

    /** Taps the form's field, taps the entry showing the item in the picker screen it opens, and hands it back. */
    protected static <T extends Activity> void choose(Activity form, int field, Class<T> picker, String item) {
        click(form, field);
        answer(form, picker, screen -> tap(root(screen), item));
    }

    /** Taps the form's field and the item in the list dialog it shows. */
    protected static void choose(Activity form, int field, String item) {
        click(form, field);
        tap(dialog(), item);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Types a value into a text field, replacing what it held. */
    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's whole view tree. */
    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * In the screen's report filter dialog, taps the chip and closes the dialog unconfirmed, then
     * reopens and confirms it; returns the report type the page it opens is asked for.
     */
    protected static String typeSentAfterAnAbandonedChip(Activity screen, String chip) {
        click(screen, R.id.iv_shaixuan);
        tap(dialog(), chip);
        dialog().findViewById(R.id.dialog_fcs_close).performClick();
        click(screen, R.id.iv_shaixuan);
        dialog().findViewById(R.id.dialog_sure).performClick();
        return Uri.parse(nextStarted(screen).getStringExtra("url")).getQueryParameter("type");
    }

    /** The view tree of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The first shown TextView under root showing exactly this text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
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

    /** What a tap on the text under root reaches: the nearest clickable view holding it, else its list row. */
    private static View target(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps what shows the text under root: the nearest clickable view, else its list row (item click). */
    protected static void tap(View root, String text) {
        View view = target(root, text);
        if (!view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** Long-presses what shows the text under root (a list row: the list's long-press listener). */
    protected static void hold(View root, String text) {
        target(root, text).performLongClick();
        settle();
    }

    /** The list (or pull-to-refresh list) of that id. */
    protected static ListView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** How many rows the list shows, headers and footers left out. */
    protected static int rows(Activity activity, int id) {
        ListView list = list(activity, id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of page i of a pager of fragments. */
    protected static View page(ViewPager pager, int i) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * What a WebView shows: the data it was given, else the stand-in's page at the URL it loaded
     * (spaces sent as %20, as a browser sends them).
     */
    protected static String page(WebView web) throws IOException {
        ShadowWebView shown = shadowOf(web);
        if (shown.getLastLoadDataWithBaseURL() != null) {
            return shown.getLastLoadDataWithBaseURL().data;
        }
        try (InputStream in = new URL(shown.getLastLoadedUrl().replace(" ", "%20")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts a form to the stand-in as a plain HTTP client, and returns its answer. */
    protected static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiEndpoints.baseUrl + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Puts a picture on the phone (storage and camera allowed), so that the photo picker lists it. */
    protected void photoOnPhone() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Marks the first picture in the photo picker the screen opened, taps done and hands it back. */
    protected static void pickPhoto(Activity screen) {
        answer(screen, BGAPhotoPickerActivity.class, picker -> {
            ViewGroup shown = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ((GridView) shown.getChildAt(1)).performItemClick(null, 0, 0);
            ViewGroup bar = (ViewGroup) shown.getChildAt(0);
            bar.getChildAt(bar.getChildCount() - 1).performClick();
        });
    }

    /** The history, report and alarm tabs every device detail screen shares, one record each. */
    protected static void assertHistoryReportsAlarms(Activity detail) {
        tap(root(detail), detail.getString(R.string.history_data));
        assertTrue(text(detail, R.id.flow_detail_time).contains("--"));
        tap(root(detail), detail.getString(R.string.statistics_report));
        assertEquals(1, rows(detail, R.id.statics_report_lv));
        tap(root(detail), detail.getString(R.string.alarm_record2));
        assertEquals(1, rows(detail, R.id.device_alarm_lv));
    }

    /**
     * Opens the time-range calculation dialog with the button, picks the picker's time (now) a
     * year back as start and now as end, calculates, saves, and returns the result the dialog showed.
     */
    protected static String calculateAndSave(Activity screen, int button) {
        click(screen, button);
        View calc = dialog();
        for (int field : new int[]{R.id.start_time, R.id.end_time}) {
            calc.findViewById(field).performClick();
            settle();
            if (field == R.id.start_time) {
                NumberPicker year = (NumberPicker) find(dialog(), String.valueOf(Calendar.getInstance().get(Calendar.YEAR))).getParent();
                year.setValue(year.getValue() - 1);
            }
            tap(dialog(), "确定");
        }
        tap(calc, "计算");
        String result = ((TextView) calc.findViewById(R.id.calc_result)).getText().toString();
        tap(calc, "保存");
        return result;
    }
}
