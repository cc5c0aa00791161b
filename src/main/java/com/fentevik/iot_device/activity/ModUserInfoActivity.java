/*
 * Shows the user's email address, lets the user edit it in another screen, and requests a
 * verification email. On creation the verified flag and mobile number come from preferences, and
 * the email comes from the launching intent's "mod_email" extra. The flag decides whether the
 * confirm button offers to start verification or shows a disabled approved state. An address
 * returned by ModUserEmailActivity replaces the shown one and resets the flag to 0 in memory and
 * in preferences, which re-enables confirm. Confirm posts the email and mobile number to the
 * send-verify-email endpoint and reports the outcome in a toast.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.mine.activity.ModUserEmailActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ModUserInfoActivity extends Activity{
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;
    @ViewInject(R.id.mod_tv)
    private TextView labelText;
    @ViewInject(R.id.mod_et)
    private TextView emailText;
    @ViewInject(R.id.mod_confirm)
    private Button confirmButton;
    @ViewInject(R.id.tvCheckEmailTips)
    private TextView emailTipsText;

    private MyProgressBar progressBar;
    /**
     * 0 means not verified and keeps confirm enabled; loadUserInfo disables confirm for any other
     * value, and onClick sends only while the value is not 1.
     */
    private int emailVerified;
    /**
     * Matched in onActivityResult to recognise the return from the email editor.
     */
    public static final int REQUEST_CODE_EMAIL = 10;
    private String mobile;
    /**
     * Used both to pass the current address to the editor and to read the edited address back from
     * its result.
     */
    public static final String EMAIL_KEY = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_userinfo);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        progressBar = new MyProgressBar(this);
        loadUserInfo();
    }

    private void loadUserInfo() {
        // The cast expects an Integer in preferences; with no stored value the default 0 starts
        // the user as unverified.
        emailVerified = (int) PrefsUtils.getValue(this,"email_verified",0);
        mobile = (String)PrefsUtils.getValue(this,"mobile","");
        editButton.setVisibility(View.VISIBLE);
        if (emailVerified ==0){
            confirmButton.setText(getString(R.string.turn_on_verification));
            // Clickable and enabled are set together here and in onActivityResult, so the button
            // state always matches the flag.
            confirmButton.setClickable(true);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(getString(R.string.email_approved));
            confirmButton.setClickable(false);
            confirmButton.setEnabled(false);
        }

        emailTipsText.setVisibility(View.VISIBLE);
        labelText.setText(getResources().getString(R.string.user_email));
        actionBar.updateActionBarTitle(getResources().getString(R.string.user_email));
        // The launching intent must carry extras, because getExtras() is dereferenced directly; an
        // absent or empty "mod_email" just leaves the field blank.
        String email = getIntent().getExtras().getString("mod_email");
        if (TextUtils.isEmpty(email)){
            emailText.setText("");
        }else {
            emailText.setText(email);
        }
    }

    @OnClick(value = {R.id.mod_confirm,R.id.actionbar_back,R.id.actionbar_edit})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.actionbar_edit:
                // The editor opens only when an address is already shown; with an empty field a
                // prompt to enter an email appears instead.
                if (TextUtils.isEmpty(emailText.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.please_input_email), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ModUserEmailActivity.class);
                    intent.putExtra(EMAIL_KEY, emailText.getText().toString());
                    // The edited address comes back through onActivityResult under
                    // REQUEST_CODE_EMAIL.
                    startActivityForResult(intent, REQUEST_CODE_EMAIL);
                }
                break;

            case R.id.mod_confirm:
                // Taps do nothing once the flag is 1, even though the button is also disabled in
                // that state.
                if (emailVerified != 1){
                    sendVerification("email",ApiEndpoints.baseUrl + "user/sendVerifyEmail?","email");
                }
                break;
        }
    }

    /**
     * With the type "email", the trimmed field must be non-empty and pass AppUtils.isEmail before
     * anything is posted; any other type is posted without that check. In both branches the map
     * holds the field text under the type name plus the mobile number. Code 0 toasts the sent
     * message, any other code toasts the server msg, and a transport error toasts the network
     * string.
     */
    private void sendVerification(String emailOrMobile, String url, String key) {
        if ("email".equals(emailOrMobile)){
            if (TextUtils.isEmpty(emailText.getText().toString().trim()) || !AppUtils.isEmail(emailText.getText().toString().trim())){
                Toast.makeText(this,R.string.email_tips,Toast.LENGTH_SHORT).show();
            }else {
                HashMap paramMap = new HashMap();
                // The type doubles as the parameter name, so the "email" case sends {"email":
                // address, "mobile": number}.
                paramMap.put(emailOrMobile,emailText.getText().toString().trim());
                paramMap.put("mobile",mobile);


                HttpHelper.postRequestWithCallback2(ModUserInfoActivity.this, url, paramMap,
                        0, new HttpCallBackListener2() {
                            @Override
                            public void success(int code, String result) {
                                CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);
                                if (respBean.code == 0){
                                    Toast.makeText(ModUserInfoActivity.this,R.string.email_send_verified,Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ModUserInfoActivity.this,respBean.msg,Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void error(HttpException error) {
                                Toast.makeText(ModUserInfoActivity.this,R.string.net_wrong,Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            HashMap paramMap = new HashMap();
            paramMap.put(emailOrMobile,emailText.getText().toString().trim());
            paramMap.put("mobile",mobile);

            HttpHelper.postRequestWithCallback2(ModUserInfoActivity.this, url, paramMap,
                    0, new HttpCallBackListener2() {
                        @Override
                        public void success(int code, String result) {
                            CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);
                            if (respBean.code == 0){
                                Toast.makeText(ModUserInfoActivity.this,R.string.email_send_verified,Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ModUserInfoActivity.this,respBean.msg,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void error(HttpException error) {
                            Toast.makeText(ModUserInfoActivity.this,R.string.net_wrong,Toast.LENGTH_SHORT).show();
                        }
                    });
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EMAIL:
                // Only a returned intent is checked; any intent the editor hands back has its
                // "email" extra applied.
                if (data != null) {
                    String email = data.getStringExtra(EMAIL_KEY);
                    emailText.setText(email);

                    // A changed address has to be verified again, so the stored flag and the field
                    // are reset together; a later loadUserInfo and onClick then agree.
                    PrefsUtils.putValue(getApplicationContext(), "email_verified",0);
                    emailVerified = 0;
                    confirmButton.setText(getString(R.string.turn_on_verification));
                    confirmButton.setClickable(true);
                    confirmButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
}
