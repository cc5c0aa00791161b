/*
 * Adds or edits one staff member. When the launching intent carries a "staff" parcelable, the form
 * is filled from it and staffId becomes nonzero (edit mode); with no extras the form starts empty
 * in add mode. Each field row opens another screen for a result, and onActivityResult copies the
 * returned value into the matching view, keyed by result code. Saving checks the name, mobile and
 * email, strips a "+86" prefix from the mobile into mobileNumber, then posts every field to the
 * staff save endpoint. The status toggle runs through a Handler message that carries the current
 * value and flips it.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.localContacts.ContactSortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 添加/修改员工
 */
public class ModEmployeeActivity extends Activity {

    private String userId;
    private String token;
    /**
     * Set by the save click after the prefix is stripped and read by saveEmployee, so the click
     * handler must fill it before saveEmployee runs.
     */
    private String mobileNumber;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    @ViewInject(R.id.employee_detail_mod_name)
    private TextView nameText;
    @ViewInject(R.id.employee_detail_mod_mobile)
    private TextView mobileText;
    @ViewInject(R.id.employee_detail_mod_mobile_iv)
    private ImageView mobileIcon;
    @ViewInject(R.id.employee_detail_mod_job)
    private TextView jobText;
    @ViewInject(R.id.employee_detail_mod_email)
    private TextView emailText;
    @ViewInject(R.id.employee_detail_mod_department)
    private TextView departmentText;
    @ViewInject(R.id.employee_detail_mod_status)
    private ImageView statusSwitch;
    @ViewInject(R.id.employee_detail_mod_rl5)
    private RelativeLayout mobileLayout;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.employee_detail_mod_rl7)
    private RelativeLayout addModeLayout;

    /**
     * The logged-in user's mobile, read from prefs with "" as default; compared with the staff
     * mobile so users cannot change their own number.
     */
    private String currentMobile;
    private EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staff;
    /**
     * Stays 0 in add mode; a nonzero value is sent as "id", which marks the request as an edit.
     */
    private int staffId;
    /**
     * 1 means the switch is on and 0 means off; the click handler also passes it as msg.what, so
     * the Handler knows which way to flip.
     */
    private int status;
    /**
     * Taken from the staff record or from the department picker result; sent as departmentID and
     * stays 0 if neither sets it.
     */
    private int departmentId;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_mod);
        // Must run before any @ViewInject field is touched, because the fields are null until
        // injection binds them to the layout.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        populateViews();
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
     * Reads session values from prefs, then, if extras exist, copies the staff fields into the
     * views and derives staffId, departmentId and status; the add/edit title and layout are
     * decided last from staffId.
     */
    private void populateViews() {
        userId = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        currentMobile = (String) PrefsUtils.getValue(this, "mobile", "");
        String wait = getResources().getString(R.string.longin_wait);
        String on = getResources().getString(R.string.longin_on);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Assumes a bundle always holds "staff"; the Integer.valueOf calls below throw
            // NumberFormatException if id or departmentID is not numeric.
            staff = (EmployeeListBean.EmployeeList.EmployeeData.StaffListBean) bundle.getParcelable("staff");

            nameText.setText(staff.name);
            staffId = Integer.valueOf(staff.id);
            departmentText.setText(staff.departmentName);
            departmentId = Integer.valueOf(staff.departmentID);
            jobText.setText(staff.job);
            emailText.setText(staff.email);
            mobileText.setText(staff.mobile);

            // The switch is on if statusTip equals either of the two localized strings; any other
            // tip, including null, gives off with status 0.
            if ((on).equals(staff.statusTip) || (wait).equals(staff.statusTip)) {
                statusSwitch.setImageResource(R.drawable.switch_on);
                status = 1;
            } else {
                statusSwitch.setImageResource(R.drawable.switch_off);
                status = 0;
            }

            //修改员工时不允许修改自己手机号
            if (staff.mobile != null && currentMobile.equals(staff.mobile)) {
                mobileIcon.setVisibility(View.INVISIBLE);
                mobileLayout.setEnabled(false);
            } else {
                mobileIcon.setVisibility(View.VISIBLE);
                mobileLayout.setEnabled(true);
            }

        } else {
            // With no extras, status keeps its default of 0, which matches the off image.
            statusSwitch.setImageResource(R.drawable.switch_off);
        }
        // staffId is 0 when no bundle came in or the staff id parsed as 0; either case is treated
        // as adding, which shows the extra layout and the add title.
        if (staffId != 0) {
            addModeLayout.setVisibility(View.GONE);
            actionBar.updateActionBarTitle(getResources().getString(R.string.employee_edit));
        } else {
            addModeLayout.setVisibility(View.VISIBLE);
            actionBar.updateActionBarTitle(getResources().getString(R.string.employee_add));
        }
    }

    // 切换在职状态开关：what 为当前状态，开关翻转
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any what other than 0 or 1 leaves both the image and status unchanged.
            switch (msg.what) {
                case 0:
                    statusSwitch.setImageResource(R.drawable.switch_on);
                    status = 1;
                    break;
                case 1:
                    statusSwitch.setImageResource(R.drawable.switch_off);
                    status = 0;
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick({R.id.employee_detail_mod_status, R.id.employee_detail_mod_name, R.id.employee_detail_mod_rl2,
            R.id.employee_detail_mod_rl3, R.id.employee_detail_mod_rl4, R.id.employee_detail_mod_rl5,
            R.id.actionbar_save2, R.id.actionbar_back, R.id.employee_detail_mod_name_iv})
    public void onClick(View view) {
        // Each editable row starts a screen for a result; the chosen value comes back through
        // onActivityResult rather than being read here.
        switch (view.getId()) {
            case R.id.employee_detail_mod_name_iv:
                Intent localIntent = new Intent(this, LocalContactsActivity.class);
                // Request code 233; the contact picker's reply is matched in onActivityResult by
                // result code 233.
                startActivityForResult(localIntent, 233);
                break;
            case R.id.employee_detail_mod_name:
                // The first argument selects the input kind (20 to 23); request codes are 1020 to
                // 1023, but replies are matched by result codes 2020 to 2023.
                launchSingleInput(20, nameText, 1020);
                break;
            case R.id.employee_detail_mod_rl3:
                launchSingleInput(21, jobText, 1021);
                break;
            case R.id.employee_detail_mod_rl4:
                launchSingleInput(22, emailText, 1022);
                break;
            case R.id.employee_detail_mod_rl5:
                launchSingleInput(23, mobileText, 1023);
                break;
            case R.id.employee_detail_mod_rl2:
                Intent intent = new Intent(this, DepartmentActivity.class);
                intent.putExtra("choose_depart", 1);
                // Asks the department screen to work in choose mode; its reply is handled under
                // result code 1.
                startActivityForResult(intent, 2333);
                break;
            case R.id.employee_detail_mod_status:
                Message msg = statusHandler.obtainMessage();
                msg.what = status;
                statusHandler.sendMessage(msg);
                break;
            case R.id.actionbar_save2:
                // Checks run in order (name, then mobile, then email), and only the first failure
                // is shown; email is checked only when it is not blank.
                if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mobileText.getText().toString().trim())) {
                    Toast.makeText(this, R.string.phone_hint, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(emailText.getText().toString().trim()) && !AppUtils.isEmail(emailText.getText().toString())) {
                    Toast.makeText(this, R.string.email_tips, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: "+86- 12345" loses three chars to give "- 12345", then the dash
                    // gives " 12345", then the space gives "12345"; the space is removed only
                    // after a dash, so "+86 12345" keeps " 12345".
                    if (mobileText.getText().toString().trim().indexOf("+86") != -1) {
                        mobileNumber = mobileText.getText().toString().trim();
                        mobileNumber = mobileNumber.substring(3, mobileNumber.length());
                        if (mobileNumber.startsWith("-")) {
                            mobileNumber = mobileNumber.substring(1, mobileNumber.length());
                            if (mobileNumber.startsWith(" ")) {
                                mobileNumber = mobileNumber.substring(1, mobileNumber.length());
                            }
                        }
                    } else {
                        mobileNumber = mobileText.getText().toString().trim();

                    }
                    saveEmployee();
                }
                break;
            case R.id.actionbar_back:
                AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
                break;
            default:
                break;
        }
    }

    /**
     * Disables the save button for the whole request; both callbacks turn it back on, which blocks
     * repeat submits while one is in flight.
     */
    private void saveEmployee() {
        AppUtils.setTextEnabled(this, saveButton, false);
        HashMap<String, String> params = new HashMap<>();
        if (staffId != 0) {
            params.put("id", String.valueOf(staffId));
        }
        // Job and email are left out of the request when empty, while name, mobile, status and
        // departmentID are always sent.
        if (!TextUtils.isEmpty(jobText.getText().toString())) {
            params.put("job", jobText.getText().toString());
        }
        if (!TextUtils.isEmpty(emailText.getText().toString())) {
            params.put("email", emailText.getText().toString());
        }
        params.put("name", nameText.getText().toString().trim());
        params.put("mobile", mobileNumber);
        params.put("status", String.valueOf(status));
        params.put("departmentID", String.valueOf(departmentId));

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.staffSave, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String message) {
                AppUtils.setTextEnabled(ModEmployeeActivity.this, saveButton, true);
                // A code of 0 saves and returns result 200 to the caller; 404 clears the stored
                // mobile and sends the user to login; any other code shows the server message and
                // keeps the form open.
                CommonRespBean bean = JSON.parseObject(message, CommonRespBean.class);
                if (bean.code == 0) {
                    Toast.makeText(ModEmployeeActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    setResult(200);
                    finish();
                } else if (bean.code == 404) {
                    PrefsUtils.putValue(ModEmployeeActivity.this, "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ModEmployeeActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                // Network failure leaves the form as it was, so the user can retry.
                Toast.makeText(ModEmployeeActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                AppUtils.setTextEnabled(ModEmployeeActivity.this, saveButton, true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the confirmation
        // dialog, the same path as the action bar back button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(ModEmployeeActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode; each sub-screen signals which field it filled
        // through its result code (2020 to 2023 for single inputs, 1 for department, 233 for
        // contacts).
        switch (resultCode) {
            case 2022:
                if (data != null) {
                    String resultEmail = data.getStringExtra("complete_content");
                    emailText.setText(resultEmail);
                }
                break;
            case 2021:
                if (data != null) {
                    String resultJob = data.getStringExtra("complete_content");
                    jobText.setText(resultJob);
                }
                break;
            case 2020:
                if (data != null) {
                    String resultName = data.getStringExtra("complete_content");
                    nameText.setText(resultName);
                }
                break;
            case 2023:
                if (data != null) {
                    String resultMobile = data.getStringExtra("complete_content");
                    mobileText.setText(resultMobile);
                }
                break;
            case 1:
                if (data != null) {
                    String depart_id = data.getStringExtra("depart_id");
                    String depart_name = data.getStringExtra("depart_name");
                    departmentText.setText(depart_name);
                    // Throws NumberFormatException if depart_id is missing or not numeric.
                    departmentId = Integer.valueOf(depart_id);
                }
                break;
            // Fills both name and mobile from the picked contact; the case has no break and falls
            // into default, which only breaks.
            case 233:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    ContactSortModel model = (ContactSortModel) bundle.getParcelable("local_contacts");
                    nameText.setText(model.getName());
                    mobileText.setText(model.getPhone());
                }
            default:
                break;
        }
    }

    /**
     * Passes the current trimmed text so the input screen opens prefilled with the field's value.
     */
    private void launchSingleInput(int type, TextView text, int code) {
        Intent intent = new Intent(this, SingleInputActivity.class);
        intent.putExtra("input_type", type);
        intent.putExtra("input_content", text.getText().toString().trim());
        startActivityForResult(intent, code);
    }
}
