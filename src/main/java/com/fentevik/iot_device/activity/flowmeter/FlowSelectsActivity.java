/*
 * Lets the user pick several flow meters from a paged server list and hands the picks back to the
 * caller. loadData reads any earlier picks from the "data" extra. loadFirstPage, pull-to-refresh
 * and load-more then all go through requestFlowList, which fetches one page, marks rows whose id
 * matches an earlier pick and appends the page to flowItems. selectedItems is shared by the
 * response handler, the adapter's select and deselect callbacks and the search-result handler, and
 * the confirm button returns it with result code 100. Before page 1 is reloaded,
 * carrySelectionOver must run while flowItems still holds the old rows, so that picks not yet
 * shown survive the reload.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.adapter.flow.FlowMeterItemSelectsAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EventUtil;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//流量计多选列表
public class FlowSelectsActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView titleView;

	@ViewInject(R.id.tv_right)
	private TextView rightTextView;

	@ViewInject(R.id.ptrlistview)
	private ListView listView;

	@ViewInject(R.id.refreshLayout)
	private RefreshLayout refreshLayout;

	@ViewInject(R.id.nodata_rl)
	private RelativeLayout noDataLayout;
	
	private String uid;
	
	private String token;
	
	private Context context;
	
	/**
	 * Set by the refresh and load-more listeners so that the single response handler in
	 * requestFlowList knows which gesture started the request.
	 */
	private boolean isRefreshing;
	
	private boolean isLoadingMore;
	
	//实际分页用的
	private int currentPage;
	
	@ViewInject(R.id.flow_search)
	private LinearLayout searchLayout;

	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	protected FlowListBean flowListBean;

	/**
	 * Rows of every page loaded so far, in load order; the adapter is built over this list, and
	 * the positions passed to its select callbacks index into it.
	 */
	private List<FlowListBean.FlowList.FlowListDetail> flowItems = new ArrayList<FlowListBean.FlowList.FlowListDetail>();
	
	protected FlowMeterItemSelectsAdapter adapter;
	
	private String customerId;
	
	public static final String pageName = FlowSelectsActivity.class.getSimpleName();
	
	//选择的数据（UI）
	private ArrayList<FlowListBean.FlowList.FlowListDetail> selectedItems = new ArrayList<FlowListBean.FlowList.FlowListDetail>();
	
	/**
	 * Items passed in through the "data" extra. This field is first set in loadData, so it starts null
	 * when the caller sent no extra, and is rebuilt from the current selection whenever page 1 is
	 * reloaded. Each loaded page is matched against it by id.
	 */
	private ArrayList<FlowListBean.FlowList.FlowListDetail> previouslySelected = new ArrayList<FlowListBean.FlowList.FlowListDetail>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_flow_selects;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		
		CustomGifView avGif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
		// Set the source of your movie file
		avGif.setMovieResource(R.drawable.loading_gif);
		// Application context, used for prefs, toasts, network checks and the adapter.
		context = getApplicationContext();
	}

	@Override
	protected void loadData() {
		titleView.setText(getString(R.string.flow_meter));
		rightTextView.setText(this.getString(R.string.sure));
		
		Intent intent = getIntent();
		// Yields null when the caller sent no "data" extra; carrySelectionOver and the matching
		// loop in requestFlowList both check for null before using it.
		previouslySelected = (ArrayList<FlowListBean.FlowList.FlowListDetail>) intent.getSerializableExtra("data");
		
		// initRefresh must run before loadFirstPage because it sets customerId, which
		// requestFlowList sends as the cid filter.
		initRefresh();
		loadFirstPage();
	}

	@Override
	protected void initViewListener() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	@OnClick({ R.id.net_try, R.id.iv_back, R.id.tv_right, R.id.flow_search })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		
		case R.id.tv_right:
			// selectedItems holds only picks made or matched among loaded rows; entries still
			// waiting in previouslySelected are not part of the result.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("data", selectedItems);
			setResult(100, returnIntent);
			finish();
			break;
			
		case R.id.flow_search:
			// The search screen's answer is handled in onActivityResult, which switches on result
			// code 200 rather than on request code 1.
			Intent serachIntent = new Intent(FlowSelectsActivity.this, SearchActivity.class);
			serachIntent.putExtra("search_type", 101);
			serachIntent.putExtra("for_sel", true);
			serachIntent.putExtra("user_id", customerId);
			startActivityForResult(serachIntent, 1);
			break;

		case R.id.net_try:
			// Retry starts again from page 1, with the same selection carry-over as the first
			// load.
			loadFirstPage();
			break;
		}
	}

	/**
	 * 动态重载相关
	 */
	private void initRefresh() {
		currentPage = 1;

		uid = (String) PrefsUtils.getValue(context, "uid", "");
		token = (String) PrefsUtils.getValue(context, "token", "");

		Intent fromUserC = getIntent();
		// A null, empty or "-1" value sends no cid, so the list is not filtered by customer.
		customerId = fromUserC.getStringExtra("userId");

		refreshLayout.setRefreshHeader(new ClassicsHeader(context));
		refreshLayout.setRefreshFooter(new FalsifyFooter(context));
		refreshLayout.setEnableAutoLoadmore(true);// 开启自动加载功能（非必须）
		refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(final RefreshLayout refreshlayout) {
				isRefreshing = true;
				isLoadingMore = false;
				if (NetworkUtils.isNetworkAvailable(context)) {
					currentPage = 1;
					requestFlowList();
				} else {
					Toast.makeText(context, R.string.net_wrong,Toast.LENGTH_SHORT).show();
				}

				// The refresh animation is closed after a fixed 1300 ms, whether or not the
				// request has finished and even when no request was sent.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.finishRefresh();
					}
				}, 1300);
			}
		});
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(final RefreshLayout refreshlayout) {
				isRefreshing = false;
				isLoadingMore = true;
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The page is advanced before the request. The failure paths step it back: on
					// page 2, load-more asks for page 3, and an error returns currentPage to 2, so
					// the next load-more asks for page 3 again.
					currentPage += 1;
					
					requestFlowList();
				} else {
					Toast.makeText(context, R.string.net_wrong,Toast.LENGTH_SHORT).show();
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.finishLoadmore();
					}
				}, 1300);
			}
		});
	}

	/**
	 * Resets to page 1 and shows either the loading overlay or, without a network, the no-network
	 * layout.
	 */
	private void loadFirstPage() {
		currentPage = 1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Must run before flowItems.clear(), because carrySelectionOver compares earlier picks
			// against the rows still loaded.
			carrySelectionOver();
			flowItems.clear();
			loadingLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			requestFlowList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.net_wrong,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds previouslySelected as current picks plus earlier picks whose rows were never
	 * loaded, then empties selectedItems so the next page refills it. Example: earlier picks have
	 * ids 3 and 7, only id 3 was loaded, and the user kept it. The new list is row 3 plus pick 7.
	 * If row 3 had been deselected, it is dropped.
	 */
	private void carrySelectionOver() {
		ArrayList<FlowListBean.FlowList.FlowListDetail> kept = new ArrayList<FlowListBean.FlowList.FlowListDetail>(selectedItems);
		if (previouslySelected != null) {
			for (FlowListBean.FlowList.FlowListDetail item : previouslySelected) {
				boolean loaded = false;
				for (FlowListBean.FlowList.FlowListDetail row : flowItems) {
					if (row.id == item.id) {
						loaded = true;
						break;
					}
				}
				if (!loaded) {
					kept.add(item);
				}
			}
		}
		previouslySelected = kept;
		selectedItems.clear();
	}

	private void requestFlowList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", String.valueOf(2));
		params.put("currentPage", String.valueOf(currentPage));
		// 客户编号
		if (!TextUtils.isEmpty(customerId) && !customerId.equals("-1")) {
			params.put("cid", customerId);
		}
		HttpHelper.postRequestWithTag(getApplicationContext(), "getFlowList",
				ApiEndpoints.baseUrl + ApiEndpoints.flowList,
				params, 0, new HttpCallBackListener() {
					@Override
					public void success(int code, String body) {
						// 关闭勾圈
						loadingLayout.setVisibility(View.GONE);
						// The body is parsed first as the common envelope to read code and msg;
						// the full FlowListBean is parsed only when code is 0.
						CommonRespBean basebean = JSON.parseObject(body, CommonRespBean.class);
						if (basebean.code == 0) {

							flowListBean = JSON.parseObject(body, FlowListBean.class);
							// 发射流量计
							EventBus.getDefault().post(new EventUtil(flowListBean.data.count, 0, false));
							if (context!=null) {
								PrefsUtils.putValue(context, "flow_all_number", flowListBean.data.count);
							}
							
							if (flowListBean.code == 0) {
								
								// The total count decides whether load-more is offered: a count of
								// 25 enables it, and a count of 8 disables it.
								if (flowListBean.data.count>10) {
									refreshLayout.setEnableLoadmore(true);
								}else {
									refreshLayout.setEnableLoadmore(false);
								}
								
								// On a refresh, old rows stay visible until the new page arrives;
								// the selection is carried over before they are cleared.
								if (isRefreshing) {
									carrySelectionOver();
									flowItems.clear();
								}
								
								
								if (flowListBean.data.list.size() > 0) {
									
									// Every row on this page whose id equals any earlier pick is
									// marked selected and added to selectedItems.
									if (previouslySelected!=null && previouslySelected.size()!=0) {
										for (int i = 0; i < flowListBean.data.list.size(); i++) {
											for (int j = 0; j < previouslySelected.size(); j++) {
												if (previouslySelected.get(j).id == flowListBean.data.list.get(i).id) {
													flowListBean.data.list.get(i).isSelected = true;
													
													selectedItems.add(flowListBean.data.list.get(i));
												}
											}
										}
									}
									
									listView.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.GONE);
									flowItems.addAll(flowListBean.data.list);
									// The adapter is created once over flowItems; later pages only
									// call update.
									if (adapter == null) {
										adapter = new FlowMeterItemSelectsAdapter(context, flowItems, new FlowMeterItemSelectsAdapter.OnItemSelectListener() {
											
											@Override
											public void onItemSelected(int position) {
												selectedItems.add(flowItems.get(position));
											}

											@Override
											public void onItemDeselected(int position) {
												// remove drops the first element equal to the row
												// object at that position.
												selectedItems.remove(flowItems.get(position));
											}
										});
										listView.setAdapter(adapter);
										
									} else {
										adapter.update(flowItems);
									}

								} else {
									// An empty page during load-more past page 1 means the list is
									// exhausted, so load-more is turned off. An empty first page
									// shows the no-data layout instead.
									if (isLoadingMore && currentPage>1) {
										Toast.makeText(context, R.string.no_more_data,Toast.LENGTH_SHORT).show();
										refreshLayout.finishLoadmore();
										refreshLayout.setEnableLoadmore(false);
									}else {
										listView.setVisibility(View.GONE);
										noDataLayout.setVisibility(View.VISIBLE);
									}
								}
								
							}
						} else {
							// A non-zero response code also undoes the page advance made by
							// load-more.
							if (isLoadingMore && currentPage > 1) {
								currentPage -= 1;
							}
							// Code 404 clears the stored "mobile" value, opens the login screen
							// and closes this one; any other code shows the server's msg.
							if (basebean.code == 404) {
								PrefsUtils.putValue(context, "mobile", "");
								Intent intent = new Intent(context,LoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(context, basebean.msg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void error(int code) {
						// Network errors and failures both undo the page advance and replace the
						// list with the no-network layout.
						if (isLoadingMore && currentPage > 1) {
							currentPage -= 1;
						}
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void failure() {
						if (isLoadingMore && currentPage > 1) {
							currentPage -= 1;
						}
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.VISIBLE);
					}
				});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 200:
			// 搜索结果
			if (data!=null && adapter!=null) {
				// Without a "flow_id" extra, -1 is used. A searched meter is selected only if its
				// row is already loaded in the adapter.
				int searchId = data.getIntExtra("flow_id",-1);
				String searchName = data.getStringExtra("flow_name");
				
				// When nothing is selected, a new list replaces selectedItems. The adapter
				// callbacks read the field, so they use the new list.
				if (selectedItems==null || selectedItems.size()==0) {
					selectedItems = new ArrayList<FlowListBean.FlowList.FlowListDetail>();
					for (int i = 0; i < adapter.getList().size(); i++) {
						if (adapter.getList().get(i).id == searchId) {
							adapter.getList().get(i).isSelected = true;
							selectedItems.add(adapter.getList().get(i));
						}
					}
					adapter.notifyDataSetChanged();
				}else {
					if (selectedItems!=null && selectedItems.size()!=0) {
						// The id check keeps a meter that is already picked from being added
						// twice.
						boolean hasSame = false;
						for (int i = 0; i < selectedItems.size(); i++) {
							if (selectedItems.get(i).id == searchId) {
								hasSame = true;
								break;
							}
						}
						
						if (!hasSame) {
							for (int i = 0; i < adapter.getList().size(); i++) {
								if (adapter.getList().get(i).id == searchId) {
									adapter.getList().get(i).isSelected = true;
									selectedItems.add(adapter.getList().get(i));
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			break;
		}
	}
}
