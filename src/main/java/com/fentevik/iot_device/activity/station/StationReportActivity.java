/*
 * Shows a station report in a web view built in code, loading a signed server URL for the station
 * and time range passed in the launching intent. onCreate wires the action bar, the loading and
 * no-network layouts and the web view, then reads the intent extras and calls refreshContent.
 * refreshContent either shows the no-network layout or calls loadReport, which gathers login and
 * device values, signs them, and loads the URL. The retry button reruns refreshContent, and
 * onDestroy releases the web view.
 */
package com.fentevik.iot_device.activity.station;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ProgressWebView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;

public class StationReportActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate rather than inflated from the layout, so it only exists once onCreate
     * has added it to contentLayout; loadReport and onDestroy both use it.
     */
    private ProgressWebView reportView;
    /**
     * Copied from the intent by readIntentExtras; a missing extra stays null, and string
     * concatenation then writes the text "null" into the report URL.
     */
    private String stationId, startTime, endTime;
    /**
     * Set by loadReport to the push client id, or to an empty string when that id is empty or the
     * literal text "null".
     */
    private String clientId;

    private CustomActionBar actionBar;
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout loadingLayout;
    private RelativeLayout noNetLayout;
    private Button retryButton;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_report);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_lay);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        // Looked up inside the no-network layout, so the id only needs to be found within that
        // layout's own subtree.
        retryButton = (Button) noNetLayout.findViewById(R.id.net_try);
        retryButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.station_report_content);

        // The two strings are joined with no separator, so any spacing must come from the
        // resources themselves.
        titleView.setText(getResources().getString(R.string.station_title) + getResources().getString(R.string.station_report));
        CustomGifView loadingGif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingGif.setMovieResource(R.drawable.loading_gif);

        // Passes a null attribute set because the view is built in code; MATCH_PARENT in both
        // directions makes it fill the content layout it is added to.
        reportView = new ProgressWebView(this,null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        reportView.setLayoutParams(params);
        contentLayout.addView(reportView);


        // Extras must be read before refreshContent, because loadReport puts stationId, startTime
        // and endTime into both the signed map and the URL.
        readIntentExtras();
        refreshContent();
    }

    /**
     * Decides the visible state from the network check at call time: with a network it hides the
     * no-network layout, shows the web view and loading layout and starts loadReport; without one
     * it shows only the no-network layout. It also runs from the retry button, so it sets every
     * view's visibility in each branch.
     */
    private void refreshContent() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.GONE);
            if(reportView!=null)
                reportView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadReport();
        } else {
            loadingLayout.setVisibility(View.GONE);
            if(reportView!=null)
                reportView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadReport() {
        // Both values default to an empty string when nothing is stored, so the request still goes
        // out with an empty uid and token.
        String uid = (String) PrefsUtils.getValue(this, "uid", "");
        String token = (String) PrefsUtils.getValue(this, "token", "");

        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put(RequestParams2.deviceKey, String.valueOf(1));
        paramsMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        paramsMap.put(RequestParams2.appTypeKey, "0");
        // An empty client id and the text "null" are treated alike, so deviceID is sent as an
        // empty string rather than the word "null".
        if(TextUtils.isEmpty(PushManager.getInstance().getClientid(this)) || ("null".equals(PushManager.getInstance().getClientid(this)))){
            paramsMap.put(RequestParams2.deviceIdKey,"");
            clientId="";
        }else{
            paramsMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
            clientId = PushManager.getInstance().getClientid(this);
        }
        paramsMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        paramsMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        paramsMap.put(RequestParams2.tokenKey, token);
        paramsMap.put(RequestParams2.uidKey, uid);
        paramsMap.put(RequestParams2.phoneCodeKey, "86");
        paramsMap.put("id",stationId);
        paramsMap.put("starttime",startTime);
        paramsMap.put("endtime",endTime);

        // Uses the stored checkToken as the signing key when present and falls back to
        // RequestParams2.signingSalt when it is empty or missing.
        String checkToken = (String) PrefsUtils.getValue(getApplicationContext(),"checkToken","");
        if(TextUtils.isEmpty(checkToken)){
            checkToken = RequestParams2.signingSalt;
        }
        // The MD5 is taken over the query string built from paramsMap followed by checkToken; the
        // URL below is assembled by hand, so a parameter added to or dropped from the map must
        // also be changed in the URL or the two stop matching.
        String signature = AppUtils.md5(AppUtils.buildQueryString(paramsMap)+checkToken);

        reportView.getSettings().setJavaScriptEnabled(true);
        reportView.setHorizontalScrollBarEnabled(false);//水平不显示
        reportView.getSettings().setBuiltInZoomControls(false);
        reportView.getSettings().setUseWideViewPort(true);
        // Values are appended without URL encoding, so characters such as spaces or ampersands in
        // any value go into the URL as they are.
        reportView.loadUrl(ApiEndpoints.baseUrl + "station/report?"
                +"device=1"
                +"&version="+ DeviceInfoUtils.getVersionName(StationReportActivity.this)
                +"&uniqueID="+AppUtils.getUniqueId(this)
                +"&language="+AppUtils.getLanguageCode(this)
                +"&appType=0"
                +"&deviceID="+clientId
                +"&uid="+uid
                +"&id="+stationId
                +"&starttime="+startTime
                +"&endtime="+endTime
                +"&token="+token
                +"&phoneCode=86"
                +"&signature="+signature
        );

        // loadUrl only starts the load and returns, so the loading layout is hidden at once,
        // possibly before the page has finished.
        loadingLayout.setVisibility(View.GONE);
    }

    private void fetchReport() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", stationId);
        paramsMap.put("starttime", startTime);
        paramsMap.put("endtime", endTime);
        HttpHelper.postRequestSimple(this, ApiEndpoints.baseUrl + "station/report?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            @SuppressLint("SetJavaScriptEnabled")
            public void success(int flag, String msg) {
                loadingLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                reportView.getSettings().setJavaScriptEnabled(true);
                reportView.setHorizontalScrollBarEnabled(false);
                reportView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                reportView.getSettings().setUseWideViewPort(true);
                reportView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });
                reportView.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);
                if(reportView!=null)
                    reportView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    private void readIntentExtras() {
        stationId = getIntent().getStringExtra("station_id");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportView != null) {
            reportView.removeAllViews();
            reportView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                refreshContent();
                break;
            default:
                break;
        }
    }
}
