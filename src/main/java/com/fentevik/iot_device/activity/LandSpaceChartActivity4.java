/*
 * Shows one named chart for a device over a time range in a WebView, using parameters from the
 * launching intent. fetchChartData reads the extras, picks the endpoint and device id for the
 * chart type, and calls loadAirData or loadFlowData. Those parse the JSON reply, pick the chart
 * model whose name matches the requested one, and hand its x-axis labels and model JSON to
 * loadChartPage. loadChartPage posts them to a report endpoint that returns HTML, which the
 * WebView renders. The fields requestUrl and deviceId are shared state that fetchChartData must
 * set before either loader runs, and failures switch to the no-data or no-network layouts.
 */
package com.fentevik.iot_device.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirShowDataBean;
import com.fentevik.iot_device.bean.flowmeter.FlowShowDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandSpaceChartActivity4 extends Activity
{
    @ViewInject(R.id.landspace_back)
    private ImageView backButton;
    @ViewInject(R.id.air_landspace_chart)
    private WebView chartWebView;
    @ViewInject(R.id.air_land_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.net_try)
    private Button retryButton;
    @ViewInject(R.id.air_landspace_tips)
    private TextView tipsView;
    /**
     * Selects the data source in fetchChartData: 1 flow, 2 compressor, 3 electricity, 4 energy
     * efficiency; any other value sends no request at all.
     */
    private int chartType;
    /**
     * Refilled from the intent extras on every fetchChartData call; requestUrl is read inside both
     * loaders, so it has to be set before they are called.
     */
    private String requestUrl, chartName, startTime, endTime, deviceType;
    /**
     * Sent as the "id" request parameter; each chart type reads it from a different extra key.
     */
    private int deviceId;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landspace_chart4);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Retry hides the no-network layout and repeats the whole fetch from the intent extras, so
        // it asks again for the same chart, device and time range.
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (noNetLayout.getVisibility() == View.VISIBLE)
                {
                    noNetLayout.setVisibility(View.GONE);
                }
                fetchChartData();
            }
        });
        // The first request starts as soon as the views are injected and the listeners are
        // attached.
        fetchChartData();
    }

    /**
     * Posts the x-axis labels and one chart model, both already JSON strings, to the report
     * endpoint; the reply body is HTML that is rendered directly rather than a URL to navigate to.
     * Every caller shown passes isLarge as 1.
     */
    protected void loadChartPage(String xAxis, String data, int isLarge)
    {
        Map<String, String> params = new HashMap<>();
        params.put("in_date", xAxis);
        params.put("chartModel", data);
        params.put("isLarge", String.valueOf(isLarge));
        HttpHelper.postRequestSimple(this, ApiEndpoints.baseUrl + ApiEndpoints.reportEchartData,
                params, 3, new HttpCallBackListener2()
                {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void success(int respCode, String string)
                    {
                        // JavaScript is enabled so script in the returned page can run, and the
                        // wide viewport lets the page size itself by its own viewport settings.
                        chartWebView.getSettings().setJavaScriptEnabled(true);
                        chartWebView.setHorizontalScrollBarEnabled(false);
                        chartWebView.getSettings().setUseWideViewPort(true);
                        // The tips view is shown while the page loads and hidden once it finishes,
                        // so it serves as the loading indicator for the chart.
                        chartWebView.setWebViewClient(new WebViewClient()
                        {
                            @Override
                            public void onPageFinished(WebView view, String url)
                            {
                                super.onPageFinished(view, url);
                                tipsView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon)
                            {
                                super.onPageStarted(view, url, favicon);
                                tipsView.setVisibility(View.VISIBLE);
                            }
                        });
                        // With a null base URL the HTML is loaded as about:blank, with no network
                        // origin behind it.
                        chartWebView.loadDataWithBaseURL(null, string, "text/html", "utf-8", null);
                    }

                    @Override
                    public void error(HttpException e)
                    {
                        // Any transport error for the HTML request hides the chart and shows the
                        // retry layout.
                        chartWebView.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Requests compressor chart data for deviceId between startTime and endTime; device_type is
     * sent only when the extra held a non-empty value. Unlike the flow loader, each chart model
     * here chooses its own x-axis.
     */
    private void loadAirData(String whichChart, String startTime, String endTime)
    {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(deviceId));
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        if (!TextUtils.isEmpty(deviceType))
        {
            params.put("device_type", deviceType);
        }
        params.put("from", "1");
        HttpHelper.postRequest(this, requestUrl, params, 0, new HttpCallBackListener()
        {
            @Override
            public void success(int respCode, String string)
            {
                AppUtils.logLong("test", string);
                // The body is parsed twice: first as the common envelope to read code, and only
                // when code is 0 as the full air data bean.
                CommonRespBean commonRespBean = JSON.parseObject(string, CommonRespBean.class);
                if (commonRespBean.code == 0)
                {
                    noDataLayout.setVisibility(View.GONE);
                    AirShowDataBean airShowDataBean = JSON.parseObject(string, AirShowDataBean.class);
                    List<String> inDate = new ArrayList<>();
                    List<String> timeDate = new ArrayList<>();
                    List<AirShowDataBean.AirShowData.AirChartModel> chartModel = new ArrayList<>();
                    List<String> title = new ArrayList<>();
                    inDate.addAll(airShowDataBean.data.in_date);
                    timeDate.addAll(airShowDataBean.data.time_date);
                    chartModel.addAll(airShowDataBean.data.chartModel);
                    for (int i = 0; i < chartModel.size(); i++)
                    {
                        title.add(chartModel.get(i).title);
                    }
                    // An empty chart model list shows the no-data layout instead of the chart.
                    if (chartModel.size() > 0)
                    {
                        chartWebView.setVisibility(View.VISIBLE);
                        // Each model whose title equals the requested name starts its own
                        // loadChartPage request; if none match, the WebView is made visible but
                        // nothing new is loaded into it.
                        for (int i = 0; i < chartModel.size(); i++)
                        {
                            if (whichChart.equals(chartModel.get(i).title))
                            {
                                // An xAxis of "in_date" plots against the in_date list; any other
                                // value falls back to time_date, so a model with xAxis "time_date"
                                // gets the time_date labels.
                                if (chartModel.get(i).xAxis.equals("in_date"))
                                {
                                    String inDateStr = JSON.toJSONString(inDate);
                                    String modelStr = JSON.toJSONString(chartModel.get(i));
                                    loadChartPage(inDateStr, modelStr, 1);
                                }
                                else
                                {
                                    String timeDateStr = JSON.toJSONString(timeDate);
                                    String modelStr = JSON.toJSONString(chartModel.get(i));
                                    loadChartPage(timeDateStr, modelStr, 1);
                                }
                            }
                        }
                    }
                    else
                    {
                        chartWebView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                else if (commonRespBean.code == 404)
                {
                    // Code 404 in the body is handled as a lost session: a toast shows the server
                    // message, the stored "mobile" value is cleared, the login screen is opened
                    // and this activity closes.
                    Toast.makeText(LandSpaceChartActivity4.this,
                            commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(LandSpaceChartActivity4.this, "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    chartWebView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(int respCode)
            {
                chartWebView.setVisibility(View.GONE);
                // Only an HTTP 404 leads to login; other error codes hide the chart without
                // showing either status layout.
                if (respCode == 404)
                {
                    PrefsUtils.putValue(LandSpaceChartActivity4.this, "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void failure()
            {
                // A failed request with no response shows the retry layout.
                chartWebView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shared by flow, electricity and energy-efficiency charts, whose replies are all parsed as
     * FlowShowDataBean; models are matched on their text field and always plotted against in_date.
     */
    private void loadFlowData(String whichChart, String startTime, String endTime)
    {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(deviceId));
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("from", "1");
        HttpHelper.postRequest(this, requestUrl, params, 1, new HttpCallBackListener()
        {
            @Override
            public void success(int respCode, String string)
            {
                CommonRespBean commonRespBean = JSON.parseObject(string, CommonRespBean.class);
                if (commonRespBean.code == 0)
                {
                    noDataLayout.setVisibility(View.GONE);
                    FlowShowDataBean flowShowDataBean = JSON.parseObject(string, FlowShowDataBean
                            .class);
                    List<String> data = new ArrayList<>();
                    List<FlowShowDataBean.FlowShowData.FlowChartModel> chartModel = new ArrayList<>
                            ();
                    data.addAll(flowShowDataBean.data.in_date);
                    chartModel.addAll(flowShowDataBean.data.chartModel);
                    if (chartModel.size() > 0)
                    {
                        chartWebView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < chartModel.size(); i++)
                        {
                            // Matching uses text rather than title, and each match sends a
                            // separate page request.
                            if (whichChart.equals(chartModel.get(i).text))
                            {
                                String inDateStr = JSON.toJSONString(data);
                                String modelStr = JSON.toJSONString(chartModel.get(i));
                                loadChartPage(inDateStr, modelStr, 1);
                            }
                        }
                    }
                    else
                    {
                        chartWebView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                else if (commonRespBean.code == 404)
                {
                    // Same lost-session handling as the air loader, but with no toast.
                    PrefsUtils.putValue(LandSpaceChartActivity4.this, "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    chartWebView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(int respCode)
            {
                // Here a server error code shows the no-data layout rather than the retry layout.
                chartWebView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure()
            {
                chartWebView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The launching intent must carry extras, since getExtras returns null otherwise; they are
     * read again on each call so retries reuse the launch parameters.
     */
    private void fetchChartData()
    {
        Bundle bundle = getIntent().getExtras();
        chartName = bundle.getString("air_which_chart");
        chartType = bundle.getInt("chart_type");
        startTime = bundle.getString("air_stime");
        endTime = bundle.getString("air_etime");
        deviceType = bundle.getString("device_type");
        // Each type reads its id from its own extra key and sets requestUrl before loading,
        // because the loaders take the URL from that field.
        if (chartType == 1)
        {
            deviceId = bundle.getInt("flow_id");
            requestUrl = ApiEndpoints.baseUrl + ApiEndpoints.flowShowData;
            loadFlowData(chartName, startTime, endTime);
        }
        else if (chartType == 2)
        {
            deviceId = bundle.getInt("air_device_chart_id");
            requestUrl = ApiEndpoints.baseUrl + ApiEndpoints.compressorShowData;
            loadAirData(chartName, startTime, endTime);
        }
        else if (chartType == 3)
        {
            // Types 3 and 4 use literal endpoint paths but are parsed by the flow loader.
            deviceId = bundle.getInt("ele_id");
            requestUrl = ApiEndpoints.baseUrl + "electricity/showdata?";
            loadFlowData(chartName, startTime, endTime);
        }
        else if (chartType == 4)
        {
            deviceId = bundle.getInt("energy_id");
            requestUrl = ApiEndpoints.baseUrl + "energyefficiency/multShowdata?";
            loadFlowData(chartName, startTime, endTime);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics SDK records the time this screen is
        // in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
