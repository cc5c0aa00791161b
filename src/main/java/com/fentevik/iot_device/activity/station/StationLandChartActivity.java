/*
 * Shows a station chart as server-rendered HTML in a WebView, covering a time range that starts at
 * one hour ago up to now. onCreate reads the chart, detect and station ids from the extras and
 * sets the default times. It then requests the chart and loads the returned HTML into the WebView.
 * The time buttons only change startTime and endTime; the load button checks their order before it
 * reloads. The retry button on the no-network view repeats the request.
 */
package com.fentevik.iot_device.activity.station;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StationLandChartActivity extends AppCompatActivity {

    @ViewInject(R.id.landspace_chart)
    private WebView chartWebView;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.start_time_bt)
    private Button startTimeButton; //开始时间选择按钮

    @ViewInject(R.id.end_time_bt)
    private Button endTimeButton;   //结束时间选择按钮

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    /**
     * These ids come from the intent extras; startTime and endTime hold the text shown on the two
     * time buttons and are sent as "starttime" and "endtime".
     */
    private String chartId;
    private String stationId;
    private String startTime;   //开始时间
    private String endTime; //结束时间
    private String detectId;

    /**
     * A new dialog is built and stored here on every showTimePicker call.
     */
    private TimePickerDialog timePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_landspace_chart);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        CustomGifView loadingGif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingGif.setMovieResource(R.drawable.loading_gif);
        initArguments();
        loadChart();
    }

    private void initArguments() {
        Bundle bundle = getIntent().getExtras();
        chartId = bundle.getString("chart_id");
        // The custom-watch list puts "detect_id" as a string; when it is missing, loadChart leaves
        // it out.
        detectId = bundle.getString("detect_id");
        stationId = bundle.getString("station_id");
        // The defaults are the current time as the end and the value from getHourAgo as the start.
        endTime = AppUtils.getCurrentDateTime();
        startTime = AppUtils.getHourAgo();
        startTimeButton.setText(startTime);
        endTimeButton.setText(endTime);
    }

    private void loadChart() {
        HashMap<String, String> map = new HashMap<>();
        // An empty detect id and an empty chart id are left out of the request rather than sent.
        if (!TextUtils.isEmpty(detectId)) {
            map.put("detect_id", String.valueOf(detectId));
        }
        if (!TextUtils.isEmpty(chartId)) {
            map.put("chart_id", chartId);
        }
        // "station_id" is always put, unlike the two optional ids above.
        map.put("station_id", stationId);
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        // The response body is treated as a complete HTML page, not parsed as JSON.
        HttpHelper.postRequestSimple(this, ApiEndpoints.backupBaseUrl + "station/contrastChartEshow?", map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String response) {
                chartWebView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);

                // The WebView settings are applied on every successful load, just before the HTML
                // is handed over.
                chartWebView.getSettings().setJavaScriptEnabled(true);//打开js支持
                chartWebView.setHorizontalScrollBarEnabled(false);//滚动条水平不显示
                chartWebView.getSettings().setUseWideViewPort(true);//将图片调整到合适的webview大小

                chartWebView.setWebViewClient(new WebViewClient() {
                    // The loading overlay stays visible until the WebView has finished rendering
                    // the page, not just until the response arrives.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });
                // Passing no base URL loads the HTML string directly, with no page address behind
                // it.
                chartWebView.loadDataWithBaseURL(null,response,"text/html","utf-8",null);
            }

            @Override
            public void error(HttpException e) {
                // On failure the chart and loading views are hidden and the no-network layout is
                // shown; its net_try button calls loadChart again.
                Toast.makeText(StationLandChartActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                chartWebView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(value = {R.id.landspace_back, R.id.start_time_bt, R.id.end_time_bt, R.id.load_chart, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                loadChart();
                break;
            case R.id.landspace_back:   //返回
                finish();
                break;
            case R.id.load_chart:   //加载数据
                // A reload happens only when isEndTimeNotEarlier accepts the pair; otherwise a
                // time_wrong toast appears and no request is made.
                if (AppUtils.isEndTimeNotEarlier(startTime, endTime)) {
                    loadChart();
                } else {
                    Toast.makeText(this, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.start_time_bt:    //开始时间
                // Picker type 0 writes startTime and 1 writes endTime; choosing a time does not
                // reload the chart by itself.
                showTimePicker(startTimeButton, 0);
                break;
            case R.id.end_time_bt:  //结束时间
                showTimePicker(endTimeButton, 1);
                break;
        }
    }

    private void showTimePicker(final TextView textView, final int pickerType) {
        // The picker opens at the current time, and that time is also set as its maximum, so times
        // later than now cannot be picked.
        long currentTimeMillis = System.currentTimeMillis();
        timePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog dialog, long millseconds) {
                        if (pickerType == 0) {
                            // The formatted string is both shown on the button and later sent to
                            // the server as the range bound.
                            startTime = DateUtils.formatMillisShort(millseconds);
                            textView.setText(startTime);
                        } else {
                            endTime = DateUtils.formatMillisShort(millseconds);
                            textView.setText(endTime);
                        }
                    }
                })
                .setCancelStringId(getResources().getString(R.string.cancle))
                .setSureStringId(getResources().getString(R.string.sure))
                .setTitleStringId(getResources().getString(R.string.time))
                .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                .setCyclic(false)
                .setCurrentMillseconds(currentTimeMillis)
                .setMaxMillseconds(currentTimeMillis)
                .setThemeColor(getResources().getColor(R.color.bg_color))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                .setWheelItemTextSize(12)
                .build();
        timePickerDialog.show(getSupportFragmentManager(), "StationLandChartActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so analytics sessions open and
        // close with the screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
