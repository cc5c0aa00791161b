/*
 * Lets the user edit one value and hands it back to the screen that opened it. loadData reads the
 * integer extra "type" (default 0) and the optional "content". From the type it picks the title,
 * the hint and any input limits, then prefills the field. A text watcher keeps the clear icon in
 * step with the field. Tapping tv_right returns "type" and the entered text with RESULT_OK. The
 * completion check reads the same type field, so the type that loadData chose also decides whether
 * empty input is allowed.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CommonContentEditActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_clear)
    ImageView iv_clear;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_content)
    EditText et_content;
    /**
     * Selector read from the "type" extra. Only values 0 to 7 have a case; any other value leaves
     * title and hintContent null, so the title is blank and no hint is shown.
     */
    private int type;
    private String title;
    private String hintContent;
    private String content;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Gives the field focus and asks the window to keep the soft keyboard visible, so typing
        // can start as soon as the screen opens.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void loadData() {
        tv_right.setText(getString(R.string.complete));
        type = getIntent().getIntExtra("type", 0);
        content = getIntent().getStringExtra("content");
        // Types 4 and 5 switch the field to decimal number entry, and type 7 limits which
        // characters can be typed. Every other type keeps the layout's default input type.
        switch (type) {
            case 0:
                hintContent = getString(R.string.input_brand2);
                title = getString(R.string.brand);
                break;
            case 1:
                hintContent = getString(R.string.input_model2);
                title = getString(R.string.model);
                break;
            case 2:
                hintContent = getString(R.string.pls_input_energy_name);
                title = getString(R.string.name2);
                break;
            case 3:
                hintContent = getString(R.string.tip_point);
                title = getString(R.string.te_dian);
                break;
            case 4:
                hintContent = getString(R.string.input_lin_shou);
                title = getString(R.string.lin_shou);
                et_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 5:
                hintContent = getString(R.string.input_chen_ben);
                title = getString(R.string.chen_ben);
                et_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 6:
                hintContent = getString(R.string.input_remark);
                title = getString(R.string.input_remark);
                break;
            case 7:
                hintContent = getString(R.string.input_lin_jian);
                title = getString(R.string.lin_jian);
                // Replaces the key listener so that only the characters of R.string.digits_words
                // are accepted. getInputType supplies the input type that the field reports while
                // this listener is installed.
                et_content.setKeyListener(new DigitsKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        return getResources().getString(R.string.digits_words).toCharArray();
                    }
                });
                break;
        }
        tv_title.setText(title);
        // The hint is set here only when nothing is prefilled; the watcher sets it again once the
        // field is emptied. Placing the cursor at the end lets typing append to the prefilled
        // text.
        if(TextUtils.isEmpty(content)){
            et_content.setHint(hintContent);
        }else {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The isShown checks make the icon change only on a transition. The first
                // character shows it. Emptying the field, by typing or through the clear icon,
                // hides it with INVISIBLE, which keeps its layout space, and restores the hint.
                if (s.length() > 0) {
                    if (!iv_clear.isShown())
                        iv_clear.setVisibility(View.VISIBLE);
                } else {
                    if (iv_clear.isShown()) {
                        iv_clear.setVisibility(View.INVISIBLE);
                        et_content.setHint(hintContent);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                et_content.setText("");
                break;
            case R.id.tv_right://完成
                // Empty input is rejected with a toast for every type except 4, which may return
                // an empty string. The result echoes the type so the caller can tell which value
                // came back.
                if(type != 4 && TextUtils.isEmpty(et_content.getText())){
                    Toast.makeText(getApplicationContext(),R.string.pls_input_content,Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("content", et_content.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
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
