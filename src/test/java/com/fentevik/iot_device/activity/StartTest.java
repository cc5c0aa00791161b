/*
 * Tests of the launch and login path. The splash opens LoginActivity when nothing is saved, and
 * with a saved mobile and password it logs in by itself and opens MainActivity. A wrong password
 * keeps the login screen and shows the server's message, and an empty phone number is refused with
 * a local toast.
 */
package com.fentevik.iot_device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.utils.PrefsUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndLoginReachesHomeWithTheServersDevices() {
        FentevikSplashActivity splash = start(FentevikSplashActivity.class);
        assertTrue(opened(splash, LoginActivity.class));

        login();
        MainActivity main = start(MainActivity.class);
        assertEquals("2", text(main, R.id.home_air_all_count_new));
        assertEquals("2", text(main, R.id.home_ele_all_count_new));
    }

    @Test
    public void launcherWithSavedLoginLogsInByItself() {
        // The saved values under these keys are what make the splash log in without the login
        // screen.
        PrefsUtils.putValue(app, "mobile", MOBILE);
        PrefsUtils.putValue(app, "passworld", PASSWORD);
        FentevikSplashActivity splash = start(FentevikSplashActivity.class);
        // The splash finishes only after its own login, so the test waits for isFinishing before
        // it checks what was opened.
        waitUntil(() -> splash.isFinishing());
        assertTrue(opened(splash, MainActivity.class));
    }

    @Test
    public void wrongPasswordKeepsLoginAndShowsServerMessage() {
        LoginActivity login = typeLogin(MOBILE, "000000");
        // The toast text is the message the server sends back for the wrong password.
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(opened(login, MainActivity.class));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = typeLogin("", PASSWORD);
        // The empty_tips toast shows that the empty phone number is refused, and the screen stays
        // open.
        assertEquals(app.getString(R.string.empty_tips), toast());
        assertFalse(login.isFinishing());
    }
}
