/*
 * Edits or creates a customer record: onCreate reads the launch extras and the stored login
 * values, then posts to the userMod endpoint. That response fills the selection lists and the
 * default choices, and for an existing customer it also fills the stored values. Taps open
 * bottom-sheet pickers, single-field input screens, a contact picker, an employee picker or the
 * map screen, and their results come back through onActivityResult into the views and the id,
 * coordinate and follower fields. Saving validates the views, normalises the mobile number and
 * posts all fields to the userSave endpoint; on success it broadcasts a list refresh and closes
 * the screen. The detail response must be parsed before the pickers and the follower screen can
 * work, because they read the lists and userMsgBean it fills.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForIndustry;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.SampleBean2;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.activity.EmployeeSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.location.LocationDemo;
import com.fentevik.iot_device.location.LocationNaviActivity;
import com.fentevik.iot_device.location.helper.LocationHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.fentevik.iot_device.view.InputDialog;
import com.fentevik.iot_device.view.localContacts.ContactSortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 客户信息修改页面
 */

public class UserMessageModActivity extends Activity {

    // Dialog
    private Dialog singleSelectDialog;
    /**
     * Both bottom dialogs are kept in fields so each item-click listener can dismiss the dialog it
     * belongs to; every show call builds and stores a new instance.
     */
    private Dialog industryDialog;

    /**
     * The annotated views are bound by ViewUtils.inject in onCreate and are null before that call,
     * so nothing may touch them earlier.
     */
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;

    /**
     * The text views hold the form's current display values, and save reads them back; picked list
     * entries also keep their ids in the separate id fields.
     */
    @ViewInject(R.id.user_msg_um2)
    private TextView nameText;
    @ViewInject(R.id.user_msg_ul2)
    private TextView userValueText;
    @ViewInject(R.id.user_msg_dn2)
    private TextView userStatusText;
    @ViewInject(R.id.user_msg_dd2)
    private TextView levelText;
    @ViewInject(R.id.user_msg_at2)
    private TextView industryText;
    @ViewInject(R.id.user_msg_cp2)
    private TextView phoneText;
    @ViewInject(R.id.user_msg_at11)
    private TextView followsText;
    @ViewInject(R.id.user_msg_detail_address2)
    private TextView cityText;
    @ViewInject(R.id.user_msg_at_iv11)
    private ImageView arrowIcon;
    /**
     * Image of the status switch; save sends switchStatus, not anything read from this image.
     */
    @ViewInject(R.id.user_msg_ll2)
    private ImageView switchIcon;
    @ViewInject(R.id.user_msg_lm2)
    private TextView mobileText;
    @ViewInject(R.id.user_msg_lp2)
    private TextView phoneTipText;
    @ViewInject(R.id.user_msg_ld2)
    private TextView tipText;

    /**
     * Follower row, shown only when the server's isShowFollows is 1.
     */
    @ViewInject(R.id.user_mod_rl11)
    private RelativeLayout followsRow;
    @ViewInject(R.id.user_mod_rl4)
    private RelativeLayout userValueRow;
    /**
     * The three detail rows are always shown or hidden together, following the switch state.
     */
    @ViewInject(R.id.user_mod_rl8)
    private RelativeLayout detailRowOne;
    @ViewInject(R.id.user_mod_rl9)
    private RelativeLayout detailRowTwo;
    @ViewInject(R.id.user_mod_rl10)
    private RelativeLayout detailRowThree;
    @ViewInject(R.id.user_msg_detail_addressDetail)
    private EditText addressDetailEdit;
    @ViewInject(R.id.user_mod_remark)
    private EditText remarkEdit;

    /**
     * Set only by parseUserMsg after a code 0 response, so it is null until the detail request
     * succeeds.
     */
    private UserMsgBean userMsgBean; // 客户信息内容
    /**
     * Passed to EmployeeSelectActivity as an extra and refilled in place when staff are chosen.
     */
    private ArrayList<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean> follows; // 客户关注人

    /**
     * These lists stay null until parseUserMsg runs, and onClick checks that, so the pickers
     * ignore taps before the data arrives.
     */
    private List<SampleBean1> userValueList; // 客户价值列表
    private List<SampleBean2> industryList; // 所属行业列表
    private List<SampleBean1> userStatusList; // 客户状态列表
    private List<SampleBean1> levelList; // 客户级别列表

