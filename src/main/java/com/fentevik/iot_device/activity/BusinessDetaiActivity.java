/*
 * Shows a business's details on three tabs by swapping fragments into business_detail_frame, with
 * the action-bar add and edit buttons shown according to the active tab. onCreate reads the ids
 * and flags from the intent and opens the info tab, or the follow tab when the screen was opened
 * from a message. The edit button opens ModBusinessActivity for a result. onActivityResult then
 * either broadcasts "success" on EventBus or passes 1002 back to its own caller and closes.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.fragment.BusinessActionFragment;
import com.fentevik.iot_device.fragment.BusinessContactsFragment;
import com.fentevik.iot_device.fragment.BusinessInfoFragment;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BusinessDetaiActivity extends Activity {

	@ViewInject(R.id.business_detail_rl1)
	private RelativeLayout infoTab;
	@ViewInject(R.id.business_detail_rl2)
	private RelativeLayout followTab;
	@ViewInject(R.id.business_detail_rl3)
	private RelativeLayout productTab;
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;
	@ViewInject(R.id.actionbar_add_device1)
	private ImageView addDeviceButton;
	@ViewInject(R.id.actionbar_edit)
	private TextView editButton;
	
	/**
	 * Each fragment is created on the first visit to its tab and reused afterwards, so switching
	 * tabs doesn't build new instances.
	 */
	private BusinessInfoFragment infoFragment;
	private BusinessActionFragment followFragment;
	private BusinessContactsFragment productFragment;
	/**
	 * Both ids are read from the extras and only forwarded to the add-contacts and modify screens.
	 */
	private int businessId, customerId;
	private String businessName;
	private int businessType;
	/**
	 * A value of 1 opens the follow tab and hides the edit button.
	 */
	private int fromMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getResources().getString(R.string.business_detail));
		backButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		businessId = getIntent().getIntExtra("business_id", 0);
		customerId = getIntent().getIntExtra("customer_id", 0);
		fromMessage = getIntent().getIntExtra("from_message", 0);
		businessType = getIntent().getIntExtra("business_type", 0);
		businessName = getIntent().getStringExtra("business_cName");
		if (fromMessage != 1) {
			loadDefaultTab();
		} else {
			editButton.setVisibility(View.GONE);
			showTab(1);
		}
	}

	private void loadDefaultTab() {
		showTab(0);
	}

	/**
	 * Ids with no matching case fall to default and do nothing.
	 */
	@OnClick({ R.id.business_detail_rl1, R.id.business_detail_rl2, R.id.business_detail_rl3, 2131231968, R.id.actionbar_add_device1,R.id.actionbar_back,R.id.actionbar_edit})
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.business_detail_rl1:
			// The add button shows only on the third tab and the edit button only on the first, so
			// each click sets both.
			addDeviceButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			showTab(0);
			break;
		case R.id.business_detail_rl2:
			addDeviceButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			showTab(1);
			break;
		case R.id.business_detail_rl3:
			addDeviceButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			showTab(2);
			break;
		case R.id.actionbar_back:
			finish();
			break;
		// Sends the customer id, business name and business id along with a "from" of 100 to the
		// add-contacts screen.
		case R.id.actionbar_add_device1:
			intent = new Intent(BusinessDetaiActivity.this, AddContactsActivity.class);
			intent.putExtra("business_cid", customerId);
			intent.putExtra("user_name", businessName);
			intent.putExtra("mod_business_id", businessId);
			intent.putExtra("from", 100);
			startActivity(intent);
			break;
			
		case R.id.actionbar_edit:
			intent = new Intent(BusinessDetaiActivity.this, ModBusinessActivity.class);
			intent.putExtra("mod_business_id", businessId);
			intent.putExtra("business_type", businessType);
			// onActivityResult switches on the result code, so request code 1 isn't checked.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Clears every tab highlight, then highlights and shows the tab for index. Example: showTab(2)
	 * selects productTab and replaces the frame with the contacts fragment. An index outside 0–2
	 * leaves all tabs unhighlighted and commits no transaction.
	 */
	public void showTab(int index) {
		clearTabSelection();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
		case 0:
			infoTab.setSelected(true);
			if (infoFragment == null) {
				infoFragment = new BusinessInfoFragment();
			}
			// replace removes whatever fragment the frame held, so only one tab's content is
			// attached at a time.
			transaction.replace(R.id.business_detail_frame, infoFragment);
			transaction.commit();
			break;
		case 1:
			followTab.setSelected(true);
			if (followFragment == null) {
				followFragment = new BusinessActionFragment();
			}
			transaction.replace(R.id.business_detail_frame, followFragment);
			transaction.commit();
			break;
		case 2:
			productTab.setSelected(true);
			if (productFragment == null) {
				productFragment = new BusinessContactsFragment();
			}
			transaction.replace(R.id.business_detail_frame, productFragment);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Resetting all three first leaves only one tab in the selected state.
	 */
	private void clearTabSelection() {
		infoTab.setSelected(false);
		followTab.setSelected(false);
		productTab.setSelected(false);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Posts the plain string "success" to the default EventBus for any subscriber to react to.
		case 200:
			EventBus.getDefault().post("success");
			break;
		// Either of these codes is forwarded to this screen's caller as 1002, and then the screen
		// closes.
		case 1000:
		case 1001:
			setResult(1002);
			finish();
			break;
		default:
			break;
		}
	}

}
