/*
 * Shows a paged list of alarm records for one device, keyed by intent extras that the host
 * activity carries. onCreateView runs initRefresh first, because it reads those extras into the
 * fields that requestAlarmList sends as parameters, and then runs loadData for page 1. Each
 * response goes to handleResponse, which checks the result code and switches between the list,
 * loading, empty and no-network layouts. Pull-to-refresh resets to page 1 and replaces the rows,
 * load-more advances the page and appends, and the retry button runs loadData again.
 */
package com.fentevik.iot_device.fragment.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.flow.DeviceAlarmListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.DeviceAlarmListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceAlarmListFragment extends Fragment {

	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.no_data_rl)
	private RelativeLayout noDataLayout;

	@ViewInject(R.id.refreshLayout)
	private RefreshLayout refreshLayout;

	@ViewInject(R.id.device_alarm_lv)
	private ListView alarmListView;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	private Context context;
	/**
	 * One-based page number sent as "currentPage". loadData and refresh reset it to 1, and each
	 * load-more raises it by one.
	 */
	private int currentPage = 1;
	/**
	 * Set by the two listeners so handleResponse knows the request's origin. Both are false on the
	 * first load, so that page is appended to the list loadData just cleared.
	 */
	private boolean isRefreshing , isLoadingMore;
	private DeviceAlarmListAdapter alarmListAdapter;
	/**
	 * Rows from every page fetched so far. After the first non-empty page, the adapter is given
	 * this same list.
	 */
	private ArrayList<DeviceAlarmListBean.AlarmData.AlarmList> alarmList = new ArrayList<>();
	/**
	 * Filled in initRefresh from the intent. A missing extra gives -1, which is sent as the string
	 * "-1".
	 */
	private int from, flowDetailId , isDetect;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Uses the hosting activity as context. onDetach clears it.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_device_alarm_list, container, false);
		ViewUtils.inject(this, rootView);
		CustomGifView loadingGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
		loadingGifView.setMovieResource(R.drawable.loading_gif);

		initRefresh();
		loadData();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DeviceAlarmListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DeviceAlarmListFragment");
	}

	private void initRefresh() {
		// The device id comes from the "flow_detai_id" extra, which becomes "p_id" in the request.
		from = getActivity().getIntent().getIntExtra("from", -1);
		flowDetailId = getActivity().getIntent().getIntExtra("flow_detai_id", -1);
		isDetect = getActivity().getIntent().getIntExtra("is_detect", -1);

		refreshLayout.setRefreshHeader(new ClassicsHeader(context));
		refreshLayout.setRefreshFooter(new FalsifyFooter(context));
		refreshLayout.setEnableAutoLoadmore(true);
		/*刷新数据*/
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout1) {
				isRefreshing = true;
				isLoadingMore = false;
				currentPage = 1;
				// Hides any empty or offline overlay so the new response can decide what to show.
				if (noDataLayout.getVisibility() == View.VISIBLE) {
					noDataLayout.setVisibility(View.GONE);
				}
				if (noNetLayout.getVisibility() == View.VISIBLE) {
					noNetLayout.setVisibility(View.GONE);
				}
				requestAlarmList();

				// Ends the refresh animation after a fixed 1300 ms, whether or not the response
				// has arrived.
				alarmListView.postDelayed(new Runnable() {
							public void run() {
								refreshLayout.finishRefresh();
							}
						}
						, 1300);
			}
		});
		/*加载更多*/
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshLayout1) {
				isRefreshing = false;
				isLoadingMore = true;
				currentPage++;
				requestAlarmList();

				alarmListView.postDelayed(new Runnable() {
							public void run() {
								refreshLayout.finishLoadmore();
							}
						}
						, 1300);
			}
		});
	}

	private void loadData() {
		// When offline, no request is made. The retry button on the no-network layout comes back
		// here.
		if (NetworkUtils.isNetworkAvailable(context)) {
			currentPage = 1;
			// Dropping old rows here keeps a retry from appending a second copy of page 1.
			alarmList.clear();
			noNetLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			requestAlarmList();
		} else {
			loadingLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			alarmListView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestAlarmList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("p_id", String.valueOf(flowDetailId));
		params.put("from", String.valueOf(from));
		params.put("currentPage", String.valueOf(currentPage));
		params.put("is_detect", String.valueOf(isDetect));

		HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "alarm/alarmlist?", params, 0, new HttpCallBackListener2() {
			@Override
			public void success(int result, String s) {
				loadingLayout.setVisibility(View.GONE);
				handleResponse(s);
			}

			@Override
			public void error(HttpException e) {
				// Any HTTP failure is shown as the no-network state, even when there were rows
				// before.
				loadingLayout.setVisibility(View.GONE);
				alarmListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void handleResponse(String response) {
		// The body is parsed twice: once into the shared envelope to read code and msg, and again
		// into the full alarm bean only when code is 0.
		CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
		if (commonRespBean.code == 0) {
			DeviceAlarmListBean alarmData = JSON.parseObject(response, DeviceAlarmListBean.class);
			/*判断是否还需打开加载更多*/
			if (alarmData.data.total > 10) {
				refreshLayout.setEnableLoadmore(true);
			} else {
				refreshLayout.setEnableLoadmore(false);
			}

			// A pull-to-refresh replaces the accumulated rows instead of adding page 1 to them.
			if (isRefreshing) {
				alarmList.clear();
			}

			if (alarmData.data.list.size() > 0) {
				alarmList.addAll(alarmData.data.list);

				// The adapter is built once per view. Later pages call update with the same list.
				if (alarmListAdapter == null) {
					alarmListAdapter = new DeviceAlarmListAdapter(context, alarmList);
					alarmListView.setAdapter(alarmListAdapter);
				} else {
					alarmListAdapter.update(alarmList);
				}

				if (alarmListView.getVisibility() == View.GONE) {
					alarmListView.setVisibility(View.VISIBLE);
				}

				if (noDataLayout.getVisibility() == View.VISIBLE) {
					noDataLayout.setVisibility(View.GONE);
				}
			} else {
				// An empty page during load-more beyond page 1 means the end of the data, so
				// load-more is switched off. An empty first page or refresh shows the no-data
				// layout instead.
				if (isLoadingMore && currentPage > 1) {
					Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					// 更新刷新与加载状态
					refreshLayout.finishLoadmore();
					refreshLayout.setEnableLoadmore(false);
				} else {
					alarmListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (commonRespBean.code == 10) {
			alarmListView.setVisibility(View.GONE);
			if (noNetLayout.getVisibility() == View.VISIBLE) {
				noNetLayout.setVisibility(View.GONE);
			}
			noDataLayout.setVisibility(View.VISIBLE);
		} else if (commonRespBean.code == 404) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
				PrefsUtils.putValue(getActivity(), "mobile", "");
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			}
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick({R.id.net_try})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.net_try:
				loadData();
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the adapter along with its ListView, so the next onCreateView builds a new one.
		alarmListAdapter = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}
}
