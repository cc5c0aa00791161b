/*
 * Shows a paged list of air compressors in alarm status, loaded from the server, with pull-down
 * refresh, pull-up paging, a retry button and reloads on a broadcast. refreshData resets to page
 * 1, clears the rows and calls requestAlarmList, while the pull listeners set isPullDown/isPullUp
 * and move currentPage before calling it. The success callback parses the response with fastjson,
 * broadcasts the total count and merges the page into airDetailList, the list the adapter shows. A
 * row click either opens the device detail or returns the chosen device to the host activity. A
 * long press deletes a device by id. initView must run before refreshData so the first request
 * already carries the host's cid.
 */
package com.fentevik.iot_device.fragment.air;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AirAlarmFragment extends Fragment {

	/**
	 * Set in onAttach and nulled in onDetach; every HTTP callback returns early when it is null,
	 * so responses that arrive after detach are dropped.
	 */
	private Context context;
	// 空压机列表数据
	protected AirListBean airListData;
	@ViewInject(R.id.ptrlistview)
	 private PullToRefreshListView refreshListView;
	 protected AirItemAdapter airItemAdapter;
	 @ViewInject(R.id.nodata_rl)
	 private RelativeLayout noDataLayout;
	 /**
	  * 1-based page number sent as "currentPage"; a pull-up raises it before the request and it is
	  * stepped back when that page comes back empty or fails.
	  */
	 private int currentPage;
	 /**
	  * Record which gesture issued the latest request: isPullDown makes success replace the rows
	  * instead of appending, and isPullUp decides whether currentPage is rolled back.
	  */
	 private boolean isPullDown, isPullUp;
	 /**
	  * Optional customer filter; null, empty or "-1" sends no cid, and an empty cid also makes row
	  * clicks open the detail screen.
	  */
	 private String cid;
	 private String uid, token;
	// 下拉刷新列表数据
	 private List<AirListBean.AirList.AirListDetail> airDetailList = new ArrayList<AirListBean.AirList.AirListDetail>();
	 @ViewInject(R.id.loading_lay)
	 private RelativeLayout loadingLayout;
     // 无网络
	 @ViewInject(R.id.no_net_rl)
	 private RelativeLayout noNetLayout;

	 private boolean fromCustomer;  // true是CRM 客户功能模块中过来的，需要设备详情

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.fragment_air_all, container,false);
		ViewUtils.inject(this, view);
		// The adapter survives view recreation because it is nulled only in onDetach, so it is
		// reattached to the newly inflated list view.
		if (airItemAdapter != null) refreshListView.setAdapter(airItemAdapter);
		((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
		//注册刷新Receiver
   		IntentFilter intentFilter = new IntentFilter();
   		intentFilter.addAction(BroadcastActions.updateAirListAction);
   		// Registered on each view creation and unregistered in onDestroyView, keeping one
   		// registration per view.
   		getActivity().registerReceiver(refreshReceiver, intentFilter);
   		
		initView();
		refreshData();
		return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AirAlarmFragment");
    }
	
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals(BroadcastActions.updateAirListAction)) {   // 刷新列表
				// A missing "userId" extra yields "0", which is neither empty nor "-1", so
				// requests then send cid=0.
				cid = String.valueOf(intent.getIntExtra("userId", 0));
				refreshData();
			}
		}
	};
	
	/**
	 * Shows the loading state and drops old rows before requesting; when offline it makes no
	 * request and shows the no-network layout instead.
	 */
	private void refreshData() {
		currentPage = 1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			airDetailList.clear();
			if (airItemAdapter != null) {
				airItemAdapter.notifyDataSetChanged();
			}
			loadingLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
			requestAlarmList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			refreshListView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
		}
	}
		
	@OnClick({R.id.net_try})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_try:
			refreshData();
			break;
		}
	}

	private void initView() {
		currentPage = 1;
		uid = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");
		
		// The host's cid is copied only when nonzero, otherwise any earlier value stays;
		// fromCustomer below is likewise only ever switched to true.
		if(getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
			if(((AirCompressorSelectActivity)getActivity()).cid != 0)
				cid = String.valueOf(((AirCompressorSelectActivity)getActivity()).cid);
		}
		if(getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
			if(((AirCompressorSelectActivity)getActivity()).from_customer)
				fromCustomer = ((AirCompressorSelectActivity)getActivity()).from_customer;
		}
		
		AppUtils.setupPullToRefresh(refreshListView, context);
	    refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullDown = true;
				isPullUp = false;
				if (NetworkUtils.isNetworkAvailable(context)) {
					currentPage = 1;
					requestAlarmList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();;
				}
				// The refresh indicator closes after a fixed 1300 ms whether or not the request
				// has answered.
				refreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				}, 1300);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullDown = false;
				isPullUp = true;
				if (NetworkUtils.isNetworkAvailable(context)) {
					// For example, from page 2 this requests page 3; an empty page 3 sets
					// currentPage back to 2, so the next pull-up asks for page 3 again.
					currentPage++;  // 加载下一页数据
					requestAlarmList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();;
				}

				refreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				}, 1300);
			}
		});
	}
	
	private void requestAlarmList() {
		HashMap<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("status", "alarm");  // 报警状态
		rawParams.put("currentPage", String.valueOf(currentPage));
		// Only a real filter value is sent; otherwise the server gets just the status and page.
		if (!TextUtils.isEmpty(cid) && !cid.equals("-1")) {
			rawParams.put("cid", cid);
		}
		HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorList, rawParams, 0, new HttpCallBackListener2() {
			@Override
			public void success(int responseCode, String responseString) {
				if (context == null) return;
				loadingLayout.setVisibility(View.GONE);
				CommonRespBean centerInfo = JSON.parseObject(responseString, CommonRespBean.class);
				if(centerInfo.code == 0) {
					airListData = JSON.parseObject(responseString, AirListBean.class);
					// 设置数量
					Intent intent = new Intent(BroadcastActions.updateAirCountAction);
					intent.putExtra("air_count", airListData.data.total);
					if(context != null)
						context.sendBroadcast(intent);

					if (airListData.code == 0) {
						// A pull-down clears only here, so the old rows stay visible until the new
						// page arrives.
						if (isPullDown) {
							airDetailList.clear();
						}
						if (airListData.data.list.size() > 0) {
							// 有列表数据
							refreshListView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							
						    airDetailList.addAll(airListData.data.list);
						    if(airItemAdapter == null) {
						    	airItemAdapter = new AirItemAdapter(context, airDetailList);
						    	refreshListView.setAdapter(airItemAdapter);
						    } else {
						    	airItemAdapter.notifyDataSetChanged();
						    }
						    
						    // Both listeners are set again after every non-empty page, each
						    // replacing the previous one.
						    refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if(TextUtils.isEmpty(cid))  {
										Intent detailIntent = new Intent(context, AirDetailActivity.class);
                                        // The click position counts one row ahead of the data, so
                                        // position 1 maps to airDetailList index 0; the long-press
                                        // handler makes the same shift.
                                        detailIntent.putExtra("air_id", airDetailList.get(position - 1).id);
                                        context.startActivity(detailIntent);
									} else {
										if(fromCustomer) {
											Intent detailIntent = new Intent(context, AirDetailActivity.class);
	                                        detailIntent.putExtra("air_id", airDetailList.get(position - 1).id);
	                                        context.startActivity(detailIntent);
										} else {
											// Selection mode: the device id and name go back to
											// the host as its result, and the host closes.
											Intent intent = new Intent();
											intent.putExtra("device_id", airDetailList.get(position - 1).id);
											intent.putExtra("device_name", airDetailList.get(position - 1).name);
											getActivity().setResult(Activity.RESULT_OK, intent);
											getActivity().finish();
										}
									}
								}
							});
						    
						    refreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								showDeleteDialog(position - 1);
								return true;
							}
						    	
						    });
						} else {
							// An empty page on a later pull-up means the end of the data: the page
							// is rolled back and the rows stay; an empty first page shows the
							// no-data layout.
							if (isPullUp && currentPage > 1) {
								currentPage--;
								Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
								refreshListView.onRefreshComplete();
							} else {
								refreshListView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (centerInfo.code == 404) {
					// Code 404 ends the session: the stored mobile number is cleared and the login
					// screen is opened.
					PrefsUtils.putValue(context, "mobile", "");
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					if(getActivity() != null)
						getActivity().finish();
				} else {
					// Any other code keeps the rows and shows the server message, undoing a
					// pull-up's page increment.
					if (isPullUp && currentPage > 1) {
						currentPage--;
					}
					Toast.makeText(context, centerInfo.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(HttpException e) {
				if (context == null) return;
				loadingLayout.setVisibility(View.GONE);
				if (isPullUp && currentPage > 1) {
					currentPage--;
				}
				// Only exception code 0 switches to the no-network layout; other failures just
				// show the toast.
				if(e.getExceptionCode() == 0) {
					refreshListView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
				}
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 删除列表中的一个压缩机
	private void showDeleteDialog(final int position) {
		// The id is read when the dialog is built, so the delete request targets that device even
		// if the list reloads later.
		final int compressorId = airDetailList.get(position).id;
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
		dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						deleteAirDevice(compressorId);
					}
				});
		dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void deleteAirDevice(final int compressorId) {
		HashMap<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("id", String.valueOf(compressorId));
		// The delete request sends only the device id; on code 0 the matching row is removed
		// locally without a reload.
		HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDelete, rawParams, 1, new HttpCallBackListener2() {
			@Override
			public void success(int responseCode, String responseString) {
				if (context == null) return;
				CommonRespBean centerInfo = JSON.parseObject(responseString, CommonRespBean.class);
				if(centerInfo.code == 0) {
					// Removes the row with the deleted id, so a reload since the dialog opened
					// does not change which row is removed.
					for (int i = 0; i < airDetailList.size(); i++) {
						if (airDetailList.get(i).id == compressorId) {
							airDetailList.remove(i);
							break;
						}
					}
					airItemAdapter.notifyDataSetChanged();
					Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, centerInfo.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(HttpException e) {
				if (context == null) return;
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirAlarmFragment");
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(refreshReceiver);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Nulling the adapter here means the next onCreateView attaches nothing until the first
		// successful response builds a new adapter.
		context = null;
		airItemAdapter = null;
	}
}
