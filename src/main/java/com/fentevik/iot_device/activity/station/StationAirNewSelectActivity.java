/*
 * Shows a paged, pull-to-refresh list of devices for one customer id and lets the user toggle rows
 * into a selection that is handed back to the calling screen. onCreate injects the views and calls
 * setupViews, which reads the intent extras and wires the refresh layout. onResume calls
 * refreshData, which resets to page 1 and calls requestAirList, whose callback passes the JSON to
 * handleResponse. handleResponse fills airList, the list shared with the adapter, and flags rows
 * whose id is already in selectedList. Row clicks and search results toggle items in both lists,
 * and the confirm button returns selectedList for device types 6 and 7.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.adapter.station.AirNewSelectAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.dewpoint.activity.AddDewPointActivity;
import com.fentevik.iot_device.function.device.drymeter.activity.AddDryerMeterActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class StationAirNewSelectActivity extends Activity {
	// views in this layout
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;

	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;
	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;
	@ViewInject(R.id.no_data_rl)
	private RelativeLayout noDataLayout;
	@ViewInject(R.id.list_view)
	private ListView listView;// air list
	@ViewInject(R.id.refreshLayout)
	private RefreshLayout refreshLayout;

	/**
	 * Data source shared with the adapter; pages are appended to it, and the isSelected flags
	 * shown by the adapter live on these items.
	 */
	private ArrayList<AirListBean.AirList.AirListDetail> airList = new ArrayList<>();
	private int cid;
	/**
	 * One-based page number sent as "currentPage"; load-more increments it and a failed load-more
	 * rolls it back.
	 */
	private int currentPage;
	private int deviceType;

	/**
	 * Set only by the refresh-layout listeners: handleResponse reads isRefreshing to replace
	 * rather than append, and error reads isLoadingMore to roll back the page; refreshData leaves
	 * both flags as they were.
	 */
	private boolean isRefreshing;
	private boolean isLoadingMore;
	private AirListBean airListBean;
	private AirNewSelectAdapter adapter;
	/**
	 * Items chosen so far, seeded from the "select_list" extra; they are matched to list rows by
	 * id, not by object identity.
	 */
	private ArrayList<AirListBean.AirList.AirListDetail> selectedList;
	@ViewInject(R.id.actionbar_back)
	private ImageView backButton;
	@ViewInject(R.id.actionbar_add_device1)
	private ImageView addDeviceButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_device_select);
		// Must run after setContentView and before any injected field is used, because those
		// fields stay null until injection.
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		final CustomGifView customView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
		customView.setMovieResource(R.drawable.loading_gif);
		actionBar.initialize(this);
		addDeviceButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen returns, including after the search screen; flags
		// toggled in onActivityResult are cleared with airList but restored from selectedList in
		// handleResponse.
		refreshData();
	}

	private void setupViews() {
		// Both extras default to 0; a deviceType of 0 means requestAirList sends no device_type
		// parameter.
		cid = getIntent().getIntExtra("cid", 0);
		deviceType = getIntent().getIntExtra("device_type", 0);
		if (deviceType == 6) {
			actionBar.updateActionBarTitle(getResources().getString(R.string.drying_machine));
		} else if (deviceType == 7) {
			actionBar.updateActionBarTitle(getResources().getString(R.string.dew_point_meter));
		} else {
			actionBar.updateActionBarTitle(getResources().getString(R.string.air));
		}
     //获取上个activity传递的 列表数据
		selectedList = (ArrayList<AirListBean.AirList.AirListDetail>) getIntent()
				.getSerializableExtra("select_list");
		// The caller may pass no list; an empty list lets later add and remove calls run without
		// null checks.
		if (selectedList == null) {
			selectedList = new ArrayList<>();
		}
		currentPage = 1;
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setRefreshFooter(new FalsifyFooter(this));
		// Load-more can fire as soon as the list bottom is reached, even for a short list;
		// handleResponse then enables or disables it by the server total.
		refreshLayout.setEnableAutoLoadmore(true);
		refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
		// Pull-to-refresh restarts at page 1 and marks the request as a refresh; the spinner is
		// closed after a fixed 1300 ms, whether or not the response has arrived.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				isRefreshing = true;
				isLoadingMore = false;
				currentPage = 1;
				requestAirList();
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.finishRefresh();
					}
				}, 1300);
			}
		});
		// Load-more advances the page before requesting, so error must undo the increment.
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				isRefreshing = false;
				isLoadingMore = true;
				currentPage += 1;
				requestAirList();
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.finishLoadmore();
					}
				}, 1300);
			}
		});
	}

	private void refreshData() {
		currentPage = 1;
		// With no network no request is sent and only the no-network layout is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Empties the adapter before the request so old rows do not stay visible under the
			// loading indicator.
			airList.clear();
			if (adapter != null) {
				adapter.update(airList);
			}
			noNetLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			requestAirList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取列表数据。
	 * http 请求
	 */
	private void requestAirList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("currentPage", String.valueOf(currentPage));
		map.put("cid", String.valueOf(cid));
		if (deviceType != 0) {
			map.put("device_type", String.valueOf(deviceType));
		}
		HttpHelper.postRequestWithCallback2(StationAirNewSelectActivity.this,
				ApiEndpoints.baseUrl + ApiEndpoints.compressorList, map, 0, new HttpCallBackListener2() {
					@Override
					public void success(int responseCode, String responseString) {
						loadingLayout.setVisibility(View.GONE);
						// Clears a no-network layout left over from an earlier failed request.
						if (noNetLayout.getVisibility() == View.VISIBLE) {
							noNetLayout.setVisibility(View.GONE);
						}
						handleResponse(responseString);
					}

					@Override
					public void error(HttpException error) {
						loadingLayout.setVisibility(View.GONE);
						// A failed load-more keeps the list visible and steps back one page, so
						// the next load-more asks for the same page again: page 3 fails,
						// currentPage returns to 2, and the next load-more requests 3.
						if (isLoadingMore && currentPage > 1) {
							currentPage -= 1;
							return;
						}
						listView.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	private void handleResponse(String responseString) {
		// Parsed twice: first as CommonRespBean to read code and msg, then as AirListBean only
		// when code is 0.
		final CommonRespBean commonRespBean = JSON.parseObject(responseString, CommonRespBean.class);
		if (commonRespBean.code == 0) {
			airListBean = JSON.parseObject(responseString, AirListBean.class);
			if (airListBean.code != 0)
				return;
			// Load-more stays on only when the server total exceeds 10: a total of 10 disables it
			// and 11 enables it.
			if (airListBean.data.total > 10) {
				refreshLayout.setEnableLoadmore(true);
			} else {
				refreshLayout.setEnableLoadmore(false);
			}
			// A refresh response replaces the list; any other response is appended to the pages
			// already loaded.
			if (isRefreshing) {
				airList.clear();
			}
			if (airListBean.data.list.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				airList.addAll(airListBean.data.list); // 将新数据添加到数据源中
				if (adapter == null) {
					adapter = new AirNewSelectAdapter(StationAirNewSelectActivity.this, airList);
					listView.setAdapter(adapter); // 设置适配器
				} else {
					adapter.update(airList); // 刷新适配器
				}
				// mark the items that were already selected
				if (selectedList != null && selectedList.size() > 0) {
					for (int i = 0; i < selectedList.size(); i++) {
						for (int j = 0; j < airList.size(); j++) {
							if (selectedList.get(i).id == airList.get(j).id) {
								airList.get(j).isSelected = true;
							}
						}
					}
					adapter.update(airList);
				}				
				// 添加ListView的item的监听器
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A selected row is unflagged and its id removed from selectedList; an
						// unselected row is flagged and the row object itself is appended.
						if (airList.get(position).isSelected == true) {
							if (selectedList != null) {
								for (int i = 0; i < selectedList.size(); i++) {
									if (selectedList.get(i).id == airList.get(position).id) {
										airList.get(position).isSelected = false;
										selectedList.remove(i);
									}
								}
							}
						} else {
							airList.get(position).isSelected = true;
							selectedList.add(airList.get(position));
						}
						adapter.update(airList);
					}
				});
			} else {
				// An empty page during load-more means the end of the data, so load-more is turned
				// off; an empty first page shows the no-data layout instead. currentPage is not
				// rolled back in this case.
				if (isLoadingMore && currentPage > 1) {
					Toast.makeText(this, R.string.no_more_data,
							Toast.LENGTH_SHORT).show();
					refreshLayout.finishLoadmore();
					refreshLayout.setEnableLoadmore(false);					
				} else {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (commonRespBean.code == 404) {
			PrefsUtils.putValue(StationAirNewSelectActivity.this, "mobile", "");
			Intent intent = new Intent(StationAirNewSelectActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(StationAirNewSelectActivity.this,
					commonRespBean.msg, Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick({R.id.actionbar_back,R.id.actionbar_add_device1, R.id.search_ll,R.id.device_select_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back://back button
			finish();
			break;
		case R.id.actionbar_add_device1:
			if (deviceType == 6) {
				startActivity(new Intent(StationAirNewSelectActivity.this, AddDryerMeterActivity.class));
			} else if (deviceType == 7) {
				startActivity(new Intent(StationAirNewSelectActivity.this, AddDewPointActivity.class));
			}
			break;
		// Type 6 returns the list under "dryer_select_list" with result code 300, and type 7
		// returns it under "dew_select_list" with result code 400. Any other type finishes without
		// calling setResult, so the caller receives RESULT_CANCELED.
		case R.id.device_select_confirm:
			Intent intent = new Intent();
			if (deviceType == 6) {
				intent.putExtra("dryer_select_list", selectedList);
				setResult(300, intent);
			} else if (deviceType == 7) {
				intent.putExtra("dew_select_list", selectedList);
				setResult(400, intent);
			}
			finish();
			break;
		// The search screen gets search type 115 or 117 by device type, the customer id as
		// user_id, and for_sel set to true, with request code 1.
		case R.id.search_ll://go to search activity
			Intent intent2 = new Intent(StationAirNewSelectActivity.this, SearchActivity.class);
			if (deviceType == 6) {
				intent2.putExtra("search_type", 115);
			} else if (deviceType == 7) {
				intent2.putExtra("search_type", 117);
			}
			intent2.putExtra("user_id", cid);
			intent2.putExtra("for_sel", true);
			startActivityForResult(intent2, 1);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, so any RESULT_OK reply that carries an intent is
		// handled. The returned device_id toggles selection: if it is already in selectedList it
		// is removed and its row unflagged, otherwise the loaded row with that id is flagged and
		// added. An id that is neither selected nor loaded changes nothing.
		if (resultCode == RESULT_OK && intent != null) {
			int id = intent.getIntExtra("device_id", 0);
			boolean del = false;
			for (int i = 0; i < selectedList.size(); i++) {
				if (selectedList.get(i).id == id) {
					selectedList.remove(i);
					for (int j = 0; j < airList.size(); j++) {
						if (airList.get(j).id == id) {
							airList.get(j).isSelected = false;
						}
					}
					del = true;
				}
			}
			if (!del) {
				for (int i = 0; i < airList.size(); i++) {
					if (airList.get(i).id == id) {
						airList.get(i).isSelected = true;
						selectedList.add(airList.get(i));
					}
				}
			}
			if (adapter != null) {
				adapter.update(airList);
			}
		}
	}

	/**
	 * The positive button dismisses the dialog and deletes the device at the given position; the
	 * negative button only dismisses it.
	 */
	private void showDeleteDialog(final int position) {
		final ConfirmDialog dialog = new ConfirmDialog(StationAirNewSelectActivity.this);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(getResources().getString(R.string.confirm_delete));
		dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				deleteDevice(airList.get(position).id, position);
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The position is captured before the request, so the row removed on success is whatever sits
	 * at that index when the response arrives. selectedList is not changed.
	 */
	private void deleteDevice(int deviceId, final int position) {
		HashMap<String, String> map = new HashMap<>();
		map.put("id", String.valueOf(deviceId));
		HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete, map, 1,
				new HttpCallBackListener2() {
					@Override
					public void success(int responseCode, String responseString) {
						final CommonRespBean commonRespBean = JSON.parseObject(responseString, CommonRespBean.class);
						if (commonRespBean.code == 0) {
							airList.remove(position);
							adapter.update(airList);
							Toast.makeText(getApplicationContext(), R.string.delete_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), commonRespBean.msg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(HttpException error) {
						// Network failures only show a toast, and the list is left as it was.
						Toast.makeText(getApplicationContext(),
								R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
