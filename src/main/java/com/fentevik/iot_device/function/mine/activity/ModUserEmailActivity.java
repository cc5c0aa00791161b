/*
 * Lets the user edit their email address and save it to the server. loadData fills the field from
 * the "email" extra, and pressing save runs modInfo, which checks the format, skips the request
 * when the text is unchanged, and otherwise posts the new address with the stored mobile number.
 * On a code 0 reply the value is written to preferences under "email" and returned to the caller
 * as an "email" extra with RESULT_OK. Leaving by the back key or the back icon goes through a
 * confirmation dialog instead of finishing at once.
 */
package com.fentevik.iot_device.function.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class ModUserEmailActivity extends BaseActivity {

    @ViewInject(R.id.etModContent)
    private EditText mEtModContent;
    @ViewInject(R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(R.id.ivClear)
    private EditText mIvClear;
    @ViewInject(R.id.tvModTips)
    private TextView mTvModTips;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    /**
     * Compared with the edited text in modInfo so an unchanged address can finish without a
     * request.
     */
    private String mInitEmailValue;// 上一个activity的输入值
    private MyProgressBar myProgressBar;
    /**
     * Read once from the "mobile" preference in loadData and sent as the "mobile" parameter of
     * each save request.
     */
    private String mMobilePhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_email;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        mTvTitle.setText(getString(R.string.user_mod_email));
        mTvRight.setText(getString(R.string.save));

        // The caller must supply an "email" extra, because its length is read directly on the next
        // lines to place the cursor after the text.
        mInitEmailValue = getIntent().getStringExtra("email");
        mEtModContent.setText(mInitEmailValue);
        mEtModContent.setSelection(mInitEmailValue.length()); //将光标移至文字末尾

        mMobilePhone = (String) PrefsUtils.getValue(this, "mobile", "");
        myProgressBar = new MyProgressBar(this);
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * field is the request parameter name and valueKey the preference key the saved text is stored
     * under; each use re-reads and trims the field, so leading and trailing spaces are never sent
     * or stored.
     */
    private void modInfo(final String field, String modUrl, final String valueKey) {
        // The format check applies only to non-empty input for the "email" field, so an empty
        // field passes and is posted as an empty address.
        if (!TextUtils.isEmpty(mEtModContent.getText().toString().trim()) && "email".equals(field)
                && !AppUtils.isEmail(mEtModContent.getText().toString().trim())) {
            Toast.makeText(ModUserEmailActivity.this, R.string.email_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(mInitEmailValue) && mInitEmailValue.equals(mEtModContent.getText().toString().trim())) {
            Toast.makeText(ModUserEmailActivity.this, R.string.mod_success, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (myProgressBar != null) {
            myProgressBar.showProgress(getString(R.string.submiting));
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(field, mEtModContent.getText().toString().trim());
        map.put("mobile", mMobilePhone);
        HttpHelper.postRequestWithCallback2(this, modUrl, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String data) {
                if (myProgressBar != null) {
                    myProgressBar.hideProgress();
                }
                CommonRespBean bean = JSON.parseObject(data, CommonRespBean.class);
                // Only code 0 counts as saved: the stored preference, the returned extra and
                // finish all depend on it, while any other code keeps the screen open with the
                // server's message.
                if (bean.code == 0) {
                    Toast.makeText(ModUserEmailActivity.this, R.string.mod_success, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(ModUserEmailActivity.this, valueKey, mEtModContent.getText().toString().trim());// 存储起来
                    Intent intent = new Intent();
                    intent.putExtra("email", mEtModContent.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(ModUserEmailActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                if (myProgressBar != null) {
                    myProgressBar.hideProgress();
                }
                Toast.makeText(ModUserEmailActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default finish does not run; the key goes to
        // the same dialog as the back icon, and every other key goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(ModUserEmailActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AppUtils.showFinishDialog(ModUserEmailActivity.this, getString(R.string.edit_tips));
                break;
            case R.id.tv_right: //保存
                // Both the request field and the preference key are "email"; the URL is the backup
                // base URL plus the email-change path.
                modInfo("email", ApiEndpoints.backupBaseUrl + ApiEndpoints.userModEmail, "email");
                break;
        }
    }


}
