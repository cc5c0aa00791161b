/*
 * Edits a single brand name and hands it back to the screen that opened it. The field is
 * pre-filled from the launch intent's "content" extra, or shows a prompt when that extra is empty,
 * and a clear icon appears only while there is text. The confirm view rejects an empty field with
 * a toast. Otherwise it hides the keyboard and returns RESULT_OK with the "type" extra echoed back
 * unchanged and the typed text under "content". Back finishes without calling setResult.
 */
package com.fentevik.iot_device.activity.device.airdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddAirBrandActivity extends BaseActivity{

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_clear)
    ImageView clearButton;
    @ViewInject(R.id.et_content)
    EditText contentEdit;
    @ViewInject(R.id.tv_right)
    private TextView confirmButton;

    /**
     * Read from the launch intent (0 when absent) and only passed back in the result; nothing on
     * this screen branches on it.
     */
    private int type;
    private String content;
    private String title;
    /**
     * Prompt text, reused by the text watcher to restore the hint after the field is emptied.
     */
    private String hint;

    /**
     * The same keys are used to read the launch intent and to write the result, so a caller reads
     * the answer back with these constants.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONTENT = "content";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Making the field focusable in touch mode lets requestFocus succeed, and ALWAYS_VISIBLE
        // asks the window to show the soft keyboard, so typing can start at once.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void loadData() {
        confirmButton.setText(getResources().getString(R.string.complete));
        type=getIntent().getIntExtra(EXTRA_TYPE,0);
        content=getIntent().getStringExtra(EXTRA_CONTENT);
        hint =getResources().getString(R.string.input_brand2);
        title=getResources().getString(R.string.brand);
        titleView.setText(title);
        // A null or empty extra shows the hint. Otherwise the text is restored with the cursor at
        // its end (selection 5 for a five-letter name) and the clear icon is shown.
        if(TextUtils.isEmpty(content)){
            contentEdit.setHint(hint);
        }else{
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs after every edit, including the setText("") from the clear icon, which is
                // how clearing also hides the icon.
                if(s.length()>0){
                    if(!clearButton.isShown()){
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(clearButton.isShown()){
                        // INVISIBLE rather than GONE keeps the icon's space, so the field does not
                        // shift; isShown is also false when a parent view is hidden.
                        clearButton.setVisibility(View.INVISIBLE);
                        contentEdit.setHint(hint);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // isEmpty only checks length, so whitespace-only text is accepted; empty input
                // shows the same prompt string as the hint and keeps the screen open.
                if(TextUtils.isEmpty(contentEdit.getText())){
                    Toast.makeText(getApplicationContext(),R.string.input_brand2,Toast.LENGTH_SHORT).show();
                    return;
                }
                //隐藏软件键盘
                hideKeyboard();
                // The keyboard is hidden before the result is built and the activity finishes.
                Intent intent=new Intent();
                intent.putExtra(EXTRA_TYPE,type);
                intent.putExtra(EXTRA_CONTENT,contentEdit.getText().toString());
                // SelectAirBrandActivity reads this result by checking only that data is non-null,
                // then taking the "content" extra.
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.iv_clear:
                // Goes through the watcher above, which hides the icon and restores the hint.
                contentEdit.setText("");
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Also reached from the back icon; no result is set on this path, so the caller receives
        // null data.
        super.onBackPressed();
        finish();
    }

}
