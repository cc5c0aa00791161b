/*
 * A one-field editor for the company name or main manager, opened from CompanyInfoActivity. The
 * intent extras give the starting text, the field label and the type. Typing shows or hides the
 * clear button and brings back the hint when the field is emptied. Saving posts the trimmed text
 * to the company-update endpoint, keyed by type. The screen returns RESULT_OK and closes only
 * after the server accepts the change.
 */
package com.fentevik.iot_device.activity.mine;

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

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * Use: 个人信息每项编辑界面
 */
public class CompanyInfoContentEditActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Extra keys filled by CompanyInfoActivity: the current value, the field label shown as title
     * and hint, and the type (0 name, 1 manager).
     */
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_HINT_CONTENT = "hintcontent";
    public static final String EXTRA_TYPE = "type";
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_right)
    private TextView saveButton;
    @ViewInject(R.id.et_content)
    EditText contentEdit;
    @ViewInject(R.id.iv_clear)
    ImageView clearButton;

    private String content;
    private String hintText;
    private int editType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Focuses the field and forces the soft keyboard open so typing can start at once.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void loadData() {
        saveButton.setText(getResources().getString(R.string.save));
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        hintText = getIntent().getStringExtra(EXTRA_HINT_CONTENT);
        // Defaults to 0, so a caller that leaves out the type edits the name.
        editType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        titleView.setText(hintText);
        // The label stays as the title, and the hint becomes the pls_input string followed by that
        // label.
        hintText = getResources().getString(R.string.pls_input) + hintText;
        if (TextUtils.isEmpty(content)){
            contentEdit.setHint(hintText);
        }else{
            contentEdit.setText(content);
            // Puts the cursor after the existing text. The clear button starts visible because
            // there is text.
            contentEdit.setSelection(content.length());
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button shows for any non-empty text. When the text is cleared, it
                // becomes INVISIBLE, keeping its space, and the hint is set again.
                if (charSequence.length()>0){
                    if (!clearButton.isShown()){
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (clearButton.isShown()){
                        clearButton.setVisibility(View.INVISIBLE);
                        contentEdit.setHint(hintText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // A field that is empty after trimming is rejected.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), R.string.empty_tips, Toast.LENGTH_SHORT).show();
                } else {
                    // The request is only started here. The result is set and the screen closed
                    // once the server confirms the save.
                    saveContent();
                }
                break;
            case R.id.iv_clear:
                contentEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 保存
     */
    private void saveContent(){
        Map<String,String> saveParams = new HashMap<String, String>();
        // Type 0 sends "name" and type 1 sends "manager". Any other type posts an empty map.
        if (editType == 0){
            saveParams.put("name", contentEdit.getText().toString().trim());
        }else if(editType == 1){
            saveParams.put("manager", contentEdit.getText().toString().trim());
        }
        HttpHelper.postRequest(CompanyInfoContentEditActivity.this, ApiEndpoints.backupBaseUrl
                + ApiEndpoints.userModCompanyInfo, saveParams, 0, new HttpCallBackListener() {
                    @Override
                    public void success(int code, String response) {
                        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                        // Only code 0 closes the screen with RESULT_OK. Otherwise the server
                        // message shows if there is one, and the user stays to retry.
                        if (commonRespBean.code == 0) {  //上传成功
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(commonRespBean.msg)) {
                                Toast.makeText(CompanyInfoContentEditActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void error(int code) {
                        // A 404 clears the stored mobile value and sends the user to login. Other
                        // codes are ignored.
                        switch (code) {
                            case 404:
                                PrefsUtils.putValue(CompanyInfoContentEditActivity.this, "mobile", "");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void failure() {

                    }

                });
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller gets RESULT_CANCELED and does not reload.
        super.onBackPressed();
        finish();
    }
}
