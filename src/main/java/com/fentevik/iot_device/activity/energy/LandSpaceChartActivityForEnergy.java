/*
 * Shows one energy device's readings as a landscape line chart for a chosen time range. onCreate
 * reads the device id and range from the launching intent, then loadEnergyData posts that range to
 * the showdata endpoint; on success it serializes the dates and the first series and passes them
 * to loadChart, which posts them to the chart endpoint and renders the returned HTML in a WebView.
 * The four preset buttons recompute startTime from endTime and reload at once. The two time
 * buttons only change startTime or endTime through date pickers, and the search icon validates the
 * order of the range before reloading.
 */
package com.fentevik.iot_device.activity.energy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyShowDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.TimeUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * description：展示横屏折线趋势图
 */
public class LandSpaceChartActivityForEnergy extends Activity {
	@ViewInject(R.id.air_landspace_tv)
	private TextView tvTitle;
	@ViewInject(R.id.air_landspace_tv2)
	private TextView tvSearchToggle;
	@ViewInject(R.id.landspace_back)
	private ImageView backButton;
	@ViewInject(R.id.air_landspace_chart)
	private WebView chartWebView;
	/**
	 * Shown in place of the chart whenever a request fails, returns a non-zero code, or returns no
	 * series.
	 */
	@ViewInject(R.id.air_land_nodata_rl) private RelativeLayout noDataLayout;
	/**
	 * The four preset range buttons; each click handler restyles all four so only the clicked one
	 * is highlighted.
	 */
	@ViewInject(R.id.air_page4_bt1)
	private Button btnToday;
	@ViewInject(R.id.air_page4_bt2)
	private Button btnWeek;
	@ViewInject(R.id.air_page4_bt3)
	private Button btnMonth;
	@ViewInject(R.id.air_page4_bt4)
	private Button btnQuarter;
	/**
	 * Open the start and end pickers; each button's text mirrors the time last picked for it.
	 */
	@ViewInject(R.id.air_page4_bt5)
	private Button btnStartTime;
	@ViewInject(R.id.air_page4_bt6)
	private Button btnEndTime;
	@ViewInject(R.id.air_page4_search)
	private ImageView searchButton;
	@ViewInject(R.id.air_page4_ll1)
	private LinearLayout accurateLayout;
	@ViewInject(R.id.air_page4_ll2)
	private LinearLayout fastLayout;
	@ViewInject(R.id.air_landspace_tips) // 数据未加载成功提示文字
	private TextView loadingTips;

