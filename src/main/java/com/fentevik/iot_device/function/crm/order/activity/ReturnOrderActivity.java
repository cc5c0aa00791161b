/*
 * Rejects an order with a written reason. The reason must not be empty, and a confirmation dialog
 * must be accepted before the request goes out. The request posts order_id, the action code and
 * the reason to the order-action endpoint. A parsed response with code 0 finishes with RESULT_OK,
 * while other codes show the server message and keep the screen open for another try.
 */
package com.fentevik.iot_device.function.crm.order.activity;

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
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ReturnOrderActivity extends BaseActivity {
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
    private String order_id;
    private int active;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        tv_title.setText(getResources().getString(R.string.rejected));
        order_id = getIntent().getStringExtra("order_id");
        // Action code posted as active, 4 when the intent carries no extra.
        active = getIntent().getIntExtra("active",4);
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
                // An empty reason stops here with a long toast, so no dialog opens and no request
                // is made.
                if(TextUtils.isEmpty(et_content.getText())){
                    Toast.makeText(getApplicationContext(), R.string.rejected_not_empty, Toast.LENGTH_LONG).show();
                }else{
                    showReturnTipsDialog();

                }
                break;
        }
    }

    //退回提示dialog
    private void showReturnTipsDialog(){
        // Confirmation without a title. Only the positive button sends the request, and the
        // negative one just closes it and keeps the typed reason.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.commit_return_tips));
        dialog.setPositiveButton(getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnOrder();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancle),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }





    /**
     * Uses the untagged postRequest and never disables tv_submit, so each confirmed tap sends its
     * own request.
     */
    private void returnOrder(){
        Map<String, String> params = new HashMap<>();
        params.put("order_id",order_id);
        params.put("active",String.valueOf(active));
        params.put("reason",et_content.getText().toString());

        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderActive, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String response) {
                LogUtils.i("review order response:"+response);
                // A null parse result is ignored and the screen stays open.
                CommonRespBean object = JSON.parseObject(response, CommonRespBean.class);
                if(object != null){
                    if(object.code == 0){
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        // When msg is empty nothing is shown, so a refused rejection gives no
                        // feedback.
                        if(!TextUtils.isEmpty(object.msg)){
                            Toast.makeText(getApplicationContext(), object.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void error(int statusCode) {
                // A 404 is treated as a lost session: the stored mobile value is blanked, the
                // login screen opens and this one closes. Other codes are ignored.
                if(statusCode == 404){//unAuth
                    PrefsUtils.putValue(ReturnOrderActivity.this, "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            // Transport failures are ignored, and the user may confirm again.
            @Override
            public void failure() {

            }
        });
    }
}
