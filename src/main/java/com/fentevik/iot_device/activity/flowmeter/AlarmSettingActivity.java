/*
 * Shows one device's alarm settings in a list and lets the user add, edit or delete them through
 * the server API. onCreate injects the views and calls initViews, which reads the "from",
 * "device_id" and "device_sn" extras. For from 3 it loads the list at once; otherwise
 * loadDeviceDetail first gets the device's sn from a detail endpoint chosen by from. refreshData
 * checks the network and calls requestSettingList, and parseSettingList turns the response into
 * the adapter and shows one of three layouts: list, no network or no data. A long press goes
 * through confirmDelete to deleteSetting, and an add or edit screen that returns RESULT_OK reloads
 * the list.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.flow.DeviceAlarmSettingAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirDetialBean;
import com.fentevik.iot_device.bean.flowmeter.DeviceAlarmSettingBean;
import com.fentevik.iot_device.bean.flowmeter.FlowDetailMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityDetailRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmSettingActivity extends Activity {
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;

	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;

	@ViewInject(R.id.actionbar_add_device1)
	private ImageView addButton;
	
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;
	
	@ViewInject(R.id.alarm_setting_no_data_rl)
	private RelativeLayout noDataLayout;

	@ViewInject(R.id.alarm_setting_lv)
	private ListView listView;

	/**
	 * Rebuilt on every parse that returns rows; deleteSetting calls update on it, which works
	 * because rows can only be long-pressed after an adapter has been set.
	 */
	private DeviceAlarmSettingAdapter settingAdapter;

	/**
	 * Rows backing the list; the long-press position indexes into this list, so it must keep the
	 * same order as the adapter data.
	 */
	private ArrayList<DeviceAlarmSettingBean.SettingData.SettingList> settingList;
	
	/**
	 * Sent as "sn" with the list request; for from 3 it is set to the empty string, otherwise it
	 * is filled from the detail response before the list is requested.
	 */
	private String deviceSn;
	private String deviceId;
	/**
	 * Device kind from the launching intent: 0, 1 and 2 pick the flow, electricity and compressor
	 * detail endpoints, and 3 skips the detail lookup.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		
		ViewUtils.inject(this);
		
		actionBar.initialize(this);

		// The loading gif sits inside loadingLayout, so it is looked up there rather than on the
		// activity.
		CustomGifView loadingGif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
		loadingGif.setMovieResource(R.drawable.loading_gif);
		
		// initViews reads the extras and starts the first request, so it must run after injection
		// and the action bar setup.
		initViews();
	}
	

	/**
	 * With a network it shows the loading layout and starts requestSettingList; without one it
	 * shows only the no-network layout and a toast. It runs once the sn is known, on retry, and
	 * after an add or edit screen returns RESULT_OK.
	 */
	private void refreshData() {
		//联网
		if(NetworkUtils.isNetworkAvailable(this)) {
			loadingLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			//获取数据
			requestSettingList();
		}else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 获取报警设置列表
	private void requestSettingList() {
		// Only the first page is requested, so the list holds whatever that page returns.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p_id", String.valueOf(deviceId));
		params.put("sn", deviceSn);
		params.put("currentPage", String.valueOf(1));
		params.put("from", String.valueOf(from));

		// Request code 0; both callbacks hide the loading layout, so the spinner does not stay up
		// after either outcome.
		HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "Alarm/settingList?", params, 0, 
				new HttpCallBackListener2() {
					@Override
					public void success(int what, String response) {
						loadingLayout.setVisibility(View.GONE);
						parseSettingList(response);
					}

					@Override
					public void error(HttpException exception) {
						// Hides the list and any no-data layout left from an earlier load, so only
						// the no-network layout with its retry button is visible.
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						if(noDataLayout.getVisibility() == View.VISIBLE) {
							noDataLayout.setVisibility(View.GONE);
						}
						noNetLayout.setVisibility(View.VISIBLE);
						AppUtils.showToast(AlarmSettingActivity.this, null, R.string.net_wrong);
					}
				});
	}

	// 报警设置列表数据

	private void parseSettingList(String response) {
		// The response is parsed twice: first as CommonRespBean to read code and msg, then, only
		// for code 0, as DeviceAlarmSettingBean for the rows. Code 0 with rows fills the list, and
		// code 0 with no rows or code 10 shows the no-data layout. Code 404 clears the stored
		// "mobile" value and opens LoginActivity; any other code only shows msg.
		CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);

		if (respBean.code == 0) {
			DeviceAlarmSettingBean settingBean = JSON.parseObject(response, DeviceAlarmSettingBean.class);

			// A new list and adapter are made on each load, so a reload replaces the rows instead
			// of appending to them.
			settingList = new ArrayList<DeviceAlarmSettingBean.SettingData.SettingList>();
			settingList.addAll(settingBean.data.list);
			
			if(settingList.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
				settingAdapter = new DeviceAlarmSettingAdapter(this, settingList, from);
				// 点击编辑后对item 进行相应操作
				listView.setAdapter(settingAdapter);
				// Returning true consumes the long press, so no normal item click follows the
				// delete prompt.
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						confirmDelete(position);
						return true;
					}
				});
				// Edit buttons are wired only for from 3; for other kinds no edit listener is set
				// on the adapter.
				if (from == 3) {
					settingAdapter.setOnItemEditClickListener(new DeviceAlarmSettingAdapter.onItemEditListener() {

						@Override
						public void onItemEdit(int position, DeviceAlarmSettingBean.SettingData.SettingList settingList) {
							// The tapped row is passed as the Parcelable "alarm_bean" with the id,
							// sn and kind; request code 1 brings the result back to
							// onActivityResult.
							Intent intent = new Intent(AlarmSettingActivity.this, AddAlarmSettingActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("alarm_bean", settingList);
							bundle.putString("device_id", deviceId);
							bundle.putString("device_sn", deviceSn);
							bundle.putInt("from", from);

							intent.putExtras(bundle);

							startActivityForResult(intent, 1);
						}
					});
				}
			}else {
				listView.setVisibility(View.GONE);
				// Clears a no-network layout left from an earlier failure, so only the no-data
				// layout shows.
				if(noNetLayout.getVisibility() == View.VISIBLE) {
					noNetLayout.setVisibility(View.GONE);
				}
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}else if(respBean.code == 10) {
			//暂无数据
			Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
			listView.setVisibility(View.GONE);				
			if(noNetLayout.getVisibility() == View.VISIBLE) {
				noNetLayout.setVisibility(View.GONE);
			}
			noDataLayout.setVisibility(View.VISIBLE);
		} else if (respBean.code == 404) {
			Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
			// The stored "mobile" value is cleared before LoginActivity opens, and finish removes
			// this screen from the back stack.
			PrefsUtils.putValue(this, "mobile", "");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		} else {
			Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 删除步骤
	private void confirmDelete(final int position) {
		// Builds a confirmation dialog with no title; only the positive button goes on to
		// deleteSetting, and both buttons dismiss the dialog first.
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitleVisibility(8);
		confirmDialog.setMessage(getResources().getString(R.string.confirm_delete));
		confirmDialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// position was captured when the dialog was built; p_id and id are read from
				// settingList at that index when the user confirms.
				deleteSetting(settingList.get(position).p_id, position, settingList.get(position).id);
			}
		});
		confirmDialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	// 删除报警设置
	private void deleteSetting(String p_id, final int position, String id) {
		// Posts the row's p_id and id plus the device kind with request code 1. On code 0 the row
		// is removed locally and the adapter is refreshed; if that empties the list, the no-data
		// layout replaces it. failure shows a network toast, and error does nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p_id", p_id);
		params.put("from", String.valueOf(from));
		params.put("id", id);

		HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + "alarm/delSetting?", params, 1, new HttpCallBackListener() {

			@Override
			public void success(int what, String response) {
				CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
				if (respBean.code == 0) {
					settingList.remove(position);
					settingAdapter.update(settingList);
					Toast.makeText(AlarmSettingActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
					if(settingList != null && settingList.size() == 0) {
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(AlarmSettingActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure() {
				Toast.makeText(AlarmSettingActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int who) {

			}
		});
	}

	private void initViews() {
		actionBar.updateActionBarTitle(getResources().getString(R.string.alarm_setting));
		backButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.GONE);
		
		// A missing "from" extra gives 0, so the flow-meter detail lookup is used.
		from = getIntent().getIntExtra("from", 0);
		deviceId = getIntent().getStringExtra("device_id");
		deviceSn = getIntent().getStringExtra("device_sn");
		//如果是3 那就直接获取列表
		if (from == 3) {
			// For kind 3 the sn is sent as an empty string, and only this kind shows the add
			// button.
			deviceSn = "";
			addButton.setVisibility(View.VISIBLE);
			refreshData();
		} else {// 其他类型需要先获取sn码
			loadDeviceDetail();
		}
	}


	/**
	 * 加载设备详情
	 */
	private void loadDeviceDetail() {

		// Looks up the device by id to get its sn. For example, from 1 posts to
		// electricity/detail? and reads data.sn from ElectricityDetailRespBean, while from 2 reads
		// data.cSn from AirDetialBean. A non-empty sn leads to refreshData; an empty sn shows a
		// toast and closes the screen, and a non-zero code does nothing further.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("id", deviceId);

		// Only from 0, 1 and 2 set a path; initViews and the retry button never call this method
		// for from 3.
		String sPath = "";

		if (from == 0) {
			sPath = ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDetail;
		} else if (from == 1) {
			sPath = ApiEndpoints.backupBaseUrl + "electricity/detail?";
		} else if (from == 2) {
			sPath = ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDetail;
		}

		HttpHelper.postRequestWithCallback2(this, sPath, params, 2, new HttpCallBackListener2() {

			@Override
			public void success(int what, String response) {

				CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);

				if (commonRespBean.code == 0) {
					if (from == 0) {
						FlowDetailMsgBean detailMsgBean = JSON.parseObject(response, FlowDetailMsgBean.class);
						deviceSn = detailMsgBean.data.sn;
					} else if (from == 1) {
						ElectricityDetailRespBean electricityDetailRespBean = JSON.parseObject(response,
								ElectricityDetailRespBean.class);
						deviceSn = electricityDetailRespBean.data.sn;
					} else if (from == 2) {
						AirDetialBean airDetialBean = JSON.parseObject(response, AirDetialBean.class);
						deviceSn = airDetialBean.data.cSn;
					}
					// 联网获取报警设置列表
					if (!TextUtils.isEmpty(deviceSn)) {
						refreshData();
					} else {
						Toast.makeText(getApplicationContext(), R.string.no_combox, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}

			@Override
			public void error(HttpException exception) {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
				AppUtils.showToast(AlarmSettingActivity.this, null, R.string.net_wrong);
			}
		});
	}
	
	@OnClick({R.id.actionbar_back, R.id.actionbar_add_device1, R.id.net_try})
	public void onClick(View v) {
		// Back closes the screen; add opens AddAlarmSettingActivity for result with the same id,
		// sn and kind as the list; retry repeats whichever step failed.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_add_device1:
			//添加报警设置
			Intent intent = new Intent(this,AddAlarmSettingActivity.class);
			intent.putExtra("device_id", deviceId);
			intent.putExtra("device_sn", deviceSn);
			intent.putExtra("from", from);
			startActivityForResult(intent,1);
			break;
		case R.id.net_try:
			//刷新数据列表
			if (from != 3 && TextUtils.isEmpty(deviceSn)) {
				loadDeviceDetail();
			} else {
				refreshData();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK reloads the list, and the request code is not checked, so any
		// result-returning screen started here can trigger a reload.
		if (resultCode == RESULT_OK) {
			refreshData();
		}
	}
}
