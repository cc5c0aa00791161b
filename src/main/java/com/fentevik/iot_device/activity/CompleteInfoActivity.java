/*
 * Collects optional company and manager names and posts them to the company-info endpoint under
 * the backup base URL, then moves on to the main screen. The click handler skips the request and
 * goes straight to the main screen when both fields are blank. Otherwise the response callback
 * either continues to the main screen, shows the server message, or on HTTP 404 clears the saved
 * mobile number and opens login. The back key also leads to the main screen, so the form can
 * always be skipped.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

public class CompleteInfoActivity extends Activity {

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.complete_et_company)
    private EditText companyEdit;
    @ViewInject(R.id.complete_et_name)
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        // Injection has to follow setContentView so the annotated fields resolve against the
        // inflated layout; actionBar is used right after.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.complete_info));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each activity in this document pairs the analytics resume and pause calls with its own
        // lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Finishing after starting MainActivity removes this form from the back stack.
     */
    private void gotoMain() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @OnClick({R.id.complete_complete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_complete:
                // The request is skipped only when both trimmed fields are empty. One filled field
                // is enough to submit: company "Acme" with a blank name sends just that field.
                if (TextUtils.isEmpty(companyEdit.getText().toString().trim()) &&
                        TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    gotoMain();
                } else {
                    submitCompleteInfo();
                }
                break;
        }
    }

    private void submitCompleteInfo() {
        // A key is added only for a non-blank field, so the map holds one or two entries and never
        // a blank value.
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(companyEdit.getText().toString().trim()))
            map.put("name", companyEdit.getText().toString().trim());
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()))
            map.put("manager", nameEdit.getText().toString().trim());
        HttpHelper.postRequest(CompleteInfoActivity.this, ApiEndpoints.backupBaseUrl +
                        ApiEndpoints.userModCompanyInfo, map, 0,
                new HttpCallBackListener() {
                    @Override
                    public void success(int type, String str) {
                        CommonRespBean bean = JSON.parseObject(str,
                                CommonRespBean.class);
                        // A code of 0 continues to the main screen. Any other code shows bean.msg
                        // and leaves the user on the form.
                        if (bean.code == 0) {
                            gotoMain();
                        } else {
                            Toast.makeText(CompleteInfoActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(int code) {
                        // Only HTTP 404 is handled. Blanking the stored mobile makes the splash
                        // screen's gotoNextPage open login instead of logging in again; other
                        // codes leave the form open.
                        if (code == 404) {
                            PrefsUtils.putValue(CompleteInfoActivity.this, "mobile", "");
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back key-down goes to the main screen, and the method returns false for every key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            gotoMain();
        }
        return false;
    }
}
