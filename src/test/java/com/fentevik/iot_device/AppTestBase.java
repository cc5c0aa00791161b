package com.fentevik.iot_device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MainActivity;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        PrefsUtils.putValue(app, "is_first_login", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_et)).setText(MOBILE);
        ((TextView) login.findViewById(R.id.login_pw_et)).setText(PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        waitUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
    }

    /** Starts a screen as the app does (Intent), and lets its first requests answer. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown TextView under root whose text matches, or null. */
    protected static TextView find(View root, Predicate<String> text) {
        if (root instanceof TextView && root.isShown() && text.test(((TextView) root).getText().toString())) {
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

    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), shown -> shown.contains(text)) != null;
    }

    /** Clicks the shown text (a button of the latest dialog, a label) and lets requests answer. */
    protected static void clickText(View root, String text) {
        find(root, text::equals).performClick();
        settle();
    }

    /** Long-presses a list row and confirms the delete dialog. */
    protected static void deleteRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        clickText(dialog(), "确定");
    }

    /**
     * Opens the time-range calculation dialog with the button, picks the picker's time (now) as
     * start and end, calculates, saves, and returns the result the dialog showed.
     */
    protected static String calculateAndSave(Activity screen, int button) {
        click(screen, button);
        View calc = dialog();
        for (int field : new int[]{R.id.start_time, R.id.end_time}) {
            calc.findViewById(field).performClick();
            settle();
            clickText(dialog(), "确定");
        }
        clickText(calc, "计算");
        String result = ((TextView) calc.findViewById(R.id.calc_result)).getText().toString();
        clickText(calc, "保存");
        return result;
    }

    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the screen the activity asked for last, as the system would. */
    protected Activity openNext(Activity from) {
        Intent next = nextStarted(from);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected static void handBack(Activity from, Activity screen) {
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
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

    /** Taps a form row that opens the single-input screen, types the text there and saves it back. */
    protected void typeName(Activity form, int row, String name) {
        click(form, row);
        Activity input = openNext(form);
        ((TextView) input.findViewById(R.id.single_et)).setText(name);
        click(input, R.id.single_save);
        handBack(form, input);
    }

    /** Taps a form row, picks the first entry of the pull-to-refresh list it opens and hands it back. */
    protected void choose(Activity form, int row, int list) {
        click(form, row);
        Activity picker = openNext(form);
        ((PullToRefreshListView) picker.findViewById(list)).getRefreshableView().performItemClick(null, 1, 0);
        handBack(form, picker);
    }

    /** The next screen the activity started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
