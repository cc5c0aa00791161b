/*
 * Android screen that creates a new contact or edits an existing one, and saves it to a server.
 * onCreate reads identifiers from preferences and the launching intent, then posts a detail
 * request of type 0; success() routes that reply to showContactDetail, which fills the views and
 * the sex, smoking and drink fields. Field rows open SingleInputActivity, a picker screen or a
 * dialog, and their results come back through onActivityResult into the text views. Save checks
 * that name and work phone are filled, strips a "+86" prefix from the work phone and posts the
 * form as request type 1. linkedUserId, modBusinessId, sex, smoking and drink are written by
 * loading, pickers and toggles, and saveContact reads them all.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsDetailBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.YearDatePickerDialog;
import com.fentevik.iot_device.view.localContacts.ContactSortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddContactsActivity extends Activity implements HttpCallBackListener {
	
	/**
	 * Request code for the user picker opened from the company row; onActivityResult uses it to
	 * read select_user_id and select_user_name.
	 */
	private static final int REQUEST_SELECT_USER = 1000;
	
	@ViewInject(R.id.actionbar_back) private ImageView backButton;
	@ViewInject(R.id.actionbar_save2) private TextView saveButton;
	@ViewInject(R.id.action_bar) private CustomActionBar actionBar;
	
	@ViewInject(R.id.contacts_mod_tv1) private TextView nameText;
	@ViewInject(R.id.contacts_mod_tv2) private TextView jobText;
	@ViewInject(R.id.contacts_mod_tv4) private TextView companyText;
	@ViewInject(R.id.contacts_mod_tv5) private TextView workPhoneText;
	@ViewInject(R.id.contacts_mod_tv6) private TextView privatePhoneText;
	@ViewInject(R.id.contacts_mod_tv7) private TextView officePhoneText;
	@ViewInject(R.id.contacts_mod_tv8) private TextView faxText;
	@ViewInject(R.id.contacts_mod_tv9) private TextView emailText;
	@ViewInject(R.id.contacts_mod_tv10) private TextView genderText;
	@ViewInject(R.id.contacts_mod_tv11) private TextView birthPlaceText;
	@ViewInject(R.id.contacts_mod_tv12) private TextView birthdayText;
	@ViewInject(R.id.contacts_mod_tv13) private TextView interestText;
	@ViewInject(R.id.contacts_mod_tv14) private TextView characterText;
	@ViewInject(R.id.contacts_mod_tv17) private TextView relationText;
	@ViewInject(R.id.contacts_mod_et1) private EditText remarkEdit;
	
	@ViewInject(R.id.contacts_mod_iv15) private ImageView smokingSwitch;
	@ViewInject(R.id.contacts_mod_iv16) private ImageView drinkSwitch;
	@ViewInject(R.id.contacts_mod_iv4) private ImageView companyArrow;
	@ViewInject(R.id.contacts_mod_rl4) private RelativeLayout companyRow;
	/**
	 * Bound to the same view id as companyArrow, so both fields refer to one arrow view.
	 */
	@ViewInject(R.id.contacts_mod_iv4) private ImageView originUserArrow;
	
	private String userId;
	private String token;
	/**
	 * Zero means a new contact; a nonzero value picks the edit title, is posted as "id" on load
	 * and save, and enables filling the form from the server reply.
	 */
	private int contactsId;
	/**
	 * Posted as "cid" when fromSource is not 100 and modBusinessId is 0; set from the intent, from
	 * a loaded contact whose bid is 0, or from the user picker.
	 */
	private int linkedUserId;
	private String userName;
	private String workPhone;
	private int businessCid;
	private String label;
	private int modBusinessId;
	/**
	 * When true the company row click returns at once and the company arrow is hidden.
	 */
	private boolean addForOriginUser;
	/**
	 * A value of 100 locks the company row to the passed user name and makes saveContact post
	 * "bid" instead of "cid".
	 */
	private int fromSource;
	
	/**
	 * sex holds 0 or 1 to match the gender picker ids; smoking and drink hold 0 for off and 1 for
	 * on, flipped by the two handlers.
	 */
	protected int sex;
	protected int smoking;
	protected int drink;
	
	/**
	 * Created on the first gender click and reused on later clicks, so its list and listener are
	 * built only once.
	 */
	private Dialog pickerDialog;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_mod);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		actionBar.initialize(this);
		
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		
		// initData must run before loadContactDetail, because the request posts contactsId read
		// from the intent.
		initData();
		// With no network no detail request is sent, so the form keeps only what initData set, and
		// the gender view is not given its default text.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadContactDetail();
		} else {
			Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initData() {
		// Both values default to empty strings when nothing is stored.
		userId = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");
		contactsId = getIntent().getIntExtra("contacts_id", 0);
		linkedUserId = getIntent().getIntExtra("user_id", 0);
		userName = getIntent().getStringExtra("user_name");
		businessCid = getIntent().getIntExtra("business_cid", 0);
		modBusinessId = getIntent().getIntExtra("mod_business_id", 0);
		fromSource = getIntent().getIntExtra("from", 0);
		addForOriginUser = getIntent().getBooleanExtra("isAddForOriginUser", false);
		if (addForOriginUser) {
			originUserArrow.setVisibility(View.INVISIBLE);
		}
		if (contactsId == 0) {
			actionBar.updateActionBarTitle(getResources().getString(R.string.add_contacts));
		} else {
			actionBar.updateActionBarTitle(getResources().getString(R.string.edit_contacts));
		}
		
		// Example: fromSource 100 always locks the row to userName; otherwise the row is locked
		// only when linkedUserId is nonzero and userName is non-empty, else it stays clickable.
		if (fromSource != 100) {
			if (linkedUserId != 0 && !TextUtils.isEmpty(userName)) {
				companyRow.setEnabled(false);
				companyText.setText(userName);
				companyArrow.setVisibility(View.INVISIBLE);
			} else {
				companyRow.setEnabled(true);
				companyArrow.setVisibility(addForOriginUser ? View.INVISIBLE : View.VISIBLE);
			}
		} else {
			companyRow.setEnabled(false);
			companyText.setText(userName);
			companyArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	private void loadContactDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(contactsId));
		// Request type 0; success() sends this reply to showContactDetail.
		HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.contactsDetail, map, 0, this);
	}
	
	protected void showContactDetail(String response) {
		// The reply is parsed twice: first as the common shape to check code, then as the detail
		// shape for its data.
		CommonRespBean resultBean = JSON.parseObject(response,CommonRespBean.class);
		if (resultBean.code == 0) {
			ContactsDetailBean detailBean = JSON.parseObject(response,ContactsDetailBean.class);
			// For a new contact (contactsId 0) only sex and the gender text are reset to male; the
			// other views and smoking and drink keep their current values.
			sex = 0;
			genderText.setText(getResources().getString(R.string.male));
			if (contactsId != 0) {
				drink = detailBean.data.drink;
				smoking = detailBean.data.smoking;
				sex = detailBean.data.sex;
				if (drink == 0) {
					drinkSwitch.setImageResource(R.drawable.switch_off);
				} else {
					drinkSwitch.setImageResource(R.drawable.switch_on);
				}
				if (smoking == 0) {
					smokingSwitch.setImageResource(R.drawable.switch_off);
				} else {
					smokingSwitch.setImageResource(R.drawable.switch_on);
				}
				// Example: cid 0 and bid 7 set businessCid and modBusinessId to 7, so a later save
				// posts bid=7; bid 0 and cid 5 set linkedUserId to 5, which a save posts as cid=5
				// while modBusinessId stays 0.
				if (detailBean.data.cid == 0) {
					businessCid = modBusinessId = detailBean.data.bid;
				}
				if (detailBean.data.bid == 0) {
					linkedUserId = detailBean.data.cid;
				}
				nameText.setText(detailBean.data.name);
				jobText.setText(detailBean.data.job);
				companyText.setText(detailBean.data.company);
				workPhoneText.setText(detailBean.data.workPhone);
				privatePhoneText.setText(detailBean.data.privatePhone);
				officePhoneText.setText(detailBean.data.officePhone);
				faxText.setText(detailBean.data.fax);
				emailText.setText(detailBean.data.email);
				if (detailBean.data.sex == 0) {
					genderText.setText(getResources().getString(R.string.male));
				} else {
					genderText.setText(getResources().getString(R.string.female));
				}
				birthPlaceText.setText(detailBean.data.birthPlace);
				birthdayText.setText(detailBean.data.birthday);
				interestText.setText(detailBean.data.interest);
				characterText.setText(detailBean.data.character);
				relationText.setText(detailBean.data.relation);
				remarkEdit.setText(detailBean.data.remark);
			}
		} else {
			Toast.makeText(this, resultBean.msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One method is bound through the xUtils OnClick annotation to every listed id and dispatches
	 * on the clicked view's id.
	 */
	@OnClick({R.id.contacts_mod_tv1, R.id.contacts_mod_rl2, R.id.contacts_mod_rl4, 
			R.id.contacts_mod_rl5, R.id.contacts_mod_rl6, R.id.contacts_mod_rl7, 
			R.id.contacts_mod_rl8, R.id.contacts_mod_rl9, R.id.contacts_mod_rl10, 
			R.id.contacts_mod_rl11, R.id.contacts_mod_rl12, R.id.contacts_mod_rl13, 
			R.id.contacts_mod_rl14, R.id.contacts_mod_rl17, R.id.contacts_mod_iv15, 
			R.id.contacts_mod_iv16, R.id.actionbar_back, R.id.actionbar_save2, 
			R.id.contacts_mod_iv1})
	public void onClick(View view) {
		Intent intent;
		
		switch (view.getId()) {
		case R.id.contacts_mod_iv1:
			intent = new Intent(AddContactsActivity.this, LocalContactsActivity.class);
			// The chosen local contact is read back in onActivityResult by matching resultCode
			// 233, not this request code.
			startActivityForResult(intent, 233);
			break;
		case R.id.contacts_mod_iv15:
			// The handler gets the current value as what and flips it; example: smoking 0 sends
			// what 0, which shows switch_on and sets smoking to 1.
			Message smoking_message = smokingHandler.obtainMessage();
			smoking_message.what = smoking;
			smokingHandler.sendMessage(smoking_message);
			break;
		case R.id.contacts_mod_iv16:
			Message drink_message = smokingHandler.obtainMessage();
			drink_message.what = drink;
			drinkHandler.sendMessage(drink_message);
			break;
		case R.id.actionbar_back:
			AppUtils.showFinishDialog(AddContactsActivity.this, getString(R.string.edit_tips));
			break;
		case R.id.contacts_mod_tv1:
			// Each text row passes a field type and a request code from 1009 to 1019; the edited
			// text comes back under result codes 2009 to 2019.
			openSingleInput(9, nameText, 1009);
			break;
		case R.id.contacts_mod_rl2:
			openSingleInput(10, jobText, 1010);
			break;
		case R.id.contacts_mod_rl4:
			// Returning here keeps the user picker from replacing a company fixed for the origin
			// user.
			if (addForOriginUser) {
				return;
			}
			intent = new Intent(AddContactsActivity.this, UserManageActivity2.class);
			intent.putExtra("which_custom", 4);
			startActivityForResult(intent, REQUEST_SELECT_USER);
			break;
		case R.id.contacts_mod_rl5:
			openSingleInput(11, workPhoneText, 1011);
			break;
		case R.id.contacts_mod_rl6:
			openSingleInput(12, privatePhoneText, 1012);
			break;
		case R.id.contacts_mod_rl7:
			openSingleInput(13, officePhoneText, 1013);
			break;
		case R.id.contacts_mod_rl8:
			openSingleInput(14, faxText, 1014);
			break;
		case R.id.contacts_mod_rl9:
			openSingleInput(15, emailText, 1015);
			break;
		case R.id.contacts_mod_rl10:
			// The two options are built on every click, but only the first build reaches the
			// adapter and listener; their ids 0 and 1 become sex.
			SampleBean1 bean1 = new SampleBean1();
			SampleBean1 bean2 = new SampleBean1();
			bean1.id = 0;
			bean1.name = getResources().getString(R.string.male);
			bean2.id = 1;
			bean2.name = getResources().getString(R.string.female);
			final List<SampleBean1> items = new ArrayList<SampleBean1>();
			items.add(bean1);
			items.add(bean2);
			if (pickerDialog == null) {
				View view1 = LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.single_select_pw, null);
				ListView listView = (ListView) view1.findViewById(R.id.single_lv);
				listView.setAdapter(new SingleSelectAdapter(this, items));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						genderText
								.setText(items.get(position).name);
						sex = items.get(position).id;
						// pickerDialog is assigned just below before the dialog is shown, so it is
						// set by the time an item can be clicked.
						pickerDialog.dismiss();
					}
				});
				pickerDialog = createBottomDialog(this, view1);
			}
			pickerDialog.show();
			break;
		case R.id.contacts_mod_rl11:
			openSingleInput(16, birthPlaceText, 1016);
			break;
		case R.id.contacts_mod_rl12:
			showDatePicker(birthdayText);
			break;
		case R.id.contacts_mod_rl13:
			openSingleInput(17, interestText, 1017);
			break;
		case R.id.contacts_mod_rl14:
			openSingleInput(18, characterText, 1018);
			break;
		case R.id.contacts_mod_rl17:
			openSingleInput(19, relationText, 1019);
			break;
		case R.id.actionbar_save2:
			// Name and work phone are required; each failed check shows a toast and returns before
			// the save button is disabled.
			if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
				Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(workPhoneText.getText().toString().trim())) {
				Toast.makeText(this, R.string.input_work_phone,
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The first three characters are cut, then one leading hyphen and, only after a
			// hyphen, one space; example: "+86- 123" becomes "- 123", then " 123", then "123",
			// while "+86 123" keeps its leading space.
			if (workPhoneText.getText().toString().trim().indexOf("+86") != -1) {
				String phone = workPhoneText.getText().toString().trim();
				workPhone = phone.substring("+86".length(), phone.length());
				if (workPhone.startsWith("-")) {
					workPhone = workPhone.substring(1, workPhone.length());
					if (workPhone.startsWith(" ")) {
						workPhone = workPhone.substring(1, workPhone.length());
					}
				}
			} else {
				workPhone = workPhoneText.getText().toString().trim();
			}
			saveContact();
			break;
		}
	}
	
	private void saveContact() {
		// The save button stays disabled until a reply; success with code 0 or any error() call
		// enables it again.
		AppUtils.setTextEnabled(AddContactsActivity.this, saveButton, false);
		Map<String, String> map = new HashMap<String, String>();
		// The id is posted only when editing; a new contact is saved without it.
		if (contactsId != 0) {
			map.put("id", String.valueOf(contactsId));
		}
		// Optional fields are posted only when non-empty after trimming, so a cleared field drops
		// its key rather than sending an empty value.
		if (!TextUtils.isEmpty(jobText.getText().toString().trim())) {
			map.put("job", jobText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(privatePhoneText.getText().toString().trim())) {
			map.put("privatePhone", privatePhoneText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(officePhoneText.getText().toString().trim())) {
			map.put("officePhone", officePhoneText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(faxText.getText().toString().trim())) {
			map.put("fax", faxText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(emailText.getText().toString().trim())) {
			map.put("email", emailText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(birthPlaceText.getText().toString().trim())) {
			map.put("birthPlace", birthPlaceText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(birthdayText.getText().toString().trim())) {
			map.put("birthday", birthdayText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(interestText.getText().toString().trim())) {
			map.put("interest", interestText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(characterText.getText().toString().trim())) {
			map.put("character", characterText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(relationText.getText().toString().trim())) {
			map.put("relation", relationText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(remarkEdit.getText().toString().trim())) {
			map.put("remark", remarkEdit.getText().toString().trim());
		}
		// Exactly one of cid or bid is posted. Example: fromSource 0, modBusinessId 0,
		// linkedUserId 5 posts cid=5; fromSource 100 posts bid=modBusinessId even when that is 0.
		if (fromSource != 100 && modBusinessId == 0) {
			map.put("cid", String.valueOf(linkedUserId));
		} else {
			map.put("bid", String.valueOf(modBusinessId));
		}
		map.put("name", nameText.getText().toString().trim());
		// Uses the workPhone field set by the save branch of onClick just before this call, not
		// the raw view text.
		map.put("workPhone", workPhone);
		map.put("sex", String.valueOf(sex));
		map.put("smoking", String.valueOf(smoking));
		map.put("drink", String.valueOf(drink));
		// Request type 1; success() handles its reply in the second case.
		HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.contactsSave, map, 1, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the user picker is matched by request code; the switch below matches the result
		// codes that the other screens return.
		switch (requestCode) {
		case REQUEST_SELECT_USER:
			if (data != null) {
				linkedUserId = data.getIntExtra("select_user_id", 0);
				String userName = data.getStringExtra("select_user_name");
				companyText.setText(userName);
			}
			break;
			
		default:
			break;
		}
		
		switch (resultCode) {
		case 233:
			if (data != null) {
				// Fills name and work phone from the parcelable under "local_contacts".
				ContactSortModel contactModel = (ContactSortModel) data.getExtras()
						.getParcelable("local_contacts");
				nameText.setText(contactModel.getName());
				workPhoneText.setText(contactModel.getPhone());
			}
			break;
		// Each code from 2009 to 2019 writes complete_content into the field whose input request
		// code is 1000 lower.
		case 2009:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				nameText.setText(content);
			}
			break;
		case 2010:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				jobText.setText(content);
			}
			break;
		case 2011:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				workPhoneText.setText(content);
			}
			break;
		case 2012:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				privatePhoneText.setText(content);
			}
			break;
		case 2013:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				officePhoneText.setText(content);
			}
			break;
		case 2014:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				faxText.setText(content);
			}
			break;
		case 2015:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				emailText.setText(content);
			}
			break;
		case 2016:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				birthPlaceText.setText(content);
			}
			break;
		case 2017:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				interestText.setText(content);
			}
			break;
		case 2018:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				characterText.setText(content);
			}
			break;
		case 2019:
			if (data != null) {
				String content = data.getStringExtra("complete_content");
				relationText.setText(content);
			}
			break;
		}
	}
	
	private void showDatePicker(final TextView dateView) {
		// The calendar starts at now, seeds the dialog's first date and then stores the picked
		// one; Calendar months count from 0, so a picked month index of 2 is written as "03" in
		// the yyyy-MM-dd text.
		final Calendar calendar = Calendar.getInstance();
		new YearDatePickerDialog(this, 3, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateView.setText(AppUtils.formatCalendar(calendar,
						"yyyy-MM-dd"));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Builds a dialog with no title, anchored to the bottom, as wide as the screen, sliding in
	 * with AnimFromBottom and closed by a touch outside.
	 */
	private  Dialog createBottomDialog(final Context context, View layout) {
	    Dialog dialog = new Dialog(context, R.style.BoDialog);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(layout);
	    dialog.setCanceledOnTouchOutside(true);
	    Window window = dialog.getWindow();
	    window.setWindowAnimations(R.style.AnimFromBottom);
	    WindowManager.LayoutParams lp = window.getAttributes();
	    lp.gravity = Gravity.BOTTOM;
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = window.getWindowManager();
	    wm.getDefaultDisplay().getMetrics(dm);
	    // The width comes from the default display's metrics, so the dialog spans the full screen
	    // width.
	    lp.width = dm.widthPixels;
	    window.setAttributes(lp);
	    return dialog;
	}
	
	private void openSingleInput(int type, TextView contentText, int requestCode) {
		Intent intent = new Intent(this, SingleInputActivity.class);
		intent.putExtra("input_type", type);
		// The current trimmed text goes as input_content so the input screen opens with the
		// existing value.
		intent.putExtra("input_content", contentText.getText().toString().trim());
		startActivityForResult(intent, requestCode);
	}
	
	private Handler smokingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what values 0 and 1 change anything; any other value leaves the switch and
			// smoking as they were.
			switch (msg.what) {
			case 0:
				smokingSwitch.setImageResource(R.drawable.switch_on);
				smoking = 1;
				break;
				
			case 1:
				smokingSwitch.setImageResource(R.drawable.switch_off);
				smoking = 0;
				break;
			}
		}
		
	};
	
	private Handler drinkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Same toggle as the smoking handler, applied to drinkSwitch and drink.
			switch (msg.what) {
			case 0:
				drinkSwitch.setImageResource(R.drawable.switch_on);
				drink = 1;
				break;
				
			case 1:
				drinkSwitch.setImageResource(R.drawable.switch_off);
				drink = 0;
				break;
			}
		}
		
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirm dialog is shown for Back, and the key event is consumed there; other keys
        // are passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(AddContactsActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	protected void onResume() {
	    super.onResume();
	    // Analytics session calls, paired between onResume and onPause.
	    MobclickAgent.onResume(this);
	}
	  
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void success(int requestType, String response) {
		switch (requestType) {
		case 0:
			showContactDetail(response);
			break;
		case 1:
			CommonRespBean bean2 = JSON.parseObject(response, CommonRespBean.class);
			// Code 0 enables the button, reports success, returns result 200 to the caller and
			// closes; any other code shows the server message.
			if (bean2.code == 0) {
				AppUtils.setTextEnabled(AddContactsActivity.this, saveButton, true);
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
				setResult(200);
				finish();
			} else {
				Toast.makeText(this, bean2.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void failure() {
		
	}
	
	@Override
	public void error(int errorCode) {
		// Every error enables the save button again; code 404 also clears the stored "mobile"
		// value, opens the login screen and closes this one.
		AppUtils.setTextEnabled(AddContactsActivity.this, saveButton, true);
		if (errorCode == 404) {
			PrefsUtils.putValue(AddContactsActivity.this, "mobile", "");
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
