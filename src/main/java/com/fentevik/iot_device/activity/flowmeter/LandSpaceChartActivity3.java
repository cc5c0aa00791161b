/*
 * Shows one flow-meter chart full screen. The x-axis labels and the chosen chart model are posted
 * to the report chart endpoint, and the HTML that comes back is rendered in a WebView.
 * loadArguments must run before loadChart because it builds the JSON strings the request sends.
 * The retry button calls loadChart again with the same strings.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.flowmeter.FlowShowDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LandSpaceChartActivity3 extends Activity {

	@ViewInject(R.id.landspace3_tips)
	private TextView tipsView;

	@ViewInject(R.id.landspace_back)
	private ImageView closeView;

	@ViewInject(R.id.landspace_chart)
	private WebView chartWebView;

	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;

	@ViewInject(R.id.net_try)
	private Button tryButton;

	/**
	 * Index into the "chart" list; it picks which chart model is sent.
	 */
	private int which_chart;

	/**
	 * X轴的数据（json）
	 */
	private String xAxisJsonString;

	private ArrayList<String> xAxis;

	private String uid;

	private String token;

	// 图表数据
	private List<FlowShowDataBean.FlowShowData.FlowChartModel> charts;

	private String chartModelString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landspace_chart3);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);

		loadArguments();

		loadChart();

		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadChart();
			}
		});
	}

	/**
	 * 加载参数
	 */
	@SuppressWarnings("unchecked")
	private void loadArguments() {
		// The extras must be present, and which_chart must be a valid index into "chart". With
		// three models and which_chart 0, the first model is serialized.
		Bundle bundle = getIntent().getExtras();

		which_chart = bundle.getInt("which_chart");
		xAxis = bundle.getStringArrayList("x_axis");
		charts = (List<FlowShowDataBean.FlowShowData.FlowChartModel>) bundle.getSerializable("chart");

		uid = (String) PrefsUtils.getValue(this, "uid", "");
		token = (String) PrefsUtils.getValue(this, "token", "");

		// Both values are serialized once here, so every retry sends identical parameters.
		xAxisJsonString = JSON.toJSONString(xAxis);

		chartModelString = JSON.toJSONString(charts.get(which_chart));
	}

	private void loadChart() {
		HashMap<String, String> chartParams = new HashMap<String, String>();

		chartParams.put("in_date", xAxisJsonString);
		chartParams.put("chartModel", chartModelString);
		// The isLarge flag is always sent as 1 from this screen.
		chartParams.put("isLarge", String.valueOf(1));
		String targetUrl = ApiEndpoints.baseUrl + ApiEndpoints.reportEchartData;
		
		HttpHelper.postRequestSimple(this, targetUrl, chartParams, 1, new HttpCallBackListener2() {
			
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void success(int code, String body) {
				// A successful response replaces any no-network layout with the WebView.
				chartWebView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				chartWebView.getSettings().setJavaScriptEnabled(true);
				chartWebView.setHorizontalScrollBarEnabled(false);
				// 设置此属性，可任意比例缩放
				chartWebView.getSettings().setUseWideViewPort(true);
				// The tips view is visible from page start until page finish.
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
				// On error only a toast is shown; the WebView and the no-network layout keep
				// whatever visibility they had.
				Toast.makeText(LandSpaceChartActivity3.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
			}
		});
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
