/*
 * Shows the user's name, email and mobile and routes each row to its editor or action. Stored
 * values are reloaded from PrefsUtils on every resume, while the email verification flag comes
 * from the launching intent. Logout goes through a confirm dialog, a network check and a server
 * request. On success it clears stored keys, opens the login screen and finishes every activity
 * registered with MyApplication3.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.mine.activity.ModUserNickNameActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Profile screen that shows the values stored in PrefsUtils and links to the editors and to
 * logout.
 */
public class UserCenterActivity extends Activity {

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView       backImage;
    @ViewInject(R.id.user_name_tv)
    private TextView        nameText;
    @ViewInject(R.id.user_email_tv)
    private TextView        emailText;
    @ViewInject(R.id.user_phone_tv)
    private TextView        phoneText;
    /**
     * Cached by loadUserInfo so the click handlers pass the values shown on screen to the editors.
     */
    private String          username, email, mobile;
    /**
     * Passed on to the email editor. It is read only from the launching intent, so it keeps its
     * launch value while this screen lives.
     */
    private int             emailVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        // The bar is initialized before its title is set.
        actionBar.initialize(UserCenterActivity.this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.user_center));
        // The back icon is made visible here; its click is handled by onClick below.
        backImage.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The values are read again on every resume, so changes stored in PrefsUtils while another
        // screen was open show up on return.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Defaults to 0 when the intent carries no "email_verified" extra.
        emailVerified = getIntent().getIntExtra("email_verified",0);
        // Each key defaults to "", so a missing value shows an empty row; the casts assume the
        // stored values are strings.
        username = (String) PrefsUtils.getValue(UserCenterActivity.this, "username", "");
        email = (String) PrefsUtils.getValue(UserCenterActivity.this, "email", "");
        mobile = (String) PrefsUtils.getValue(UserCenterActivity.this, "mobile", "");
        nameText.setText(username);
        emailText.setText(email);
        phoneText.setText(mobile);
    }

    /**
     * xUtils binds these six ids to this method during ViewUtils.inject in onCreate.
     */
    @OnClick({ R.id.user_rl_pw, R.id.user_rl_email, R.id.user_rl_phone, R.id.user_rl_nickname, R.id.user_login_out, R.id.actionbar_back })
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.user_rl_nickname:
                intent = new Intent(UserCenterActivity.this, ModUserNickNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mod_tips",1);
                // The nickname editor receives the username currently shown on screen.
                bundle.putString("mod_nickname", username);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.user_rl_email:
                intent = new Intent(UserCenterActivity.this, ModUserInfoActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("mod_email", email);
                bundle2.putInt("email_verified", emailVerified);
                intent.putExtras(bundle2);
                startActivity(intent);
                break;
            case R.id.user_rl_pw:
                startActivity(new Intent(UserCenterActivity.this, ModPassWordActivity.class));
                break;
            case R.id.user_rl_phone:
                // The phone row opens no editor; it only shows a notice.
                Toast.makeText(UserCenterActivity.this, R.string.no_open, Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_login_out:
                showLogoutConfirm(UserCenterActivity.this, getString(R.string.login_out));
                break;
        }
    }

    /**
     * Confirm exit login
     */
    private void showLogoutConfirm(Activity activity, String msg) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the dialog closes with a notice and no request is sent.
                if (NetworkUtils.isNetworkAvailable(UserCenterActivity.this)) {
                    // The dialog stays open while the request runs, and the callbacks close it.
                    logout(dialog);
                } else {
                    Toast.makeText(UserCenterActivity.this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void logout(final ConfirmDialog dialog) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The request carries no parameters and uses task id 0.
        HttpHelper.postRequest(UserCenterActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userLoginOut, map, 0, new HttpCallBackListener() {
            @Override
            public void success(int taskId, String content) {
                CommonRespBean resp = JSON.parseObject(content, CommonRespBean.class);
                // A null parse result leaves the dialog open and changes nothing.
                if (null != resp) {
                    if (resp.code == 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only "mobile" and "uid" are cleared. "username" and "email" stay in
                        // PrefsUtils.
                        PrefsUtils.putValue(UserCenterActivity.this, "mobile", "");
                        PrefsUtils.putValue(UserCenterActivity.this, "uid", "");
                        // The login screen is started before the activities tracked by
                        // MyApplication3 are finished.
                        Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        MyApplication3.getInstance().finishAllActivities();
                    } else {
                        // On a non-zero code the server's message is shown and the dialog stays
                        // open.
                        Toast.makeText(UserCenterActivity.this, resp.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure() {
                // Both failure and error close the dialog without a message and without clearing
                // any stored values.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void error(int code) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
