/*
 * Edits one flow meter: loads its details from the server by serial number, lets the user change
 * its name and description, pick one super user and several common users, then saves the changes
 * or deletes the device. onCreate reads the intent extras and the cached login from preferences
 * and hides rows by user level. It then requests the details, and the response fills the user
 * lists and the selection state that the two pickers edit and submitFlowChanges sends. Every
 * request sends its parameters twice: once as the POST body and once in a map, whose query string
 * plus a salt is hashed into a signature field. A detail response with code 404 clears the stored
 * mobile value and opens the login screen.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.AddFlowDeviceBean;
import com.fentevik.iot_device.bean.AddFlowDeviceBean.AddFlowDevice.FlowUser;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.InputDialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量计修改页面
 */
public class ModFlowMeterActivity extends Activity {

	/**
	 * View fields are bound by ViewUtils.inject in onCreate, so they stay null until that call has
	 * run.
	 */
	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;
	@ViewInject(R.id.actionbar_save2)
	private TextView saveButton;
	@ViewInject(R.id.mod_flow_et1)
	private TextView snText;
	@ViewInject(R.id.mod_flow_et2)
	private TextView deviceTypeText;
	@ViewInject(R.id.mod_flow_dn)
	private TextView nameText;
	@ViewInject(R.id.mod_flow_dd)
	private TextView descText;
	@ViewInject(R.id.mod_flow_at)
	private TextView createDateText;
	@ViewInject(R.id.mod_flow_su)
	private TextView superUserText;
	@ViewInject(R.id.mod_flow_nu)
	private TextView commUserText;
	@ViewInject(R.id.mod_flow_delete)
	private Button deleteButton;
	
	
	/**
	 * These three rows are shown or hidden by user level in readIntentAndLevel.
	 */
	@ViewInject(R.id.mod_flow_rl4)
	private RelativeLayout superUserRow;
	@ViewInject(R.id.mod_flow_rl5)
	private RelativeLayout commUserRow;
	@ViewInject(R.id.mod_flow_rl6)
	private RelativeLayout extraRow;
	
