/*
 * Sets a new password for the mobile number saved in preferences, in a mode read from the
 * "first_tips" intent extra. Modes 1 and 2 are set-password flows with a length hint, and any
 * other value is the forgot-password flow. The mode picks the title, hints and button text in
 * setupViewsByMode, and also what cancel does: modes 1 and 2 clear the saved mobile and go to
 * login, while others just close. Confirm validates both fields locally before submitNewPassword
 * posts the new password with the saved mobile. A success code opens the main screen, and a 404,
 * whether as a response code or an HTTP status, clears the saved mobile and returns to login.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ConfirmPassWordActivity extends Activity {

    @ViewInject(R.id.forget_et_new_pw)
    private EditText newPwdEdit;
    @ViewInject(R.id.forget_et_new_pw_agin)
    private EditText newPwdAgainEdit;
    @ViewInject(R.id.forget_confirm)
    private Button confirmButton;
    @ViewInject(R.id.first_login_tv)
    private TextView firstLoginTip;
    @ViewInject(R.id.actionbar_cancle)
    private TextView cancelText;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    /**
     * These are filled from preferences in setupViewsByMode; of the three, only mobile is sent in
     * the request.
     */
    private String token, uid, mobile;
    /**
     * This defaults to 0 when the extra is absent, which selects the forgot-password branch.
     */
    private int firstTipsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_input);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        firstTipsMode = getIntent().getIntExtra("first_tips", 0);
        actionBar.initialize(this);
        // The cancel text is visible in every mode; onClick decides what it does.
        cancelText.setVisibility(View.VISIBLE);
        setupViewsByMode();
    }

    private void setupViewsByMode() {
        // Mode 1 shows the first-login tip with the "sure" label, and mode 2 hides it with the
        // register label. Any other mode keeps the layout's own hints.
        if (firstTipsMode == 1) {
            firstLoginTip.setVisibility(View.VISIBLE);
            newPwdEdit.setHint(getResources().getString(R.string.first_pwd_tips));
            newPwdAgainEdit.setHint(getResources().getString(R.string.first_pwd_tips));
            actionBar.updateActionBarTitle(getResources().getString(R.string.set_pwd));
            confirmButton.setText(getResources().getString(R.string.sure));
            newPwdAgainEdit.setHint(getResources().getString(R.string.first_pwd_tips));
        } else if (firstTipsMode == 2) {
            firstLoginTip.setVisibility(View.GONE);
            newPwdEdit.setHint(getResources().getString(R.string.first_pwd_tips));
            newPwdAgainEdit.setHint(getResources().getString(R.string.first_pwd_tips));
            actionBar.updateActionBarTitle(getResources().getString(R.string.set_pwd));
            confirmButton.setText(getResources().getString(R.string.register_experience));
        } else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.forget_title));
            firstLoginTip.setVisibility(View.GONE);
            confirmButton.setText(getResources().getString(R.string.sure));
        }
        // Each value defaults to an empty string when nothing is stored, so the request below may
        // send an empty mobile.
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        mobile = (String) PrefsUtils.getValue(this, "mobile", "");
    }

    @OnClick({R.id.actionbar_cancle, R.id.forget_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_cancle:
                // Clearing mobile means the splash screen's gotoNextPage opens login instead of
                // signing in with stored credentials. In forgot-password mode cancel only closes
                // this screen.
                if (firstTipsMode == 1 || firstTipsMode == 2) {
                    PrefsUtils.putValue(ConfirmPassWordActivity.this, "mobile", "");
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.forget_confirm:
                // The checks run in order and stop at the first failure: either field blank, then
                // the first field shorter than 6 characters after trimming, then a mismatch. With
                // "abc12" twice the length check fails. With "abc123" and "abc124" the mismatch
                // check fails. Only the first field's length is tested, but the equality check
                // makes the second field the same.
                if (TextUtils.isEmpty(newPwdEdit.getText().toString().trim()) || TextUtils.isEmpty(newPwdAgainEdit.getText().toString().trim())) {
                    Toast.makeText(this, R.string.empty_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPwdEdit.getText().toString().trim().length() < 6) {
                    Toast.makeText(this, R.string.first_pwd_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPwdEdit.getText().toString().trim().equals(newPwdAgainEdit.getText().toString().trim())) {
                    Toast.makeText(this, R.string.pw_different, Toast.LENGTH_SHORT).show();
                    return;
                }
                submitNewPassword();
                break;
        }
    }

    private void submitNewPassword() {
        Map<String, String> map = new HashMap<String, String>();
        // The trimmed text is sent, so leading and trailing spaces typed by the user are not part
        // of the new password.
        map.put("newPWD", newPwdEdit.getText().toString().trim());
        map.put("mobile", mobile);
        HttpHelper.postRequest(ConfirmPassWordActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userModPassword, map, 0,
                new HttpCallBackListener() {
                    @Override
                    public void success(int type, String str) {
                        CommonRespBean bean = JSON.parseObject(str,
                                CommonRespBean.class);
                        // There are three outcomes: code 0 confirms and opens the main screen; 404
                        // in the body behaves like the HTTP 404 below; any other code only shows
                        // bean.msg.
                        if (bean.code == 0) {
                            Toast.makeText(ConfirmPassWordActivity.this, R.string.mod_success, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ConfirmPassWordActivity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        } else if (bean.code == 404) {
                            Toast.makeText(ConfirmPassWordActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                            PrefsUtils.putValue(ConfirmPassWordActivity.this, "mobile", "");
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(ConfirmPassWordActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(int code) {
                        if (code == 404) {
                            PrefsUtils.putValue(ConfirmPassWordActivity.this, "mobile", "");
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }

                    @Override
                    public void failure() {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
