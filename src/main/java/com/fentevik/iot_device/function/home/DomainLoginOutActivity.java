/*
 * Shows which server the user is on and logs the user out of it. initView shows the stored
 * "domainCompanyName" preference, or a default label when that is empty. The exit button builds a
 * confirmation dialog whose confirm button checks connectivity before loginOut posts the logout
 * request. When the server answers with code 0, three login preferences are blanked, the
 * server-change screen is started and the application finishes its tracked activities. Any other
 * answer leaves the login preferences untouched.
 */
package com.fentevik.iot_device.function.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.DomainChangeActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class DomainLoginOutActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tvTips)
    private TextView tvTips;
    @ViewInject(R.id.tvContent)
    private TextView tvContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_domain_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title.setText(getString(R.string.change_server_title));
        tvTips.setText(R.string.current_server);

        // TextUtils.isEmpty covers both null and "", so a missing or blank company name falls back
        // to the default server label.
        String companyName = (String) PrefsUtils.getValue(this, "domainCompanyName", "");
    if (!TextUtils.isEmpty(companyName)) {
        tvContent.setText(companyName);
    } else {
        tvContent.setText(R.string.default_server);
    }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Both ids are bound through the xUtils OnClick annotation; any other id reaching this switch
     * does nothing.
     */
    @OnClick({R.id.iv_back, R.id.btnExit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnExit:
                showNewExitDialog(this, getString(R.string.exit_server));
                break;
        }
    }

    /**
     * 退出登录
     */
    private void showNewExitDialog(Activity Activity, String message) {
        // The dialog is final so both anonymous listeners can dismiss it; the confirm listener
        // also passes it to loginOut so the request callbacks can close it.
        final ConfirmDialog confirmDialog = new ConfirmDialog(Activity);
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network no request is attempted: a toast gives the reason and the
                // dialog closes.
                if (NetworkUtils.isNetworkAvailable(DomainLoginOutActivity.this)) {
                    loginOut(confirmDialog);
                } else {
                    Toast.makeText(DomainLoginOutActivity.this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
                    confirmDialog.dismiss();
                }

            }
        });
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * The parameter map is empty, so the request carries no parameters of its own; the URL is the
     * backup base URL plus the logout path.
     */
    private void loginOut(final ConfirmDialog alertDialogCustom) {
        HashMap<String, String> map = new HashMap<>();
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userLoginOut, map, 0, new HttpCallBackListener() {
            @Override
            public void success(int code, String data) {
                // A null parse result matches neither branch, leaving the dialog open with nothing
                // shown.
                CommonRespBean bean = JSON.parseObject(data, CommonRespBean.class);
                if (bean != null) {
                    if (bean.code == 0) {//成功退出返回
                        if (alertDialogCustom != null) {
                            alertDialogCustom.dismiss();
                        }
                        // The three keys are overwritten with empty strings rather than removed.
                        PrefsUtils.putValue(DomainLoginOutActivity.this, "mobile", "");
                        PrefsUtils.putValue(DomainLoginOutActivity.this, "uid", "");
                        PrefsUtils.putValue(DomainLoginOutActivity.this, "domainIsLogin", "");
                        // The server-change screen is requested before finishAllActivities runs.
                        Intent intent = new Intent(getApplication(), DomainChangeActivity.class);
                        startActivity(intent);
                        //清空各种activity
                        MyApplication3.getInstance().finishAllActivities();
                    } else {//失败退出 反馈失败原因
                        // On a non-zero code the dialog stays open, so the user can cancel or
                        // retry after reading the server's message.
                        Toast.makeText(DomainLoginOutActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(int code) {
                // Transport errors and failures close the dialog without any message; the same
                // happens in failure below.
                if (alertDialogCustom != null) {
                    alertDialogCustom.dismiss();
                }
            }

            @Override
            public void failure() {
                if (alertDialogCustom != null) {
                    alertDialogCustom.dismiss();
                }
            }
        });
    }
}
