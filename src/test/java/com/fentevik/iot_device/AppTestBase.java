package com.fentevik.iot_device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** Taps row n (0 = first data row) of the list. */
    protected static void pick(Activity activity, int id, int n) {
        ListView list = list(activity, id);
        list.performItemClick(null, n + list.getHeaderViewsCount(), 0);
        settle();
    }

    /** Long-presses row n (0 = first data row) of the list. */
    protected static void longPress(Activity activity, int id, int n) {
        ListView list = list(activity, id);
        list.getOnItemLongClickListener().onItemLongClick(list, null, n + list.getHeaderViewsCount(), 0);
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks a view that opens a screen for a result, starts that screen with the Intent given,
     * lets the person act there, and hands its result back to the caller.
     */
    protected <T extends Activity> void openForResult(Activity caller, int id, Class<T> type, Consumer<T> act) {
        openForResult(caller, () -> click(caller, id), type, act);
    }

    /** The same, where the person opens the screen otherwise (a list row...). */
    protected <T extends Activity> void openForResult(Activity caller, Runnable open, Class<T> type, Consumer<T> act) {
        open.run();
        Intent request = nextStarted(caller);
        assertTrue(request.getComponent().getClassName().equals(type.getName()));
        T screen = start(type, request);
        act.accept(screen);
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Clicks the view showing this text in the latest dialog (a dialog's button). */
    protected static void clickText(int textId) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(textId));
        assertTrue("no such text in the dialog", view != null);
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the activity started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
