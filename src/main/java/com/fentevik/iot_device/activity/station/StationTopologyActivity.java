/*
 * Shows a station's topology page in a WebView from the layout, loading a signed server URL for
 * the station id passed in the launching intent. onCreate injects the annotated views with xUtils,
 * registers the activity with the application object, reads the station id and calls
 * refreshContent. refreshContent either loads the page through loadTopology or shows a toast and
 * the no-network layout. The back and retry ids are bound through @OnClick, and onResume and
 * onPause report to the Umeng analytics agent.
 */
package com.fentevik.iot_device.activity.station;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StationTopologyActivity extends AppCompatActivity {

    /**
     * Filled by ViewUtils.inject in onCreate from the id in the annotation, and null until then.
     */
    @ViewInject(R.id.landspace_chart)
    private WebView chartView;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    private String stationId;
    /**
     * Set by loadTopology to the push client id, or to an empty string when that id is empty or
     * the literal text "null".
     */
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_topology);
        // Must come after setContentView, because injection looks up the annotated ids in the
        // inflated layout; it also binds the @OnClick method below.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        // A missing extra leaves stationId null, which string concatenation turns into the text
        // "null" in the URL.
        stationId = getIntent().getStringExtra("station_id");
        refreshContent();

    }


    /**
     * With a network, hides the no-network layout if shown and calls loadTopology, which makes the
     * chart visible again; without one, shows a toast, hides the chart and shows the no-network
     * layout. The retry button calls this again.
     */
    private void refreshContent() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            loadTopology();
        } else {
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            chartView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadTopology() {
        String uid = (String) PrefsUtils.getValue(this, "uid", "");
        String token = (String) PrefsUtils.getValue(this, "token", "");

        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put(RequestParams2.deviceKey, String.valueOf(1));
        paramsMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        paramsMap.put(RequestParams2.appTypeKey, "0");
        // An empty client id and the text "null" are treated alike, so deviceID is sent as an
        // empty string.
        if(TextUtils.isEmpty(PushManager.getInstance().getClientid(this)) || ("null".equals(PushManager.getInstance().getClientid(this)))){
            paramsMap.put(RequestParams2.deviceIdKey,"");
            clientId ="";
        }else{
            paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
            clientId = PushManager.getInstance().getClientid(this);
        }
        paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        paramsMap.put(RequestParams2.tokenKey, token);
        paramsMap.put(RequestParams2.uidKey, uid);
        paramsMap.put(RequestParams2.phoneCodeKey, "86");
        // The station goes in under the key station_id, the same name as the last URL parameter.
        paramsMap.put("station_id",stationId);



        // Uses the stored checkToken as the signing key when present and falls back to
        // RequestParams2.signingSalt when it is empty or missing.
        String checkToken = (String) PrefsUtils.getValue(getApplicationContext(),"checkToken","");
        if(TextUtils.isEmpty(checkToken)){
            checkToken = RequestParams2.signingSalt;
        }
        // The MD5 covers the query string built from paramsMap followed by checkToken; the URL is
        // built separately, so any parameter change must be made in both places.
        String signature = AppUtils.md5(AppUtils.buildQueryString(paramsMap)+checkToken);

        final WebSettings chartSettings = chartView.getSettings();
        chartSettings.setJavaScriptEnabled(true);
        chartSettings.setSupportZoom(true);
        chartSettings.setBuiltInZoomControls(true);
        chartSettings.setUseWideViewPort(true);
        // Wide viewport with overview mode opens the page zoomed out to the screen width, and the
        // zoom settings let the user zoom in.
        chartSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        chartSettings.setLoadWithOverviewMode(true);
        // Values are appended without URL encoding, so spaces or ampersands in a value go into the
        // URL as they are.
        chartView.loadUrl(ApiEndpoints.baseUrl + "topology/topologyH5?"
                +"device=1"
                +"&version="+ DeviceInfoUtils.getVersionName(StationTopologyActivity.this)
                +"&deviceID="+clientId
                +"&uniqueID="+AppUtils.getUniqueId(this)
                +"&language="+AppUtils.getLanguageCode(this)
                +"&appType=0"
                +"&uid="+uid
                +"&token="+token
                +"&phoneCode=86"
                +"&signature="+signature
                +"&station_id="+stationId
        );
        // Undoes the GONE set by an earlier no-network refresh, so a retry after the network
        // returns shows the chart again.
        if (chartView.getVisibility() == View.GONE) {
            chartView.setVisibility(View.VISIBLE);
        }
    }

    private void fetchTopology() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("station_id", stationId);
        HttpHelper.postRequestSimple(this, ApiEndpoints.baseUrl + "topology/topologyH5?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int flag, String msg) {
                chartView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                chartView.getSettings().setJavaScriptEnabled(true);//使用js
                chartView.setHorizontalScrollBarEnabled(false);//水平不显示
                chartView.getSettings().setUseWideViewPort(true);
                chartView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });
                chartView.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
            }

            @Override
            public void error(HttpException error) {
                Toast.makeText(StationTopologyActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                chartView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * xUtils binds this to both ids during ViewUtils.inject; any other id reaches the default
     * branch and does nothing.
     */
    @OnClick({R.id.landspace_back,R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.landspace_back:
                finish();
                break;
            case R.id.net_try:
                refreshContent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records each period this screen
        // is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
