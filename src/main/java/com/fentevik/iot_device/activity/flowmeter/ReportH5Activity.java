/*
 * Loads a server-rendered report for one device and shows the returned HTML in a WebView.
 * parseIntent reads the date range, report type, device id and device type from the extras, and
 * picks the endpoint from the device type. loadReport then posts the remaining values to that
 * endpoint. A request error hides the WebView behind the no-network layout, whose retry button
 * reruns loadReport with the same values.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ReportH5Activity extends Activity {

	@ViewInject(R.id.air_landspace_tips)
	private TextView tipsView;

	@ViewInject(R.id.air_landspace_chart)
	private WebView chartWebView;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	@ViewInject(R.id.air_land_nodata_rl)
	private RelativeLayout noDataLayout;

	/* 其它参数 */
	private String startDate;
	/**
	 * Both dates are sent exactly as received in "start_time" and "end_time", so their format is
	 * set by the caller.
	 */
	private String endDate;
	private int reportType;
	private int pId;
	/**
	 * Chooses the endpoint in parseIntent; it is not sent in the request.
	 */
	private int deviceType;
	private String reportUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landspace_chart4);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);

		// parseIntent must run first because it sets reportUrl and every request parameter.
		parseIntent();

		loadReport();
	}

	private void loadReport() {
		HashMap<String, String> reportParams = new HashMap<String, String>();

		// The report type, date range and device id ("p_id", defaulting to 0) are the only
		// parameters; deviceType is used only to choose the URL.
		reportParams.put("type", String.valueOf(reportType));
		reportParams.put("startDate", startDate);
		reportParams.put("endDate", endDate);
		reportParams.put("id", String.valueOf(pId));
		HttpHelper.postRequestSimple(this, reportUrl, reportParams, 0, new HttpCallBackListener2() {
			
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void success(int code, String body) {
				chartWebView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				chartWebView.getSettings().setJavaScriptEnabled(true);
				chartWebView.setHorizontalScrollBarEnabled(false);
				// 设置此属性，可任意比例缩放
				chartWebView.getSettings().setUseWideViewPort(true);
				chartWebView.setWebViewClient(new WebViewClient() {
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						tipsView.setVisibility(View.GONE);
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						
						tipsView.setVisibility(View.VISIBLE);
					}
					
				});
				
				// With a null base URL, the HTML loads against about:blank, so relative links
				// inside it resolve against nothing.
				chartWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
			}
			
			@Override
			public void error(HttpException exception) {
				// A failed request hides the WebView and shows the no-network layout, whose retry
				// button is handled in onClick.
				chartWebView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void parseIntent() {
		Intent intent = getIntent();
		startDate = intent.getStringExtra("start_time");
		endDate = intent.getStringExtra("end_time");
		reportType = intent.getIntExtra("type", 0);
		pId = intent.getIntExtra("p_id", 0);
		deviceType = intent.getIntExtra("device_type", 0);

		// Device types 0 to 6 each map to one endpoint, with type 1 taken from ApiEndpoints; any
		// other value leaves reportUrl null.
		switch (deviceType) {
		// 空压机
		case 3:
			reportUrl = ApiEndpoints.baseUrl + "Compressor/report?";
			break;

		// 能效
		case 0:
			reportUrl = ApiEndpoints.baseUrl + "Energyefficiency/report?";
			break;

		// 电力
		case 2:
			reportUrl = ApiEndpoints.baseUrl + "electricity/report?";
			break;

		// 流量计
		case 1:
			reportUrl = ApiEndpoints.baseUrl + ApiEndpoints.flowReport;
			break;

		case 4:
			reportUrl = ApiEndpoints.baseUrl + "station/timeDetectReport?";
			break;

		// 容量
		case 5:
			reportUrl = ApiEndpoints.baseUrl + "flowmetercapacity/reportChart?";
			
			break;
		case 6:
			reportUrl = ApiEndpoints.baseUrl + "energyefficiency/multReport?";
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.landspace_back, R.id.net_try })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.landspace_back:
			finish();
			break;

		case R.id.net_try:
			// Retry reuses the values parsed at creation; the extras are not read again.
			loadReport();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
