/*
 * Shows one user's detail record fetched from the server and lets the viewer dial the user's
 * numbers or open the edit screen. onCreate injects the views, reads the user id from the
 * launching intent and the stored uid and token, then posts a request if the network is up. The
 * response callback fills the text views and keeps the parsed bean in userMsg. The click handler,
 * including the edit launch, depends on userMsg, so it does nothing until a successful response
 * has arrived. onRestart re-reads the stored credentials and fetches again, so coming back to this
 * screen, for example from the edit screen, reloads the record.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户详情页面
 */
public class UserMessageActivity extends Activity {
	// 自定义的actionBar
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;

	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;

	@ViewInject(R.id.actionbar_save)
	private TextView saveButton;

	@ViewInject(R.id.user_msg_um)
	private TextView usernameView;

	@ViewInject(R.id.user_msg_ul)
	private TextView userValueView;

	@ViewInject(R.id.user_msg_dn)
	private TextView userStatusView;

	@ViewInject(R.id.user_msg_dd)
	private TextView levelView;

	@ViewInject(R.id.user_msg_at)
	private TextView industryView;

	@ViewInject(R.id.user_msg_cp)
	private TextView phoneView;

	@ViewInject(R.id.user_msg_detail_address)
	private TextView addressView;

	@ViewInject(R.id.user_msg_ll)
	private TextView statusView;

	@ViewInject(R.id.user_msg_lm)
	private TextView mobileView;

	@ViewInject(R.id.user_msg_lp)
	private TextView phoneHintView;

	@ViewInject(R.id.user_msg_ld)
	private TextView tipView;

	private UserMsgBean userMsg;

	private String uid;

	private String token;

	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_msg);
		// Must follow setContentView because the injector looks the @ViewInject fields up in the
		// inflated layout; before this call every one of them is null.
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);

		// 初始化actionBar
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getResources().getString(
				R.string.user_msg));

		// Has to run before loadUserMessage, since the request body is built from the userId read
		// here.
		loadArguments();

		// 如果联网正常，加载数据
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadUserMessage();
		} else {
			Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载参数
	 */
	private void loadArguments() {
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(getResources().getString(R.string.edit));
		// A launch without a "user_id" extra yields 0, and the request is then sent with id "0".
		userId = getIntent().getIntExtra("user_id", 0);

		uid = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserMessage() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("id", String.valueOf(userId));

		// The form carries a single "id" field; the listener is called back with the raw response
		// text or with an HttpException.
		HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userMod, p,
				0, new HttpCallBackListener2() {
					@Override
					public void success(int code, String result) {
						// The body is parsed twice: first into CommonRespBean just to read code
						// and msg, and only on code 0 again into UserMsgBean for the full payload.
						CommonRespBean crbp = JSON.parseObject(result,
								CommonRespBean.class);
						// Code 0 fills the screen, 404 is handled as an expired login, and any
						// other code only shows the server's message.
						if (crbp.code == 0) {
							// userMsg is assigned only here, so after a failed or non-zero
							// response it keeps its previous value, which is null on the first
							// load.
							userMsg = JSON.parseObject(result, UserMsgBean.class);

							usernameView
									.setText(userMsg.data.info.username);
							userValueView.setText(userMsg.data.info.userValue);
							userStatusView
									.setText(userMsg.data.info.userStatus);
							levelView.setText(userMsg.data.info.levelName);
							industryView
									.setText(userMsg.data.info.industry);
							phoneView.setText(userMsg.data.info.phone);
							addressView
									.setText(userMsg.data.info.address);
							// 用户状态 1:启用，其它:禁用
							if (userMsg.data.info.status == 1) {
								statusView.setText(getResources().getString(
										R.string.on));
							} else {
								statusView.setText(getResources().getString(
										R.string.off));
							}
							mobileView
									.setText(userMsg.data.info.mobile);
							phoneHintView.setText(getResources().getString(
									R.string.phone_last_six));
							tipView.setText(userMsg.data.info.tip);
						} else if (crbp.code == 404) {
							// 清理缓存信息，重新登录
							Toast.makeText(UserMessageActivity.this,
									crbp.msg, Toast.LENGTH_SHORT).show();
							// Only the stored "mobile" value is blanked here; uid and token stay
							// in PrefsUtils.
							PrefsUtils.putValue(UserMessageActivity.this, "mobile", "");
							// Finishing after starting the login screen keeps this page off the
							// back stack, so Back from login does not return to stale data.
							Intent intent = new Intent(getApplicationContext(),
									LoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(UserMessageActivity.this, crbp.msg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(HttpException e) {
						// A transport failure only shows a toast; the views and userMsg are left
						// as they were.
						Toast.makeText(UserMessageActivity.this,
								R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@OnClick({ R.id.call_phone, R.id.call_mobile, R.id.actionbar_save })
	public void onClick(View v) {
		// Until the first successful load there is no data to dial or edit, so every click is
		// ignored.
		if (userMsg == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.call_mobile:
			if (TextUtils.isEmpty(userMsg.data.info.mobile)) {
				Toast.makeText(this, R.string.no_phone, Toast.LENGTH_SHORT)
						.show();
			} else {
				showCallDialog(userMsg.data.info.mobile);
			}
			break;
		case R.id.call_phone:
			if (TextUtils.isEmpty(userMsg.data.info.phone)) {
				Toast.makeText(this, R.string.no_phone, Toast.LENGTH_SHORT)
						.show();
			} else {
				showCallDialog(userMsg.data.info.phone);
			}
			break;
		case R.id.actionbar_save:
			// The edit screen receives the user id as "to_save_id" and the current enabled state
			// as "mod_login_status".
			Intent intent = new Intent(this, UserMessageModActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("to_save_id", userId);
			bundle.putInt("mod_login_status", userMsg.data.info.status);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 拨号提示框
	 * 
	 * @param phoneNumber 要拨打的号码
	 */
	private void showCallDialog(final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog shows only the number itself, so the user confirms exactly what will be
		// dialled.
		builder.setMessage(phoneNumber);

		builder.setPositiveButton(getResources()
				.getString(R.string.confirm_call),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent phoneIntent = new Intent(
								"android.intent.action.CALL");
						phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
						// The call starts only if CALL_PHONE is already granted; otherwise
						// confirming does nothing and no permission is requested here.
						if (ActivityCompat.checkSelfPermission(UserMessageActivity.this,Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED){
							startActivity(phoneIntent);
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		uid = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");

		// Refetching on restart picks up changes made while this screen was stopped.
		loadUserMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired so the analytics SDK can time how long
		// this page is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
