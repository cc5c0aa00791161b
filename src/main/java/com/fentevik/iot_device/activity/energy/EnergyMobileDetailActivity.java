/*
 * Shows the detail of one mobile energy-efficiency measurement, chosen by the "energy_id" intent
 * extra. onCreate posts that id to measure/detail. On success it hides the loading layout, parses
 * and binds the text fields, then loads a signed measure/chart URL into the WebView. The detail's
 * status drives the calculate button. While the status is "1" the button ends the measurement
 * through measure/endmeasure and sets the local status to "2"; otherwise it opens MyWebActivity
 * for the report. startTime and endTime span the last day and are handed from loadDetail to
 * loadChart.
 */
package com.fentevik.iot_device.activity.energy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.MobileEnergyDetailBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 能效管理-移动式设备-详情
 */
public class EnergyMobileDetailActivity extends Activity {
	private Dialog loadingDialog;

	@ViewInject(R.id.tv_title)
	TextView title;
	@ViewInject(R.id.no_net_rl)
	private RelativeLayout noNetLayout;
	@ViewInject(R.id.no_data_rl)
	private RelativeLayout noDataLayout;
	@ViewInject(R.id.loading_lay)
	private RelativeLayout loadingLayout;
	@ViewInject(R.id.flow)
	private TextView flowText;
	@ViewInject(R.id.time)
	private TextView timeText;
	@ViewInject(R.id.flow_range)
	private TextView flowRangeText;
	@ViewInject(R.id.unit_energy)
	private TextView unitEnergyText;
	@ViewInject(R.id.elc_range)
	private TextView elcRangeText;
	@ViewInject(R.id.calculate)
	private TextView calculateButton;

	@ViewInject(R.id.web)
	private WebView webView;

	@ViewInject(R.id.cur_status)
	private TextView curStatusText;

	/**
	 * Read from the "energy_id" extra by readEnergyId and sent as the "id" parameter in all three
	 * requests.
	 */
	private String energyId;

	/**
	 * Starts as an empty bean and is replaced by parseDetail only when the response code is 0;
	 * bindDetail and onClick both read its data field.
	 */
	private MobileEnergyDetailBean energyDetail = new MobileEnergyDetailBean();

	/**
	 * Set in onCreate to one day ago and to now, both as "yyyy-MM-dd HH:mm" strings.
	 */
	private String startTime;
	private String endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_detail_data);
		ViewUtils.inject(this);
		MyApplication3.getInstance().addActivity(this);

		// On a certificate error the handler cancels, so the WebView stops loading instead of
		// proceeding.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书错误时不加载页面
				handler.cancel();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// readEnergyId has to run before loadDetail, because the request reads energyId.
		readEnergyId();
		startTime = oneDayAgoTime();
		endTime = currentTimeText();
		loadDetail(startTime, endTime);
	}

	private void readEnergyId(){
		Intent intent = getIntent();
		energyId = intent.getStringExtra("energy_id");
	}

	/**
	 * Posts with tag 0. The chart is requested only from the success callback, so a failed detail
	 * request leaves the WebView empty.
	 */
	private void loadDetail(final String startTime, final String endTime) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", energyId);
		HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+"measure/detail?", params, 0, new HttpCallBackListener2() {

			@Override
			public void success(int tag, String result) {
				Log.e("tf123","移动能效详情数据="+result);
				loadingLayout.setVisibility(View.GONE);
				parseDetail(result);
				loadChart(startTime, endTime);

			}
			@Override
			public void error(HttpException exception) {
				// Hides the no-data panel so that only the no-network panel is shown on a failed
				// request.
				if (noDataLayout.getVisibility() == View.VISIBLE) {
					noDataLayout.setVisibility(View.GONE);
				}
				noNetLayout.setVisibility(View.VISIBLE);
			}
		});
	}



	//加载图表
	private void loadChart(final String startTime, final String endTime) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", energyId);
		// The id goes into a signed query URL, which the WebView loads directly rather than
		// through HttpHelper's callbacks.
		String url = HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl+"measure/chart?", this, params);
		Log.d("tf123","移动 url  "+url);
		webView.loadUrl(url);
	}

	private String currentTimeText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}

	/**
	 * Calendar subtracts one day and carries over month and year boundaries, so at 09:30 the
	 * result is 09:30 on the previous calendar day.
	 */
	private String oneDayAgoTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format.format(calendar.getTime());
	}

	private void parseDetail(String result) {
		CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
		// Any other code leaves the placeholder bean and the unbound views in place; the loading
		// layout was already hidden by the caller.
		if (commonRespBean.code == 0) {
			energyDetail = JSON.parseObject(result, MobileEnergyDetailBean.class);
			bindDetail();
		}
	}

	private void bindDetail() {
		title.setText(energyDetail.data.name);
		flowText.setText(energyDetail.data.p_name);
		timeText.setText(energyDetail.data.start_time + " / " + energyDetail.data.end_time);
		flowRangeText.setText(energyDetail.data.total_flow + " " + energyDetail.data.total_flow_unit);
		elcRangeText.setText(energyDetail.data.energy + " " + energyDetail.data.energy_unit);
		unitEnergyText.setText(energyDetail.data.econ + " " + energyDetail.data.econ_unit);
		// Status "1" is shown as still testing, with a finish action; any other value is shown as
		// tested, with a report action.
		if (energyDetail.data.status.equals("1")) {
			curStatusText.setText(getResources().getString(R.string.testing));
			calculateButton.setText(getResources().getString(R.string.click_finish));
		} else {
			curStatusText.setText(getResources().getString(R.string.tested));
			calculateButton.setText(getResources().getString(R.string.generate_report));
		}
	}

	@OnClick({R.id.calculate})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.calculate:
				// The same status test as in bindDetail decides whether the click ends the test or
				// opens the report.
				if (energyDetail.data.status.equals("1")) {
					loadingLayout.setVisibility(View.VISIBLE);
					endMeasure();
				} else {
					// Opens the report page with type "1" and this measurement's id.
					startActivity(new Intent(this, MyWebActivity.class).putExtra("type", "1").putExtra("id", energyId));
				}
				break;
		}
	}

	private void endMeasure() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", energyId);
		HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+"measure/endmeasure?", params, 0, new HttpCallBackListener2() {

			@Override
			public void success(int tag, String result) {
				Log.e("tf123","移动能效完成测试 ="+result);
				CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
				// On code 0 the status is set to "2" locally and the views are switched without
				// reloading the detail, so the next click goes to the report branch.
				if (commonRespBean.code == 0) {
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(EnergyMobileDetailActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();

					//更新状态
					energyDetail.data.status = "2";
					//切换到已测试
					curStatusText.setText(getResources().getString(R.string.tested));
					calculateButton.setText(getResources().getString(R.string.generate_report));
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void error(HttpException exception) {
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}
}
