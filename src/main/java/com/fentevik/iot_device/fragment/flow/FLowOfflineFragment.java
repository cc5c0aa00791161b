/*
 * Lists flow meters in a pull-to-refresh list, one page per request, sending status 0 and an
 * optional category id taken from FlowSelectActivity. Each onResume detaches the adapter and
 * reloads page 1, so the list is rebuilt whenever the fragment returns to the foreground.
 * requestFlowList fills the shared flowList and also publishes the total count, both through
 * EventBus and in the "flow_all_number" preference. A tap either opens FlowDetailActivity or
 * returns the chosen meter to the caller, depending on whether a category id is set. A long press
 * leads to showDeleteDialog and then deleteFlow, which removes the row locally and lowers the
 * stored count by one.
 */
package com.fentevik.iot_device.fragment.flow;

import android.content.Context;
import android.content.Intent;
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
import com.fentevik.iot_device.activity.energy.FlowSelectActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.adapter.flow.FlowMeterItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EventUtil;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FLowOfflineFragment extends Fragment {
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.ptrlistview)
	private PullToRefreshListView listView;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	@ViewInject(R.id.nodata_rl)
	private RelativeLayout noDataLayout;

	private Context context;
	/**
	 * categoryId stays null unless the host is a FlowSelectActivity whose userId is nonzero. When
	 * present, it adds "cid" to the request and turns a tap into a selection result.
	 */
	private String userId, token, categoryId;
	/**
	 * Set by the pull listeners. Both are false before the first pull, so a load started by
	 * reloadData appends to the list it just cleared.
	 */
	private boolean isPullDown, isPullUp;
	/**
	 * onPause nulls this and onResume detaches it from the list, so the first successful page
	 * after each resume creates a new adapter.
	 */
	protected FlowMeterItemAdapter flowMeterAdapter;
	protected FlowListBean flowListBean;
	/**
	 * One-based page index. initRefresh, reloadData and pull-down reset it to 1.
	 */
	private int currentPage;
	private List<FlowListBean.FlowList.FlowListDetail> flowList = new ArrayList<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_flow_all, container, false);
		ViewUtils.inject(this, rootView);
		CustomGifView loadingGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
		loadingGifView.setMovieResource(R.drawable.loading_gif);

		initRefresh();
		return rootView;
	}

	private void reloadData() {
		// The page is reset even when offline, so the next pull-up after a failed reload asks for
		// page 2.
		currentPage = 1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			flowList.clear();
			loadingLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			requestFlowList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FLowOfflineFragment");
		// Clears the old rows from the view before reloadData fetches them again.
		listView.setAdapter(null);
		reloadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		flowMeterAdapter = null;
		MobclickAgent.onPageEnd("FLowOfflineFragment");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
	}

	@OnClick({R.id.net_try})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.net_try:
				reloadData();
				break;
			default:
				break;
		}
	}

	private void initRefresh() {
		currentPage = 1;
		userId = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");

		// The host's userId becomes the category filter. For example, userId 5 gives categoryId
		// "5" and the request sends cid=5, while userId 0 leaves categoryId null.
		if (getActivity() != null && getActivity() instanceof FlowSelectActivity) {
			if (((FlowSelectActivity) getActivity()).userId != 0) {
				categoryId = String.valueOf(((FlowSelectActivity) getActivity()).userId);
			}
		}

		AppUtils.setupPullToRefresh(listView, context);
		// 下拉刷新与上拉加载更多
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullDown = true;
				isPullUp = false;
				// Offline, a pull only shows a toast. The timer below still ends the spinner.
				if (NetworkUtils.isNetworkAvailable(context)) {
					currentPage = 1;
					requestFlowList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}

				// Ends the pull animation after a fixed 1300 ms, whether or not the response has
				// arrived.
				listView.postDelayed(
						new Runnable() {
							public void run() {
								listView.onRefreshComplete();
							}
						},
						1300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullDown = false;
				isPullUp = true;
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The page advances before the request and is rolled back on failure or on an
					// empty page.
					currentPage++;
					requestFlowList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}

				listView.postDelayed(
						new Runnable() {
							public void run() {
								listView.onRefreshComplete();
							}
						},
						1300);
			}
		});
	}

	private void requestFlowList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("status", String.valueOf(0));
		params.put("currentPage", String.valueOf(currentPage));

		// cid is sent only when categoryId is non-empty and not "-1". Otherwise the server gets no
		// category filter.
		if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("-1")) {
			params.put("cid", categoryId);
		}

		HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowList, params, 0, new HttpCallBackListener2() {
			@Override
			public void success(int result, String s) {
				loadingLayout.setVisibility(View.GONE);
				CommonRespBean commonRespBean = JSON.parseObject(s, CommonRespBean.class);
				if (commonRespBean.code == 0) {
					flowListBean = JSON.parseObject(s, FlowListBean.class);
					// Every successful page broadcasts the server's total count and caches it, and
					// deleteFlow later reads that cached value back.
					EventBus.getDefault().post(new EventUtil(flowListBean.data.count, 0, false));
					if (context != null) {
						PrefsUtils.putValue(context, "flow_all_number", flowListBean.data.count);
					}

					// Repeats the envelope check on the fully parsed bean before touching its
					// list.
					if (flowListBean.code == 0) {
						if (isPullDown) {
							flowList.clear();
						}

						if (flowListBean.data.list.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							flowList.addAll(flowListBean.data.list);

							if (flowMeterAdapter == null) {
								flowMeterAdapter = new FlowMeterItemAdapter(context, flowList);
								listView.setAdapter(flowMeterAdapter);
							} else {
								flowMeterAdapter.update(flowList);
							}

							// The listeners are set again on each non-empty page and read flowList
							// at click time. Positions are offset by one, so position 1 maps to
							// flowList index 0.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Without a category, the tap opens the detail screen with the
									// meter's sn and id. With one, the host finishes with result
									// code 100, carrying the meter's id and p_name.
									if (TextUtils.isEmpty(categoryId)) {
										Intent intent = new Intent(context, FlowDetailActivity.class);
										intent.putExtra("flow_detai_sn", flowList.get(position - 1).sn);
										intent.putExtra("from", 0);
										intent.putExtra("flow_detai_id", flowList.get(position - 1).id);
										context.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.putExtra("flow_id", flowList.get(position - 1).id);
										intent.putExtra("flow_name", flowList.get(position - 1).p_name);
										getActivity().setResult(100, intent);
										getActivity().finish();
									}
								}
							});
							listView.getRefreshableView()
									.setOnItemLongClickListener(
											new AdapterView.OnItemLongClickListener() {
												@Override
												public boolean onItemLongClick(
														AdapterView<?> parent, View view, int position, long id) {
													showDeleteDialog(position - 1);
													return true;
												}
											});
						} else {
							// An empty page on pull-up past page 1 shows "no more data" and leaves
							// the rows as they were. For example, an empty page 3 moves the
							// counter back to 2. An empty first page or pull-down shows the
							// no-data layout.
							if (isPullUp && currentPage > 1) {
								currentPage--;
								Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
								listView.onRefreshComplete();
							} else {
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (commonRespBean.code == 404) {
					// Code 404 clears the stored "mobile" value and opens LoginActivity, finishing
					// the host if it is still attached.
					PrefsUtils.putValue(context, "mobile", "");
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else {
					Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(HttpException e) {
				loadingLayout.setVisibility(View.GONE);
				// A failed pull-up rolls the page back. Only exception code 0 switches to the
				// no-network layout, while other codes just show the toast.
				if (isPullUp && currentPage > 1) {
					currentPage--;
				}
				if (e.getExceptionCode() == 0) {
					listView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
				}

				if (context != null) {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * position is already an index into flowList, because the long-click handler subtracts one
	 * before calling.
	 */
	private void showDeleteDialog(final int position) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(getResources().getString(R.string.confirm_delete));
		dialog.setPositiveButton(
				getResources().getString(R.string.sure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleteFlow(flowList.get(position).id, position);
					}
				});
		dialog.setNegativeButton(
				getResources().getString(R.string.cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Asks the server to delete one meter by id. On success, the row at the given index is removed
	 * locally instead of refetching the page.
	 */
	private void deleteFlow(int id, final int position) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));

		HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDelete, params, 1, new HttpCallBackListener2() {
			@Override
			public void success(int result, String s) {
				CommonRespBean bean = JSON.parseObject(s, CommonRespBean.class);
				if (bean.code == 0) {
					flowList.remove(position);
					if (flowMeterAdapter != null) {
						flowMeterAdapter.update(flowList);
					}

					// Updates the cached total from preferences rather than the server. For
					// example, a stored 12 posts 11, with the third argument true, and stores 11.
					int flowAllNumber = (Integer) PrefsUtils.getValue(context, "flow_all_number", 0);
					EventBus.getDefault().post(new EventUtil(flowAllNumber - 1, 0, true));
					PrefsUtils.putValue(context, "flow_all_number", flowAllNumber - 1);
					Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(HttpException e) {
				Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