	/**
	 * Starts false; the title-bar toggle flips it and swaps which layout is visible.
	 */
	private boolean isFastSearch;
	private int energyId;
	private int chartType;
	private String userId;
	private String userToken;
	/**
	 * endTime anchors the preset ranges; startTime is derived from it by a preset or set by the
	 * start picker.
	 */
	private String endTime;
	private String startTime;
	/**
	 * Replaced with a new picker every time either time button is clicked.
	 */
	private CustomDatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landspace_chart_energy);
		// Must run before the listener below, which dereferences the injected backButton.
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initData has to come first because it fills energyId, startTime and endTime, which the
		// first request sends unchanged.
		initData();
		loadEnergyData(startTime, endTime);
		bindClickListeners();

		// 切换查询方式
		tvSearchToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFastSearch) {
					tvSearchToggle.setText(getResources().getString(R.string.fast_search));
					isFastSearch = true;
					accurateLayout.setVisibility(View.GONE);
					fastLayout.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
					// Entering this mode copies the range now in effect into the two time buttons,
					// so the pickers open on those times.
					btnStartTime.setText(startTime);
					btnEndTime.setText(endTime);
				} else {
					tvSearchToggle.setText(getResources().getString(R.string.accurate_search));
					isFastSearch = false;
					accurateLayout.setVisibility(View.VISIBLE);
					fastLayout.setVisibility(View.GONE);
					searchButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	* description：加载折线图
	*/
	protected void loadChart(String date, String model, int largeImg) {
		// The tip stays visible until the WebView reports the page finished; on a request error it
		// is never hidden.
		loadingTips.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<>(); // 参数map集合
		params.put("in_date", date);
		params.put("chartModel", model);
		// largeImg is sent as text, so 1 becomes "1"; loadEnergyData always passes 1.
		params.put("isLarge", String.valueOf(largeImg));

		HttpHelper.postRequestSimple(LandSpaceChartActivityForEnergy.this, ApiEndpoints.baseUrl + ApiEndpoints.reportEchartData, params,
				1, new HttpCallBackListener2() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void success(int code, String response) {
				// The response is rendered as an HTML page, so JavaScript and wide-viewport
				// settings are applied before loading it.
				chartWebView.getSettings().setJavaScriptEnabled(true);
				chartWebView.setHorizontalScrollBarEnabled(false);
				chartWebView.getSettings().setUseWideViewPort(true);
				// 监听页面加载进度
				chartWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						loadingTips.setVisibility(View.GONE);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
				});
				// A null base URL means the response string is loaded as the page itself, not
				// fetched from a location.
				chartWebView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
			}

			@Override
			public void error(HttpException e) {
				// On failure only a toast appears; the WebView keeps whatever it showed before.
				Toast.makeText(LandSpaceChartActivityForEnergy.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	* description：申请设备数据
	*/
	private void loadEnergyData(String startTime, String endTime) {
		HashMap<String, String> params = new HashMap<>(); // 参数map集合
		params.put("id", String.valueOf(energyId));
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		// Sent as the fixed value "1" on every request.
		params.put("from", "1");

		HttpHelper.postRequestWithCallback2(LandSpaceChartActivityForEnergy.this,
				ApiEndpoints.baseUrl + "Energyefficiency/showdata?", params, 0,
				new HttpCallBackListener2() {
					@Override
					public void success(int code, String response) {
						// The response is parsed twice: first into the common bean to read code
						// and msg, then into EnergyShowDataBean for the data.
						CommonRespBean resp = JSON.parseObject(response, CommonRespBean.class);
						if (resp.code == 0) {
							noDataLayout.setVisibility(View.GONE);
							EnergyShowDataBean myData = JSON.parseObject(response, EnergyShowDataBean.class);
							List<String> xList = new ArrayList<>();
							List<Object> seriesList = new ArrayList<>();
							xList.addAll(myData.data.in_date);
							seriesList.addAll(myData.data.chartModel);

							// Only the first series is charted. Dates go as a JSON array and the
							// series as one JSON value, e.g. two dates become ["d1","d2"].
							if (seriesList.size() > 0) {
								chartWebView.setVisibility(View.VISIBLE);
								String myDates = JSON.toJSONString(xList);
								String model = JSON.toJSONString(seriesList.get(0));
								loadChart(myDates, model, 1);
							} else {
								chartWebView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						} else if (resp.code == 404) {
							Toast.makeText(LandSpaceChartActivityForEnergy.this, resp.msg, Toast.LENGTH_SHORT).show();
							PrefsUtils.putValue(LandSpaceChartActivityForEnergy.this, "mobile", "");
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							// Any other code falls back to the no-data layout without a message.
							chartWebView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void error(HttpException e) {
						// A network failure hides the chart and shows both the no-data layout and
						// a toast.
						chartWebView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	* description：初始化从上一个页面传递过来的数据
	*/
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The previous screen must supply these extras; the two times become the initial query
		// range.
		chartType = bundle.getInt("air_which_chart");
		energyId = bundle.getInt("energy_id");
		startTime = bundle.getString("air_stime");
		endTime = bundle.getString("air_etime");
		userId = (String) PrefsUtils.getValue(this, "uid", "");
		userToken = (String) PrefsUtils.getValue(this, "token", "");

		// 默认选中查询“今天”
		btnToday.setBackgroundResource(R.drawable.bg_blue_left);
		// The highlighted "today" button is labelled with the end time passed in, not with fixed
		// text.
		btnToday.setText(endTime);
	}

	/**
	* description：绑定按钮的监听事件
	*/
	private void bindClickListeners() {
		// 查询今日
		btnToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only startTime moves; endTime stays the anchor, so the range runs from the start
				// of endTime's day to endTime itself.
				startTime = TimeUtils.getDayStart(endTime);
				btnToday.setBackgroundResource(R.drawable.bg_blue_left);
				btnToday.setTextColor(getResources().getColor(R.color.white));

				btnWeek.setBackgroundResource(R.color.white);
				btnWeek.setTextColor(getResources().getColor(R.color.login_button_color));
				btnMonth.setBackgroundResource(R.color.white);
				btnMonth.setTextColor(getResources().getColor(R.color.login_button_color));
				btnQuarter.setBackgroundResource(R.drawable.bg_white_right);
				btnQuarter.setTextColor(getResources().getColor(R.color.login_button_color));
				loadEnergyData(startTime, endTime);
			}
		});

		// 查询7天
		btnWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The week, month and quarter presets pass offsets of -7, -30 and -90 to
				// AppUtils.addDays, each counted back from the current endTime.
				startTime = AppUtils.addDays(endTime, -7);
				btnToday.setBackgroundResource(R.drawable.bg_white_left);
				btnToday.setTextColor(getResources().getColor(R.color.login_button_color));

				// The middle buttons use plain colors, while the outer ones use left and right
				// drawables, matching their place in the row.
				btnWeek.setBackgroundResource(R.color.login_button_color);
				btnWeek.setTextColor(getResources().getColor(R.color.white));
				btnMonth.setBackgroundResource(R.color.white);
				btnMonth.setTextColor(getResources().getColor(R.color.login_button_color));
				btnQuarter.setBackgroundResource(R.drawable.bg_white_right);
				btnQuarter.setTextColor(getResources().getColor(R.color.login_button_color));
				loadEnergyData(startTime, endTime);
			}
		});

		// 查询30天
		btnMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime = AppUtils.addDays(endTime, -30);
				btnToday.setBackgroundResource(R.drawable.bg_white_left);
				btnToday.setTextColor(getResources().getColor(R.color.login_button_color));

				btnWeek.setBackgroundResource(R.color.white);
				btnWeek.setTextColor(getResources().getColor(R.color.login_button_color));
				btnMonth.setBackgroundResource(R.color.login_button_color);
				btnMonth.setTextColor(getResources().getColor(R.color.white));
				btnQuarter.setBackgroundResource(R.drawable.bg_white_right);
				btnQuarter.setTextColor(getResources().getColor(R.color.login_button_color));
				loadEnergyData(startTime, endTime);
			}
		});

		// 查询三个月
		btnQuarter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime = AppUtils.addDays(endTime, -90);
				btnToday.setBackgroundResource(R.drawable.bg_white_left);
				btnToday.setTextColor(getResources().getColor(R.color.login_button_color));

				btnWeek.setBackgroundResource(R.color.white);
				btnWeek.setTextColor(getResources().getColor(R.color.login_button_color));
				btnMonth.setBackgroundResource(R.color.white);
				btnMonth.setTextColor(getResources().getColor(R.color.login_button_color));
				btnQuarter.setBackgroundResource(R.drawable.bg_blue_right);
				btnQuarter.setTextColor(getResources().getColor(R.color.white));
				loadEnergyData(startTime, endTime);
			}
		});

		// 精确查询的开始时间
		btnStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the start button and clears the end button before the picker opens,
				// so the active side is visible.
				btnStartTime.setBackgroundResource(R.drawable.bg_blue_left);
				btnStartTime.setTextColor(getResources().getColor(R.color.white));

				btnEndTime.setBackgroundResource(R.drawable.bg_white_right);
				btnEndTime.setTextColor(getResources().getColor(R.color.login_button_color));

				showStartDatePicker(btnStartTime);
			}
		});

		// 精确查询的结束时间
		btnEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnStartTime.setBackgroundResource(R.drawable.bg_white_left);
				btnStartTime.setTextColor(getResources().getColor(R.color.login_button_color));

				btnEndTime.setBackgroundResource(R.drawable.bg_blue_right);
				btnEndTime.setTextColor(getResources().getColor(R.color.white));

				showEndDatePicker(btnEndTime);
			}
		});

		// 查询
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers only update the fields; a request is sent only here, and only if the
				// check passes. Otherwise a toast is shown and nothing is loaded.
				if (!AppUtils.isEndTimeNotEarlier(startTime, endTime)) {
					Toast.makeText(LandSpaceChartActivityForEnergy.this,
							getResources().getString(R.string.time_wrong), Toast.LENGTH_SHORT).show();
				} else {
					loadEnergyData(startTime, endTime);
				}
			}
		});
	}

	// 开始时间日期选择控件
	private void showStartDatePicker(final Button time) {
		// Uses the same "yyyy-MM-dd HH:mm" pattern as the fixed lower bound, so both bounds passed
		// to the picker share one format, the upper one being the current minute.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String currentTime = sdf.format(new Date());
		datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time1) { // 回调接口，获得选中的时间
				time.setText(time1);
				// The value is read back from the button text and trimmed, so startTime equals the
				// trimmed picked string.
				startTime = time.getText().toString().trim();
			}
		}, "2016-01-01 00:00", currentTime);
		datePicker.show(time.getText().toString()); // 初始化开始时间日期数据
		datePicker.showSpecificTime(true); // 显示时和分
		datePicker.setIsLoop(true);
	}

	// 结束时间日期选择控件
	private void showEndDatePicker(final Button time) {
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String currentTime = sdf.format(new Date());
		datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time1) { // 回调接口，获得选中的时间
				time.setText(time1);
				// A changed endTime also moves the preset ranges, since every preset is computed
				// from endTime.
				endTime = time.getText().toString().trim();
			}
		}, "2016-01-01 00:00", currentTime);
		datePicker.show(time.getText().toString());
		datePicker.showSpecificTime(true);
		datePicker.setIsLoop(true);
	}

	// 友盟页面记录开始
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page record; it is paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	// 友盟页面记录结束
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
