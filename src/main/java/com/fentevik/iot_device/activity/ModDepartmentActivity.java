/*
 * Lets the user enter or change one department name and posts it to the department save endpoint,
 * reopening login when the server answers with code 404. onCreate injects the views, sets up the
 * action bar, then initData reads the entry picked from an intent list into the text field and
 * attaches the watcher that shows or hides the clear icon. onClick sends the clear, save and back
 * taps to their handlers. saveDepartment disables the save button until the request returns either
 * way, and a success with code 0 closes the screen.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.DepartmentListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

// 创建或修改部门
public class ModDepartmentActivity extends Activity implements View.OnClickListener {
    /**
     * These fields are filled by ViewUtils.inject in onCreate, so none of them may be used before
     * that call.
     */
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    @ViewInject(R.id.mod_single_et)
    private EditText nameEditText;
    @ViewInject(R.id.mod_single_clear)
    private ImageView clearButton;

    /**
     * Holds the department entries passed in the intent; only the one at position is read here.
     */
    private ArrayList<DepartmentListBean.DepartmentData.DepartmentList> departmentList;
    /**
     * Stays 0 when no list was passed, and saveDepartment then sends no id.
     */
    private int departmentId;
    private String token;
    private String userId;
    /**
     * Index into departmentList, read from the "position" extra with 0 as the default.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_single);
        MyApplication3.getInstance().addActivity(this);
        // Must run right after setContentView and before the action bar and button calls below, or
        // those fields are still null.
        ViewUtils.inject(this);

        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.companyinfo_mine_depart));
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        // The listeners are attached after initData, so the text it sets in the field happens
        // before any click can arrive.
        initData();
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        userId = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // When the list extra is absent, the field starts empty and departmentId stays 0.
        departmentList = getIntent().getParcelableArrayListExtra("department_list");
        position = getIntent().getIntExtra("position", 0);
        if (departmentList != null) {
            // The entry's id is turned into an int here; for example an id of "12" gives
            // departmentId 12, which saveDepartment later sends back as "12".
            departmentId = Integer.valueOf(departmentList.get(position).id);
            nameEditText.setText(departmentList.get(position).name);
            // Puts the cursor after the last character, for example at 5 for the name "Sales".
            nameEditText.setSelection(departmentList.get(position).name.length());

            // The clear icon starts visible only when the stored name is non-empty; after that the
            // watcher below controls it.
            if (departmentList.get(position).name.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a field holding only spaces hides the clear icon, matching the
                // empty check the save tap uses.
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mod_single_clear:
                // Setting empty text fires the watcher, which hides the clear icon.
                nameEditText.setText("");
                break;

            case R.id.actionbar_save2:
                // The same trimmed text is what saveDepartment sends as the name.
                if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                    Toast.makeText(ModDepartmentActivity.this, R.string.input_department_name, Toast.LENGTH_SHORT).show();
                } else {
                    saveDepartment();
                }
                break;

            case R.id.actionbar_back:
                AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
                break;

            default:
                break;
        }
    }

    private void saveDepartment() {
        // Disabling save keeps repeated taps from sending more requests while one is pending; both
        // callbacks enable it again.
        AppUtils.setTextEnabled(ModDepartmentActivity.this, saveButton, false);
        HashMap<String, String> params = new HashMap<String, String>();
        // With an id the request targets an existing department; without one the server gets only
        // a name.
        if (departmentId != 0) {
            params.put("id", String.valueOf(departmentId));
        }
        params.put("name", nameEditText.getText().toString().trim());
        HttpHelper.postRequestWithCallback2(ModDepartmentActivity.this, ApiEndpoints.baseUrl + ApiEndpoints.departmentSave,
                params, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int requestCode, String result) {
                        AppUtils.setTextEnabled(ModDepartmentActivity.this, saveButton, true);
                        // The reply is parsed into a CommonRespBean and its code selects one of
                        // three outcomes.
                        CommonRespBean saveInfo = JSON.parseObject(result, CommonRespBean.class);
                        if (saveInfo.code == 0) {
                            Toast.makeText(ModDepartmentActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                            ModDepartmentActivity.this.finish();
                        } else if (saveInfo.code == 404) {
                            // Clearing the stored "mobile" value comes before the jump to
                            // LoginActivity, and this screen then finishes.
                            PrefsUtils.putValue(ModDepartmentActivity.this, "mobile", "");

                            Intent goLoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(goLoginIntent);
                            ModDepartmentActivity.this.finish();
                        } else {
                            // Any other code shows the server's own message and leaves the screen
                            // open for another try.
                            Toast.makeText(ModDepartmentActivity.this, saveInfo.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException error) {
                        // A network failure leaves the typed name in place so the user can tap
                        // save again.
                        Toast.makeText(ModDepartmentActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        AppUtils.setTextEnabled(ModDepartmentActivity.this, saveButton, true);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is shown and the back event is consumed; other keys go on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics agent sees when this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
