/*
 * Runs two phone-based flows on one screen: registration when the "from" extra is 1 and password
 * reset otherwise, both confirmed by an SMS verification code. Tapping send validates the phone
 * number, starts a 60-second countdown on the send view and posts a code request. Tapping next
 * validates the four fields and posts the phone, code and password. Each request carries common
 * device fields plus an MD5 signature over the same fields, is sent through xUtils HttpUtils and
 * is parsed with fastjson. After a successful submit the returned user profile is written to
 * preferences and the flow moves on to CompleteInfoActivity or LoginActivity.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.UserCenterRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterExperienceActivity extends Activity{
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_cancle)
	private TextView cancelView;
	@ViewInject(R.id.register_experience_et_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.register_experience_et_yzm)
	private EditText yzmEdit;
	@ViewInject(R.id.register_experience_et_npwd)
	private EditText npwdEdit;
	@ViewInject(R.id.register_experience_et_cpwd)
	private EditText cpwdEdit;
	@ViewInject(R.id.register_experience_send_yzm)
	private TextView sendYzmView;
	@ViewInject(R.id.register_experience_next)
	private Button nextButton;
	/**
	 * Created in onCreate and shown only while submitRegister waits for its response.
	 */
	private MyProgressBar progressBar;
	// 1:注册体验  其他：忘记密码
	private int fromType;
	/**
	 * Holds the running countdown so onDestroy can cancel it; a new timer replaces it each time a
	 * code is sent.
	 */
	private SendCodeTimer sendCodeTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_experience);
		ViewUtils.inject(this);	
		MyApplication3.getInstance().addActivity(this);
		actionBar.initialize(this);
		progressBar = new MyProgressBar(this);
		cancelView.setVisibility(View.VISIBLE);		
		fromType = getIntent().getIntExtra("from", 0);
		if (fromType == 1) {
			actionBar.updateActionBarTitle(getResources().getString(R.string.register_experience));
			nextButton.setText(getResources().getString(R.string.register_experience));
		} else {
			actionBar.updateActionBarTitle(getResources().getString(R.string.forget_title));
			nextButton.setText(getResources().getString(R.string.sure));			
		}
	}
	
	@OnClick({R.id.actionbar_cancle, R.id.register_experience_next, R.id.register_experience_send_yzm})
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel opens LoginActivity and then closes this screen, rather than only finishing.
		case R.id.actionbar_cancle:
			Intent intent = new Intent(RegisterExperienceActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_experience_send_yzm:
			if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				Toast.makeText(RegisterExperienceActivity.this, R.string.phone_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Checked after the emptiness test, so an empty field gets the phone_hint message
			// instead of phone_tips.
			if (!AppUtils.isPhoneNumber(phoneEdit.getText().toString().trim())) {
				Toast.makeText(RegisterExperienceActivity.this, R.string.phone_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			// The countdown starts before the request, so the send view stays disabled for 60
			// seconds even if the request fails.
			startCountDown();
			requestYzm();
			break;
		case R.id.register_experience_next:
			if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())
					|| TextUtils.isEmpty(yzmEdit.getText().toString().trim())
					|| TextUtils.isEmpty(npwdEdit.getText().toString().trim())
					|| TextUtils.isEmpty(cpwdEdit.getText().toString().trim())) {
				Toast.makeText(RegisterExperienceActivity.this, R.string.empty_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			// Passwords are compared after trimming, so "abc " and "abc" count as equal, and the
			// trimmed value is what gets submitted.
			if (!npwdEdit.getText().toString().trim().equals(cpwdEdit.getText().toString().trim())) {
				Toast.makeText(RegisterExperienceActivity.this, R.string.pw_different, Toast.LENGTH_SHORT).show();
				return;
			}
			submitRegister();
			break;
		}
	}
	
	/**
	 * Posts to the same endpoint for both flows; the two are told apart only by the "from" value.
	 */
	private void submitRegister() {
        if (progressBar != null) {
            progressBar.showProgress(getString(R.string.submiting));
        }
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String, String> signMap = new HashMap<String, String>();
		params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(RegisterExperienceActivity.this));
		// A client id that is empty or the literal text "null" is replaced by "". The same rule is
		// repeated for signMap below so that the body and the signature agree.
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(RegisterExperienceActivity.this)) && !"null".equals(PushManager.getInstance().getClientid(RegisterExperienceActivity.this))) {
			params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(RegisterExperienceActivity.this));
		} else {
			params.addBodyParameter(RequestParams2.deviceIdKey, "");
		}
		params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(RegisterExperienceActivity.this));
		params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(RegisterExperienceActivity.this));
		// The token is empty here, yet it is still included in both the body and the signed map.
		params.addBodyParameter(RequestParams2.tokenKey, "");
		params.addBodyParameter("pwd", npwdEdit.getText().toString().trim());
		params.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
		params.addBodyParameter("code", yzmEdit.getText().toString().trim());
		params.addBodyParameter("from", String.valueOf(fromType));
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
		
		// signMap must mirror every body parameter added above with identical values, or the hash
		// will not match what was sent; the signature itself is left out of the map.
		signMap.put(RequestParams2.deviceKey, String.valueOf(1));
		signMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(RegisterExperienceActivity.this));
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(RegisterExperienceActivity.this)) && !"null".equals(PushManager.getInstance().getClientid(RegisterExperienceActivity.this))) {
			signMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(RegisterExperienceActivity.this));
		} else {
			signMap.put(RequestParams2.deviceIdKey, "");
		}
		signMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(RegisterExperienceActivity.this));
		signMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(RegisterExperienceActivity.this));
		signMap.put(RequestParams2.tokenKey, "");
		signMap.put("pwd", npwdEdit.getText().toString().trim());
		signMap.put("mobile", phoneEdit.getText().toString().trim());
		signMap.put("code", yzmEdit.getText().toString().trim());
		signMap.put("from", String.valueOf(fromType));
        signMap.put(RequestParams2.phoneCodeKey, "86");
        signMap.put(RequestParams2.appTypeKey, "0");

		// Here the salt is always RequestParams2.signingSalt, whereas ReInviteActivity prefers a
		// stored checkToken.
		String sign = AppUtils.md5(AppUtils.buildQueryString(signMap) + RequestParams2.signingSalt);
		params.addBodyParameter("signature", sign);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userRetrievePwdLogin, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
                // The dialog is hidden on both the failure and the success path, so it never stays
                // up after a response.
                progressBar.hideProgress();
				Toast.makeText(RegisterExperienceActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
                progressBar.hideProgress();
				// The BOM is stripped before parsing, because fastjson receives the text exactly
				// as given.
				String json = AppUtils.removeBom(arg0.result);
				CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
				// Success has two levels: code 0 means the request was processed, and data.status
				// 1 means the registration or reset went through; otherwise data.tips is shown as
				// the reason.
				if (commonRespBean.code == 0) {
					UserCenterRespBean userBean = JSON.parseObject(json, UserCenterRespBean.class);
					if (userBean.data.status == 1) {
						// The "uid" and "token" stored here are the values ReInviteActivity later
						// reads to build its signed URL.
						PrefsUtils.putValue(RegisterExperienceActivity.this, "mobile",userBean.data.mobile);
						PrefsUtils.putValue(RegisterExperienceActivity.this, "username", userBean.data.username);
						PrefsUtils.putValue(RegisterExperienceActivity.this, "passworld", npwdEdit.getText().toString().trim());
						PrefsUtils.putValue(RegisterExperienceActivity.this, "token", userBean.data.token);
						PrefsUtils.putValue(RegisterExperienceActivity.this, "uid", userBean.data.userid);
						PrefsUtils.putValue(RegisterExperienceActivity.this, "areaCode", userBean.data.areaCode);
						PrefsUtils.putValue(RegisterExperienceActivity.this, "email", userBean.data.email);
						PrefsUtils.putValue(RegisterExperienceActivity.this, "level", userBean.data.level);
						// is_first is set to 1 after every successful submit, in either mode.
						PrefsUtils.putValue(RegisterExperienceActivity.this, "is_first", 1);
						if (fromType == 1) {
							Intent intent = new Intent(RegisterExperienceActivity.this, CompleteInfoActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(RegisterExperienceActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						Toast.makeText(RegisterExperienceActivity.this, userBean.data.tips, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(RegisterExperienceActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
				}
              
			}
		});
	}

	/**
	 * Requests an SMS code for the trimmed phone number, signed like submitRegister. No progress
	 * dialog is shown; the outcome is reported only by toasts.
	 */
	private void requestYzm() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String, String> signMap = new HashMap<String, String>();
		params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(RegisterExperienceActivity.this));
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(RegisterExperienceActivity.this)) && !"null".equals(PushManager.getInstance().getClientid(RegisterExperienceActivity.this))) {
			params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(RegisterExperienceActivity.this));
		} else {
			params.addBodyParameter(RequestParams2.deviceIdKey, "");
		}
		params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(RegisterExperienceActivity.this));
		params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(RegisterExperienceActivity.this));
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
		params.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
		params.addBodyParameter("from", String.valueOf(fromType));
		
		signMap.put(RequestParams2.deviceKey, String.valueOf(1));
		signMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(RegisterExperienceActivity.this));
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(RegisterExperienceActivity.this)) && !"null".equals(PushManager.getInstance().getClientid(RegisterExperienceActivity.this))) {
			signMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(RegisterExperienceActivity.this));
		} else {
			signMap.put(RequestParams2.deviceIdKey, "");
		}
		signMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(RegisterExperienceActivity.this));
		signMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(RegisterExperienceActivity.this));
        signMap.put(RequestParams2.phoneCodeKey, "86");
        signMap.put(RequestParams2.appTypeKey, "0");
		signMap.put("mobile", phoneEdit.getText().toString().trim());
		signMap.put("from", String.valueOf(fromType));

		String sign = AppUtils.md5(AppUtils.buildQueryString(signMap) + RequestParams2.signingSalt);
		params.addBodyParameter(RequestParams2.signatureKey, sign);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userSendCode, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(RegisterExperienceActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = AppUtils.removeBom(arg0.result);
				CommonRespBean commonRespBean = JSON.parseObject(json, CommonRespBean.class);
				if (commonRespBean.code == 0) {
					Toast.makeText(RegisterExperienceActivity.this, R.string.send_yzm_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterExperienceActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Disables the send view at once, so a second tap cannot start another timer before the first
	 * tick arrives.
	 */
	private void startCountDown() {
		sendYzmView.setEnabled(false);
        sendCodeTimer = new SendCodeTimer();
        sendCodeTimer.start();
    }

    // 60 秒倒计时，每秒刷新一次按钮文字
    private class SendCodeTimer extends CountDownTimer {
    	/**
    	 * 60000 ms in total with a 1000 ms interval, giving about one tick per second.
    	 */
    	public SendCodeTimer() {
    		super(60000,1000);
    	}

    	@Override
    	public void onFinish() {
    		// Restores the send view's enabled state, login colour and original text once the
    		// minute is over.
    		sendYzmView.setEnabled(true);
            sendYzmView.setTextColor(getResources().getColor(R.color.login_button_color));
            sendYzmView.setText(getString(R.string.send_yzm));
    	}

    	@Override
		public void onTick(long millisUntilFinished) {
    		// Shows whole seconds left through integer division, e.g. 59400 ms / 1000 displays 59.
    		if (sendYzmView != null) {
    			sendYzmView.setEnabled(false);
                sendYzmView.setTextColor(Color.GRAY);
                sendYzmView.setText(String.format(getString(R.string.send_yzm_later), millisUntilFinished / 1000));
			}
		}
    	
	}
    /**
     * Reports the screen session to the analytics agent; each onResume report is paired with the
     * onPause report below.
     */
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
    	// Cancelling here stops ticks from updating sendYzmView after the activity is gone.
    	if (sendCodeTimer != null) {
    		sendCodeTimer.cancel();
    	}
    	super.onDestroy();
    }
}
