/*
 * Shows a paged list of air compressors whose status is "lowRate", fetched by POST from the
 * compressor list endpoint and kept in dataList, which the adapter displays. refreshData resets to
 * page 1 and clears the list. Pulling down reloads page 1, and pulling up requests the next page,
 * with the isRefresh and isLoadMore flags telling the shared success handler whether to replace or
 * append rows. A broadcast sets the cid filter and triggers refreshData. Tapping a row opens its
 * details or returns it to the picking activity, and a long press leads to deletion. onAttach must
 * store context before onCreateView uses it, and onDetach nulls it so late HTTP callbacks stop.
 */
package com.fentevik.iot_device.fragment.air;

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
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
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

/**
 *
 * lowRate 状态的空压机列表
 *
 */
public class AirLowFragment extends Fragment {

	@ViewInject(R.id.ptrlistview) // 空压机列表
	private PullToRefreshListView listView;
	@ViewInject(R.id.nodata_rl) // 无数据
	private RelativeLayout noDataLayout;

	@ViewInject(R.id.loading_lay) // 加载布局
	private RelativeLayout loadingLayout;
	@ViewInject(R.id.no_net_rl) // 无网布局
	private RelativeLayout noNetLayout;

	/**
	 * Last successfully parsed list response; its data.total is broadcast as the compressor count.
	 */
	protected AirListBean airList;
	protected AirItemAdapter adapter;
	/**
	 * The adapter is built on this same list object, so rows are changed here in place and then
	 * announced with notifyDataSetChanged.
	 */
	private List<AirListBean.AirList.AirListDetail> dataList = new ArrayList<>();
	private Context context; // 上下文