	/**
	 * userId and token are read from preferences ("uid", "token", default empty). They go into
	 * every request body and into every signature map.
	 */
	private String userId;
	private String token;
	/**
	 * flowSn comes from the intent extra "flow_mod_sn" and is used only to load the details. The
	 * serial sent on save is read back from snText instead.
	 */
	private String flowSn;
	/**
	 * flowId comes from the extra "flow_mod_id" (0 if absent) and is sent as "id" on save and on
	 * delete.
	 */
	private int flowId;
	/**
	 * superUsers holds the server's super users with a made-up entry at index 0 (id 0) meaning
	 * "cancel". Both lists stay null until a detail response with code 0 arrives, and onClick
	 * checks for that.
	 */
	private List<FlowUser> superUsers;
	private List<FlowUser> commUsers;
	private int isAdd;
	/**
	 * commUserChecked runs in parallel with commUsers and is passed to setMultiChoiceItems, so the
	 * dialog opens with the current ticks. The platform dialog writes later ticks back into this
	 * same array.
	 */
	private boolean[] commUserChecked;
	/**
	 * userLevel comes from preference "level" (default 0). Level 3 hides all three rows, level 2
	 * hides only the super-user row, and any other value shows all of them.
	 */
	private Integer userLevel;
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_flow_meter);
		// Injection must run before any view field is touched below.
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getResources().getString(R.string.flow_edit));
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		// readIntentAndLevel must run first, because loadFlowDetail sends flowSn, userId and
		// token.
		readIntentAndLevel();
		loadFlowDetail();
	}
	
	/**
	 * 加载流量计修改详情
	 */
	private void loadFlowDetail(){
		// Sends a signed POST with the common client fields plus "sn"; the reply is handled in
		// onDetailLoaded.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String, String> paramsMap = new HashMap<String, String>();
		params.addBodyParameter(RequestParams2.versionKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.deviceKey, DeviceInfoUtils.getVersionName(this));
		params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
		params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
		params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
		params.addBodyParameter(RequestParams2.uidKey, userId);
		params.addBodyParameter(RequestParams2.tokenKey, token);
		// The phone code and app type are fixed strings here and in the other two requests.
		params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		params.addBodyParameter(RequestParams2.appTypeKey, "0");
		params.addBodyParameter("sn", flowSn);
		
		// The map repeats the body values so the signature is computed over the same data; a
		// parameter added to the body alone is not covered by the signature.
		paramsMap.put(RequestParams2.versionKey, String.valueOf(1));
		paramsMap.put(RequestParams2.deviceKey, DeviceInfoUtils.getVersionName(this));
		paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
		paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
		paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
		paramsMap.put(RequestParams2.tokenKey, token);
		paramsMap.put(RequestParams2.uidKey, userId);
		paramsMap.put(RequestParams2.phoneCodeKey, "86");
		paramsMap.put(RequestParams2.appTypeKey, "0");
		paramsMap.put("sn", flowSn);
		
		// The signature is the md5 of the map's query string with signingSalt appended. It is
		// added to the body last, so it is not part of its own input.
		String tmp1 = AppUtils.buildQueryString(paramsMap);
		String tmp2 = tmp1 + RequestParams2.signingSalt;
		String signatureText = AppUtils.md5(tmp2);
		params.addBodyParameter(RequestParams2.signatureKey, signatureText);
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowMeterDetail, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure only a toast is shown; the user lists stay null, so
						// the picker rows do nothing.
						Toast.makeText(ModFlowMeterActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						onDetailLoaded(resp.result);
					}

				});
	}
	
	protected void onDetailLoaded(String jsonStr) {
		// The reply is parsed twice: first as the common envelope to read code and msg, then, only
		// for code 0, as the full device bean.
		CommonRespBean respBean = JSON.parseObject(jsonStr, CommonRespBean.class);
		if (respBean.code == 0) {
			AddFlowDeviceBean devBean = JSON.parseObject(jsonStr, AddFlowDeviceBean.class);
			// Each successful load builds fresh lists, replacing any from an earlier load.
			superUsers = new ArrayList<>();
			commUsers = new ArrayList<>();
			selectedCommUsers = new ArrayList<>();
			superUsers.clear();
			commUsers.clear();
			selectedCommUsers.clear();
			// The "cancel super user" entry (id 0) is inserted at index 0 only when the server
			// sends a super-user list. For example, [A, B] becomes [cancel, A, B], so picker index
			// 0 means cancel.
			if (devBean.data.superUser != null) {
				//第一个是取消超级用户
				superUsers.addAll(devBean.data.superUser);
				FlowUser user1 = new FlowUser();
				user1.id = 0;
				user1.username = getResources().getString(R.string.cancel_super_user);
				superUsers.add(0,user1);
			}
			if (devBean.data.commUser != null) {
				commUsers.addAll(devBean.data.commUser);
			}
			isAdd = devBean.data.isAdd;
			// The delete button is visible only when the server sends showDel == 1.
			if (devBean.data.showDel == 1) {
				deleteButton.setVisibility(View.VISIBLE);
			}else {
				deleteButton.setVisibility(View.GONE);
			}
			// Binding comes last because it reads the lists just filled.
			bindFlowDetail(devBean);
		} else if (respBean.code == 404) {
			PrefsUtils.putValue(this, "mobile", "");
			startActivity(new Intent(getApplicationContext(),LoginActivity.class));
			finish();
		} else {
			Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies the detail fields into the views and derives the starting selections from each user's
	 * selected flag.
	 */
	private void bindFlowDetail(AddFlowDeviceBean devBean){
		snText.setText(devBean.data.detail.sn);
		deviceTypeText.setText(devBean.data.detail.deviceType);
		nameText.setText(devBean.data.detail.name);
		descText.setText(devBean.data.detail.desc);
		createDateText.setText(devBean.data.detail.createDate);
		// The first super user flagged selected == 1 sets the label and selectedSuperUserId. If
		// none is flagged, the id keeps its default 0, and no "uid1" is sent on save.
		for (int i = 0; i < superUsers.size(); i++) {
			if (superUsers.get(i).selected == 1) {
				superUserText.setText(superUsers.get(i).username);
				selectedSuperUserId = superUsers.get(i).id;
				break;
			}
		}
		// The check array is sized to commUsers, so its indexes match the picker items built from
		// the same list.
		commUserChecked = new boolean[commUsers.size()];
		for (int i = 0; i < commUsers.size(); i++) {
			if (commUsers.get(i).selected == 1) {
				selectedCommUsers.add(commUsers.get(i));
				// Each flagged name is appended followed by a comma; the trailing comma is removed
				// before display.
				checkedUsernamesText += commUsers.get(i).username+",";
				commUserChecked[i] = true;
			}
		}
		// Joins the flagged users into comma-separated strings, with the comma placed before every
		// entry but the first. For example, ids 5 and 9 give selectedUserIds "5,9".
		for (int i = 0; i < selectedCommUsers.size(); i++) {
			if (i>0&&i<selectedCommUsers.size()) {
				selectedUserIds+=",";
				selectedUserNames+=",";
			}
			selectedUserIds+=selectedCommUsers.get(i).id;
			selectedUserNames+=selectedCommUsers.get(i).username;
		}
		if (!TextUtils.isEmpty(checkedUsernamesText)) {
			//去掉用户最后的逗号
			commUserText.setText(checkedUsernamesText.substring(0, checkedUsernamesText.length()-1));
		}else {
			commUserText.setText("");
		}
	}
	
	private void readIntentAndLevel() {
		flowSn = getIntent().getStringExtra("flow_mod_sn");
		flowId = getIntent().getIntExtra("flow_mod_id", 0);
		userId = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");
		// The stored level is cast to Integer and unboxed in the comparisons below.
		userLevel = (Integer) PrefsUtils.getValue(this, "level", 0);
		if (userLevel == 3) {
			superUserRow.setVisibility(View.GONE);
			commUserRow.setVisibility(View.GONE);
			extraRow.setVisibility(View.GONE);
		}else if (userLevel == 2) {
			superUserRow.setVisibility(View.GONE);
			commUserRow.setVisibility(View.VISIBLE);
			extraRow.setVisibility(View.VISIBLE);
		} else if(userLevel == 1){
			superUserRow.setVisibility(View.VISIBLE);
			commUserRow.setVisibility(View.VISIBLE);
			extraRow.setVisibility(View.VISIBLE);
		} else {
			superUserRow.setVisibility(View.VISIBLE);
			commUserRow.setVisibility(View.VISIBLE);
			extraRow.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One handler serves every id listed in the annotation; ids without a case fall through to
	 * default.
	 */
	@OnClick({R.id.actionbar_back,R.id.actionbar_save2,
		R.id.mod_flow_rl1,
		R.id.mod_flow_rl2,
		R.id.mod_flow_rl4,
		R.id.mod_flow_rl5,
		R.id.mod_flow_rl6,
		R.id.mod_flow_delete
	})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Back asks for confirmation before leaving, the same as the hardware back key in
			// onKeyDown.
			AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
			break;
			
		case R.id.actionbar_save2:
			// Saving requires a non-blank serial and device type; otherwise only a toast is shown
			// and no request is made.
			if (TextUtils.isEmpty(snText.getText().toString().trim()) || 
					TextUtils.isEmpty(deviceTypeText.getText().toString().trim())) {
				Toast.makeText(this, R.string.empty_tips, Toast.LENGTH_SHORT).show();
			}else {
				submitFlowChanges();
			}
			break;
			
		case R.id.mod_flow_delete:
			confirmDelete(flowId);
			break;
			
		case R.id.mod_flow_rl1:
			// The last argument picks the target view in showInputDialog: 1 for the name, 2 for
			// the description.
			showInputDialog("请输入名称", "确认", "取消", nameText.getText().toString(), 1);
			break;
			
		case R.id.mod_flow_rl2:
			showInputDialog("请输入描述", "确认", "取消", descText.getText().toString(), 2);
			break;
			
		case R.id.mod_flow_rl4:
			// Null means the details have not loaded yet, so the picker is not opened.
			if (superUsers != null) {
				showSuperUserPicker(superUsers);
			}
			break;
			
		case R.id.mod_flow_rl5:
			if (commUsers != null) {
				showCommUserPicker(commUsers);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交流量计修改
	 */
	private void submitFlowChanges() {
		// The save button is disabled until a reply arrives, which blocks repeated submissions.
		// onFailure and onSubmitResult enable it again.
		AppUtils.setTextEnabled(this, saveButton, false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String, String> paramsMap = new HashMap<String, String>();
		params.addBodyParameter(RequestParams2.versionKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.deviceKey, DeviceInfoUtils.getVersionName(this));
		params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
		params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
		params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
		params.addBodyParameter(RequestParams2.uidKey, userId);
		params.addBodyParameter(RequestParams2.tokenKey, token);
		params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		params.addBodyParameter(RequestParams2.appTypeKey, "0");
		// The serial and device type are read from the views, trimmed, and always sent.
		params.addBodyParameter("sn", snText.getText().toString().trim());
		params.addBodyParameter("deviceType", deviceTypeText.getText().toString().trim());
		params.addBodyParameter("id", String.valueOf(flowId));
		// Name and description are sent only when non-blank, so a cleared field adds no parameter
		// at all.
		if (!TextUtils.isEmpty(nameText.getText().toString().trim())) {
			params.addBodyParameter("name", nameText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(descText.getText().toString().trim())) {
			params.addBodyParameter("desc", descText.getText().toString().trim());
		}
		// "uid1" is sent only for a non-zero id. Choosing the cancel entry (id 0), or never having
		// a selected super user, therefore sends no "uid1".
		if (selectedSuperUserId != 0) {
			params.addBodyParameter("uid1", String.valueOf(selectedSuperUserId));
		}
		// "uid2" carries the comma-joined ids of the common users, for example "5,9", and is
		// omitted when empty.
		if (!TextUtils.isEmpty(selectedUserIds)) {
			params.addBodyParameter("uid2", selectedUserIds);
		}
		
		
		// The map applies the same conditions as the body, so the optional keys appear in both or
		// in neither.
		paramsMap.put(RequestParams2.versionKey, String.valueOf(1));
		paramsMap.put(RequestParams2.deviceKey, DeviceInfoUtils.getVersionName(this));
		paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
		paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
		paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
		paramsMap.put(RequestParams2.tokenKey, token);
		paramsMap.put(RequestParams2.uidKey, userId);
		paramsMap.put(RequestParams2.phoneCodeKey, "86");
		paramsMap.put(RequestParams2.appTypeKey, "0");
		paramsMap.put("sn", snText.getText().toString().trim());
		paramsMap.put("id", String.valueOf(flowId));
		paramsMap.put("deviceType", deviceTypeText.getText().toString().trim());
		if (!TextUtils.isEmpty(nameText.getText().toString().trim())) {
			paramsMap.put("name", nameText.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(descText.getText().toString().trim())) {
			paramsMap.put("desc", descText.getText().toString().trim());
		}
		if (selectedSuperUserId != 0) {
			paramsMap.put("uid1", String.valueOf(selectedSuperUserId));
		}
		if (!TextUtils.isEmpty(selectedUserIds)) {
			paramsMap.put("uid2", selectedUserIds);
		}
		
		String tmp1 = AppUtils.buildQueryString(paramsMap);
		String tmp2 = tmp1 + RequestParams2.signingSalt;
		String signatureText = AppUtils.md5(tmp2);
		params.addBodyParameter(RequestParams2.signatureKey, signatureText);
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowMeterMod, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.setTextEnabled(ModFlowMeterActivity.this, saveButton, true);
						Toast.makeText(ModFlowMeterActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						onSubmitResult(resp.result);
					}

				});
	}

	protected void onSubmitResult(String jsonStr) {
		// The button is enabled again before the code is checked, so it works again after a server
		// error too.
		AppUtils.setTextEnabled(this, saveButton, true);
		CommonRespBean respBean = JSON.parseObject(jsonStr, CommonRespBean.class);
		if (respBean.code == 0) {
			// On code 0 the screen closes. Any other code shows the server message and keeps the
			// edits on screen.
			Toast.makeText(this, R.string.mod_pwd_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 带有输入框的Dialog
	 * @param title
	 * @param saveBtn
	 * @param cancelBtn
	 * @param defaultText
	 * @param type 1,name; 2,desc
	 */
	private void showInputDialog(String title, String saveBtn, String cancelBtn,String defaultText,final int type){
		// Opens an editable dialog prefilled with defaultText and writes the trimmed result to the
		// view selected by type.
		final InputDialog inputDialog = new InputDialog(this, R.style.common_dialog_style, title, saveBtn, cancelBtn,defaultText);
		inputDialog.setCancelable(true);
		inputDialog.show();
		
		TextView saveTv = (TextView) inputDialog.findViewById(R.id.input_dialog_save);
		TextView cancelTv = (TextView) inputDialog.findViewById(R.id.input_dialog_cancle);
		final EditText inputEdit = (EditText) inputDialog.findViewById(R.id.input_dialog_et);
		// Places the cursor at the end of the prefilled text; defaultText must not be null here.
		inputEdit.setSelection(defaultText.length());
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				inputDialog.dismiss();
			}
		});
		saveTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only types 1 and 2 write a value and close the dialog; any other type leaves it
				// open.
				switch (type) {
				case 1:
					nameText.setText(inputEdit.getText().toString().trim());
					inputDialog.dismiss();
					break;
				case 2:
					descText.setText(inputEdit.getText().toString().trim());
					inputDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 单选超级用户
	 */
	protected int selectedSuperUserId;
	/**
	 * selectedCommUsers holds the common users that are currently ticked. It is filled in
	 * bindFlowDetail and changed by the multi-choice listener in showCommUserPicker.
	 */
	protected List<FlowUser> selectedCommUsers;
	/**
	 * Single-choice picker: the tapped index maps straight into users. For example, with [cancel,
	 * A, B], tapping index 2 sets the label to B and selectedSuperUserId to B's id.
	 */
	private void showSuperUserPicker(final List<FlowUser> users){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		String[] items = new String[users.size()];
		for (int j = 0; j < users.size(); j++) {
			items[j] = users.get(j).username;
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//0表示取消超级用户
				if (arg1 == 0) {
					// Index 0 is the cancel entry, so the label is cleared and the id becomes that
					// entry's 0.
					superUserText.setText("");
				} else {
					superUserText.setText(users.get(arg1).username);
				}
				selectedSuperUserId = users.get(arg1).id;
				builder.create().dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.show();
	}
	
	/**
	 * 多选普通用户
	 */
	protected String selectedUserIds="";
	/**
	 * selectedUserIds and selectedUserNames are the comma-joined strings sent and shown for the
	 * common users. They are rebuilt from selectedCommUsers when the picker's positive button is
	 * pressed.
	 */
	protected String selectedUserNames="";
	protected String checkedUsernamesText ="";
	/**
	 * Multi-choice picker over the common users. Each tick or untick updates that user's selected
	 * flag and selectedCommUsers right away, and the positive button turns the list into the id
	 * and name strings.
	 */
	private void showCommUserPicker(final List<FlowUser> users){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		String[] items = new String[users.size()];
		for (int j = 0; j < users.size(); j++) {
			items[j] = users.get(j).username;
		}
		DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
				// The toggle is decided by the user's selected flag, not by the checked argument.
				// Each click flips the flag and adds the user to, or removes them from,
				// selectedCommUsers.
				if (users.get(arg1).selected == 0) {
					users.get(arg1).selected = 1;
					selectedCommUsers.add(users.get(arg1));
				} else {
					users.get(arg1).selected = 0;
					selectedCommUsers.remove(users.get(arg1));
				}
			}
		};
		// Passing the shared array keeps the ticks between openings of the dialog.
		builder.setMultiChoiceItems(items, commUserChecked, multiChoiceClickListener);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loop below appends to these strings, so they are emptied first
				// to keep ids from earlier selections from repeating.
				selectedUserIds = "";
				selectedUserNames = "";
				// The order follows selectedCommUsers, which is the order in which users were
				// ticked. For example, ticking Bob (id 9) and then Ann (id 5) gives "9,5".
				for (int i = 0; i < selectedCommUsers.size(); i++) {
					if ((i>0)&&(i<selectedCommUsers.size())) {
						selectedUserIds+=",";
						selectedUserNames+=",";
					}
					selectedUserIds+=selectedCommUsers.get(i).id;
					selectedUserNames+=selectedCommUsers.get(i).username;
				}
				commUserText.setText(selectedUserNames);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * 删除流量设备
	 * @param id
	 */
	private void confirmDelete(final int id) {
		// Deletion happens only after the user confirms; id is the flowId passed in from onClick.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.common_dialog_style);
		builder.setMessage(getString(R.string.is_delete));
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFlowDevice(id);
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * 请求删除流量设备
	 * @param id
	 */
	private void deleteFlowDevice(int id){
		// Sends a signed delete request carrying only the common client fields and "id".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String, String> paramsMap = new HashMap<String, String>();
		params.addBodyParameter(RequestParams2.versionKey, String.valueOf(1));
		params.addBodyParameter(RequestParams2.deviceKey, DeviceInfoUtils.getVersionName(this));
		params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
		params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
		params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
		params.addBodyParameter(RequestParams2.uidKey, userId);
		params.addBodyParameter(RequestParams2.tokenKey, token);
		params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
		params.addBodyParameter(RequestParams2.appTypeKey, "0");
		params.addBodyParameter("id", String.valueOf(id));
		
		paramsMap.put(RequestParams2.versionKey, String.valueOf(1));
		paramsMap.put(RequestParams2.deviceKey, DeviceInfoUtils.getVersionName(this));
		paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
		paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
		paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
		paramsMap.put(RequestParams2.tokenKey, token);
		paramsMap.put(RequestParams2.uidKey, userId);
		paramsMap.put(RequestParams2.phoneCodeKey, "86");
		paramsMap.put(RequestParams2.appTypeKey, "0");
		paramsMap.put("id", String.valueOf(id));
		
		String tmp1 = AppUtils.buildQueryString(paramsMap);
		String tmp2 = tmp1 + RequestParams2.signingSalt;
		String signatureText = AppUtils.md5(tmp2);
		params.addBodyParameter(RequestParams2.signatureKey, signatureText);
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowMeterDelete, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ModFlowMeterActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						// Only code 0 closes the screen; any other code shows the server message
						// and keeps the screen open.
						CommonRespBean respBean = JSON.parseObject(resp.result, CommonRespBean.class);
						if (respBean.code == 0) {
							Toast.makeText(ModFlowMeterActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
							// RESULT_OK tells the caller the device was deleted.
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(ModFlowMeterActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and shows the same leave-confirmation dialog as
		// the action bar back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls are paired with the activity's own
		// lifecycle.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
