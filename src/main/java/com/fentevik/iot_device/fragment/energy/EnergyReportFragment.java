/*
 * Shows a paged list of energy reports for the item whose id arrives in the host activity's
 * "energy_id" intent extra, with week, month and year tabs that set report type 0, 1 or 2.
 * reloadData resets to page 1 and calls requestReportList, which posts id, type and currentPage;
 * parseResponse then merges each page into reportList, the list the adapter shows, and switches
 * between list, no-data and no-network overlays. Pull-to-refresh restarts at page 1, and load-more
 * asks for the next page. Tapping a row opens ReportH5Activity for that row's date range. The
 * filter icon opens a bottom dialog whose chosen type chip and time range open a signed meter-read
 * report page in MyWebActivity.
 */
package com.fentevik.iot_device.fragment.energy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.adapter.flow.StatisticsReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EnergyReportFragment extends Fragment{
	
	/**
	 * Set in onAttach and cleared in onDetach; the request success callback returns early when it
	 * is null, so a response that arrives after detach is dropped.
	 */
	private Context context;
	
	@ViewInject(R.id.statics_report_week)
	private TextView weekText;

	@ViewInject(R.id.statics_report_mon)
	private TextView monthText;

	@ViewInject(R.id.statics_report_year)
	private TextView yearText;

	@ViewInject(R.id.statics_report_refresh)
	private RefreshLayout refreshLayout;

	@ViewInject(R.id.statics_report_lv)
	private ListView listView;
	@ViewInject(R.id.iv_shaixuan)
	private ImageView filterIcon;
	
	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	@ViewInject(R.id.no_data_rl)
	private RelativeLayout noDataLayout;
	
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;

	/**
	 * Null means the next non-empty page builds a new adapter and sets it on the list; later pages
	 * only call update. It is reset on reload, on a tab switch and when the view is destroyed.
	 */
	private StatisticsReportListAdapter adapter;

	private Dialog dialog;

	/**
	 * One-based page number sent as "currentPage"; reset to 1 by reloadData and refresh, raised by
	 * one on each load-more.
	 */
	private int currentPage = 1;

	/**
	 * The same list instance is handed to the adapter, so pages pile up here; it is cleared by
	 * reloadData and by a refresh response.
	 */
	private ArrayList<FlowReportListBean.DataBean.ListBean> reportList = new ArrayList<FlowReportListBean.DataBean.ListBean>();

	/**
	 * Last range accepted in the filter dialog; it prefills the dialog the next time it opens.
	 */
	private String startTime, endTime;
	/**
	 * 0 week, 1 month, 2 year, as set by the tabs; sent as "type" and compared against the
	 * captured type to drop stale responses.
	 */
	private int reportType; 

	private String energyId;
	/**
	 * Records which gesture started the latest request; parseResponse clears the list only when
	 * this is true, because load-more must append.
	 */
	private boolean isRefresh;
	/**
	 * Used with currentPage to tell end of data from an empty result. Example: after a load-more
	 * it stays true, but a tab switch resets currentPage to 1, so an empty reply shows the no-data
	 * overlay rather than the no-more-data toast.
	 */
	private boolean isLoadMore;
	
	/**
	 * Chip highlighted in the open dialog; it becomes selectedIndex only when submit passes the
	 * time check, so closing the dialog discards it.
	 */
	private int pendingIndex = 0;
	private int selectedIndex = 0;
	
	/**
	 * Sent as the "sn" parameter of the report web URL.
	 */
	private String deviceSn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as a field because the network callbacks need a context and check it for null.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_statics, container, false);
		// Injection must run before initView and reloadData, which both use the injected views.
		ViewUtils.inject(this, view);
		initView();
		reloadData();
		return view;
	}

	/**
	 * On a network, hides the no-net overlay and detaches the adapter so the first page builds a
	 * fresh one; offline, it hides the list and the no-data overlay and shows the no-net overlay.
	 */
	private void reloadData() {
		currentPage = 1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (noNetLayout.getVisibility() == View.VISIBLE) {
				noNetLayout.setVisibility(View.GONE);
			}
			reportList.clear();
			adapter = null;
			listView.setAdapter(null);
			requestReportList();
		} else {
			if (noDataLayout.getVisibility() == View.VISIBLE) {
				noDataLayout.setVisibility(View.GONE);
			}
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// timed.
		MobclickAgent.onPageStart("ReportStatisticsFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReportStatisticsFragment");
	}

	
	/**
	 * Reads the energy id, selects the week tab, starts the loading animation and wires the
	 * refresh layout. Both gesture handlers stop their animation after a fixed 1300 ms, whatever
	 * the request outcome.
	 */
	private void initView() {
		energyId = getActivity().getIntent().getStringExtra("energy_id");
		
		clearTabSelection();
		weekText.setSelected(true);
		reportType = 0;
		
		((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);

		filterIcon.setVisibility(View.VISIBLE);

		refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
		refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
		// Load-more may fire even when the list does not fill the screen; parseResponse turns it
		// off once a later page comes back empty.
		refreshLayout.setEnableAutoLoadmore(true);
		refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				isRefresh = true;
				isLoadMore = false;

				if (noDataLayout.getVisibility() == View.VISIBLE) {
					noDataLayout.setVisibility(View.GONE);
				}

				if (noNetLayout.getVisibility() == View.VISIBLE) {
					noNetLayout.setVisibility(View.GONE);
				}

				// Offline, a refresh only shows a toast; the rows stay while both overlays are
				// hidden.
				if (NetworkUtils.isNetworkAvailable(context)) {
					currentPage = 1;
					requestReportList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
				}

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
			public void onLoadmore(RefreshLayout refreshlayout) {
				isRefresh = false;
				isLoadMore = true;

				if (NetworkUtils.isNetworkAvailable(context)) {
					// The page is raised before the request, so the response handled in
					// parseResponse belongs to page currentPage.
					currentPage++;
					requestReportList();
				} else {
					Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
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
	 * Captures reportType so that, for example, a week request (0) answered after the user has
	 * tapped month (1) fails the requestType != reportType check and is ignored. A transport error
	 * shows the no-network overlay in place of the list.
	 */
	private void requestReportList() {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("id", energyId);
		requestMap.put("type", String.valueOf(reportType));
		requestMap.put("currentPage", String.valueOf(currentPage));
		final int requestType = reportType;

		HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "Energyefficiency/reportList?", requestMap, 0, new HttpCallBackListener2() {
			@Override
			public void success(int t, String result) {
				
				Log.e("test", "统计报表="+result);
				if (context == null || requestType != reportType) return;
				loadingLayout.setVisibility(View.GONE);
                parseResponse(result);
			}

			@Override
			public void error(HttpException error) {
				if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Parses the body twice: first as CommonRespBean to read code and msg, then, only for code 0,
	 * as FlowReportListBean for the rows.
	 */
	private void parseResponse(String result) {
        CommonRespBean resp = JSON.parseObject(result, CommonRespBean.class);
        if (resp.code == 0) {
            FlowReportListBean reportListBean = null;
            reportListBean = JSON.parseObject(result, FlowReportListBean.class);

            // Refresh replaces the rows; load-more and the first load append, and the first load's
            // list was already emptied by reloadData.
            if (isRefresh) {
                reportList.clear();
            }
            if (reportListBean.data.list.size() > 0) {
                reportList.addAll(reportListBean.data.list);
                // Re-enables load-more, which an earlier empty page may have turned off.
                refreshLayout.setEnableLoadmore(true);
                listView.setVisibility(View.VISIBLE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (adapter == null) {
                    adapter = new StatisticsReportListAdapter(context, reportList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(reportList);
                }
                // The listener reads reportList and reportType when the row is tapped, so it
                // follows later pages and tab changes.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), ReportH5Activity.class);
                        intent.putExtra("type", reportType);
                        intent.putExtra("start_time", reportList.get(position).startDate);
                        intent.putExtra("end_time", reportList.get(position).endDate);
                        // energyId must be a decimal integer string here, or Integer.valueOf
                        // throws NumberFormatException.
                        intent.putExtra("p_id", Integer.valueOf(energyId));
                        intent.putExtra("device_type", 0);
                        startActivity(intent);
                    }
                });
            } else {
                // An empty page after page 1 from load-more keeps the shown rows and stops further
                // load-more; any other empty result shows the no-data overlay.
                if (isLoadMore && currentPage > 1) {
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    listView.setVisibility(View.GONE);
                    if (noNetLayout.getVisibility() == View.VISIBLE) {
                        noNetLayout.setVisibility(View.GONE);
                    }
                    if (noDataLayout.getVisibility() == View.GONE) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (resp.code == 10) {
            listView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            if (noDataLayout.getVisibility() == View.GONE) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (resp.code == 404) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), resp.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                PrefsUtils.putValue(getActivity(), "uid", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else {
            // Any other code only shows the server message.
            Toast.makeText(context, resp.msg, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Each tab sets reportType before reloadData, so the request it sends already carries the new
	 * type.
	 */
	@OnClick({R.id.net_try, R.id.statics_report_week, R.id.statics_report_mon, R.id.statics_report_year, R.id.iv_shaixuan})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.net_try:
			reloadData();
			break;
		case R.id.statics_report_week:
			adapter = null;
			clearTabSelection();
			weekText.setSelected(true);
			reportType = 0;
			reloadData();
			break;
		case R.id.statics_report_mon:
			adapter = null;
			clearTabSelection();
			monthText.setSelected(true);
			reportType = 1;
			reloadData();
			break;
		case R.id.statics_report_year:
			adapter = null;
			clearTabSelection();
			yearText.setSelected(true);
			reportType = 2;
			reloadData();
			break;
		case R.id.iv_shaixuan:
			showFilterDialog();
			break;
		}
	}
	
	/**
	 * Builds one chip per entry in report_statistics_type, stopping at the first null, and marks
	 * the committed selection. Chip i is child i of the flow layout because the layout is emptied
	 * before adding. Submit checks the range with AppUtils.isEndTimeNotEarlier, then commits the
	 * index and times and opens the report page.
	 */
	private void showFilterDialog() {
		String[] titles = getResources().getStringArray(R.array.report_statistics_type);
		// Starts from the committed choice so a chip picked in an earlier, closed dialog is not
		// carried over.
		pendingIndex = selectedIndex;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reportstatistics_select, null);
		
		ImageView close = (ImageView) dialogView.findViewById(R.id.dialog_fcs_close);
		final TextView startText = (TextView) dialogView.findViewById(R.id.dialog_starttime);
		final TextView endText = (TextView) dialogView.findViewById(R.id.dialog_endtime);
		Button submit = (Button) dialogView.findViewById(R.id.dialog_sure);

		dialog = AppUtils.createBottomDialog(context, dialogView);

		final FlowLayout flowLayout = (FlowLayout) dialogView.findViewById(R.id.flowLayout);
		
		// Falls back to AppUtils.getCurrentDateTime when no range has been accepted yet.
		startText.setText(!TextUtils.isEmpty(startTime) ? startTime : AppUtils.getCurrentDateTime());
		endText.setText(!TextUtils.isEmpty(endTime) ? endTime : AppUtils.getCurrentDateTime());

		flowLayout.removeAllViews();
		context.getResources().getString(R.string.all);
		if (titles != null && titles.length != 0) {
			final int count = titles.length;
			for (int i = 0; i < count; i++) {
				if (titles[i] == null) break;
				
				final View createView = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
				TextView tv = (TextView) createView.findViewById(R.id.tv_content);
				tv.setText(titles[i]);
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				((LinearLayout.LayoutParams) params).rightMargin = DensityUtils.dp2px(context, 5.0F);
				flowLayout.addView(createView, params);
				
				final int index = i;
				
				if (selectedIndex == index) {
					flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
					((TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
				} else {
					flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_blue_stroke);
					((TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
				}
				
				final int index1 = index;
				createView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the pending choice changes here; the chip is repainted and every
						// other chip reset to the unselected style.
						pendingIndex = index1;
						
						flowLayout.getChildAt(index1).setBackgroundResource(R.drawable.bg_login_button);
						((TextView) flowLayout.getChildAt(index1).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

						int buttonCount = count;
						for (int j = 0; j < buttonCount; j++) {
							if (index1 != j) {//未选中的
								flowLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_blue_stroke);
								((TextView) flowLayout.getChildAt(j).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
							}
						}
					}
				});
			}
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//判断时间
				boolean isTimeOk = AppUtils.isEndTimeNotEarlier(startText, endText);
				if (!isTimeOk) {
					Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
				} else {
					selectedIndex = pendingIndex;
					startTime = startText.getText().toString();
					endTime = endText.getText().toString();
					// The chip index, not the tab's reportType, is sent as the report type.
					openReportWeb(String.valueOf(pendingIndex), startTime, endTime);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		

		startText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(startText);
			}
		});

		endText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(endText);
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Opens a picker bounded from the fixed lower limit to the current minute, starting at the
	 * field's current text, and writes the picked value back into that field.
	 */
	private void showDatePicker(final TextView textView) {
		// This format must match the picker's lower bound "2016-01-01 00:00" and the text passed
		// to show.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String now = simpleDateFormat.format(new Date());

		CustomDatePicker datePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				textView.setText(time);
			}
		}, "2016-01-01 00:00", now);
		datePicker.show(textView.getText().toString());
		datePicker.showSpecificTime(true);
		datePicker.setIsLoop(true);
	}

	/**
	 * The reportType parameter hides the field of the same name; it holds the dialog's chip index.
	 * Builds a signed meterReadReport URL from type, range, id and sn and opens it in
	 * MyWebActivity with type "3".
	 */
	private void openReportWeb(String reportType, String startTime, String endTime) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("type", reportType);
		requestMap.put("starttime", startTime);
		requestMap.put("endtime", endTime);
		requestMap.put("id", String.valueOf(energyId));
		requestMap.put("sn", deviceSn);

		Intent intent = new Intent(getContext(), MyWebActivity.class);
		// The signed URL is built once for this log line and again for the intent extra.
		Log.d("tf123", "url " + HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl + "Energyefficiency/meterReadReport?", getContext(), requestMap));
		intent.putExtra("url", HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl + "Energyefficiency/meterReadReport?", getContext(), requestMap));
		intent.putExtra("title", getResources().getString(R.string.energy_analysis) + getResources().getString(R.string.statistics_report));
		intent.putExtra("type", "3");
		startActivity(intent);
	}
	
	/**
	 * Called before one tab is set selected, so exactly one tab is highlighted.
	 */
	private void clearTabSelection() {
		weekText.setSelected(false);
		monthText.setSelected(false);
		yearText.setSelected(false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A recreated view has a new ListView, so the next page must build a new adapter for it.
		adapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this the success callback returns early on its null-context check.
		context = null;
	}
}
