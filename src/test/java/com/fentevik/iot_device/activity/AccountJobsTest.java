/*
 * Start-up and account scenarios as JUnit tests against the stub server, which is reset from its
 * data file before each test. The tests drive real activities: they type into fields, click by id,
 * pass started intents on with open or start, and check toasts, dialogs, intents and saved
 * preferences. Several tests end with a fresh login to prove that the server kept a new account or
 * password.
 */
package com.fentevik.iot_device.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.mine.CompanyInfoActivity;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.home.DomainLoginOutActivity;
import com.fentevik.iot_device.service.NewUpdateService2;
import com.fentevik.iot_device.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-9: start-up and account. */
public class AccountJobsTest extends AppTestBase {

    /** The data file's account that has not set a password yet. */
    private static final String NEW_MOBILE = "13800000001";

    @Test
    public void launchWithSavedLoginOffersTheServersNewVersionForDownload() {
        login();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start(FentevikSplashActivity.class);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.tvContent)).getText().toString());
        update.findViewById(R.id.btnUpgrade).performClick();
        // Upgrade only starts the download service. Its intent carries the APK URL built from the
        // server's address.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(NewUpdateService2.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/upload/app.apk", download.getStringExtra("Key_Down_Url"));
        // Robolectric does not run started services, so the IntentService is built and its intent
        // handled directly here.
        Robolectric.buildIntentService(NewUpdateService2.class, download).create().handleIntent();
        waitUntil(() -> "下载完成".equals(toast()));
        // An ACTION_VIEW intent with the APK MIME type is what hands the downloaded file to the
        // package installer.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void introLastPageLogsInWithTheSavedAccount() {
        // These are the saved credentials that the guide's last page logs in with.
        PrefsUtils.putValue(app, "mobile", MOBILE);
        PrefsUtils.putValue(app, "passworld", PASSWORD);
        GuideActivity guide = start(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2);
        settle();
        ((View) guide.findViewById(2).getParent()).performClick();
        waitUntil(guide::isFinishing);
        assertTrue(opened(guide, MainActivity.class));
    }

    @Test
    public void firstRunAsksForTheAgreementOnce() {
        LoginActivity login = start(LoginActivity.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView message = (TextView) agreement.findViewById(R.id.tv_dialog_msg);
        Spanned text = (Spanned) message.getText();
        int at = text.toString().indexOf("《服务协议》");
        // Looks up the span at the middle of the six-character 《服务协议》 (offset at + 3), then checks
        // that it covers exactly those six characters, brackets included.
        ClickableSpan link = text.getSpans(at + 3, at + 3, ClickableSpan.class)[0];
        assertEquals(at, text.getSpanStart(link));
        assertEquals(at + 6, text.getSpanEnd(link));
        link.onClick(message);
        assertEquals("注册协议", nextStarted(login).getStringExtra("title"));
        agreement.findViewById(R.id.btn_cancel).performClick();
        assertEquals("需要获得您的同意后才可继续使用智慧空压站", toast());
        agreement.findViewById(R.id.btn_ok).performClick();
        assertTrue(!agreement.isShowing());
        // reset clears the latest-dialog record, so null afterwards means the second login screen
        // showed no dialog: the acceptance is remembered.
        ShadowDialog.reset();
        start(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstLoginSetsAPasswordThatThenLogsIn() {
        LoginActivity login = typeLogin(NEW_MOBILE, PASSWORD);
        waitUntil(login::isFinishing);
        Intent next = nextStarted(login);
        // getIntExtra returns 0 when the extra is absent, so 1 proves the login screen asked for
        // the first-password step.
        assertEquals(1, next.getIntExtra("first_tips", 0));
        ConfirmPassWordActivity set = start(ConfirmPassWordActivity.class, next);
        type(set, R.id.forget_et_new_pw, "abcdef");
        type(set, R.id.forget_et_new_pw_agin, "abcdef");
        click(set, R.id.forget_confirm);
        assertTrue(opened(set, MainActivity.class));
        login(NEW_MOBILE, "abcdef");
    }

    /**
     * Fills the shared code form: from is 1 for a trial account and 2 for a password reset, as the
     * two callers use it. It then sends a code, types 1234 and the password twice, and taps next.
     */
    private RegisterExperienceActivity register(int from, String mobile, String password) {
        RegisterExperienceActivity register = start(RegisterExperienceActivity.class,
                new Intent(app, RegisterExperienceActivity.class).putExtra("from", from));
        type(register, R.id.register_experience_et_phone, mobile);
        click(register, R.id.register_experience_send_yzm);
        assertEquals(app.getString(R.string.send_yzm_success), toast());
        type(register, R.id.register_experience_et_yzm, "1234");
        type(register, R.id.register_experience_et_npwd, password);
        type(register, R.id.register_experience_et_cpwd, password);
        click(register, R.id.register_experience_next);
        return register;
    }

    @Test
    public void experienceAccountIsRegisteredAndNamesItsCompany() {
        // open asserts that the register screen started CompleteInfoActivity and starts it with
        // that intent.
        CompleteInfoActivity complete = open(register(1, "13900000009", "trial1"), CompleteInfoActivity.class);
        type(complete, R.id.complete_et_company, "体验空压站公司");
        type(complete, R.id.complete_et_name, "王体验");
        click(complete, R.id.complete_complete);
        assertTrue(opened(complete, MainActivity.class));

        CompanyInfoActivity company = start(CompanyInfoActivity.class);
        assertEquals("体验空压站公司", text(company, R.id.tv_companyName));
        login("13900000009", "trial1");
    }

    @Test
    public void forgottenPasswordIsResetByCode() {
        RegisterExperienceActivity reset = register(2, MOBILE, "newpass");
        assertTrue(opened(reset, LoginActivity.class));
        login(MOBILE, "newpass");
    }

    @Test
    public void companyServerIsChosenFromTheListAndReset() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_setting);
        DomainChangeActivity domain = open(login, DomainChangeActivity.class);
        click(domain, R.id.domain_setting_rl);
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView list = (ListView) pick.findViewById(R.id.dl_listView);
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_domain).performClick();
        pick.findViewById(R.id.dl_tv_submit).performClick();
        assertEquals("华东服务站", text(domain, R.id.domain_et));
        click(domain, R.id.domain_sure);
        // The saved domain has no trailing slash, unlike baseUrl.
        assertEquals("http://127.0.0.1:" + server.getPort(), PrefsUtils.getValue(app, "domain", ""));

        LoginActivity company = open(domain, LoginActivity.class);
        assertEquals("华东服务站", text(company, R.id.login_domain_tv));
        assertEquals(View.VISIBLE, company.findViewById(R.id.login_domain_rl).getVisibility());
        login();
        // Points the backup URL at the same server under another host name. The assertion below
        // can then pass only if the splash restores the saved domain.
        ApiEndpoints.backupBaseUrl = "http://localhost:" + server.getPort() + "/"; // a restart: the default server again
        start(FentevikSplashActivity.class);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/", ApiEndpoints.backupBaseUrl);

        DomainChangeActivity again = start(DomainChangeActivity.class);
        assertEquals("华东服务站", text(again, R.id.domain_et));
        click(again, R.id.domain_reset);
        LoginActivity plain = open(again, LoginActivity.class);
        // After reset, the login screen hides the server row as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.login_domain_rl).getVisibility());
    }

    /** Taps the button and confirms: the screen closes into the next one, and the launcher then asks for a login. */
    private void confirmSessionEnd(Activity screen, int button, Class<?> next) {
        click(screen, button);
        tap(dialog(), app.getString(R.string.sure));
        assertTrue(opened(screen, next));
        assertTrue(screen.isFinishing());
        // A fresh splash has to route to login, which shows that the saved session is gone.
        assertTrue(opened(start(FentevikSplashActivity.class), LoginActivity.class));
    }

    @Test
    public void leavingTheCompanyServerEndsTheSessionAndOffersTheServerChoice() {
        // These prefs stand as if a company server had been chosen earlier, and the leave screen
        // shows the saved name.
        PrefsUtils.putValue(app, "domain", "http://127.0.0.1:" + server.getPort());
        PrefsUtils.putValue(app, "domainCompanyName", "华东服务站");
        login();
        DomainLoginOutActivity leave = start(DomainLoginOutActivity.class);
        assertEquals("华东服务站", text(leave, R.id.tvContent));
        confirmSessionEnd(leave, R.id.btnExit, DomainChangeActivity.class);
    }

    @Test
    public void logOutReturnsToLogin() {
        login();
        UserCenterActivity center = start(UserCenterActivity.class);
        assertEquals(MOBILE, text(center, R.id.user_phone_tv));
        confirmSessionEnd(center, R.id.user_login_out, LoginActivity.class);
    }
}
