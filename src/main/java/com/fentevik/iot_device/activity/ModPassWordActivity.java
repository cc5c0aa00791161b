/*
 * Lets a signed-in user change their password. On creation the stored uid, token and mobile number
 * are read from preferences. Tapping confirm validates the three text fields before anything is
 * sent. Valid input is posted as the old and new passwords plus the mobile number, with a progress
 * dialog that both callbacks hide. A zero response code saves the new password to preferences and
 * closes the screen; any other code shows the server message. The hardware back key opens a finish
 * dialog instead of closing at once.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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

public class ModPassWordActivity extends Activity{
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.mod_pw_et1)
    private EditText oldPwdEdit;
    @ViewInject(R.id.mod_pw_et2)
    private EditText newPwdEdit;
    @ViewInject(R.id.mod_pw_et3)
    private EditText confirmPwdEdit;

    /**
     * Filled by loadUserData; each one is an empty string when its preference key is absent.
     */
    private String mobile;
    private String token;
    private String userId;
    private MyProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        // Must follow setContentView so the annotated fields are bound to views; everything below
        // dereferences them.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.user_mod_pw));
        backButton.setVisibility(View.VISIBLE);
        // Created before any click can reach submitPassword, whose callbacks use it without a null
        // check.
        progressBar = new MyProgressBar(this);

        loadUserData();
    }

    private void loadUserData() {
        userId = (String) PrefsUtils.getValue(this , "uid","");
        token = (String) PrefsUtils.getValue(this , "token","");
        mobile = (String) PrefsUtils.getValue(this, "mobile","");

    }

    /**
     * The checks run in order and stop at the first failure: a blank field after trimming, then a
     * new password shorter than 6, then a mismatch with the confirmation. For example, new "abc12"
     * with confirmation "abc12" fails on length (5 < 6). The old password's length is not checked.
     */
    @OnClick(value = {R.id.mod_pw_confirm,R.id.actionbar_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.mod_pw_confirm:
                if (TextUtils.isEmpty(oldPwdEdit.getText().toString().trim())|| TextUtils.isEmpty(newPwdEdit.getText().toString().trim())
                        || TextUtils.isEmpty(confirmPwdEdit.getText().toString().trim())){
                    Toast.makeText(this, R.string.empty_tips,Toast.LENGTH_SHORT).show();
                } else if (newPwdEdit.getText().toString().trim().length()<6){
                    Toast.makeText(this,R.string.first_pwd_tips,Toast.LENGTH_SHORT).show();
                } else if (!newPwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())){
                    Toast.makeText(this,R.string.pw_different,Toast.LENGTH_SHORT).show();
                } else {
                    submitPassword();
                }
                break;
        }
    }

    private void submitPassword() {
        if (progressBar != null){
            progressBar.showProgress(getString(R.string.submiting));
        }

        // Every value is trimmed, so " secret1 " is sent as "secret1"; the server sees the same
        // text that the length and match checks used.
        HashMap paramMap = new HashMap();
        paramMap.put("newPWD",newPwdEdit.getText().toString().trim());
        paramMap.put("oldPWD",oldPwdEdit.getText().toString().trim());
        paramMap.put("mobile",mobile);
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.userModPassword, paramMap,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String result) {
                        // Hidden before parsing so the dialog goes away whatever the response
                        // holds.
                        progressBar.hideProgress();
                        CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);

                        // A code of 0 means success; any other code carries a message to show as
                        // it is.
                        if (respBean.code == 0){
                            Toast.makeText(ModPassWordActivity.this, R.string.mod_success,Toast.LENGTH_SHORT).show();
                            // Stored under the key "passworld" as the code spells it; readers of
                            // this preference must use the same key.
                            PrefsUtils.putValue(ModPassWordActivity.this, "passworld", newPwdEdit.getText().toString().trim());
                            finish();
                        } else {
                            Toast.makeText(ModPassWordActivity.this, respBean.msg,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException error) {
                        progressBar.hideProgress();
                        Toast.makeText(ModPassWordActivity.this, R.string.net_wrong,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //  系统捕获返回键的处理方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here (returning true), so the default finish does not
        // run and the dialog decides instead; other keys keep the default handling.
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
            AppUtils.showFinishDialog(this,getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's resume here and pause in onPause bracket the time this screen is
        // in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
