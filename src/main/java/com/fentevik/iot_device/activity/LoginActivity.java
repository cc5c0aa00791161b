/*
 * Drives the sign-in screen: it restores which server domain to use from stored preferences,
 * checks the phone and password fields, and posts a signed login request. onCreate and onNewIntent
 * write the static ApiEndpoints.backupBaseUrl, which performLogin later reads to build the request
 * address, so the domain choice is settled before any login is sent. A successful login stores the
 * returned user fields in preferences, then opens either the password-confirm screen or the main
 * screen and finishes this one. It also asks for the phone-state permission, shows an agreement
 * dialog until it is accepted, and exits the app on Back.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.UserCenterRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.utils.DialogUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.MyProgressBar;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields marked ViewInject stay null until ViewUtils.inject runs in onCreate, and the OnClick
 * annotation on onClick is bound by that same call.
 */
public class LoginActivity extends Activity {

    @ViewInject(R.id.login_domain_rl)
    private RelativeLayout domainLayout;
    @ViewInject(R.id.login_phone_clear)
    private ImageView phoneClearButton;
    @ViewInject(R.id.login_pw_clear)
    private ImageView pwClearButton;
    @ViewInject(R.id.login_phone_et)
    private EditText phoneEditText;
    @ViewInject(R.id.login_pw_et)
    private EditText pwEditText;
    @ViewInject(R.id.login_domain_tv)
    private TextView domainTextView;
    @ViewInject(R.id.login_setting)
    private TextView settingTextView;
    @ViewInject(R.id.login_experience)
    private Button experienceButton;
    private MyProgressBar progressBar;
    /**
     * Must stay a final field with a constant initializer, because onRequestPermissionsResult uses
     * it as a switch case label, and requestPhonePermission passes the same value so the result
     * can be matched.
     */
    private final int permissionRequestCode = 0x7f;

    private String domainUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs after setContentView and before initTextWatchers, since the injected views do not
        // exist until the layout is set and the watchers dereference them.
        ViewUtils.inject(this);
        // Registers with the same application instance whose finishAllAndExit is called from
        // onKeyDown.
        MyApplication3.getInstance().addActivity(this);
        requestPhonePermission();
        initTextWatchers();
        progressBar = new MyProgressBar(LoginActivity.this);
        // The stored domain is paired with a company name; the name, not the domain, decides which
        // branch runs below.
        String domain = (String) PrefsUtils.getValue(LoginActivity.this, "domain", "");
        String domainCompanyName = (String) PrefsUtils.getValue(LoginActivity.this, "domainCompanyName", "");

        // With a saved company name, login goes to the saved domain with a slash appended, so that
        // performLogin can concatenate ApiEndpoints.userLogin straight after it; otherwise the
        // default ApiEndpoints.baseUrl is used.
        if (!TextUtils.isEmpty(domainCompanyName)) {
            domainTextView.setText(domainCompanyName);
            domainLayout.setVisibility(View.VISIBLE);
            experienceButton.setVisibility(View.INVISIBLE);
            ApiEndpoints.backupBaseUrl = domain + "/";
        } else {
            domainLayout.setVisibility(View.INVISIBLE);
            experienceButton.setVisibility(View.VISIBLE);
            experienceButton.setVisibility(View.INVISIBLE);
            ApiEndpoints.backupBaseUrl = ApiEndpoints.baseUrl;
        }

