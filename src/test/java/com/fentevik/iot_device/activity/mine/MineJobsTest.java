/*
 * Covers the account screens under Robolectric against the AppTestBase test server: the mine tab
 * of the main screen, the profile with its email, nickname and password editors, and the message
 * settings. Each test logs in first. Changes are checked by starting fresh screens or logging in
 * again, so the values must come back from the server and not from the screen that set them.
 */
package com.fentevik.iot_device.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MainActivity;
import com.fentevik.iot_device.activity.ModPassWordActivity;
import com.fentevik.iot_device.activity.ModUserInfoActivity;
import com.fentevik.iot_device.activity.UserCenterActivity;
import com.fentevik.iot_device.function.mine.activity.ModUserEmailActivity;
import com.fentevik.iot_device.function.mine.activity.ModUserNickNameActivity;
import com.fentevik.iot_device.function.mine.activity.PracticalGadgetActivity;
import com.fentevik.iot_device.utils.PrefsUtils;

import org.junit.Test;

public class MineJobsTest extends AppTestBase {

    @Test
    public void minePageShowsTheAccountAndOpensTheProfile() {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_mine);
        assertEquals("张伟", text(main, R.id.mine_name));
        assertEquals(app.getString(R.string.user_email) + ":zhangwei@example.com", text(main, R.id.mine_email));
        // The email-verified flag must be 1 in prefs by now, and the profile intent below carries
        // the same value.
        assertEquals(1, PrefsUtils.getValue(app, "email_verified", 0));

        click(main, R.id.mine_rl_gadget);
        assertEquals(PracticalGadgetActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.mine_ll);
        // The profile intent is taken from the mine page and started by hand, so its extras reach
        // the profile screen.
        Intent profile = nextStarted(main);
        assertEquals(1, profile.getIntExtra("email_verified", 0));
        UserCenterActivity center = start(UserCenterActivity.class, profile);
        assertEquals("张伟", text(center, R.id.user_name_tv));
        assertEquals("13800000000", text(center, R.id.user_phone_tv));
        click(center, R.id.user_rl_phone);
        // The phone row cannot be edited and only shows the no_open message.
        assertEquals(app.getString(R.string.no_open), toast());
    }

    @Test
    public void changeAndVerifyTheEmailAndChangeTheNickname() {
        login();
        UserCenterActivity center = start(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class).putExtra("email_verified", 1));
        click(center, R.id.user_rl_email);
        ModUserInfoActivity info = open(center, ModUserInfoActivity.class);
        click(info, R.id.actionbar_edit);
        // answer handles the email editor opened from the info screen: an address cut off after @
        // is refused with email_tips, then a full one is accepted.
        answer(info, ModUserEmailActivity.class, editor -> {
            type(editor, R.id.etModContent, "zw@");
            click(editor, R.id.tv_right);
            assertEquals(app.getString(R.string.email_tips), toast());
            type(editor, R.id.etModContent, "zw@example.com");
            click(editor, R.id.tv_right);
            assertEquals(app.getString(R.string.mod_success), toast());
        });
        assertEquals("zw@example.com", text(info, R.id.mod_et));
        // mod_confirm asks the server to send a verification mail to the new address.
        click(info, R.id.mod_confirm);
        assertEquals(app.getString(R.string.email_send_verified), toast());

        click(center, R.id.user_rl_nickname);
        ModUserNickNameActivity nick = open(center, ModUserNickNameActivity.class);
        assertEquals("张伟", text(nick, R.id.mod_et));
        type(nick, R.id.mod_et, "老张");
        click(nick, R.id.mod_confirm);
        // Confirming finishes the nickname screen, and a fresh profile shows the new name.
        assertTrue(nick.isFinishing());
        assertEquals("老张", text(start(UserCenterActivity.class), R.id.user_name_tv));

        // The local copies are blanked before logging in again, so the values read afterwards can
        // only come from the server's login answer.
        PrefsUtils.putValue(app, "email", "");
        PrefsUtils.putValue(app, "username", "");
        login();
        assertEquals("zw@example.com", PrefsUtils.getValue(app, "email", ""));
        assertEquals("老张", PrefsUtils.getValue(app, "username", ""));
    }

    private static void typePasswords(ModPassWordActivity screen, String old, String fresh, String again) {
        type(screen, R.id.mod_pw_et1, old);
        type(screen, R.id.mod_pw_et2, fresh);
        type(screen, R.id.mod_pw_et3, again);
        click(screen, R.id.mod_pw_confirm);
    }

    @Test
    public void changeThePasswordThenLogInWithIt() {
        login();
        UserCenterActivity center = start(UserCenterActivity.class);
        click(center, R.id.user_rl_pw);
        ModPassWordActivity change = open(center, ModPassWordActivity.class);
        // The cases run in order: mismatched new passwords are caught on the device, a wrong old
        // password is reported in the server's text, then a correct change finishes the screen.
        typePasswords(change, PASSWORD, "654321", "654320");
        assertEquals(app.getString(R.string.pw_different), toast());
        typePasswords(change, "111111", "654321", "654321");
        assertEquals("原密码错误", toast());
        typePasswords(change, PASSWORD, "654321", "654321");
        assertEquals(app.getString(R.string.mod_success), toast());
        assertTrue(change.isFinishing());

        // Logging in with the new password shows that it was stored.
        login(MOBILE, "654321");
    }

    private static int switchArt(MessageSettingActivity screen, int id) {
        // Returns the drawable resource id the switch image was created from, so on or off is
        // checked by its art.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationPreferencesAreSavedOnTheServer() {
        login();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_rl);
        Intent open = nextStarted(settings);
        MessageSettingActivity first = start(MessageSettingActivity.class, open);
        // The service switch starts on and news starts off; both are flipped and saved.
        assertEquals(R.drawable.switch_on, switchArt(first, R.id.service_switch));
        assertEquals(R.drawable.switch_off, switchArt(first, R.id.news_switch));
        click(first, R.id.news_switch);
        click(first, R.id.service_switch);
        click(first, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        assertTrue(first.isFinishing());

        // Restarting with the same intent reloads the settings, which now show the swapped states.
        MessageSettingActivity again = start(MessageSettingActivity.class, open);
        assertEquals(R.drawable.switch_off, switchArt(again, R.id.service_switch));
        assertEquals(R.drawable.switch_on, switchArt(again, R.id.news_switch));
    }
}
