/*
 * Shows a station's flow analysis as a server-rendered page in a WebView, chosen by period (week
 * or month), view (chart or table) and a picked day. initView reads the station id from the host
 * intent and sets the defaults, refreshPage checks the network, and loadAnalysisPage builds a
 * signed URL from session values kept in preferences plus the current type, showType and date.
 * Each tab tap or date choice updates those fields and goes through reloadData, which turns the
 * displayed day into the start of the period before loading again. The signature is the MD5 of the
 * parameter map's query string with a check token appended; the built-in salt is used when no
 * token is stored.
 */
package com.fentevik.iot_device.fragment.station;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DateHelper;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.igexin.sdk.PushManager;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 流量数据分析
 */
public class StationAnalysisFragment extends Fragment {

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.station_analy_week)
    private TextView weekTextView;
    @ViewInject(R.id.station_analy_mon)
    private TextView monthTextView;
    @ViewInject(R.id.station_analy_chart)
    private TextView chartTextView;
    @ViewInject(R.id.station_analy_data)
    private TextView dataTextView;
    @ViewInject(R.id.station_analy_time)
    private TextView timeTextView;
    @ViewInject(R.id.station_analy_web)
    private WebView webView;
    /**
     * Set in onAttach and cleared in onDetach; the URL building and the preference reads use it.
     */
    private Context activity;
    private DateHelper dateHelper;
    /**
     * Replaced by a newly built dialog each time the date row is tapped.
     */
    private TimePickerDialog datePicker;
    private int type = 1;   //type: 1 按周, 2按月
    private int showType = 0;   //showType: 0 图表，1长表
    private String clientId; //个推client_id
    /**
     * Start date sent to the server. initView sets it to today's date as displayed, and reloadData
     * replaces it with the start of the week or month.
     */
    private String date; //查询日期
    /**
     * String form of the flow_detai_id extra, "-1" when the extra is absent.
     */
    private String stationId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_analysis, container, false);
        // Must come before the gif lookup, initView and refreshPage, which all use injected views.
        ViewUtils.inject(this, view);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        initView();
        refreshPage();
        return view;
    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // Offline, the WebView is hidden and the no-network layout's net_try button calls this
        // method again.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            noNetLayout.setVisibility(View.GONE);
            loadAnalysisPage();
        } else {
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计页面
        MobclickAgent.onPageStart("StationAnalysisFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计页面
        MobclickAgent.onPageEnd("StationAnalysisFragment");
    }

    private void initView() {
        stationId = String.valueOf(getActivity().getIntent().getIntExtra("flow_detai_id", -1));
        dateHelper = new DateHelper();
        weekTextView.setSelected(true);
        monthTextView.setSelected(false);
        chartTextView.setSelected(true);
        dataTextView.setSelected(false);
        // timeTextView holds the day the user picked, and date is derived from it. On the first
        // load, though, today's date is sent as shown, without conversion to a week start.
        timeTextView.setText(AppUtils.getTodayDate());
        date = timeTextView.getText().toString();
        type = 1;
        showType = 0;

        // JavaScript is enabled so that the server-rendered analysis page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
    }

    /**
     * 加载数据分析页面
     */
    private void loadAnalysisPage() {
        // The loading layout is hidden again at the end of this method, because loadUrl returns
        // before the page has loaded.
        loadingLayout.setVisibility(View.VISIBLE);
        if (webView.getVisibility() == View.GONE) {
            webView.setVisibility(View.VISIBLE);
        }

        // Uid and token default to empty strings when no session is stored, and are then sent and
        // signed empty.
        String uid = (String) PrefsUtils.getValue(activity, "uid", "");
        String token = (String) PrefsUtils.getValue(activity, "token", "");

        HashMap<String, String> params = new HashMap<>();
        params.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(activity));
        params.put(RequestParams2.deviceKey, String.valueOf(1));
        params.put(RequestParams2.appTypeKey, "0");
        // A push client id that is empty or the literal string "null" is treated as absent, and
        // clientId keeps the same value so the URL carries what the map signs.
        if (TextUtils.isEmpty(PushManager.getInstance().getClientid(activity)) || "null".equals(PushManager.getInstance().getClientid(activity))) {
            params.put(RequestParams2.deviceIdKey, "");
            clientId = "";
        } else {
            params.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(activity));
            clientId = PushManager.getInstance().getClientid(activity);
        }
        params.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(activity));
        params.put(RequestParams2.languageKey, AppUtils.getLanguageCode(activity));
        params.put(RequestParams2.tokenKey, token);
        params.put(RequestParams2.uidKey, uid);
        params.put(RequestParams2.phoneCodeKey, "86");
        params.put("station_id", stationId);
        params.put("type", String.valueOf(type));
        params.put("showType", String.valueOf(showType));
        params.put("date", date);

        // A stored per-session check token is preferred; RequestParams2.signingSalt is the
        // fallback when none is stored.
        String checkToken = (String) PrefsUtils.getValue(getContext(), "checkToken", "");
        if (TextUtils.isEmpty(checkToken)) {
            checkToken = RequestParams2.signingSalt;
        }

        // The signed text is the query string with checkToken appended directly. For example, a
        // query "a=1&b=2" and a token T give "a=1&b=2T" before hashing.
        String query = AppUtils.buildQueryString(params);
        String signString = query + checkToken;
        String signature = AppUtils.md5(signString);

        // 加载url
        String url = ApiEndpoints.backupBaseUrl + "station/dataAnalysis"
                + "?" + "device" + "=" + "1" + "&"
                + "deviceID" + "=" + clientId + "&"
                + "version" + "=" + DeviceInfoUtils.getVersionName(activity) + "&"
                + "uniqueID" + "=" + AppUtils.getUniqueId(activity) + "&"
                + "language" + "=" + AppUtils.getLanguageCode(activity) + "&"
                + "appType" + "=" + "0" + "&"
                + "uid" + "=" + uid + "&"
                + "token" + "=" + token + "&"
                + "phoneCode" + "=" + "86" + "&"
                + "station_id" + "=" + stationId + "&"
                + "type" + "=" + String.valueOf(type) + "&"
                + "showType" + "=" + String.valueOf(showType) + "&"
                + "date" + "=" + date + "&"
                + "signature" + "=" + signature;
        // The URL repeats the signed values in its own hand-written order, with the signature
        // added as the last parameter.
        webView.loadUrl(url);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 显示网页
     */
    private void showWebPage(String content) {
        // Renders an HTML string rather than a URL. It installs a client that shows the loading
        // layout when a page starts and hides it when the page finishes.
        webView.setVisibility(View.VISIBLE);
        // 构造WebSettings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });

        // The null base URL means relative links in the content have no origin to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @OnClick({R.id.net_try, R.id.station_analy_week, R.id.station_analy_mon, R.id.station_analy_time_ll,
            R.id.station_analy_chart, R.id.station_analy_data})
    public void onClick(View v) {
        // The week and month tabs exclude each other, and so do the chart and data tabs. Each tap
        // clears its pair, selects one, sets type (1 week, 2 month) or showType (0 chart, 1 data),
        // and reloads.
        switch (v.getId()) {
            case R.id.net_try:
                //重新加载
                refreshPage();
                break;
            case R.id.station_analy_week:
                clearWeekMonthSelection();
                weekTextView.setSelected(true);
                type = 1;
                reloadData();
                break;
            case R.id.station_analy_mon:
                clearWeekMonthSelection();
                monthTextView.setSelected(true);
                type = 2;
                reloadData();
                break;
            case R.id.station_analy_time_ll:
                // Only opens the picker; the reload happens in the picker's callback once a day is
                // chosen.
                showTimePicker(timeTextView);
                break;
            case R.id.station_analy_chart:
                clearChartDataSelection();
                chartTextView.setSelected(true);
                showType = 0;
                reloadData();
                break;
            case R.id.station_analy_data:
                clearChartDataSelection();
                dataTextView.setSelected(true);
                showType = 1;
                reloadData();
                break;
        }
    }

    /**
     * Builds a new non-cyclic year-month-day picker each time. It starts at now, cannot go past
     * now, and cannot go before a fixed earliest day.
     */
    private void showTimePicker(final TextView textView) {
        // 定义日期选择
        final long now = System.currentTimeMillis();
        //获取当前时间的毫秒数

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        // If the earliest day cannot be parsed, a hard-coded millisecond value is used as the
        // lower bound instead.
        long minDate = 0;
        try {
            minDate = sd.parse("2017-08-21").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            minDate = 1503244800000L;
        }

        datePicker = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millis) {
                        String time = DateUtils.formatMillisShort(millis);
                        // Only the first 10 characters of the formatted time are displayed, and
                        // reloadData passes that text to DateHelper.
                        textView.setText(time.substring(0, 10));
                        reloadData();
                    }
                })
                .setCancelStringId(getResources().getString(R.string.cancle))
                .setSureStringId(getResources().getString(R.string.sure))
                .setTitleStringId(getResources().getString(R.string.time))
                .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                .setCyclic(false)
                .setCurrentMillseconds(now)
                .setMaxMillseconds(now)
                .setMinMillseconds(minDate)
                .setThemeColor(getResources().getColor(R.color.bg_color))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                .setWheelItemTextSize(12)
                .build();
        // The fragment manager shows the dialog under this fragment's tag.
        datePicker.show(getFragmentManager(), "StationAnalysisFragment");
    }

    /**
     * Converts the displayed day into the start of the period before loading. Week mode uses
     * dateHelper.getWeekStart. Month mode uses the first day of the month, raised to a fixed floor
     * date when it falls before a fixed millisecond cutoff or cannot be parsed.
     */
    private void reloadData() {
        if (type == 1) {
            date = dateHelper.getWeekStart(timeTextView.getText().toString());
        } else if (type == 2) {
            date = dateHelper.getFirstDayOfMonth(timeTextView.getText().toString());
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            try {
                long dateTime = sd.parse(date).getTime();
                // A month start earlier than this cutoff is replaced by the same fixed floor date
                // used when parsing fails.
                if (dateTime < 1504195200000L) {
                    date = "2017-09-01";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                date = "2017-09-01";
            }
        }
        loadAnalysisPage();
    }

    /**
     * Clears both period tabs so that the caller can select exactly one.
     */
    private void clearWeekMonthSelection() {
        weekTextView.setSelected(false);
        monthTextView.setSelected(false);
    }

    /**
     * Clears both view tabs so that the caller can select exactly one.
     */
    private void clearChartDataSelection() {
        chartTextView.setSelected(false);
        dataTextView.setSelected(false);
    }
}