    /**
     * Ids sent on save; they stay 0 until a default from the response or a pick sets them.
     */
    private int userValueId; // 客户价值
    private int userStatusId; // 客户状态
    private int industryId; // 所属行业
    private int levelId; // 客户级别
    /**
     * 0.0 means no position: save omits lon or lat when it is zero, and navigation after save
     * needs both to be nonzero.
     */
    private double longitude;
    private double latitude;

    private MyProgressBar progressBar; // 加载数据时的进度条
    private String token;
    private String uid;
    private int level; // 等级
    private String mobile;
    private int switchStatus; // 通话开关的状态； 0-关闭； 1-打开
    /**
     * Comma-joined follower ids built by refreshFollows, for example "3,7"; it is an empty string
     * when there are no followers or the row is hidden.
     */
    private String followStaffIds;
    /**
     * Becomes 1 only when to_save_id is 0; otherwise it keeps its default 0.
     */
    private int isNewUser; // 1-新增客户；0-修改客户
    private int userId; // 客户id（userId==0为新增客户）

    private int addUserFromAir; // 新增客户的来源标志
    /**
     * addUserType 1 preselects levelId 2, and 2 preselects levelId 3; any other value leaves
     * levelId at 0.
     */
    private int addUserType; // 新增客户的类型：1-超级用户；2-普通用户
    private int fromOrder; // 其他页面跳转到此的标志（0-默认； 1-从客户定位过来，保存后导航到客户地址）

    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 127; // 系统权限
    /**
     * Request code used each time LocationDemo is started.
     */
    public static final int LOCATION_REQUEST_CODE = 1; // 定位请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_mod);
        // Binds the annotated views and click handlers; it must run after setContentView and
        // before initFromIntent, which writes to those views.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        // 初始化控件
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.user_msg));
        // Created before any request so that saveUser can show it.
        progressBar = new MyProgressBar(this);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        // Must run before requestUserDetail, because userId decides whether an id is sent.
        initFromIntent();

        // 请求数据
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Without a network the form stays unfilled, and the pickers stay inactive because
            // their lists remain null.
            requestUserDetail();
        } else {
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取其他页面的跳转意图中的值
     */
    private void initFromIntent() {
        // 从列表跳转过来的值
        userId = getIntent().getExtras().getInt("to_save_id");
        // getExtras() must return non-null, so the launcher has to pass at least one extra; int
        // keys that are missing read as 0.
        addUserFromAir = getIntent().getExtras().getInt("add_user_from_air");
        addUserType = getIntent().getExtras().getInt("add_user_type");
        fromOrder = getIntent().getIntExtra("from_order", 0); // 其他页面跳转到此界面的标志

        // userId 0 means a new customer; any other id leaves isNewUser at 0.
        if (userId == 0) {
            isNewUser = 1; // 新增客户
        }

        // 从SharePrefs中取出登陆信息
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        // Login values from preferences, with an empty string or 0 as the default.
        token = (String) PrefsUtils.getValue(this, "token", "");
        level = (int) PrefsUtils.getValue(this, "level", 0);

        // Preselects the level for a new customer; for an existing one parseUserMsg overwrites
        // both levelText and levelId.
        if (addUserType == 1) {
            levelText.setText(getResources().getString(R.string.super_user));
            levelId = 2;
        } else if (addUserType == 2) {
            levelText.setText(getResources().getString(R.string.normal_user));
            levelId = 3;
        }

        // Sets only the initial switch look. switchStatus is still 0 here, and parseUserMsg later
        // sets it to 1 or to the stored status.
        if (isNewUser == 0) {
            // 修改用户
            switchIcon.setImageResource(R.drawable.switch_off);
            detailRowOne.setVisibility(View.GONE);
            detailRowTwo.setVisibility(View.GONE);
            detailRowThree.setVisibility(View.GONE);

        } else {
            // 新建用户
            switchIcon.setImageResource(R.drawable.switch_on);
            detailRowOne.setVisibility(View.VISIBLE);
            detailRowTwo.setVisibility(View.VISIBLE);
            detailRowThree.setVisibility(View.VISIBLE);

        }

    }

    /**
     * 获取用户信息接口
     */
    private void requestUserDetail() {

        // The id is omitted for a new customer, and parseUserMsg treats both cases alike except
        // for the block that copies existing values.
        HashMap<String, String> params = new HashMap<String, String>();
        if (userId != 0) {
            params.put("id", String.valueOf(userId));
        }

        // On failure only a toast appears, so the lists stay null and the pickers stay inactive.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl
                + ApiEndpoints.userMod, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String response) {
                parseUserMsg(response);
            }

            @Override
            public void error(HttpException e) {
                Toast.makeText(UserMessageModActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 界面按钮监听
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.user_mod_rl2, R.id.user_mod_rl3, R.id.user_mod_rl4,
            R.id.user_mod_rl5, R.id.user_mod_rl6, R.id.user_mod_rl7, R.id.user_mod_rl8, R.id.user_mod_rl11,
            R.id.user_msg_ll2, R.id.user_msg_lm_iv, R.id.user_msg_um2})
    public void onClick(View view) {
        // One handler serves every id in the annotation, which ViewUtils binds during injection.
        switch (view.getId()) {
            case R.id.actionbar_back: // 返回客户列表界面
                // Asks for confirmation instead of closing directly, the same as the hardware back
                // key in onKeyDown.
                AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
                break;

            case R.id.actionbar_save2: // 保存客户信息

                if (NetworkUtils.isNetworkAvailable(this)) { // 网络正常
                    // The checks run in order and stop at the first empty field, so each tap shows
                    // at most one toast.
                    if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                        Toast.makeText(this, R.string.input_customer_name, Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(userValueText.getText().toString().trim())) { // 保存客户价值
                        Toast.makeText(this, R.string.input_customer_level, Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(userStatusText.getText().toString().trim())) { // 保存客户状态
                        Toast.makeText(this, R.string.input_customer_status, Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(industryText.getText().toString().trim())) { // 保存所属行业
                        Toast.makeText(this, R.string.input_industry, Toast.LENGTH_SHORT).show();

                    } else if (switchStatus == 1 && TextUtils.isEmpty(mobileText.getText().toString().trim())) { // 如果开关打开，手机号不能为空
                        Toast.makeText(this, R.string.phone_hint, Toast.LENGTH_SHORT).show();

                    } else {
                        // Strips the +86 prefix and then one dash and one following space: "+86-
                        // 13800000000" becomes "- 13800000000", then " 13800000000", then
                        // "13800000000"; "+8613800000000" becomes "13800000000".
                        if (mobileText.getText().toString().trim().indexOf("+86") != -1) {
                            String phoneValue = mobileText.getText().toString().trim();
                            mobile = phoneValue.substring(3, phoneValue.length());
                            if (mobile.startsWith("-")) {
                                mobile = mobile.substring(1, mobile.length());
                                if (mobile.startsWith(" ")) {
                                    mobile = mobile.substring(1, mobile.length()); // 去除空格
                                }
                            }
                        } else {
                            // Without the prefix the trimmed text is sent unchanged, and it can be
                            // empty while the switch is off.
                            mobile = mobileText.getText().toString().trim();
                        }

                        // 检测成功就保存
                        saveUser(switchStatus);
                    }

                } else {
                    Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.user_msg_um2: // 修改客户名称/负责人
                // SingleInputActivity receives an input type and the current text; the edited text
                // is read in onActivityResult under result code 2005.
                Intent intent5 = new Intent(this, SingleInputActivity.class);
                intent5.putExtra("input_type", 5);
                intent5.putExtra("input_content", nameText.getText().toString().trim());
                startActivityForResult(intent5, 1005);
                break;

            case R.id.user_mod_rl8: // 修改手机号
                // Input type 8 edits the mobile number; its result is read under result code 2008.
                Intent intent8  = new Intent(this,SingleInputActivity.class);
                intent8.putExtra("input_type", 8);
                intent8.putExtra("input_content",mobileText.getText().toString().trim());
                startActivityForResult(intent8, 1008);
                break;
            case R.id.user_mod_rl11:

                // Passes the current followers and the server's followsLimit. Reading userMsgBean
                // requires the detail response to have been parsed, or this throws a
                // NullPointerException. The selection returns under result code 2010.
                Intent intent = new Intent(getApplicationContext(), EmployeeSelectActivity.class);
                intent.putExtra("from", 5);
                intent.putExtra("followsBeanList", follows);
                intent.putExtra("followsLimit", userMsgBean.data.followsLimit); // 限制关注人的最大数目
                startActivityForResult(intent, 1009);
                break;

            case R.id.user_mod_rl6: // 修改客户电话
                // Input type 6 edits the customer phone; its result is read under result code
                // 2006.
                Intent intent6 = new Intent(this, SingleInputActivity.class);
                intent6.putExtra("input_type", 6);
                intent6.putExtra("input_content", phoneText.getText().toString().trim());
                startActivityForResult(intent6, 1006);
                break;

            case R.id.user_msg_lm_iv: // 从手机通讯录中选择
                // Uses request code 233, and onActivityResult matches the same number against the
                // result code to read the picked contact.
                startActivityForResult(new Intent(this,LocalContactsActivity.class),233);
                break;

            case R.id.user_mod_rl2: // 客户价值
                // A null list means the detail response has not been parsed yet, so the tap does
                // nothing.
                if (userValueList != null) {
                    showSingleSelectDialog(userValueList, 4);
                }
                break;

            case R.id.user_mod_rl5:
                // Industries use SampleBean2 and their own adapter, so they get a separate dialog.
                if (industryList != null) {
                    showIndustryDialog(industryList);
                }
                break;

            case R.id.user_mod_rl3:
                if (userStatusList != null) {
                    showSingleSelectDialog(userStatusList, 5);
                }
                break;

            case R.id.user_mod_rl7: // 定位
                // Location needs a network; after that, requestPermissions decides whether to ask
                // the user or to open the map screen directly.
                if (NetworkUtils.isNetworkAvailable(this)) { // 网络正常
                    // 判断权限
                    Map<Integer, String> requestPermission = new HashMap<>();
                    // Only the map values are used; the integer keys serve just to hold the
                    // entries.
                    requestPermission.put(2, Manifest.permission.ACCESS_FINE_LOCATION);
                    requestPermission.put(3, Manifest.permission.ACCESS_COARSE_LOCATION);
                    requestPermissions(requestPermission);

                } else {
                    Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.user_msg_ll2: // 电话通话的启用/禁用
                // The message carries the current state and the handler flips it: what 0 switches
                // on and what 1 switches off. The change is applied from the message queue after
                // this click returns.
                Message message = switchHandler.obtainMessage();
                message.what = switchStatus;
                switchHandler.sendMessage(message);
                break;
        }
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so it runs there;
     * any what other than 0 or 1 is ignored.
     */
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 开关--->打开
                    switchIcon.setImageResource(R.drawable.switch_on);
                    switchStatus = 1;
                    // Switching on shows the three detail rows and switching off hides them,
                    // matching what initFromIntent and parseUserMsg do for the same states.
                    detailRowOne.setVisibility(View.VISIBLE);
                    detailRowTwo.setVisibility(View.VISIBLE);
                    detailRowThree.setVisibility(View.VISIBLE);
                    break;

                case 1: // 开关--->关闭
                    switchIcon.setImageResource(R.drawable.switch_off);
                    switchStatus = 0;
                    detailRowOne.setVisibility(View.GONE);
                    detailRowTwo.setVisibility(View.GONE);
                    detailRowThree.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 展示输入Dialog
     */
    private void showInputDialog(String title, String saveText, String cancleText, String content, final int type) {
        final InputDialog inputDialog = new InputDialog(UserMessageModActivity.this, R.style.common_dialog_style,
                title, saveText, cancleText, content);
        // 显示输入框
        inputDialog.setCancelable(true);
        inputDialog.show();
        TextView saveInput = (TextView) inputDialog.findViewById(R.id.input_dialog_save);
        TextView cancelInput = (TextView) inputDialog.findViewById(R.id.input_dialog_cancle);
        final EditText inputField = (EditText) inputDialog.findViewById(R.id.input_dialog_et);
        inputField.setSelection(content.length()); // 设置光标处于文本框的末尾

        cancelInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        // 点击完成之后将结果展现在文本框中
        saveInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (type) {
                    case 1: // 客户名称
                        nameText.setText(inputField.getText().toString().trim());
                        inputDialog.dismiss();
                        break;

                    case 2: // 客户电话
                        phoneText.setText(inputField.getText().toString().trim());
                        inputDialog.dismiss();
                        break;

                    case 3: // 城市地址中的省市/地址详情
                        cityText.setText(inputField.getText().toString().trim());
                        inputDialog.dismiss();
                        break;

                    case 4: // 手机号码
                        if (!AppUtils.isPhoneNumber(inputField.getText().toString().trim())) {
                            Toast.makeText(UserMessageModActivity.this, R.string.phone_wrong, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            mobileText.setText(inputField.getText().toString().trim());
                            inputDialog.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 显示客户价值/客户状态/客户级别类似的选择框
     *
     * @param sampleBeanList 数据
     * @param type           4--客户价值；5--客户状态；6--客户级别；
     */
    private void showSingleSelectDialog(final List<SampleBean1> sampleBeanList, final int type) {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);

        // Each call replaces singleSelectDialog, so the listener below dismisses the dialog that
        // was just shown.
        singleSelectDialog = AppUtils.createBottomDialog(this, contentView);
        ListView single_lv = (ListView) contentView.findViewById(R.id.single_lv);
        SingleSelectAdapter adapter = new SingleSelectAdapter(this, sampleBeanList);
        single_lv.setAdapter(adapter);
        single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // type chooses which view and id field receive the clicked item; an unknown type
                // changes nothing but still dismisses the dialog.
                switch (type) {
                    case 4: // 客户价值
                        userValueText.setText(sampleBeanList.get(position).name);
                        userValueId = sampleBeanList.get(position).id;
                        break;

                    case 5: // 客户状态
                        userStatusText.setText(sampleBeanList.get(position).name);
                        userStatusId = sampleBeanList.get(position).id;
                        break;

                    case 6: // 客户级别
                        levelText.setText(sampleBeanList.get(position).name);
                        levelId = sampleBeanList.get(position).id;
                        break;
                }

                singleSelectDialog.dismiss();
            }
        });

        singleSelectDialog.show();
    }

    /**
     * 显示所属行业的选择框
     */
    private void showIndustryDialog(final List<SampleBean2> sampleBeanList) {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);

        // Same pattern as showSingleSelectDialog, storing the new dialog so the listener can
        // dismiss it.
        industryDialog = AppUtils.createBottomDialog(this, contentView);
        ListView single_lv = (ListView) contentView.findViewById(R.id.single_lv);
        SingleSelectAdapterForIndustry adapter = new SingleSelectAdapterForIndustry(this, sampleBeanList);
        single_lv.setAdapter(adapter);
        single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Industry items show their industry text instead of a name.
                industryText.setText(sampleBeanList.get(position).industry);
                industryId = sampleBeanList.get(position).id;

                industryDialog.dismiss();
            }
        });

        industryDialog.show();
    }

    /**
     * 保存用户信息
     */
    private void saveUser(int status) {

        // The progress bar is hidden in both callbacks; the null check applies only to showing it.
        if (progressBar != null)
            progressBar.showProgress(getString(R.string.submiting));

        // Optional text fields and zero coordinates are left out of the request rather than sent
        // empty, and a new customer sends no id.
        HashMap<String, String> params = new HashMap<String, String>();
        if (userId != 0) {
            params.put("id", String.valueOf(userId));
        }
        params.put("username", nameText.getText().toString().trim()); // 客户名称
        params.put("level", String.valueOf(levelId)); // 客户级别

        params.put("phone", phoneText.getText().toString().trim()); // 客户电话
        if (!TextUtils.isEmpty(cityText.getText().toString().trim())) {
            params.put("city", cityText.getText().toString().trim()); // 客户城市地址
        }

        if (!TextUtils.isEmpty(addressDetailEdit.getText().toString().trim())) {
            params.put("address", addressDetailEdit.getText().toString().trim()); // 客户地址详情
        }

        if (!TextUtils.isEmpty(remarkEdit.getText().toString().trim())) {
            params.put("remark", remarkEdit.getText().toString().trim()); // 客户备注
        }
        if(longitude!=0){
            params.put("lon", String.valueOf(longitude));
        }

        if(latitude!=0){
            params.put("lat", String.valueOf(latitude));
        }

        // mobile is set by the save branch of onClick just before this call, and followStaffIds is
        // built by refreshFollows.
        params.put("mobile", mobile);
        params.put("userValue", String.valueOf(userValueId));
        params.put("userStatus", String.valueOf(userStatusId));
        params.put("industry", String.valueOf(industryId));
        // status is the switch state passed in, 0 or 1.
        params.put("status", String.valueOf(status));
        params.put("follow_staffs", followStaffIds);

        // Disabled to block repeated saves while the request runs; both callbacks enable it again.
        AppUtils.setTextEnabled(this,saveButton,false);
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl
                + ApiEndpoints.userSave, params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String response) {
                AppUtils.setTextEnabled(UserMessageModActivity.this,saveButton,true);
                progressBar.hideProgress();
                // Only code is checked: a nonzero code shows the server's msg and keeps the screen
                // open for another try.
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                if (respBean.code == 0) {
                    Toast.makeText(UserMessageModActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();

                    // 如果从定位页面跳转过来，导航到客户地址
                    if (fromOrder == 1) {
                        if (latitude != 0 && longitude != 0) {
                            Intent intent = new Intent(getApplicationContext(), LocationNaviActivity.class);
                            intent.putExtra("lat", latitude);
                            intent.putExtra("lon", longitude);
                            intent.putExtra("navi_address", addressDetailEdit.getText().toString().trim()); // 导航的地址
                            startActivity(intent);
                        }
                    }

                    // The broadcast is sent and the screen finishes whether or not navigation was
                    // started.
                    Intent intent = new Intent(BroadcastActions.updateCustomerAction);
                    sendBroadcast(intent); // 通知更新客户列表数据
                    finish(); //关闭页面
                } else {
                    Toast.makeText(UserMessageModActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                AppUtils.setTextEnabled(UserMessageModActivity.this,saveButton,true);
                progressBar.hideProgress();
                Toast.makeText(UserMessageModActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析用户信息列表接口
     */
    private void parseUserMsg(String response) {

        // The response is parsed twice: the common bean supplies code and msg, and only code 0
        // parses the full UserMsgBean.
        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
        if (respBean.code == 0) {
            userMsgBean = JSON.parseObject(response, UserMsgBean.class);
            // Fresh lists replace the earlier ones on each successful parse, so a repeated
            // response does not add duplicate entries.
            userValueList = new ArrayList<SampleBean1>();
            userStatusList = new ArrayList<SampleBean1>();
            industryList = new ArrayList<SampleBean2>();
            levelList = new ArrayList<SampleBean1>();

            userValueList.clear();
            userStatusList.clear();
            industryList.clear();
            levelList.clear();

            // The four data lists must be non-null, because addAll throws on null.
            userValueList.addAll(userMsgBean.data.userValueList);
            userStatusList.addAll(userMsgBean.data.userStatusList);
            industryList.addAll(userMsgBean.data.industryList);
            levelList.addAll(userMsgBean.data.levelList);


            // New customers start with the switch on; for an existing customer the stored status
            // overrides this below.
            switchStatus = 1;
            phoneTipText.setText(getResources().getString(R.string.phone_last_six));
            tipText.setText(getResources().getString(R.string.login_description));

            // 默认设置列表中的第一个为客户价值、客户状态和所属行业
            userValueText.setText(userValueList.get(0).name);
            // Defaults to the first entry of each list, so every list needs at least one item;
            // get(0) throws on an empty list.
            userValueId = userValueList.get(0).id;
            userStatusText.setText(userStatusList.get(0).name);
            userStatusId = userStatusList.get(0).id;

            industryText.setText(industryList.get(0).industry);
            industryId = industryList.get(0).id;


            // follows refers to the same list object as info.follows, so later selections clear
            // and refill that object.
            follows = userMsgBean.data.info.follows;
            refreshFollows();
            // For an existing customer the defaults just set are replaced by the stored names and
            // ids, and levelId comes from info.level.
            if (userId != 0) { // 修改客户时，显示客户已有信息
                nameText.setText(userMsgBean.data.info.username);
                userValueText.setText(userMsgBean.data.info.userValue); // 客户价值
                userStatusText.setText(userMsgBean.data.info.userStatus); // 客户状态
                levelText.setText(userMsgBean.data.info.levelName); // 客户等级
                industryText.setText(userMsgBean.data.info.industry); // 所属行业
                phoneText.setText(userMsgBean.data.info.phone); // 客户电话
                cityText.setText(userMsgBean.data.info.city); // 城市地址
                addressDetailEdit.setText(userMsgBean.data.info.address); // 客户详情地址

                userValueId = userMsgBean.data.info.userValueID; // 客户价值ID
                userStatusId = userMsgBean.data.info.userStatusID;; // 客户状态ID
                industryId = userMsgBean.data.info.industryID; // 所属行业ID
                levelId = userMsgBean.data.info.level; // 客户等级ID

                // The stored status drives switchStatus. Only status 1 shows the detail rows; any
                // other value changes only the icon, and the rows stay hidden as initFromIntent
                // left them.
                switchStatus = userMsgBean.data.info.status; // 开关状态
                if (userMsgBean.data.info.status == 1) {
                    switchIcon.setImageResource(R.drawable.switch_on);
                    detailRowOne.setVisibility(View.VISIBLE);
                    detailRowTwo.setVisibility(View.VISIBLE);
                    detailRowThree.setVisibility(View.VISIBLE);
                } else {
                    switchIcon.setImageResource(R.drawable.switch_off);
                }

                mobileText.setText(userMsgBean.data.info.mobile); // 客户手机号码

                phoneTipText.setText(getResources().getString(R.string.phone_last_six));
                tipText.setText(userMsgBean.data.info.tip);

                remarkEdit.setText(userMsgBean.data.info.remark); // 备注
            }

            // Coordinates are read for new and existing customers alike: an empty string gives
            // 0.0, "31.2" gives 31.2, and text that is not numeric throws NumberFormatException.
            latitude = TextUtils.isEmpty(userMsgBean.data.info.lat) ? 0.0 : Double.valueOf(userMsgBean.data.info.lat);
            longitude = TextUtils.isEmpty(userMsgBean.data.info.lon) ? 0.0 : Double.valueOf(userMsgBean.data.info.lon);



        } else {
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 刷新关注人
     */
    private void refreshFollows() {
        // Reset first so that a call never keeps ids from an earlier list; when the row is hidden
        // or the list is empty, it stays an empty string.
        followStaffIds = "";
        if (userMsgBean.data.isShowFollows == 1) {
            followsRow.setVisibility(View.VISIBLE);

            if (follows == null || follows.size() == 0) {
                followsText.setText(getResources().getString(R.string.empty));

            } else {

                // 关注人的名字
                String followsString = "";
                // Each name and id gets a trailing comma: ids 3 and 7 build "3,7," which is cut to
                // "3,7" after the loop.
                for (UserMsgBean.UserMsgDetail.UserMsg.FollowsBean followsBean : follows) {
                    followsString += (followsBean.name + ",");
                    followStaffIds += followsBean.id + ",";
                }

                // The list is non-empty here, so both strings end with a comma that can be cut.
                followStaffIds = followStaffIds.substring(0, followStaffIds.length() - 1);
                followsText.setText(followsString.substring(0, followsString.length() - 1));
            }
        } else {
            followsRow.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);;

        // Dispatches on the result code returned by the launched screen rather than on
        // requestCode, and each case ignores a null data intent.
        switch (resultCode){
            case 2005: // 客户名称/负责人
                if(data!=null){
                    String nameString = data.getStringExtra("complete_content");
                    nameText.setText(nameString);
                }
                break;

            case 2006: // 客户电话
                if (data!=null){
                    String phoneString = data.getStringExtra("complete_content");
                    phoneText.setText(phoneString);
                }
                break;

            case 2007: // 城市地址
                if (data != null){
                    String detailString = data.getStringExtra("complete_content");
                    cityText.setText(detailString);
                }
                break;

            case 2008:  // 手机号
                if (data != null){
                    String detailString = data.getStringExtra("complete_content");
                    mobileText.setText(detailString);
                }
                break;

            // Contact picker result; the local_contacts parcelable must be present, and its phone
            // replaces the mobile text.
            case 233:
                if (data != null){
                    ContactSortModel contactSortModel = data.getExtras().getParcelable("local_contacts");
                    mobileText.setText(contactSortModel.getPhone());
                }
                break;

            // Map screen result: city and address are replaced only when non-empty, but the
            // coordinates are always replaced, with 0 when an extra is missing.
            case 2009: // 地理位置
                if (data != null){
                    if(!TextUtils.isEmpty(data.getStringExtra("city_name"))) {
                        cityText.setText(data.getStringExtra("city_name"));
                    }
                    if(!TextUtils.isEmpty(data.getStringExtra("address_detail"))) {
                        addressDetailEdit.setText(data.getStringExtra("address_detail")); // 地址的详情信息
                    }
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                }
                break;

            // Rebuilds follows from the picked staff, keeping only id and name, and then
            // refreshFollows recomputes the label and the id string.
            case 2010: // 选择关注人
                if (data != null){
                    List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> staffListBeanList =
                            (List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>)
                                    data.getSerializableExtra("followsBeanList");
                    // follows can be null when the detail response had none; the followsBeanList
                    // extra must be present, because its size is read.
                    if (follows == null) {
                        follows = new ArrayList<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean>();
                    }
                    follows.clear();
                    for (int i = 0; i < staffListBeanList.size(); i++) {
                        UserMsgBean.UserMsgDetail.UserMsg.FollowsBean followsBean = new UserMsgBean.UserMsgDetail
                                .UserMsg.FollowsBean();
                        followsBean.id = staffListBeanList.get(i).id;
                        followsBean.name = staffListBeanList.get(i).name;

                        follows.add(followsBean);
                    }

                    refreshFollows();
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The finish confirmation is shown for the back key, and the event is consumed. Other
        // keys are passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 按下返回键
            AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    // 动态请求权限
    @TargetApi(23)
    public void requestPermissions(Map<Integer, String> permissions) {

        // A null map does nothing, and the map screen is not opened either.
        if (permissions == null) return;

        // Below API 23 permissions are granted at install time, so the map screen opens directly.
        if (Build.VERSION.SDK_INT >= 23) {

            List<String> deniedPermissions = new ArrayList<>();
            Iterator<Map.Entry<Integer, String>> it = permissions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                // Only permissions not yet granted are requested; when all are granted, the map
                // screen opens without a prompt.
                if (ActivityCompat.checkSelfPermission(this, entry.getValue()) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add( entry.getValue());
                }
            }
            String[] deniedPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (deniedPermissionArray.length > 0) {
                // The user's answer arrives in onRequestPermissionsResult under
                // permissionRequestCode.
                ActivityCompat.requestPermissions(this,deniedPermissionArray, permissionRequestCode);
            } else {
                startLocationDemo(LOCATION_REQUEST_CODE);
            }

        } else {
            startLocationDemo(LOCATION_REQUEST_CODE);
        }
    }

    @TargetApi(23)
    private boolean addDeniedPermission(ArrayList<String> deniedPermissions, String permission) {
        boolean shouldShowRequestPermissionRationale = true;

        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            deniedPermissions.add(permission);
            shouldShowRequestPermissionRationale = false;
        }
        return shouldShowRequestPermissionRationale;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // The first grant result decides the outcome: granted leads to requestLocation,
                // anything else to a toast.
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pls_open_location_permissions, Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }

    /**
     * Runs after the location permission has been granted at runtime. It uses the cached device
     * position from PrefsUtils to decide whether to start a new location fix first.
     */
    private void requestLocation() {
        // Cached coordinates are stored as strings with "0" as the default, so a missing entry
        // parses to 0.0 and text that is not numeric throws.
        double mLatitude = Double.valueOf((String) PrefsUtils.getValue(getApplicationContext(),
                "location_latitude", "0"));
        double mLongitude = Double.valueOf((String) PrefsUtils.getValue(getApplicationContext(),
                "location_longitude", "0"));

        if (mLatitude == 0 && mLongitude == 0) {  // 如果本地没有之前储存的位置，则重新请求定位
            // With no cached position, the helper is built and started on the UI thread, and the
            // map screen opens from its latitude callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationHelper locationHelper = new LocationHelper(getApplicationContext(),
                            new LocationHelper.OnLocationListener() {
                        @Override
                        public void onLocationListener(String location) {

                        }

                        @Override
                        public void onAddressListener(String address) {

                        }

                        @Override
                        public void onLatitudeListener(double latitude, double longitude) {
                            // 跳转到定位页面，传入客户当前的经纬度
                            Intent intent = new Intent(UserMessageModActivity.this, LocationDemo.class);
                            // These extras are the activity's customer coordinate fields, the same
                            // values startLocationDemo sends.
                            intent.putExtra("lat", Double.valueOf(UserMessageModActivity.this.latitude));
                            intent.putExtra("lon", Double.valueOf(UserMessageModActivity.this.longitude));
                            intent.putExtra("user_name", nameText.getText().toString().trim()); // 用户名
                            startActivityForResult(intent, LOCATION_REQUEST_CODE);
                        }
                    });
                    locationHelper.setIsFirstSet(true);
                    locationHelper.startLocation(); // 开启定位
                }
            });

        } else {
            // A cached position exists, so the map screen opens without waiting for a new fix.
            startLocationDemo(LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Opens the map screen with the customer's coordinates, 0.0 when none are known, and the
     * current name; every call site passes LOCATION_REQUEST_CODE.
     */
    private void startLocationDemo(int requesCode) {
        Intent intent = new Intent(this, LocationDemo.class);
        intent.putExtra("lat", Double.valueOf(latitude));
        intent.putExtra("lon", Double.valueOf(longitude));
        intent.putExtra("user_name", nameText.getText().toString().trim()); // 用户名称
        startActivityForResult(intent, requesCode);
    }

}
