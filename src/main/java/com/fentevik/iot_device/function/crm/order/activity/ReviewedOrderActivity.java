/*
 * Sends a review decision for one order and closes on success. loadData reads the order id and the
 * active flag from the launching intent. Tapping submit posts those two values with the typed
 * reason to the order-active endpoint. A reply with code 0 returns RESULT_OK to the caller. Any
 * other code only shows the server message, and an HTTP 404 clears the stored mobile preference
 * and opens LoginActivity.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 审核订单
 */
public class ReviewedOrderActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;

    /**
     * Taken from the "order_id" extra and sent unchanged, so it is null if the launcher did not
     * supply it.
     */
    private String order_id;
    private int active;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reviewed;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {

    }

    @Override
    protected void loadData() {

        tv_title.setText(getResources().getString(R.string.auditor));

        order_id = getIntent().getStringExtra("order_id");
        // Falls back to 3 when the intent has no "active" extra; the value is sent as its decimal
        // string.
        active = getIntent().getIntExtra("active", 3);
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.iv_back:
               finish();
               break;
           case R.id.tv_submit:
               reviewedOrder();
               break;
           default:
               break;
       }
    }

    /**
     * Builds a form of order_id, active and reason, where reason is the raw text of et_content and
     * may be empty. Because it reads the fields set in loadData, it relies on loadData having run
     * first.
     */
    private void reviewedOrder() {

        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("active", String.valueOf(active));
        map.put("reason", et_content.getText().toString());


        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderActive, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String t) {
                LogUtils.i("review order response:" + t);
                CommonRespBean bean = JSON.parseObject(t, CommonRespBean.class);
                // If the body cannot be parsed into a bean, nothing happens and the screen stays
                // open.
                if (bean != null) {
                    if (bean.code == 0) {
                        // The result is set before finish() so the caller's result handler sees
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // A non-zero code with an empty message gives no feedback at all.
                        if (!TextUtils.isEmpty(bean.msg)) {
                            Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void failure() {

            }

            @Override
            public void error(int errorCode) {
                // Only HTTP 404 is handled: the saved "mobile" value is blanked and the user is
                // sent to login. Other error codes are ignored.
                if (errorCode == 404) {
                    PrefsUtils.putValue(getApplicationContext(), "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
