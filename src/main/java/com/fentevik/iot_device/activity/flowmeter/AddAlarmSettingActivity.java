/*
 * Lets the user add a new alarm rule for a device, or edit one that is passed in, and save it to
 * the server. onCreate fills the form from the intent, then fetches the list of parameters that
 * can be monitored. Tapping a row opens the parameter picker dialog, the SingleInputActivity
 * screens for the max and min values, or the hour/minute picker, and each choice is written back
 * into the matching TextView. Saving reads the form straight from those TextViews, posts it to
 * alarm/save, and on success returns RESULT_OK to the caller and closes.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForParams;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.AlarmParamsBean;
import com.fentevik.iot_device.bean.flowmeter.DeviceAlarmSettingBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 新增/编辑报警设置页面
 */
public class AddAlarmSettingActivity extends AppCompatActivity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    @ViewInject(R.id.add_alarm_name)
    private TextView nameText;
    //最大值
    @ViewInject(R.id.add_alarm_max)
    private TextView maxText;
    //最小值
    @ViewInject(R.id.add_alarm_min)
    private TextView minText;
    //开始时间
    @ViewInject(R.id.add_alarm_start)
    private TextView startTimeText;
    //结束时间
    @ViewInject(R.id.add_alarm_end)
    private TextView endTimeText;

    /**
     * Device id and source flag from the intent; both are sent with the parameter request and with
     * the save.
     */
    private String deviceId;
    /**
     * Whatever integer the caller passed as "from". It is sent to the server as text and never
     * interpreted here.
     */
    private int from;
    /**
     * Device serial number from the intent, sent as "sn" when saving.
     */
    private String deviceSn;
    //name字段(params中的)
    private String alarmName;
    /**
     * Null until a parameter request succeeds. The monitor row uses this null state to decide
     * whether to open the picker or fetch the list again.
     */
    private ArrayList<AlarmParamsBean.AlarmParams> alarmParams;
    //参数选择对话框
    private Dialog dialog;
    //时间选择器
    private TimePickerDialog timePickerDialog;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //警报设置id
    private String alarmId;
    //进度条
    private MyProgressBar progressBar;
    //传递过来的报警设置对象
    private DeviceAlarmSettingBean.SettingData.SettingList settingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        ViewUtils.inject(this);
        actionBar.initialize(this);
        initFromIntent();
        loadAlarmParams();
    }

    /**
     * 报警参数
     */
    private void loadAlarmParams() {
        // Request code 0 tells this request apart from the save request, which uses code 1; the
        // success callback receives the code but does not read it.
        HashMap<String, String> innerParams = new HashMap<>();
        //设备id
        innerParams.put("p_id", String.valueOf(deviceId));
        innerParams.put("from", String.valueOf(from));

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + "alarm/alarmParams?",
                innerParams, 0, new HttpCallBackListener2() {
                    @Override
                    public void error(HttpException error) {
                    }

                    @Override
                    public void success(int requestCode, String resp) {
                        // The reply is parsed twice: first as the shared envelope to read code and
                        // msg, then as AlarmParamsBean for the data list. The list is only used
                        // when code is 0.
                        CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
                        if (commonRespBean.code == 0) {
                            AlarmParamsBean alarmParamsBean = JSON.parseObject(resp, AlarmParamsBean.class);
                            // Each successful load replaces any earlier list. Until a load
                            // succeeds alarmParams stays null, and a tap on the monitor row
                            // requests the list again.
                            alarmParams = new ArrayList<>();
                            alarmParams.addAll(alarmParamsBean.data);
                        } else {
                            // Passing -1 as the resource id seems to mean the msg string is shown
                            // instead; the validation toasts pass null text with a real resource
                            // id.
                            AppUtils.showToast(AddAlarmSettingActivity.this, commonRespBean.msg, -1);
                        }
                    }
                });
    }

    /**
     * 从上级页面获得数据
     */
    private void initFromIntent() {
        // The back arrow and the save text start hidden in the shared action bar, so this screen
        // turns them on.
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        // An "alarm_bean" extra means edit mode. All the extras, and the form fields, are then
        // read from that bundle. Without the bean, only the three identifying extras are read and
        // the form starts empty, with from defaulting to 0.
        Bundle bundle = getIntent().getExtras();
        settingList = bundle.getParcelable("alarm_bean");
        if (settingList != null) {
            deviceId = bundle.getString("device_id");
            //警报设置id
            alarmId = settingList.id;
            from = bundle.getInt("from");
            deviceSn = bundle.getString("device_sn");
            nameText.setText(settingList.desc);
            // The internal parameter name is kept apart from the desc text shown in nameText,
            // because the save request sends both ("name" and "desc").
            alarmName = settingList.name;
            maxText.setText(settingList.max_val);
            minText.setText(settingList.min_val);
            startTimeText.setText(settingList.start_time);
            endTimeText.setText(settingList.end_time);

        } else {
            deviceId = getIntent().getStringExtra("device_id");
            from = getIntent().getIntExtra("from", 0);
            deviceSn = getIntent().getStringExtra("device_sn");
        }

        // Add mode and edit mode are told apart only by alarmId. It is empty for a new rule, and
        // the same test decides whether submitAlarm sends "id".
        if (TextUtils.isEmpty(alarmId)) {
            actionBar.updateActionBarTitle(getResources().getString(R.string.add_alarm_setting));
        } else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.edit_alarm_setting));
        }
        progressBar = new MyProgressBar(this);
    }

    /**
     * One handler serves the action-bar buttons and the five form rows, which are bound by id
     * through the xUtils annotation.
     */
    @OnClick({R.id.actionbar_back, R.id.add_alarm_rl4, R.id.add_alarm_rl5, R.id.add_alarm_rl6, R.id.add_alarm_rl7,
            R.id.add_alarm_rl8, R.id.actionbar_save2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                AppUtils.showFinishDialog(AddAlarmSettingActivity.this, getResources().getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:
                // Checks run in a fixed order, and only the first failure is reported. Monitor,
                // max and min are required. The two times are optional, but when both are filled
                // the end must pass AppUtils.isEndClockNotEarlier against the start (for example
                // start 08:00 with end 07:30 is rejected).
                if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                    AppUtils.showToast(this, null, R.string.pls_choose_monitor);
                } else if (TextUtils.isEmpty(maxText.getText().toString().trim())) {
                    AppUtils.showToast(this, null, R.string.pls_input_max);
                } else if (TextUtils.isEmpty(minText.getText().toString().trim())) {
                    AppUtils.showToast(this, null, R.string.pls_input_min);
                } else if (!TextUtils.isEmpty(startTimeText.getText().toString().trim()) &&
                        !TextUtils.isEmpty(endTimeText.getText().toString().trim()) &&
                        !AppUtils.isEndClockNotEarlier(startTimeText.getText().toString().trim(), endTimeText.getText().toString().trim())) {
                    AppUtils.showToast(this, null, R.string.time_wrong);
                } else {
                    submitAlarm();
                }
                break;
            case R.id.add_alarm_rl4:
                // A tap before the parameter list has loaded requests it again.
                if (alarmParams != null) {
                    showAlarmParamsDialog(alarmParams);
                } else {
                    loadAlarmParams();
                }
                break;
            case R.id.add_alarm_rl5:
                // The current value is passed as input_content so that the input screen opens with
                // it. Input types 30 and 31 separate the max and min fields on that screen.
                Intent max = new Intent(this, SingleInputActivity.class);
                max.putExtra("input_type", 30);
                max.putExtra("input_content", maxText.getText().toString().trim());
                startActivityForResult(max, 1);
                break;
            case R.id.add_alarm_rl6:
                Intent min = new Intent(this, SingleInputActivity.class);
                min.putExtra("input_type", 31);
                min.putExtra("input_content", minText.getText().toString().trim());
                startActivityForResult(min, 2);
                break;
            case R.id.add_alarm_rl7:
                // The second argument picks which time field stores the result: 0 is the start
                // time, any other value is the end time.
                showTimePicker(startTimeText, 0);
                break;
            case R.id.add_alarm_rl8:
                showTimePicker(endTimeText, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 提交警报设置
     */
    private void submitAlarm() {
        // The save button is disabled while the request is in flight, and both callbacks enable it
        // again. This keeps a second tap from sending a duplicate save.
        AppUtils.setTextEnabled(this, saveButton, false);
        //进度条展示
        if (progressBar != null) {
            progressBar.showProgress(AddAlarmSettingActivity.this.getString(R.string.submiting));
        }
        HashMap<String, String> innerParams = new HashMap<>();
        if (!TextUtils.isEmpty(alarmId))
            //设备报警设置id
            innerParams.put("id", alarmId);
        //报警参数名称
        innerParams.put("name", alarmName);
        //设备报警描述
        innerParams.put("desc", nameText.getText().toString().trim());
        //设备id
        innerParams.put("p_id", String.valueOf(deviceId));
        innerParams.put("from", String.valueOf(from));
        //设备sn
        innerParams.put("sn", deviceSn);
        //最大值
        innerParams.put("max_val", maxText.getText().toString().trim());
        //最小值
        innerParams.put("min_val", minText.getText().toString().trim());
        //开始时间
        if (!TextUtils.isEmpty(startTimeText.getText().toString().trim()))
            innerParams.put("start_time", startTimeText.getText().toString().trim());
        //结束时间
        if (!TextUtils.isEmpty(endTimeText.getText().toString().trim()))
            innerParams.put("end_time", endTimeText.getText().toString().trim());

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + "alarm/save?",
                innerParams, 1, new HttpCallBackListener2() {
                    @Override
                    public void error(HttpException error) {
                        AppUtils.showToast(AddAlarmSettingActivity.this, null, R.string.net_wrong);
                        AppUtils.setTextEnabled(AddAlarmSettingActivity.this, saveButton, true);
                        //进度条隐藏
                        progressBar.hideProgress();
                    }

                    @Override
                    public void success(int requestCode, String resp) {
                        AppUtils.setTextEnabled(AddAlarmSettingActivity.this, saveButton, true);
                        //进度条隐藏
                        progressBar.hideProgress();
                        CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
                        if (commonRespBean.code == 0) {
                            AppUtils.showToast(AddAlarmSettingActivity.this, null, R.string.save_success);
                            setResult(RESULT_OK);
                            AddAlarmSettingActivity.this.finish();
                        } else if (commonRespBean.code == 404) {
                            //code为404时清空登录信息, 跳到登录界面重新登录
                            Toast.makeText(AddAlarmSettingActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            PrefsUtils.putValue(AddAlarmSettingActivity.this, "mobile", "");
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            AddAlarmSettingActivity.this.finish();
                        } else {
                            AppUtils.showToast(AddAlarmSettingActivity.this, commonRespBean.msg, -1);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode, so the request codes 1 and 2 used above
        // play no part in routing. The result codes 2030 and 2031 carry the edited max and min
        // respectively.
        switch (resultCode) {
            //仪表最大值
            case 2030:
                if (data != null) {
                    String content = data.getStringExtra("complete_content");
                    if (!TextUtils.isEmpty(content)) {
                        // Valid input is shown with two decimals in US locale, so the decimal
                        // point is always a dot and "7.5" becomes "7.50". An empty result clears
                        // the field, and the required-field check then blocks saving.
                        float max = Float.valueOf(content);
                        maxText.setText(String.format(Locale.US, "%.2f", max));
                    } else {
                        maxText.setText("");
                    }
                }
                break;
            //仪表最小值
            case 2031:
                if (data != null) {
                    String content = data.getStringExtra("complete_content");
                    if (!TextUtils.isEmpty(content)) {
                        float min = Float.valueOf(content);
                        minText.setText(String.format(Locale.US, "%.2f", min));
                    } else {
                        minText.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 报警参数选择对话框
     */
    private void showAlarmParamsDialog(final ArrayList<AlarmParamsBean.AlarmParams> alarmParams) {
        // A new dialog and adapter are built on every tap from the current list, so a reloaded
        // list is shown the next time the dialog opens.
        View view = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.single_select_pw, null);
        dialog = AppUtils.createBottomDialog(this, view);
        ListView singleLv = (ListView) view.findViewById(R.id.single_lv);
        SingleSelectAdapterForParams adapter = new SingleSelectAdapterForParams(AddAlarmSettingActivity.this, alarmParams);
        singleLv.setAdapter(adapter);
        singleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置选中的文本内容
                nameText.setText(alarmParams.get(position).desc);
                alarmName = alarmParams.get(position).name;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 时间选择器
     */
    private void showTimePicker(final TextView timeText, final int timeType) {
        // The picker opens at the current time, and the same value is passed as its maximum.
        // Type.HOURS_MINS shows only the hour and minute wheels.
        long currentTime = System.currentTimeMillis();
        //时间选择器
        timePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        if (timeType == 0) {
                            // The chosen millis are formatted by DateUtils, and only the
                            // characters from index 11 onward are shown in the field. The full
                            // string is kept in startTime or endTime.
                            startTime = DateUtils.formatMillisShort(millseconds);
                            timeText.setText(startTime.substring(11, startTime.length()));
                        } else {
                            endTime = DateUtils.formatMillisShort(millseconds);
                            timeText.setText(endTime.substring(11, endTime.length()));
                        }
                    }
                })
                .setCancelStringId(getResources().getString(R.string.cancle))
                .setSureStringId(getResources().getString(R.string.sure))
                .setTitleStringId(getResources().getString(R.string.time))
                .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                .setCyclic(false)
                .setCurrentMillseconds(currentTime)
                .setMaxMillseconds(currentTime)
                .setThemeColor(getResources().getColor(R.color.bg_color))
                .setType(Type.HOURS_MINS)//显示分和小时
                .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                .setWheelItemTextSize(12)
                .build();
        // The picker is a fragment, so it is shown through the support fragment manager. The tag
        // is the class name.
        timePickerDialog.show(getSupportFragmentManager(), "AddAlarmSettingActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key leads to the same confirm-to-leave dialog as the action-bar arrow.
        // Returning true consumes the key, so the activity is not closed directly.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            AppUtils.showFinishDialog(AddAlarmSettingActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
