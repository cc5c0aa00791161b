package com.fentevik.iot_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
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
        LoginActivity login = typeLogin(MOBILE, PASSWORD);
        waitUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
    }

    /** Types the phone and password into a LoginActivity (agreement already accepted) and taps login. */
    protected LoginActivity typeLogin(String mobile, String password) {
        PrefsUtils.putValue(app, "is_first_login", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_et)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_pw_et)).setText(password);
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

    /** Starts a screen as the app does (Intent), and lets its first requests answer. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the screen an Intent names (one the app handed on), as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that screen `done` set back to `caller`, which started it with `request`. */
    protected static void handBack(Activity caller, Intent request, Activity done) {
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** Clicks the view showing this text in the latest dialog. */
    protected static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), label).performClick();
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

    /** Clicks the view (or its clickable parent) showing exactly this text (views built without ids). */
    protected static void clickText(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.equals(((TextView) view).getText().toString())) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no view shows " + label);
    }

    /** Clicks a header tab (DeviceHeadBar) of a device detail screen by its label. */
    protected static void tab(Activity detail, int label) {
        clickText(detail.getWindow().getDecorView(), detail.getString(label));
    }

    /** The history, report and alarm tabs every device detail screen shares, one record each. */
    protected static void assertHistoryReportsAlarms(Activity detail) {
        tab(detail, R.string.history_data);
        assertTrue(text(detail, R.id.flow_detail_time).contains("--"));
        tab(detail, R.string.statistics_report);
        assertEquals(1, rows(detail, R.id.statics_report_lv));
        tab(detail, R.string.alarm_record2);
        assertEquals(1, rows(detail, R.id.device_alarm_lv));
    }

    /** Clicks the view showing exactly this text in the dialog shown last. */
    protected static void clickDialogText(String label) {
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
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

    /** The view under root showing exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row or the clickable view that holds what shows the text under root. */
    private static View target(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps what shows the text under root: a list row (item click) or the nearest clickable view. */
    protected static void choose(View root, String text) {
        View view = target(root, text);
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** Long-presses the list row showing the text under root. */
    protected static void hold(View root, String text) {
        target(root, text).performLongClick();
        settle();
    }

    /** The view of page i of a pager of fragments. */
    protected static View page(ViewPager pager, int i) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Opens the screen the activity started for a result, does what a person does there, and hands the result back. */
    protected <T extends Activity> T answer(Activity from, Class<T> type, Consumer<T> act) {
        Intent request = nextStarted(from);
        assertTrue(request.getComponent().getClassName().equals(type.getName()));
        T screen = start(type, request);
        act.accept(screen);
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
        return screen;
    }

    /** Taps the field, types the text in the SingleInputActivity it opens and saves it there. */
    protected void input(Activity from, int id, String text) {
        click(from, id);
        answer(from, SingleInputActivity.class, screen -> {
            ((TextView) screen.findViewById(R.id.single_et)).setText(text);
            click(screen, R.id.single_save);
        });
    }

    /** Clicks the view of the dialog showing this text (dialogs whose buttons have no id). */
    protected static void clickText(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
            }
        }
        settle();
    }

    /** Builds the screen the caller started last, as the system would. */
    protected static <T extends Activity> T open(Activity caller, Class<T> screen) {
        Intent started = nextStarted(caller);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        settle();
        return opened;
    }

    /** Hands the screen's result back to the caller that started it for a result. */
    protected static void returnTo(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }
}
