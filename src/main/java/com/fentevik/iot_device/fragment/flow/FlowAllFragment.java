/*
 * Shows a paged, pull-to-refresh list of flow meters fetched from the server with status 2,
 * optionally filtered by a category id taken from the hosting FlowSelectActivity. onResume resets
 * to page 1 through reload, which switches between the loading and no-network layouts and calls
 * requestFlowList; pulling down reloads page 1 and pulling up requests the next page. The request
 * callback appends results to the shared flowItems list, publishes the total count on the EventBus
 * and in preferences, and installs the item click handlers. A tap either opens FlowDetailActivity
 * or returns the chosen meter to the host activity, and a long press leads through a confirm
 * dialog to deleteFlow, which removes the row and decrements the stored count.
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

public class FlowAllFragment extends Fragment {
	/**
	 * Backing list shared by the adapter, the click handlers and deleteFlow; each page is appended
	 * to it, and it is cleared on reload or before a pull-down result is added.
	 */
	private List<FlowListBean.FlowList.FlowListDetail> flowItems = new ArrayList<FlowListBean.FlowList.FlowListDetail>();
	protected FlowMeterItemAdapter adapter;
	protected FlowListBean flowListBean;
	/**
	 * One-based page number sent as currentPage; it is rolled back by one when a load-more request
	 * fails or returns an empty page.
	 */
	private int currentPage;
	/**
	 * Set only by pull-down, so the response handler clears flowItems before adding page 1 again
	 * instead of duplicating rows.
	 */
	private boolean refreshing;
	private String categoryId;
	private String userId;
	private String token;
	/**
	 * Set only by pull-up; together with currentPage > 1 it marks a response as a further page, so
	 * an empty or failed result undoes the page increment.
	 */
	private boolean isLoadingMore;
	@ViewInject(R.id.ptrlistview)
	private PullToRefreshListView listView;
	@ViewInject(R.id.nodata_rl)
	private RelativeLayout noDataLayout;
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;
	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;
	/**
	 * Held from onAttach to onDetach; callbacks arriving after detach see null, which is why some
	 * of them check it.
	 */
	private Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_flow_all, container,
				false);
		ViewUtils.inject(this, rootView);
		// The loading layout field is filled only by the injection above, so this lookup must come
		// after ViewUtils.inject.
		CustomGifView loadingGif = (CustomGifView) loadingLayout
				.findViewById(R.id.home_loading_gif);
		loadingGif.setMovieResource(R.drawable.loading_gif);
		initData();
		return rootView;
	}

	private void reload() {
		currentPage = 1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Rows are dropped before the request so the returned first page is not appended onto
			// stale rows.
			flowItems.clear();
			loadingLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			requestFlowList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FlowAllFragment");
		// Together with onPause nulling the adapter field, this makes the next successful response
		// build a fresh FlowMeterItemAdapter rather than updating the old one.
		listView.setAdapter(null);
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		adapter = null;
		MobclickAgent.onPageEnd("FlowAllFragment");
	}

	@OnClick({ R.id.net_try })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_try:
			reload();
			break;
		}
	}

	private void initData() {
		currentPage = 1;
		userId = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");
		// The fragment acts as a picker only when hosted by FlowSelectActivity with a nonzero
		// userId field; that value becomes categoryId, which adds the cid filter and turns taps
		// into returning a result.
		if (getActivity() != null
				&& getActivity() instanceof FlowSelectActivity
				&& ((FlowSelectActivity) getActivity()).userId != 0) {
			categoryId = String.valueOf(((FlowSelectActivity) getActivity()).userId);
		}
		AppUtils.setupPullToRefresh(listView, context);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				isLoadingMore = false;
				if (NetworkUtils.isNetworkAvailable(context)) {
					currentPage = 1;
					requestFlowList();
				} else {
					Toast.makeText(context, R.string.net_wrong,
							Toast.LENGTH_SHORT).show();
				}
				// The refresh indicator closes after a fixed 1300 ms, whether or not the request
				// has finished or the network was missing.
				listView.postDelayed(new Runnable() {
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				isLoadingMore = true;
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The page advances before the request; if the response is empty or fails, the
					// callbacks step it back, so requesting page 3 and getting no rows leaves
					// currentPage at 2.
					currentPage++;
					requestFlowList();
				} else {
					Toast.makeText(context, R.string.net_wrong,
							Toast.LENGTH_SHORT).show();
				}
				listView.postDelayed(new Runnable() {
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1300);
			}
		});
	}

	private void requestFlowList() {
		HashMap<String, String> map = new HashMap<>();
		map.put("status", String.valueOf(2));
		map.put("currentPage", String.valueOf(currentPage));
		// A category of "-1" is handled like no category: cid is left out, so the server is asked
		// for all meters.
		if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("-1")) {
			map.put("cid", categoryId);
		}
		String url = ApiEndpoints.baseUrl + ApiEndpoints.flowList;
		HttpHelper.postRequestWithCallback2(context, url, map, 0,
				new HttpCallBackListener2() {
					@Override
					public void success(int statusCode, String content) {
						loadingLayout.setVisibility(View.GONE);
						CommonRespBean bean = JSON.parseObject(content,
								CommonRespBean.class);
						// Only the generic code is read first; the content is parsed a second time
						// into FlowListBean only when that code is 0.
						if (bean.code == 0) {
							flowListBean = JSON.parseObject(content,
									FlowListBean.class);
							// The total count is broadcast with the flag false and cached under
							// "flow_all_number", the value deleteFlow later reads and decrements.
							EventBus.getDefault().post(
									new EventUtil(flowListBean.data.count,
											0, false));
							if (context != null) {
								PrefsUtils.putValue(context,
										"flow_all_number",
										flowListBean.data.count);
							}
							if (flowListBean.code == 0) {
								if (refreshing) {
									flowItems.clear();
								}
								if (flowListBean.data.list.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.GONE);
									flowItems.addAll(flowListBean.data.list);
									// The adapter is null on the first response after each resume,
									// so a new one is attached; later pages only refresh it with
									// the grown list.
									if (adapter == null) {
										adapter = new FlowMeterItemAdapter(context,
												flowItems);
										listView.setAdapter(adapter);
									} else {
										adapter.update(flowItems);
									}
									// list positions are offset by one for the pull-to-refresh header
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											// Without a category, the detail screen is opened with
											// the meter's sn and id and from set to 0; with one,
											// the id and name are returned to the host with result
											// code 100 and the host is finished.
											if (TextUtils.isEmpty(categoryId)) {
												Intent intent = new Intent(
														context,
														FlowDetailActivity.class);
												intent.putExtra(
														"flow_detai_sn",
														flowItems
																.get(arg2 - 1).sn);
												intent.putExtra("from", 0);
												intent.putExtra(
														"flow_detai_id",
														flowItems
																.get(arg2 - 1).id);
												context.startActivity(intent);
											} else {
												Intent intent = new Intent();
												intent.putExtra("flow_id", flowItems.get(arg2 - 1).id);
												intent.putExtra("flow_name", flowItems.get(arg2 - 1).p_name);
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
																AdapterView<?> arg0,
																View arg1,
																int arg2,
																long arg3) {
															// The index is corrected for the header here, so
															// showDeleteDialog receives a flowItems index.
															showDeleteDialog(arg2 - 1);
															return true;
														}
													});
								} else {
									// An empty page after a pull-up beyond page 1 means the end of
									// the data, so the page is undone and a toast shown; any other
									// empty result hides the list behind the no-data layout.
									if (isLoadingMore && currentPage > 1) {
										currentPage--;
										Toast.makeText(context,
												R.string.no_more_data,
												Toast.LENGTH_SHORT).show();
										listView.onRefreshComplete();
									} else {
										listView.setVisibility(View.GONE);
										noDataLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						} else if (bean.code == 404) {
							// Code 404 is handled as an expired session: the stored mobile value
							// is cleared, the login screen started and the host activity finished.
							PrefsUtils.putValue(context, "mobile", "");
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
							if (getActivity() != null) {
								getActivity().finish();
							}
						} else {
							Toast.makeText(context,
									bean.msg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void error(HttpException exception) {
						loadingLayout.setVisibility(View.GONE);
						if (isLoadingMore && currentPage > 1) {
							currentPage--;
						}
						// Only an exception code of 0 swaps the list for the no-network layout;
						// other errors keep the current rows and just show the toast.
						if (exception.getExceptionCode() == 0) {
							listView.setVisibility(View.GONE);
							noNetLayout.setVisibility(View.VISIBLE);
						}
						if (context != null) {
							Toast.makeText(context,
									R.string.net_wrong, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Confirming dismisses the dialog and passes the item's id and its index to deleteFlow;
	 * cancelling only dismisses it.
	 */
	private void showDeleteDialog(final int position) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitleVisibility(View.GONE);
		dialog.setMessage(getResources().getString(R.string.confirm_delete));
		dialog.setPositiveButton(getResources().getString(R.string.sure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleteFlow(flowItems.get(position).id, position);
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void deleteFlow(int flowId, final int position) {
		HashMap<String, String> map = new HashMap<>();
		map.put("id", String.valueOf(flowId));
		String url = ApiEndpoints.baseUrl + ApiEndpoints.flowDelete;
		HttpHelper.postRequestWithCallback2(context, url, map, 1,
				new HttpCallBackListener2() {
					@Override
					public void success(int statusCode, String content) {
						CommonRespBean bean = JSON.parseObject(content,
								CommonRespBean.class);
						if (bean.code == 0) {
							// The row is removed by the index captured at long press, which
							// assumes flowItems has not changed while the request was pending.
							flowItems.remove(position);
							if (adapter != null) {
								adapter.update(flowItems);
							}
							// The cached total is decremented rather than refetched, for example
							// 12 becomes 11, which is posted with the flag true and stored back.
							int count = (Integer) PrefsUtils.getValue(context, "flow_all_number", 0);
							EventBus.getDefault().post(new EventUtil(count - 1, 0, true));
							PrefsUtils.putValue(context, "flow_all_number", count - 1);
							Toast.makeText(context, R.string.delete_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									bean.msg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void error(HttpException exception) {
						Toast.makeText(context,
								R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference lets late callbacks that check context skip their work after the
		// fragment has left its activity.
		context = null;
	}
}
