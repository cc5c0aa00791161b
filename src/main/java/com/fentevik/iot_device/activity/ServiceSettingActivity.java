/*
 * Edits three service-interval values of one device, identified by the "air_id" extra: run time,
 * rest time and notice time. Current values load on start when the network is up and are saved
 * from the action-bar save button. Both requests go through HttpHelper.postRequest with this
 * activity as listener and a post code, 0 for load and 1 for save, that success() switches on. The
 * save button is disabled while a save is pending and re-enabled on failure, error or a rejected
 * save.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fentevik.iot_device.bean.airdevice.AirServiceSettingBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class ServiceSettingActivity extends Activity implements HttpCallBackListener{
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;
	@ViewInject(R.id.actionbar_save2)
	private TextView saveButton;
	/**
	 * Device id from the "air_id" extra, 0 if absent, sent as "id" in both requests.
	 */
	private int airId;
	@ViewInject(R.id.service_setting_et1)
	private EditText restTimeEdit;
	@ViewInject(R.id.service_setting_et2)
	private EditText noticeTimeEdit;
	@ViewInject(R.id.service_setting_running_time)
	private EditText runningTimeEdit;
	@ViewInject(R.id.service_setting_tips)
	private TextView tipsView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_setting);
		MyApplication3.getInstance().addActivity(this);
		ViewUtils.inject(this);
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getResources().getString(R.string.service_set));
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		loadAirId();
		// With no network the fields stay empty and only a toast is shown; the save button stays
		// usable.
		if (NetworkUtils.isNetworkAvailable(this)) {
			fetchSettings();
		} else {
			Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loadAirId() {
		airId = getIntent().getIntExtra("air_id", 0);
	}

	private void fetchSettings() {
		Map<String, String> params = new HashMap();
		params.put("id", String.valueOf(airId));
		HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorGetServiceSetting, params, 0, this);
	}
	@OnClick({R.id.actionbar_back, R.id.actionbar_save2})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			confirmExit();
			break;
		case R.id.actionbar_save2:
			// Checks run in order: run time, rest time, notice time, then how notice and rest time
			// relate. The first failure shows its toast and stops the save.
			if (TextUtils.isEmpty(runningTimeEdit.getText().toString().trim())) {
				Toast.makeText(ServiceSettingActivity.this, R.string.input_device_run_time, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(restTimeEdit.getText().toString().trim())) {
				Toast.makeText(ServiceSettingActivity.this, R.string.input_service_time, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(noticeTimeEdit.getText().toString().trim())) {
				Toast.makeText(ServiceSettingActivity.this, R.string.input_next_time, Toast.LENGTH_SHORT).show();
				return;
			}			
			// Notice time may not exceed rest time; e.g. rest 100 with notice 120 is rejected,
			// while 100 with 100 passes.
			if (Integer.valueOf(noticeTimeEdit.getText().toString().trim()) > Integer.valueOf(restTimeEdit.getText().toString().trim())) {
				Toast.makeText(ServiceSettingActivity.this, R.string.service_time_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			// Rest time and notice time must both be non-zero; run time may be 0.
			if (Integer.valueOf(noticeTimeEdit.getText().toString().trim()) != 0 && Integer.valueOf(restTimeEdit.getText().toString().trim()) != 0) {
				saveSettings();	
			} else {
				Toast.makeText(ServiceSettingActivity.this, R.string.time_no_zero, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
    
	private void confirmExit() {
		AppUtils.showFinishDialog(ServiceSettingActivity.this, getString(R.string.edit_tips));
	}	
	private void saveSettings() {
		// Disabled before posting, so repeated taps do not send duplicate saves.
		AppUtils.setTextEnabled(ServiceSettingActivity.this, saveButton, false);
		Map<String, String> params = new HashMap();
		params.put("id", String.valueOf(airId));
		// Values are sent untrimmed, even though the checks in onClick trimmed them.
		params.put("runTime", runningTimeEdit.getText().toString());
		params.put("restTime", restTimeEdit.getText().toString());
		params.put("noticeTime", noticeTimeEdit.getText().toString());

		HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorSaveServiceSetting, params, 1, this);
	}
	
	/**
	 * The back key opens the same dialog, with the edit_tips message, as the action-bar back
	 * button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		}
		return false;
	}
	
	@Override
	public void failure() {
		AppUtils.setTextEnabled(ServiceSettingActivity.this, saveButton, true);
	}
	
	/**
	 * Dispatches on the post code passed to postRequest: 0 is the load from fetchSettings and 1 is
	 * the save from saveSettings.
	 */
	@Override
	public void success(int postCode, String json) {
		switch (postCode) {
		case 0:
			CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
			if (commonRespBean.code == 0) {
				AirServiceSettingBean airServiceSettingBean = JSON.parseObject(json, AirServiceSettingBean.class);
				runningTimeEdit.setText(String.valueOf(airServiceSettingBean.data.runTime));
				restTimeEdit.setText(String.valueOf(airServiceSettingBean.data.restTime));
				noticeTimeEdit.setText(String.valueOf(airServiceSettingBean.data.noticeTime));
				tipsView.setText(airServiceSettingBean.data.tips);
				// When data.hasBox is 1, the run time field is made read-only by removing its key
				// listener and its focusability.
				if (airServiceSettingBean.data.hasBox == 1) {
					runningTimeEdit.setKeyListener(null);
					runningTimeEdit.setFocusable(false);
				} else {
					runningTimeEdit.setFocusable(true);
				}
			} else {
				Toast.makeText(ServiceSettingActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			commonRespBean = JSON.parseObject(json, CommonRespBean.class);
			if (commonRespBean.code == 0) {
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
				// Result code 202 tells the launching activity that a save succeeded.
				setResult(202);
				finish();
			} else {
				AppUtils.setTextEnabled(ServiceSettingActivity.this, saveButton, true);
				Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public void error(int errorCode) {
		AppUtils.setTextEnabled(ServiceSettingActivity.this, saveButton, true);
	}
}
