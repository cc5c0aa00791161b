/*
 * Records a follow-up against a business or customer: it fetches the selectable steps, lets the
 * user pick a step, time and contact and add a remark, then posts the result. onCreate reads the
 * intent extras and prefs, then requests the step list with request code 0. success(0) fills
 * `steps` and preselects a step. The publish click sends the save request with request code 1, and
 * success(1) closes the screen on a zero response code. `stepId`, `contactId` and `steps` are
 * shared between the click handlers, the pickers and the HTTP callbacks, and one
 * HttpCallBackListener implementation dispatches both requests by their request code.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.AddFollowBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.ContactsSelectActivity;
import com.fentevik.iot_device.function.crm.product.adapter.SingleSelectAdapterForAction;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddFollowActivity extends Activity implements HttpCallBackListener {

	@ViewInject(R.id.add_follow_tv1)
	private TextView stepText;
	@ViewInject(R.id.add_follow_tv2)
	private TextView timeText;
	@ViewInject(R.id.add_follow_tv3)
	private TextView tipText;
	@ViewInject(R.id.add_follow_tv4)
	private TextView contactText;
	@ViewInject(R.id.add_follow_publish_tv)
	private TextView publishText;
	@ViewInject(R.id.add_follow_et1)
	private EditText remarkInput;
	@ViewInject(R.id.add_follow_rl3)
	private RelativeLayout contactRow;
	@ViewInject(R.id.add_follow_publish)
	private RelativeLayout publishButton;
	@ViewInject(R.id.add_follow_v1)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;

	private String userId, token;
	/**
	 * Zero means no business was given; loadSteps and submitFollow send "bid" only when this is
	 * non-zero.
	 */
	private int businessId;
	private int contactId;
	private int customerId;
	/**
	 * Id of the business's current step; 0 makes the step response preselect the first step
	 * instead of the following one.
	 */
	private int businessStatus;
	/**
	 * A value of 1 hides the contact row and changes which extras the contact picker receives.
	 */
	private int fromCustomerAction;
	private String userName;
	private Dialog stepDialog;
	/**
	 * Stays 0 until the step response or the step picker sets it, and is sent as "step" even when
	 * still 0.
	 */
	protected int stepId;
	/**
	 * Null until the step response is parsed, and the step row ignores clicks while this is null
	 * or empty.
	 */
	private List<AddFollowBean.AddFollowStep.StepData> steps;
	private CustomDatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_follow);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		// Must run after ViewUtils.inject, because it sets the visibility of the injected contact
		// row.
		initIntentData();
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getResources().getString(R.string.publish_follow));
		backButton.setVisibility(View.VISIBLE);
		// Without a network the steps are never requested, so the step row stays inert, while the
		// time below is still filled in.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadSteps();
		} else {
			Toast.makeText(AddFollowActivity.this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
		}
		timeText.setText(AppUtils.getCurrentDateTime());
	}


	private void loadSteps() {
		Map<String, String> params = new HashMap<String, String>();
		if (businessId != 0) {
			params.put("bid", String.valueOf(businessId));
		}
		if (customerId != 0) {
			params.put("cid", String.valueOf(customerId));
		}
		// Request code 0 routes the reply to the first case of success.
		HttpHelper.postRequest(AddFollowActivity.this, ApiEndpoints.baseUrl + ApiEndpoints.followUpAdd, params, 0, this);
	}

	private void initIntentData() {
		userId = (String) PrefsUtils.getValue(AddFollowActivity.this, "uid", "");
		token = (String) PrefsUtils.getValue(AddFollowActivity.this, "token", "");
		// Missing extras default to 0, which the request builders treat as absent.
		businessId = getIntent().getIntExtra("add_follow_business_id", 0);
		customerId = getIntent().getIntExtra("add_follow_customer_id", 0);
		businessStatus = getIntent().getIntExtra("business_status", 0);
		fromCustomerAction = getIntent().getIntExtra("from_customer_action", 0);
		userName = getIntent().getStringExtra("user_name");
		if (fromCustomerAction == 1) {
			contactRow.setVisibility(View.GONE);
		} else {
			contactRow.setVisibility(View.VISIBLE);
		}

	}

	@OnClick({R.id.actionbar_back, R.id.add_follow_rl1, R.id.add_follow_rl2, R.id.add_follow_rl4, R.id.add_follow_publish})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the confirm-exit dialog appears over the remark field.
			imm.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
			AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
			break;
		case R.id.add_follow_rl1:
			if (steps!=null && steps.size()>0) {
				showStepPicker(steps);
			}
			break;
		case R.id.add_follow_rl2:
			showDatePicker(timeText);
			break;
		case R.id.add_follow_rl4:
			Intent intent = new Intent(this, ContactsSelectActivity.class);
			// The customer path passes the id as a String under "user_id", while the business path
			// passes an int plus a "from" of 100.
			if (fromCustomerAction == 1) {
				intent.putExtra("user_id", String.valueOf(customerId));
			} else {
				intent.putExtra("business_id", businessId);
				intent.putExtra("from", 100);
			}
			intent.putExtra("user_name", userName);
			// onActivityResult switches only on the result code, so request code 2 is not checked
			// there.
			startActivityForResult(intent, 2);
			break;
		case R.id.add_follow_publish:
			// Only the time is validated; the step and the remark may be unset.
			if (TextUtils.isEmpty(timeText.getText().toString().trim())) {
				Toast.makeText(AddFollowActivity.this, R.string.input_follow_time, Toast.LENGTH_SHORT).show();
			} else {
				submitFollow();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the contact; if the extra is missing, contactId becomes 0 and is
		// then left out of the save request.
		switch (resultCode) {
		case RESULT_OK:
			String contactName;
			if (data != null) {
				contactId = data.getIntExtra("contact_id", 0);
				contactName = data.getStringExtra("contact_name");
				contactText.setText(contactName);
			}
			break;

		default:
			break;
		}
	}

	private void submitFollow() {
		// Greys out and disables publish so it can't be pressed twice; success(1) or error turns
		// it back on.
		publishText.setTextColor(getResources().getColor(R.color.item_text));
		publishButton.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		if (businessId != 0) {
			params.put("bid", String.valueOf(businessId));
		}
		if (customerId != 0) {
			params.put("cid", String.valueOf(customerId));
		}
		if (contactId != 0) {
			params.put("contacts_id", String.valueOf(contactId));
		}
		params.put("step", String.valueOf(stepId));
		params.put("actTime", timeText.getText().toString().trim());
		if (!TextUtils.isEmpty(remarkInput.getText().toString().trim())) {
			params.put("remark", remarkInput.getText().toString().trim());
		}
		// Request code 1 routes the reply to the second case of success.
		HttpHelper.postRequest(AddFollowActivity.this, ApiEndpoints.baseUrl + ApiEndpoints.followUpSave, params, 1, this);
	}


	private void showStepPicker(final List<AddFollowBean.AddFollowStep.StepData> stepList) {
		// Each open builds a new dialog and stores it in stepDialog so the item listener can
		// dismiss that same instance.
		View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
		stepDialog = AppUtils.createBottomDialog(this, inflate);
		ListView stepListView = (ListView) inflate.findViewById(R.id.single_lv);
		stepListView.setAdapter(new SingleSelectAdapterForAction(AddFollowActivity.this,stepList));
		stepListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				stepText.setText(stepList.get(position).step);
				tipText.setText(stepList.get(position).tip);
				// The step name, tip and id all come from the clicked row, so the labels and the
				// submitted step stay in sync.
				stepId = stepList.get(position).id;
				stepDialog.dismiss();
			}
		});
		stepDialog.show();
	}

	private void showDatePicker(final TextView tv) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// 获取当前时间
		String now = sdf.format(new Date());
		// The picker is given the fixed start and the current minute as its two bounds, and the
		// chosen string is written back into tv.
		datePicker = new CustomDatePicker(AddFollowActivity.this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				tv.setText(time);
			}
		}, "2010-01-01 00:00", now); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
		datePicker.show(tv.getText().toString()); // 显示日期
		datePicker.setCancelable(true); // 允许点击屏幕或物理返回键关闭
		datePicker.showSpecificTime(true); // 显示时和分
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes to the same confirm dialog as the action-bar back button, and
		// returning true stops the default finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for analytics is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public void success(int requestCode, String response) {
		switch (requestCode) {
		case 0:
			CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
			// A code of 0 means success; any other code shows the server's msg text.
			if (commonRespBean.code == 0) {
				AddFollowBean addFollowBean = JSON.parseObject(response, AddFollowBean.class);
				// A fresh list replaces any earlier one, so repeated responses don't pile up
				// steps.
				steps = new ArrayList<AddFollowBean.AddFollowStep.StepData>();
				steps.addAll(addFollowBean.data.steps);
				if (steps.size()>0) {
					if (businessStatus == 0) {
						stepId = steps.get(0).id;
						stepText.setText(steps.get(0).step);
						tipText.setText(steps.get(0).tip);
					} else {
						// preselect the step that follows the current business status
						for (int i = 0; i < steps.size(); i++) {
							// Example: with step ids [1,2,3] and businessStatus 2, step 3 is
							// preselected. With businessStatus 3 there is no next step, so nothing
							// is preselected and stepId stays 0. The loop doesn't stop at the
							// first match, so with duplicate ids the last match wins.
							if (steps.get(i).id == businessStatus && i + 1 < steps.size()) {
								stepId = steps.get(i+1).id;
								stepText.setText(steps.get(i+1).step);
								tipText.setText(steps.get(i+1).tip);
							}
						}
					}
				}
			} else {
				Toast.makeText(AddFollowActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			// Publish is re-enabled before the reply is parsed, so a failed save can be retried.
			publishText.setTextColor(getResources().getColor(R.color.white));
			publishButton.setEnabled(true);
			CommonRespBean commonResp = JSON.parseObject(response, CommonRespBean.class);
			if (commonResp.code == 0) {
				Toast.makeText(AddFollowActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
				// Result code 200 tells the caller that a follow-up was saved.
				setResult(200);
				finish();
			} else {
				Toast.makeText(AddFollowActivity.this, commonResp.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void failure() {
		
	}

	@Override
	public void error(int errorCode) {
		// This runs for errors on either request, so it also re-enables publish after a failed
		// step fetch.
		publishText.setTextColor(getResources().getColor(R.color.white));
		publishButton.setEnabled(true);
		// A 404 clears the stored "mobile" pref, opens LoginActivity and closes this screen.
		if (errorCode == 404) {
			PrefsUtils.putValue(AddFollowActivity.this, "mobile", "");
			startActivity(new Intent(getApplicationContext(),LoginActivity.class));
			finish();
		} 
	}
}
