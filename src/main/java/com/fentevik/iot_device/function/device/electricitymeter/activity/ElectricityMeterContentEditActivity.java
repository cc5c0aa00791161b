/*
 * Provides a one-field text editor for a single electricity meter attribute, which the caller
 * selects with an integer "type" extra from 0 to 8. The type sets the hint, title, optional tip
 * text and keyboard input type, an optional "content" extra prefills the field, and "tips" is used
 * only for type 8. Pressing complete with non-empty text returns the same type and the entered
 * content under RESULT_OK, so the caller can tell which field was edited.
 */
package com.fentevik.iot_device.function.device.electricitymeter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ElectricityMeterContentEditActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.iv_clear)
    ImageView iv_clear;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    private String hintContent;
    private String title;
    private int type;
    private String content;
    private String tips;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Focus is requested and the soft keyboard is forced visible, so typing can start at once.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void loadData() {
        tv_right.setText(getString(R.string.complete));
        // An unknown type falls to the default branch and leaves title and hintContent null, so
        // the screen shows no title or hint.
        type = getIntent().getIntExtra("type", 0);
        content = getIntent().getStringExtra("content");
        tips = getIntent().getStringExtra("tips");
        switch (type) {
            case 0:
                hintContent = getString(R.string.input_ele_name);
                title = getString(R.string.ele_name);
                tv_tips.setText(getString(R.string.ele_name_example));
                tv_tips.setVisibility(View.VISIBLE);
                break;
            case 1:
                hintContent = getString(R.string.input_brand2);
                title = getString(R.string.brand);
                break;
            case 2:
                hintContent = getString(R.string.input_model2);
                title = getString(R.string.model);
                break;
            case 3:
                hintContent = getString(R.string.input_correspondence_address);
                title = getString(R.string.correspondence_address);
                tv_tips.setText(getString(R.string.ele_address_example));
                tv_tips.setVisibility(View.VISIBLE);
                // Type 3 takes digits only, and the watcher in initViewListener further limits it
                // to one or two digits. Types 5 and 6 also allow a decimal point.
                et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 4:
                hintContent = getString(R.string.input_product_number);
                title = getString(R.string.product_number);
                break;
            case 5:
                hintContent = getString(R.string.ele_tv3);
                title = getString(R.string.ele_tv4);
                et_content.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                break;
            case 6:
                hintContent = getString(R.string.ele_tv5);
                title = getString(R.string.ele_tv6);
                et_content.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                break;
            case 7:
                hintContent = getString(R.string.input_combox_number);
                title = getString(R.string.combox_number);
                break;
            case 8:
                hintContent = getString(R.string.input_correspondence_address);
                title = getString(R.string.correspondence_address);
                // Type 8 shows the caller's tip when one was given, and otherwise shows the
                // ele_tv7 string.
                if (TextUtils.isEmpty(tips))
                    tv_tips.setText(getString(R.string.ele_tv7));
                else
                    tv_tips.setText(tips);
                tv_tips.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        tv_title.setText(title);
        // Prefilled content puts the cursor at the end and shows the clear button at once, because
        // the watcher is not registered until initViewListener runs.
        if (TextUtils.isEmpty(content))
            et_content.setHint(hintContent);
        else {
            et_content.setText(content);
            et_content.setSelection(content.length());
            iv_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while there is text. Emptying the field puts
                // the type's hint back.
                if (charSequence.length() > 0) {
                    if (!iv_clear.isShown()) {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (iv_clear.isShown()) {
                        iv_clear.setVisibility(View.INVISIBLE);
                        et_content.setHint(hintContent);
                    }
                }
                // Address: no leading zero, at most two digits
                if (type == 3) {
                    // A lone "0" is wiped, so the first digit can never be zero. Text longer than
                    // two characters loses its last character; for example "123" becomes "12".
                    // Each setText here calls this watcher again, and the second pass sees "" or
                    // two characters, so it stops.
                    if (!TextUtils.isEmpty(charSequence) && charSequence.toString().equals("0")) {
                        et_content.setText("");
                        et_content.setSelection(0);
                        iv_clear.setVisibility(View.INVISIBLE);
                    } else if (!TextUtils.isEmpty(charSequence) && charSequence.toString().length() > 2) {
                        et_content.setText(charSequence.toString().substring(0, charSequence.length() - 1));
                        et_content.setSelection(et_content.length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                et_content.setText("");
                break;
            case R.id.tv_right:
                // Empty input shows a toast and keeps the screen open without setting a result.
                if (TextUtils.isEmpty(et_content.getText())) {
                    Toast.makeText(getApplicationContext(), R.string.pls_input_content, Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent();
                    // The type is echoed back, so one caller can use a single result handler for
                    // all nine fields.
                    i.putExtra("type", type);
                    i.putExtra("content", et_content.getText().toString());
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