	private String userId;
	private String token;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_air_all, container, false);
		ViewUtils.inject(this, view); // 注入view和事件
		// The adapter outlives the view until onDetach, so a recreated view is reattached to the
		// rows already loaded.
		if (adapter != null) listView.setAdapter(adapter);
		((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.updateAirListAction);
		// Registered once per created view and unregistered in onDestroyView, so the receiver is
		// never left registered after the view is gone.
		getActivity().registerReceiver(receiver, intentFilter);

		initView();
		// 刷新数据
		refreshData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AirLowFragment");
	}

	/**
	 * Clears the rows before requesting, so the success handler's append starts from empty even
	 * when isRefresh is false. Offline, it shows the no-network layout instead of requesting.
	 */
	private void refreshData() {
		currentPage = 1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			dataList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			loadingLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			requestAirList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	// 点击事件监听
	@OnClick(R.id.net_try)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.net_try:
				refreshData();
				break;
			default:
				break;
		}
	}

	private int currentPage; // 当前页码
	/**
	 * Set by the pull gestures only, so after a refreshData call they keep whatever the last
	 * gesture left.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;
	private String cid;

	private boolean fromCustomer;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// 收到更新列表广播后按新的 cid 重新加载
		@Override
		public void onReceive(Context arg0, Intent pIntent) {
			if (pIntent != null && pIntent.getAction().equals(BroadcastActions.updateAirListAction)) {
				// A missing extra gives "0", which requestAirList still sends, because only empty
				// and "-1" are left out.
				cid = String.valueOf(pIntent.getIntExtra("userId", 0));
				refreshData();
			}
		}
	};

	private void initView() {
		currentPage = 1;
		userId = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");
		if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
			// A cid of 0 on the activity leaves cid null, so no cid filter is sent and tapping a
			// row opens its details.
			if (((AirCompressorSelectActivity)getActivity()).cid != 0) {
				cid = String.valueOf(((AirCompressorSelectActivity)getActivity()).cid);
			}
		}
		if (getActivity() != null && getActivity() instanceof AirCompressorSelectActivity) {
			// Only a true value is copied, so the flag stays false unless the activity sets it.
			if (((AirCompressorSelectActivity)getActivity()).from_customer) {
				fromCustomer = ((AirCompressorSelectActivity)getActivity()).from_customer;
			}
		}
		AppUtils.setupPullToRefresh(listView, context);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 刷新
				isRefresh = true;
				isLoadMore = false;
				if (NetworkUtils.isNetworkAvailable(context)) {
					currentPage = 1;
					requestAirList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
				// The refresh header is hidden after 1300 ms whatever happens to the request,
				// including when offline.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 加载
				isRefresh = false;
				isLoadMore = true;
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The page is advanced before the request; an empty page or a failure steps it
					// back, so the next pull asks for the same page again.
					currentPage += 1;
					requestAirList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1300);
			}
		});
	}

	/**
	 *
	 * Description：请求 lowRate 状态的空压机列表
	 *
	 */
	private void requestAirList() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("status", "lowRate");
		parmas.put("currentPage", String.valueOf(currentPage));
		// For example, cid "12" adds cid=12 to status=lowRate&currentPage=1, while null, "" or
		// "-1" request every customer's compressors.
		if (!TextUtils.isEmpty(cid) && !cid.equals("-1"))
			parmas.put("cid", cid);
		HttpHelper.postRequestWithCallback2(context,
				ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorList, parmas, 0, new HttpCallBackListener2() {
			@Override
			public void success(int responseCode, String responseInfo) {
				// onDetach nulls context, so a response arriving after detach is dropped here
				// before it touches views.
				if (context == null) return;
				loadingLayout.setVisibility(View.GONE);
				// Parsed first as the common bean only to read code and msg; the full list bean is
				// parsed only when code is 0.
				CommonRespBean errorRespBean = JSON.parseObject(responseInfo, CommonRespBean.class);
				if (errorRespBean.code == 0) {
					airList = JSON.parseObject(responseInfo, AirListBean.class);
					Intent intent1 = new Intent(BroadcastActions.updateAirCountAction);
					intent1.putExtra("air_count", airList.data.total);
					if (context != null)
						context.sendBroadcast(intent1);
					if (airList.code == 0) {
						// A pull-down replaces the rows, and a pull-up appends to them.
						if (isRefresh) dataList.clear();
						if (airList.data.list.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							dataList.addAll(airList.data.list);
							if (adapter == null) {
								adapter = new AirItemAdapter(context,dataList);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// Listeners are reset on each non-empty page; they read dataList when
							// clicked, so they always see current rows.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									// The code treats position 0 as a header row, so list position
									// arg2 maps to dataList index arg2 - 1. With no cid it opens
									// details. With a cid it opens details for customer flows, and
									// otherwise returns device_id and device_name as the activity
									// result and finishes.
									if (TextUtils.isEmpty(cid)) {
										Intent intent = new Intent(context, AirDetailActivity.class);
										intent.putExtra("air_id", dataList.get(arg2 - 1).id);
										context.startActivity(intent);
									} else {
										if (fromCustomer) {
											Intent intent = new Intent(context, AirDetailActivity.class);
											intent.putExtra("air_id", dataList.get(arg2 - 1).id);
											context.startActivity(intent);
										} else {
											Intent intent = new Intent();
											intent.putExtra("device_id", dataList.get(arg2 - 1).id);
											intent.putExtra("device_name", dataList.get(arg2 - 1).name);
											getActivity().setResult(getActivity().RESULT_OK, intent);
											getActivity().finish();
										}
									}
								}
							});
							listView.getRefreshableView()
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									showDeleteDialog(arg2 - 1);
									return true;
								}
							});
						} else if (isLoadMore && currentPage > 1) {
							// An empty page on load-more means the end was reached. For example,
							// page 3 empty steps back to 2 and shows "no more data", leaving the
							// current rows visible.
							currentPage--;
							Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
							listView.onRefreshComplete();
						} else {
							// An empty first page, or an empty page from a pull-down, hides the
							// list and shows the no-data layout.
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
				} else if (errorRespBean.code == 404) {
					// Code 404 is handled as a lost session: the stored mobile value is cleared,
					// the login screen starts, and the host activity finishes.
					PrefsUtils.putValue(context, "mobile", "");
					Intent intent1 = new Intent(context, LoginActivity.class);
					startActivity(intent1);
					if (getActivity() != null) getActivity().finish();
				} else {
					if (isLoadMore && currentPage > 1) currentPage--;
					Toast.makeText(context, errorRespBean.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(HttpException error) {
				if (context == null) return;
				loadingLayout.setVisibility(View.GONE);
				if (isLoadMore && currentPage > 1) currentPage--;
				// Only exception code 0 switches to the no-network layout; other HTTP errors keep
				// the list and just show the toast.
				if (error.getExceptionCode() == 0) {
					listView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
				}
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 删除提醒
	 * 
	 * @param position
	 */
	private void showDeleteDialog(final int position) {
		// The id is captured when the dialog is built, so confirming deletes that compressor even
		// if rows move later.
		final int id = dataList.get(position).id;
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
		dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteItem(id);
			}
		});
		dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void deleteItem(final int travelogueId) {
		HashMap<String, String> parmas = new HashMap<>();
		parmas.put("id", String.valueOf(travelogueId));
		HttpHelper.postRequestWithCallback2(context,
				ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDelete, parmas, 1, new HttpCallBackListener2() {
			@Override
			public void success(int responseCode, String responseInfo) {
				if (context == null) return;
				CommonRespBean bean = JSON.parseObject(responseInfo, CommonRespBean.class);
				if (bean.code == 0) {
					// The row with the deleted id is removed, so a reload since the dialog was
					// opened does not change which row goes.
					for (int i = 0; i < dataList.size(); i++) {
						// Only the first row with a matching id is removed, and a missing id
						// removes nothing.
						if (dataList.get(i).id == travelogueId) {
							dataList.remove(i);
							break;
						}
					}
					// adapter is set whenever rows exist, which a delete requires. It would be
					// null only after onDetach, which the context check above already stops.
					adapter.notifyDataSetChanged();
					Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(HttpException error) {
				if (context == null) return;
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AirLowFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// context is the one onAttach stored and is still set here, because onDetach runs after
		// onDestroyView.
		context.unregisterReceiver(receiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
		// Dropping the adapter makes the next attach build a new one from the first successful
		// load.
		this.adapter = null;
	}
}
