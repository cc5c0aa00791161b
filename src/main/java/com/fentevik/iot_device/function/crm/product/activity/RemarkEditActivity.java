/*
 * Edits a remark of at most 200 characters and returns it. loadData prefills the field from the
 * "content" extra, and the text watcher keeps the "n/200" counter current. "Complete" sends the
 * text back with RESULT_OK, together with the "type" extra echoed unchanged.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 备注编辑
 *
 */
public class RemarkEditActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_num)
    TextView tv_num;

    private String hintContent;
    private int type;
    private String content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remark_edit;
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
        type = getIntent().getIntExtra("type",0);
        content = getIntent().getStringExtra("content");
        hintContent = getString(R.string.input_remark);
        tv_title.setText(getString(R.string.remark));



        // Empty content shows the hint instead of text. Content longer than 200 characters is cut
        // to its first 200: for example, 250 characters show characters 0 to 199, with the cursor
        // at 200 and "200/200". Otherwise the full text is shown with the cursor at its end.
        if(TextUtils.isEmpty(content)){
            et_content.setHint(hintContent);
        }else if(content.length()>200){
            et_content.setText(content.substring(0,200));
            et_content.setSelection(200);
            tv_num.setText("200"+"/"+200);
        }else {
            et_content.setText(content);
            et_content.setSelection(content.length());
            tv_num.setText(content.length()+"/"+200);
        }
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Above 200 characters the counter keeps its last value instead of showing a
                // number over 200. An emptied field gets the hint again.
                if(s.length()>200){
                    return;
                }
                if(s.length()==0){
                    et_content.setHint(hintContent);
                }
                tv_num.setText(s.length()+"/"+200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                et_content.setText("");
                break;
            case R.id.tv_right:
                // Empty text is refused with a toast, and the screen stays open.
                if(TextUtils.isEmpty(et_content.getText())){
                    Toast.makeText(getApplicationContext(),R.string.pls_input_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // type is returned exactly as received, with 0 if the caller sent none.
                intent.putExtra("type",type);
                intent.putExtra("content",et_content.getText().toString());
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