        // The flag stays false until the agreement dialog's confirm button stores true, so the
        // dialog is shown on every creation until the user agrees.
        boolean is_first_login = (boolean) PrefsUtils.getValue(this, "is_first_login", false);
        if (!is_first_login) {
            showAgreementDialog();
        }
    }

    /**
     * Re-applies the stored domain when the activity receives a new intent, so a domain chosen on
     * the settings screen takes effect without recreating this screen; unlike onCreate, it leaves
     * the experience button visible when no company name is stored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String domain = (String) PrefsUtils.getValue(LoginActivity.this, "domain", "");
        String domainCompanyName = (String) PrefsUtils.getValue(LoginActivity.this, "domainCompanyName", "");

        if (!TextUtils.isEmpty(domainCompanyName)) {
            domainTextView.setText(domainCompanyName);
            domainLayout.setVisibility(View.VISIBLE);
            experienceButton.setVisibility(View.INVISIBLE);
            ApiEndpoints.backupBaseUrl = domain + "/";
        } else {
            domainLayout.setVisibility(View.INVISIBLE);
            experienceButton.setVisibility(View.VISIBLE);
            ApiEndpoints.backupBaseUrl = ApiEndpoints.baseUrl;
        }

    }

    /**
     * Each clear icon tracks its field: VISIBLE while the field holds any character (spaces
     * included, since nothing is trimmed here) and GONE when it is empty.
     */
    private void initTextWatchers() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.GONE);
                }
            }
        });

        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    pwClearButton.setVisibility(View.VISIBLE);
                } else {
                    pwClearButton.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * One handler for all six clickable views, dispatched by view id.
     */
    @OnClick({R.id.login_login, R.id.login_forget, R.id.login_experience, R.id.login_pw_clear, R.id.login_phone_clear, R.id.login_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_phone_clear:
                // Setting empty text fires afterTextChanged, which hides this clear icon again.
                phoneEditText.setText("");
                break;
            case R.id.login_pw_clear:
                pwEditText.setText("");
                break;
            case R.id.login_login://登录
                // Checks run in order: network first, then that neither trimmed field is empty,
                // then the phone format; only when all three pass is the spinner shown and the
                // request sent.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (TextUtils.isEmpty(pwEditText.getText().toString().trim()) || TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                        Toast.makeText(this, R.string.empty_tips, Toast.LENGTH_SHORT).show();
                    } else if (AppUtils.isPhoneNumber(phoneEditText.getText().toString().trim())) {
                        progressBar.showProgress(getString(R.string.login_ing));
                        performLogin();
                    } else {
                        Toast.makeText(this, R.string.phone_tips, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_forget://忘记密码
                Intent intent = new Intent(LoginActivity.this, RegisterExperienceActivity.class);
                // Both the forgot-password and experience entries open the same screen, and the
                // "from" extra (2 here, 1 below) is what tells them apart.
                intent.putExtra("from", 2);
                startActivity(intent);
                break;
            case R.id.login_experience://体验
                Intent intent2 = new Intent(LoginActivity.this, RegisterExperienceActivity.class);
                intent2.putExtra("from", 1);
                // Request code 1 is matched in onActivityResult, which closes this screen when the
                // experience screen returns result code 1.
                startActivityForResult(intent2, 1);
                break;
            case R.id.login_setting://设置
                // Domain changes made there are picked up again through onNewIntent.
                startActivity(new Intent(getApplication(), DomainChangeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same field set twice, once as the POST body and once in a map used only for
     * signing, then sends the request and handles the reply on the callbacks.
     */
    private void performLogin() {
        HttpUtils client = new HttpUtils();
        Map<String, String> queryParams = new HashMap<>();
        RequestParams params = new RequestParams();

        params.addBodyParameter("device", String.valueOf(1));
        params.addBodyParameter("version", DeviceInfoUtils.getVersionName(LoginActivity.this));
        // The push client id is sent only when it is non-empty and not the literal text "null"; in
        // either of those cases an empty value is sent under the same key.
        if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(LoginActivity.this)) && !"null".equals(PushManager.getInstance().getClientid(LoginActivity.this))) {
            params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(LoginActivity.this));
        } else {
            params.addBodyParameter(RequestParams2.deviceIdKey, "");
        }
        params.addBodyParameter("uniqueID", AppUtils.getUniqueId(LoginActivity.this));
        params.addBodyParameter("language", AppUtils.getLanguageCode(this));
        params.addBodyParameter("token", "");
        params.addBodyParameter("pwd", pwEditText.getText().toString().trim());
        params.addBodyParameter("mobile", phoneEditText.getText().toString().trim());
        params.addBodyParameter("phoneCode", "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");


        // Mirrors the body fields one for one, so the signature covers exactly what is posted; any
        // field added to the body must also be added here or the two will differ.
        queryParams.put("device", String.valueOf(1));
        queryParams.put("version", DeviceInfoUtils.getVersionName(LoginActivity.this));
        if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(LoginActivity.this)) && !"null".equals(PushManager.getInstance().getClientid(LoginActivity.this))) {
            queryParams.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(LoginActivity.this));
        } else {
            queryParams.put(RequestParams2.deviceIdKey, "");
        }
        queryParams.put("uniqueID", AppUtils.getUniqueId(LoginActivity.this));
        queryParams.put("language", AppUtils.getLanguageCode(this));
        queryParams.put("token", "");
        queryParams.put("pwd", pwEditText.getText().toString().trim());
        queryParams.put("mobile", phoneEditText.getText().toString().trim());
        queryParams.put("phoneCode", "86");
        queryParams.put(RequestParams2.appTypeKey, "0");


        // Sign the parameters with the stored check token, or the default salt when none is stored
        String checkToken = (String) PrefsUtils.getValue(getApplicationContext(), "checkToken", "");
        String signature;
        if (TextUtils.isEmpty(checkToken)) {
            checkToken = RequestParams2.signingSalt;
        }
        // Example: with no stored check token the salt is used, so the signature is md5(query
        // string of the map + salt). The signature itself is added only to the body, never to the
        // map it was computed from.
        signature = AppUtils.buildQueryString(queryParams);
        signature = AppUtils.md5(signature + checkToken);
        params.addBodyParameter("signature", signature);

        // The address is the domain chosen in onCreate or onNewIntent plus the login path.
        client.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userLogin, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Hides the spinner shown in onClick, so a failed request does not leave it on
                // screen.
                Toast.makeText(LoginActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                progressBar.hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.d("tf123", "login response received");
                // Hidden before any parsing, so every early return below also leaves the spinner
                // closed.
                progressBar.hideProgress();

                // The body is parsed first as the generic envelope just to read its code; only
                // code 0 parses the same text again as the user record.
                CommonRespBean common = null;
                try {
                    common = JSON.parseObject(response.result, CommonRespBean.class);
                } catch (JSONException e) {
                    Log.d("tf123", "login response not parsed");
                }
                if (common == null) {
                    Toast.makeText(LoginActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (common.code == 0) {
                    UserCenterRespBean userBean = JSON.parseObject(response.result, UserCenterRespBean.class);
                    if (userBean == null || userBean.data == null) {
                        Toast.makeText(LoginActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only status 1 counts as a usable account; any other status shows the
                    // server's tips text and stays on this screen.
                    if (userBean.data.status == 1) {
                        // These preference keys are the session values the next screens are given;
                        // the password is stored from the field as typed, trimmed.
                        PrefsUtils.putValue(LoginActivity.this, "mobile", userBean.data.mobile);
                        PrefsUtils.putValue(LoginActivity.this, "username", userBean.data.username);
                        PrefsUtils.putValue(LoginActivity.this, "passworld", pwEditText.getText().toString().trim());
                        PrefsUtils.putValue(LoginActivity.this, "token", userBean.data.token);
                        PrefsUtils.putValue(LoginActivity.this, "uid", userBean.data.userid);
                        PrefsUtils.putValue(LoginActivity.this, "areaCode", userBean.data.areaCode);
                        PrefsUtils.putValue(LoginActivity.this, "email", userBean.data.email);
                        PrefsUtils.putValue(LoginActivity.this, "level", userBean.data.level);
                        PrefsUtils.putValue(LoginActivity.this, "is_first", 1);
                        // firstTime 1 sends the user to set a password before reaching the main
                        // screen.
                        if (userBean.data.firstTime == 1) {
                            Intent intent = new Intent(LoginActivity.this, ConfirmPassWordActivity.class);
                            intent.putExtra("first_tips", 1);
                            startActivity(intent);
                            // Finishing here removes the login screen from the back stack, so Back
                            // from the next screen does not return to it.
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, userBean.data.tips, Toast.LENGTH_SHORT).show();
                    }
                } else if (common.code == 404) {
                    // Code 404 and every other non-zero code both show the server's msg text.
                    Toast.makeText(LoginActivity.this, common.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, common.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back on this screen reports the process end to the analytics agent, closes all
        // activities through the application and returns false instead of passing the key to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MobclickAgent.onKillProcess(this);
            MyApplication3.getInstance().finishAllAndExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the analytics agent sees when this screen is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        // Runtime permissions exist only from API 23; on older versions the permission is granted
        // at install time and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager
                    .PERMISSION_GRANTED) {
                deniedPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // A request is made only when READ_PHONE_STATE is still missing, so an already granted
            // permission triggers no dialog.
            if (deniedPermissions.size() > 0) {
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions
                        .size()]), permissionRequestCode);
            }
        }
    }


    /**
     * Returns false and appends the permission only when it is not granted and no rationale is to
     * be shown. Example: not granted with rationale shown returns true and adds nothing; granted
     * returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectUngrantedPermission(ArrayList<String> deniedPermissions,
                                               String permissionToCheck) {
        boolean isGranted = true;
        if (checkSelfPermission(permissionToCheck) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(permissionToCheck)) {
                deniedPermissions.add(permissionToCheck);
                isGranted = false;
            }
        }
        return isGranted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            //requestPhonePermission
            case permissionRequestCode:
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial and shows the refusal message.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(), R.string.refuse_phone_permission,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: code 1 identifies the experience screen's launch, and result 1
        // is what that screen reports back when this one should close.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }


    /**
     * Four buttons: confirm records agreement, cancel only shows a notice, and the other two open
     * the service agreement and the privacy policy as text pages in MyWebActivity.
     */
    private void showAgreementDialog() {
        new DialogUtils(this).showDialog("注册协议和隐私政策", "欢迎您使用示例智慧空压站！我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用前，请务必审慎阅读《服务协议》与《隐私政策》内的所有条款,特别是:\n1.我们对您个人信息的收集/保存/使用/保护等规则条款，以及您的用户权利等条款；\n2.约定我们的限制责任、免责条款。\n您点击”同意”的行为即表示您已阅读完毕并同意以上协议的全部内容",
                "同意", "不同意", new DialogUtils.IMoreClick() {
                    @Override
                    public void onConfirm() {
                        // This is the only place the flag becomes true, which stops onCreate from
                        // showing the dialog again.
                        PrefsUtils.putValue(LoginActivity.this, "is_first_login", true);
                    }

                    @Override
                    public void onCancel() {
                        // Nothing is stored here, so the dialog returns on the next creation of
                        // this screen.
                        Toast.makeText(LoginActivity.this, "需要获得您的同意后才可继续使用智慧空压站", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNeutral() {
                        // Opening a document does not record agreement, so the flag is left as it
                        // was.
                        Intent intent = new Intent(LoginActivity.this, MyWebActivity.class);
                        intent.putExtra("url", "http://app.service.example/agreement/register");
                        intent.putExtra("title", "注册协议");
                        intent.putExtra("type", "text");
                        startActivity(intent);

                    }

                    @Override
                    public void onExtra() {
                        Intent intent = new Intent(LoginActivity.this, MyWebActivity.class);
                        intent.putExtra("url", "http://app.service.example/agreement/policy");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("type", "text");
                        startActivity(intent);

                    }
                });
    }
}
