/*
 * Lets the user change their nickname and saves it to the server. onCreate sets the layout,
 * injects the annotated views itself and then getData reads the intent extras and the stored
 * mobile number and fills the field with the current nickname. The confirm button sends the
 * trimmed text as "nickName" with the mobile number; on a code 0 reply the text is stored under
 * the "username" preference and the screen closes. onResume and onPause report the screen to the
 * analytics agent.
 */
package com.fentevik.iot_device.function.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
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

public class ModUserNickNameActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar action_bar;
    @ViewInject(R.id.actionbar_back)
    private ImageView back;
    @ViewInject(R.id.actionbar_edit)
    private TextView actionbar_edit;
    @ViewInject(R.id.mod_tv)
    private TextView mod_tv;
    @ViewInject(R.id.mod_et)
    private EditText mod_et;
    @ViewInject(R.id.mod_confirm)
    private Button mod_confirm;
    @ViewInject(R.id.tvCheckEmailTips)
    private TextView tvCheckEmailTips;
    /**
     * Holds the "mod_tips" extra read in getData.
     */
    private int tips;
    private String mobile;
    private MyProgressBar myProgressBar;

    public static final String KEY_EMAIL = "email";
    public static final int INTENT_VALUE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ViewUtils.inject binds the annotated fields, and injection
        // must finish before action_bar and back are used, or those fields are still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_nickname);
        ViewUtils.inject(this);
        action_bar.initialize(this);
        back.setVisibility(View.VISIBLE);
        myProgressBar = new MyProgressBar(this);
        // getData runs after injection because it writes into the injected views.
        getData();
    }

    @OnClick({R.id.actionbar_back, R.id.mod_confirm, R.id.actionbar_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.mod_confirm:
                modInfo("nickName", ApiEndpoints.backupBaseUrl + ApiEndpoints.userModNickName, "username");
                break;
        }
    }

    private void getData() {
        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle.
        tips = getIntent().getExtras().getInt("mod_tips");
        mobile = (String) PrefsUtils.getValue(this, "mobile", "");
        actionbar_edit.setVisibility(View.GONE);
        mod_confirm.setText(getString(R.string.confirm));
        tvCheckEmailTips.setVisibility(View.GONE);
        mod_tv.setText(getResources().getString(R.string.user_name));
        action_bar.updateActionBarTitle(getResources().getString(R.string.user_mod_nick));
        String nickName = getIntent().getExtras().getString("mod_nickname");// 原有昵称
        // A null or empty nickname leaves the field blank; otherwise the cursor is placed after
        // the last character.
        if(TextUtils.isEmpty(nickName)){
            mod_et.setText("");
        }else{
            mod_et.setText(nickName);
            mod_et.setSelection(nickName.length());
        }

    }



    /**
     * field is the request parameter name and valueKey the preference key; since the only caller
     * passes "nickName", the email-format branch does not apply here and any text, empty included,
     * is submitted.
     */
    private void modInfo(final String field, String modUrl, final String valueKey) {
        if (!TextUtils.isEmpty(mod_et.getText().toString().trim()) && "email".equals(field)
                && !AppUtils.isEmail(mod_et.getText().toString().trim())) {
            Toast.makeText(ModUserNickNameActivity.this, R.string.email_tips, Toast.LENGTH_SHORT).show();
        } else {
            if (myProgressBar != null) {
                myProgressBar.showProgress(getString(R.string.submiting));
            }
            // The request body holds just the edited value under field and the stored mobile
            // number.
            HashMap<String, String> map = new HashMap<>();
            map.put(field, mod_et.getText().toString().trim());
            map.put("mobile", mobile);
            HttpHelper.postRequestWithCallback2(this, modUrl, map, 0, new HttpCallBackListener2() {
                @Override
                public void success(int code, String data) {
                    // myProgressBar is created in onCreate, so it is set by the time either
                    // callback runs.
                    myProgressBar.hideProgress();
                    CommonRespBean bean = JSON.parseObject(data, CommonRespBean.class);
                    // On code 0 the trimmed text is stored under valueKey and the screen finishes
                    // without setting a result; any other code shows the server's message and
                    // keeps the screen open.
                    if (bean.code == 0) {
                        Toast.makeText(ModUserNickNameActivity.this, R.string.mod_success, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(ModUserNickNameActivity.this, valueKey, mod_et.getText().toString().trim());
                        finish();
                    } else {
                        Toast.makeText(ModUserNickNameActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(HttpException error) {
                    // A transport error hides the progress bar and shows a generic network
                    // message, leaving the edit in place.
                    myProgressBar.hideProgress();
                    Toast.makeText(ModUserNickNameActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is paired with the onPause report below, so the two calls must stay
        // in matching lifecycle methods.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
