/*
 * Walks the app screen by screen from its launcher intent and prints each screen's visible text.
 * Robolectric builds and sets up each screen, then gives its requests time to answer. A screen
 * with a login button gets the test account's phone and password and a click. The next screen is
 * the first started intent aimed at this app's package, and the walk ends when there is none.
 */
package com.fentevik.iot_device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevik.iot_device.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the backend stand-in on 127.0.0.1 and the app from its launcher
 * under Robolectric, logging in as the data file's user and printing what each screen shows.
 * Not a test (surefire's default pattern leaves it out); run it with -Dtest=AppStart.
 */
public class AppStart extends AppTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in on " + com.fentevik.iot_device.config.ApiEndpoints.baseUrl);
        // This preference keeps the agreement dialog from covering the login form.
        PrefsUtils.putValue(app, "is_first_login", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(launch);
        while (screen != null) {
            if (screen.findViewById(R.id.login_login) != null) {
                ((TextView) screen.findViewById(R.id.login_phone_et)).setText(MOBILE);
                ((TextView) screen.findViewById(R.id.login_pw_et)).setText(PASSWORD);
                System.out.println("-- logging in as " + MOBILE);
                screen.findViewById(R.id.login_login).performClick();
                // screen is reassigned later, so the lambda captures this effectively final copy.
                Activity login = screen;
                // Waits until login finishes or a toast has been shown. After a failed login, the
                // walk ends if no next screen was started.
                waitUntil(() -> login.isFinishing() || toast() != null);
            }
            screen = show(nextScreen(screen));
        }
    }

    private Activity show(Intent intent) {
        if (intent == null) {
            return null;
        }
        // An intent without a component passes null as the class. Otherwise the class is loaded by
        // the component's name.
        Activity activity = Robolectric.buildActivity(intent.getComponent() == null ? null
                : classOf(intent), intent).setup().get();
        settle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next screen of this app that the activity started (permission prompts are skipped). */
    private static Intent nextScreen(Activity activity) {
        // Drains started intents in order and skips those without a component or aimed at another
        // package. Skipped intents are consumed.
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
