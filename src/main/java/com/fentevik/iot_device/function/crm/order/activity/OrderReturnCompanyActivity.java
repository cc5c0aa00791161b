/*
 * Records that an order has reached the company stage, or withdraws a pending return. loadData
 * reads order_id and an action code from the launching intent and sets the time field to now. The
 * time row opens a wheel picker, and the picked time overwrites that field. Submit posts order_id,
 * the action code and the shown time to the order-action endpoint. Cancel asks for confirmation
 * first and then posts to order/isReturn. Each request disables its button until a callback
 * arrives, and a success sets RESULT_OK and closes the screen.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class OrderReturnCompanyActivity extends BaseActivity implements OnDateSetListener{
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.tv_complete_time)
    TextView tv_complete_time;
    @ViewInject(R.id.ll_complete_time)
    LinearLayout ll_complete_time;
    private Dialog mDialog;
    private String order_id;
    /**
     * Action code sent as the active parameter. It comes from the intent extra of the same name
     * and is 11 when that extra is absent.
     */
    private int active;
    /**
     * Rebuilt on every tap of the time row, so each picker opens with bounds taken from the
     * current clock.
     */
    private TimePickerDialog mTimePickerDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_company;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        isEdit = true;

        tv_title.setText(getResources().getString(R.string.arrived_company));

        // This text is posted verbatim as act_time, so this first value and onDateSet must use the
        // same DateUtils format.
        tv_complete_time.setText(DateUtils.formatMillisShort(System.currentTimeMillis()));

        order_id = getIntent().getStringExtra("order_id");
        active = getIntent().getIntExtra("active",11);
        // Texts for the cancel confirmation. showBackDialog uses built-in strings in place of any
        // of them that is empty.
        dialog_tips = getString(R.string.tips_cancel_return);
        sureStr = getResources().getString(R.string.sure);
        cancelStr = getResources().getString(R.string.click_error);
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_complete_time.setOnClickListener(this);
    }

    /**
     * Closes without calling setResult, so the launching activity receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                // Disabled before the dialog appears so repeated taps cannot stack confirmations.
                // The negative button, or any callback of the cancel request, enables it again.
                tv_cancel.setEnabled(false);
                showBackDialog(dialog_tips,sureStr,cancelStr);
                break;
            case R.id.tv_submit:
                // Stays disabled until one of the three callbacks of the submit request runs,
                // which blocks duplicate posts.
                tv_submit.setEnabled(false);
                submitOrderActive();
                break;
            case R.id.ll_complete_time:
                // Read once so the minimum, first and maximum picker values share one instant. The
                // minimum is now minus 2,592,000,000 ms (30 × 24 × 3600 × 1000) and the maximum is
                // now, so no future time can be chosen.
                long now = System.currentTimeMillis();

                // 可选范围：30天前至今
                mTimePickerDialog = new TimePickerDialog.Builder()
                        .setCallBack(this)
                        .setCancelStringId(getResources().getString(R.string.cancle))
                        .setSureStringId(getResources().getString(R.string.sure))
                        .setTitleStringId(getResources().getString(R.string.time))
                        .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                        .setCyclic(false)
                        .setMinMillseconds(now - 2592000000L)
                        .setCurrentMillseconds(now)
                        .setMaxMillseconds(now)
                        .setThemeColor(getResources().getColor(R.color.bg_color))
                        .setType(Type.ALL)
                        .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                        .setWheelItemTextSize(12)
                        .build();
                mTimePickerDialog.show(getSupportFragmentManager(), "TimePickerDialogFragment");
                break;
        }
    }

    /**
     * Builds the cancel confirmation, with a built-in string in place of any empty argument.
     * Confirming dismisses it and calls cancelReturnToCompany. Declining dismisses it and enables
     * tv_cancel again, so the button does not stay locked after the user backs out.
     */
    private void showBackDialog(String tips,String sureTip,String cancelTip){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(TextUtils.isEmpty(tips)?getString(R.string.edit_tips):tips);
        dialog.setPositiveButton(TextUtils.isEmpty(sureTip)?getResources().getString(R.string.sure):sureTip,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelReturnToCompany();
            }
        });
        dialog.setNegativeButton(TextUtils.isEmpty(cancelTip)?getResources().getString(R.string.cancle):cancelTip,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_cancel.setEnabled(true);
            }
        });
    }

    /**
     * Posts order_id with isReturn fixed to "0" under the request tag "cancelReturnToCompany". Any
     * success closes the screen with RESULT_OK without reading the response body.
     */
    private void cancelReturnToCompany() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("isReturn", "0");

        HttpHelper.postRequestWithTag(getApplicationContext(), "cancelReturnToCompany", ApiEndpoints.backupBaseUrl + "order/isReturn?", params, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String response) {
                tv_cancel.setEnabled(true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(int statusCode) {
                tv_cancel.setEnabled(true);
                // A 404 is treated as a lost session: the stored mobile value is blanked and the
                // login screen replaces this one. Other codes only enable the button again.
                if (statusCode == 404) {//unAuth
                    PrefsUtils.putValue(getApplicationContext(), "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void failure() {
                tv_cancel.setEnabled(true);
            }
        });
    }


    /**
     * Sends order_id, the action code and the time text as act_time. As with the cancel request,
     * success is judged by the HTTP callback alone, not by the response body.
     */
    private void submitOrderActive() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("active", String.valueOf(active));
        params.put("act_time",tv_complete_time.getText().toString());

        HttpHelper.postRequestWithTag(getApplicationContext(),"submitOrderActive", ApiEndpoints.backupBaseUrl + ApiEndpoints.orderActive, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int statusCode, String response) {
                tv_submit.setEnabled(true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(int statusCode) {
                // Errors and transport failures show nothing, and the user can tap submit again.
                tv_submit.setEnabled(true);
            }

            @Override
            public void failure() {
                tv_submit.setEnabled(true);
            }
        });


    }

    /**
     * Picker callback. It writes the chosen instant back in the same format as the default, so
     * act_time stays consistent.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millis) {
        tv_complete_time.setText(DateUtils.formatMillisShort(millis));
    }

}
