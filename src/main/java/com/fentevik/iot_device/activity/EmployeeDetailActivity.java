/*
 * Shows one staff member's details from the "staff" extra and offers editing or dialing their
 * mobile number. Editing opens ModEmployeeActivity; when that returns result 200, this screen
 * finishes with result 300, which EmployeeActivity takes as the signal to reload its list.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class EmployeeDetailActivity extends Activity {

	@ViewInject(R.id.employee_detail_name)
	private TextView nameView;

	@ViewInject(R.id.employee_detail_department)
	private TextView departmentView;

	@ViewInject(R.id.employee_detail_job)
	private TextView jobView;

	@ViewInject(R.id.employee_detail_email)
	private TextView emailView;

	@ViewInject(R.id.employee_detail_mobile)
	private TextView mobileView;

	@ViewInject(R.id.employee_detail_status)
	private TextView statusView;

	@ViewInject(R.id.employee_detail_mobile_iv)
	private ImageView mobileIcon;

	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_back)
	private ImageView actionbar_back;
	@ViewInject(R.id.actionbar_edit)
	private TextView actionbar_edit;

	private EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_detail);
		
		MyApplication3.getInstance().addActivity(this);
		// Injection has to come before any use of actionBar and the other annotated views, which
		// are null until it runs.
		ViewUtils.inject(this);

		actionBar.initialize(EmployeeDetailActivity.this);
		actionBar.updateActionBarTitle(getResources().getString(R.string.employee_detail));
		actionbar_back.setVisibility(View.VISIBLE);
		actionbar_edit.setVisibility(View.VISIBLE);

		fillViews();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void fillViews() {
		// Requires extras containing the "staff" parcelable; its color must be a valid color
		// string, or Color.parseColor throws IllegalArgumentException.
		staff = getIntent().getExtras().getParcelable("staff");
		nameView.setText(staff.name);
		departmentView.setText(staff.departmentName);
		jobView.setText(staff.job);
		emailView.setText(staff.email);
		mobileView.setText(staff.mobile);
		statusView.setText(staff.statusTip);
		statusView.setTextColor(Color.parseColor(staff.color));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * xUtils binds this method to the back button, the edit button and the mobile icon through the
	 * annotation, so no listeners are set by hand.
	 */
	@OnClick({ R.id.actionbar_back, R.id.actionbar_edit,
			R.id.employee_detail_mobile_iv })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_edit:
			// The current staff bean is passed on with request code 100; only the result code is
			// checked when it returns.
			Intent intent = new Intent(this, ModEmployeeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("staff", staff);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		case R.id.employee_detail_mobile_iv:
			// A blank mobile number does nothing; otherwise the user confirms before dialing.
			if (!TextUtils.isEmpty(mobileView.getText().toString().trim())) {
				callStaff();
			}
			break;
		}
	}

	/**
	 * The confirm message ends with the trimmed number and a question mark.
	 */
	private void callStaff() {
		final ConfirmDialog dialog = new ConfirmDialog(
				EmployeeDetailActivity.this);
		dialog.setMessage(getResources().getString(R.string.confirm_call)
				+ mobileView.getText().toString().trim() + "?");
		dialog.setPositiveButton(getResources().getString(R.string.sure),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// ACTION_DIAL opens the dialer with the number filled in and leaves
						// placing the call to the user.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:"
										+ mobileView.getText().toString()
												.trim()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancle),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing 300 up tells EmployeeActivity that an edit happened so it refetches, and this
		// screen closes because its data is now stale.
		if (resultCode == 200) {
			setResult(300);
			finish();
		}
	}
}
