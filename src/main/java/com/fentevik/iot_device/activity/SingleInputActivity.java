/*
 * A single-field editor reused for many fields. The caller picks the field with an "input_type"
 * code and passes the starting text, plus an optional record id and tip. setupByInputType chooses
 * the header, tip and keyboard for that code and fills the field. On save, submitSelection
 * finishes with result code 2000 + type and puts the trimmed text in the "complete_content" extra.
 * Type 28 is the exception: it first posts the text to the server and returns only after the
 * server replies with code 0. The clear icon follows whether the field holds text, and back or
 * save hide the soft keyboard first.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SingleInputActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.single_title)
    private TextView    titleText;
    @ViewInject(R.id.single_save)
    private TextView    saveText;
    @ViewInject(R.id.single_input_tips)
    private TextView    tipsText;
    @ViewInject(R.id.single_et)
    private EditText    inputEdit;
    @ViewInject(R.id.single_clear)
    private ImageView   clearImage;
    @ViewInject(R.id.single_back)
    private ImageView   backImage;
    /**
     * Code from the "input_type" extra; it selects both the screen setup and the result code
     * returned on save.
     */
    private int         inputType;
    /**
     * content is the starting text; inputId is sent to the server only by type 28; tips is the tip
     * text, used only by type 24.
     */
    private String      content, inputId, tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        MyApplication3.getInstance().addActivity(this);
        ViewUtils.inject(this);

        // The default 0 matches no case in either switch, so the screen shows no header and saving
        // just finishes without a result.
        inputType = getIntent().getIntExtra("input_type", 0);
        // initHeader calls content.length(), so any caller using a known type has to pass a
        // non-null "input_content".
        content = getIntent().getStringExtra("input_content");
        inputId = getIntent().getStringExtra("input_id");
        tips = getIntent().getStringExtra("input_tips");
        backImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        // Focus is requested on the field so the keyboard forced open below types into it.
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();

        // Keeps the soft keyboard shown when the screen opens, without the user tapping the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Sets the first state of the clear icon from the passed text; the watcher below handles
        // every later edit.
        if (!TextUtils.isEmpty(content) && content.length() > 0) {
            clearImage.setVisibility(View.VISIBLE);
        } else {
            clearImage.setVisibility(View.GONE);
        }
        // This runs before the watcher is attached, so the text set by initHeader does not reach
        // afterTextChanged; the visibility set just above covers that first value.
        setupByInputType();
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed here, so whitespace-only input such as "  " hides the icon,
                // while the untrimmed check in onCreate would show it for the starting text.
                if (s.toString().trim().length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Content and header for the corresponding type of configuration
     */
    private void setupByInputType() {
        // Codes that share a case, such as 2 and 5, get the same header but still return different
        // result codes from submitSelection. Every case calls initHeader, which also fills in the
        // starting text. Codes with no case leave the title and field as laid out.
        switch (inputType) {
            case 2:
            case 5:
                initHeader(getResources().getString(R.string.customer_name));
                break;
            case 27:
                initHeader(getResources().getString(R.string.product_number));
                break;
            case 8:
            case 23:
                initHeader(getResources().getString(R.string.phone));
                break;
            case 9:
            case 20:
                initHeader(getResources().getString(R.string.companyinfo_mine_name));
                break;
            case 10:
            case 21:
                initHeader(getResources().getString(R.string.job));
                break;
            case 11:
                initHeader(getResources().getString(R.string.work_phone));
                break;
            case 12:
                initHeader(getResources().getString(R.string.private_phone));
                break;
            case 13:
                initHeader(getResources().getString(R.string.office_phone));
                break;
            case 14:
                initHeader(getResources().getString(R.string.fax));
                break;
            case 15:
            case 22:
                initHeader(getResources().getString(R.string.user_email));
                break;
            case 16:
                initHeader(getResources().getString(R.string.native_place));
                break;
            case 17:
                initHeader(getResources().getString(R.string.hobby));
                break;
            case 18:
                initHeader(getResources().getString(R.string.character));
                break;
            case 3:
                initHeader(getResources().getString(R.string.deal_money));
                break;
            case 1:
                initHeader(getResources().getString(R.string.business_name));
                break;
            case 4:
            case 7:
                initHeader(getResources().getString(R.string.detail_address));
                break;
            case 6:
                initHeader(getResources().getString(R.string.fixed_telephone));
                break;
            case 19:
                initHeader(getResources().getString(R.string.business_relationship));
                break;
            case 24:
                initHeader(getResources().getString(R.string.device_name_title));
                // Type 24 shows the caller's tip when one was passed, otherwise a default tip
                // string.
                tipsText.setText(TextUtils.isEmpty(tips) ? getResources().getString(R.string.flow_name_tips) : tips);
                tipsText.setVisibility(View.VISIBLE);
                break;
            case 25:
                initHeader(getResources().getString(R.string.device_desc_title));
                break;
            case 26:
                initHeader(getResources().getString(R.string.correspondence_address));
                // Type 26 allows digits only, without the decimal flag used by the numeric fields
                // below.
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 28:
                // Only type 28 renames the right-hand button, since it saves to the server instead
                // of just returning the text.
                setSaveText(getResources().getString(R.string.save));
                initHeader(getResources().getString(R.string.server_car));
                break;
            case 29:
                initHeader(getResources().getString(R.string.energy_monitor_name));
                break;
            case 30:
                initHeader(getResources().getString(R.string.max_value));
                // Opens a decimal keyboard for values such as 12.5; the flag only limits the
                // keyboard, and the value is still returned to the caller as text.
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 31:
                initHeader(getResources().getString(R.string.min_value));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 32:
                initHeader(getResources().getString(R.string.station_name_title));
                break;
            case 33:
                initHeader(getResources().getString(R.string.air_add_tv11));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 34:
                initHeader(getResources().getString(R.string.comparison_chart_name));
                break;
            case 35:
                initHeader(getString(R.string.current_run_time));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 36:
                initHeader(getString(R.string.current_load_time));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 37:
                initHeader(getString(R.string.c_t));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 38:
                initHeader(getString(R.string.p_t));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 39:
                initHeader(getString(R.string.threshold_current_ratio));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 40:
                initHeader(getResources().getString(R.string.air_add_tv12));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 41:
                initHeader(getResources().getString(R.string.air_add_tv13));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 42:
                initHeader(getResources().getString(R.string.air_add_tv14));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 43:
                initHeader(getResources().getString(R.string.air_add_tv15));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 44:
                initHeader(getString(R.string.combox_number));
                break;
            case 45:
                initHeader(getString(R.string.work_pressure));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 46:
                initHeader(getString(R.string.processing_gas));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 47:
                initHeader(getString(R.string.inlet_temperature));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 48:
                initHeader(getString(R.string.dew_point_temperature));
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 49:
                initHeader(getString(R.string.number_of_manufacture));
                break;
            case 50:
                initHeader(getResources().getString(R.string.device_name_title));
                // Types 50 and 51 show fixed tips and ignore the "input_tips" extra.
                tipsText.setText(getResources().getString(R.string.air_add_tv3));
                tipsText.setVisibility(View.VISIBLE);
                break;
            case 51:
                initHeader(getResources().getString(R.string.air_add_tv9));
                tipsText.setText(getResources().getString(R.string.air_add_tv10));
                tipsText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
    * Set the right button text
    * @param text Button text that needs to be modified
    */
    private void setSaveText(String text) {
        // Used only by type 28 in setupByInputType.
        saveText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Back discards the edit: it finishes without setResult, so the caller receives no
        // "complete_content".
        switch (v.getId()) {
            case R.id.single_back:
                hideKeyboard(SingleInputActivity.this);
                finish();
                break;
            case R.id.single_clear:
                // Clearing the field goes through the text watcher, which then hides the clear
                // icon.
                inputEdit.setText("");
                break;
            case R.id.single_save:
                // The keyboard is hidden before the result is built, since most types finish right
                // away.
                hideKeyboard(SingleInputActivity.this);
                submitSelection();
                break;
        }
    }

    /**
     * Judging input type, according to the type of input required to submit
     */
    private void submitSelection() {
        // Each known type returns 2000 + type, e.g. type 8 returns 2008 and type 23 returns 2023.
        // This lets the caller tell fields apart by result code even when they share a header.
        switch (inputType) {
            case 2:
                finishWithResult(2002);
                break;
            case 5:
                finishWithResult(2005);
                break;
            case 27:
                finishWithResult(2027);
                break;
            case 8:
                finishWithResult(2008);
                break;
            case 23:
                finishWithResult(2023);
                break;
            case 9:
                finishWithResult(2009);
                break;
            case 20:
                finishWithResult(2020);
                break;
            case 10:
                finishWithResult(2010);
                break;
            case 21:
                finishWithResult(2021);
                break;
            case 11:
                finishWithResult(2011);
                break;
            case 12:
                finishWithResult(2012);
                break;
            case 13:
                finishWithResult(2013);
                break;
            case 14:
                finishWithResult(2014);
                break;
            case 15:
                finishWithResult(2015);
                break;
            case 22:
                finishWithResult(2022);
                break;
            case 16:
                finishWithResult(2016);
                break;
            case 17:
                finishWithResult(2017);
                break;
            case 18:
                finishWithResult(2018);
                break;
            case 3:
                finishWithResult(2003);
                break;
            case 1:
                finishWithResult(2001);
                break;
            case 4:
                finishWithResult(2004);
                break;
            case 7:
                finishWithResult(2007);
                break;
            case 6:
                finishWithResult(2006);
                break;
            case 19:
                finishWithResult(2019);
                break;
            case 24:
                finishWithResult(2024);
                break;
            case 25:
                finishWithResult(2025);
                break;
            case 26:
                finishWithResult(2026);
                break;
            case 28:
                // Type 28 does not finish here. An empty or blank number shows a tip and keeps the
                // screen open; otherwise the screen waits for the server's reply.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    Toast.makeText(SingleInputActivity.this, R.string.input_car_number, Toast.LENGTH_SHORT).show();
                } else {
                    // Both values are trimmed; the id is the one passed in as "input_id".
                    submitServiceCar(inputId, inputEdit.getText().toString().trim());
                }
                break;
            case 29:
                finishWithResult(2029);
                break;
            case 30:
                finishWithResult(2030);
                break;
            case 31:
                finishWithResult(2031);
                break;
            case 32:
                finishWithResult(2032);
                break;
            case 33:
                finishWithResult(2033);
                break;
            case 34:
                finishWithResult(2034);
                break;
            case 35:
                finishWithResult(2035);
                break;
            case 36:
                finishWithResult(2036);
                break;
            case 37:
                finishWithResult(2037);
                break;
            case 38:
                finishWithResult(2038);
                break;
            case 39:
                finishWithResult(2039);
                break;
            case 40:
                finishWithResult(2040);
                break;
            case 41:
                finishWithResult(2041);
                break;
            case 42:
                finishWithResult(2042);
                break;
            case 43:
                finishWithResult(2043);
                break;
            case 44:
                finishWithResult(2044);
                break;
            case 45:
                finishWithResult(2045);
                break;
            case 46:
                finishWithResult(2046);
                break;
            case 47:
                finishWithResult(2047);
                break;
            case 48:
                finishWithResult(2048);
                break;
            case 49:
                finishWithResult(2049);
                break;
            case 50:
                finishWithResult(2050);
                break;
            case 51:
                finishWithResult(2051);
                break;
            default:
                // Unknown codes, including the default 0, close the screen with no result set.
                finish();
                break;
        }
    }

    /**
     * Submit the service car to the server
     */
    private void submitServiceCar(String attendanceCarId, String attendanceCarNo) {
        // The id is added only when input_id is non-empty; the number is always sent.
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(attendanceCarId)) {
            map.put("id", attendanceCarId);
        }
        map.put("no", attendanceCarNo);
        // Sent as a POST with task id 0; the reply arrives in the listener below.
        HttpHelper.postRequestWithCallback2(SingleInputActivity.this, ApiEndpoints.backupBaseUrl + "Servicecar/add?", map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int taskId, String content) {
                // Response code 0 means success; any other code shows the server's message and
                // leaves the screen open for another try.
                CommonRespBean resp = JSON.parseObject(content, CommonRespBean.class);
                if (resp.code == 0) {
                    Toast.makeText(SingleInputActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    // The result is returned only after the server has accepted the number, and it
                    // carries the same trimmed text that was sent.
                    finishWithResult(2028);
                } else {
                    Toast.makeText(SingleInputActivity.this, resp.msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // On a network error the screen stays open with the text kept, so the user can
                // press save again.
                Toast.makeText(SingleInputActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
    * Return type and input information
    */
    private void finishWithResult(int resultCode) {
        // The component named on this Intent plays no part in delivering the result; the caller
        // reads only the extra.
        Intent intent = new Intent(this, ModBusinessActivity.class);
        // The text is trimmed, so "  abc " comes back as "abc" and an empty field returns "".
        intent.putExtra("complete_content", inputEdit.getText().toString().trim());
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Initial content of header and edittext
     */
    private void initHeader(String inputStr) {
        titleText.setText(inputStr);
        inputEdit.setText(content);
        // Puts the cursor after the starting text, e.g. at 3 for "abc".
        inputEdit.setSelection(content.length());
    }

    /**
     * Hide the soft keyboard
     * @param context  current activity
     */
    private void hideKeyboard(Context context) {
        // The keyboard is hidden only when the input method is active; any view in this window
        // supplies a usable token.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(saveText.getWindowToken(), 0);
        }
    }
}
