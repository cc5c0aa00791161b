/*
 * Shows the home dashboard: device counts, an ad banner, the latest report dates and daily
 * notices, all fetched from the server, and routes taps to device list, report, reminder and web
 * screens. onAttach stores the host context and onCreateView picks a layout and resource locale
 * from the device locale, then binds the annotated views and click handler. Each onResume checks
 * the network and calls loadHomeData, whose callback fills the views. The reply's ad list decides
 * between a static image and an auto-looping pager. Shared state is mContext (guards the refresh),
 * localeTag (used to format report dates) and currentAd (read when the static banner is tapped).
 */
package com.fentevik.iot_device.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.HomeSearchActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.CompressorListActivity;
import com.fentevik.iot_device.activity.energy.EnergyAnalysisListActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowMeterListActivity;
import com.fentevik.iot_device.activity.station.StationListActivity;
import com.fentevik.iot_device.adapter.HomeFragmentViewpagerAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.HomeDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.function.device.daily.activity.DailyRemindActivity;
import com.fentevik.iot_device.function.device.dewpoint.activity.DewPointActivity;
import com.fentevik.iot_device.function.device.drymeter.activity.DryerMeterActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricMeterListActivity;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.PressureTransmittersActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.fentevik.iot_device.view.CustomGifView;
import com.common.util.pagerindicator.AutoLoopViewPager;
import com.common.util.pagerindicator.CirclePageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends Fragment {
    /**
     * Shown when the network check fails or when a request error has exception code 0; hidden when
     * the network check passes.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout rlNoNet;
    /**
     * Loading overlay holding the animated gif; the request callbacks and the offline path hide
     * it.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout rlLoading;

    @ViewInject(R.id.home_todo_rl_new)
    RelativeLayout rlTodo;
    @ViewInject(R.id.home_finish_rl_new)
    RelativeLayout rlFinish;
    @ViewInject(R.id.home_ing_count)
    private TextView tvInProgressCount;
    @ViewInject(R.id.home_com_count)
    private TextView tvCompletedCount;

    /**
     * Count fields for each device type, filled from the reply's compressor, flowMeter and
     * elecMeter sections.
     */
    @ViewInject(R.id.home_air_all_count_new)
    private TextView compressorAll;
    @ViewInject(R.id.home_air_online_count_new)
    private TextView compressorOnline;
    @ViewInject(R.id.home_flow_all_count_new)
    private TextView flowMeterAll;
    @ViewInject(R.id.home_flow_online_count_new)
    private TextView flowMeterOnline;
    @ViewInject(R.id.home_ele_all_count_new)
    private TextView elecMeterAll;
    @ViewInject(R.id.home_ele_online_count_new)
    private TextView elecMeterOnline;


    /**
     * Report date labels; the reply callback colors each one red when the server sends a value and
     * grey when it does not.
     */
    @ViewInject(R.id.tv_station_report)
    private TextView stationReport;
    @ViewInject(R.id.tv_flowmeter_report)
    private TextView flowmeterReport;
    @ViewInject(R.id.tv_energy_analysis_report)
    private TextView energyAnalysisReport;
    /**
     * Main scrolling content; visible only while the network check passes.
     */
    @ViewInject(R.id.home_scrollContent)
    private ScrollView homeScrollContent;
    @ViewInject(R.id.home_content)
    private LinearLayout homeContent;

    /**
     * Banner container; setupAdBanner resizes it to a fixed fraction of the screen height.
     */
    @ViewInject(R.id.rl_viewPager)
    private RelativeLayout rlViewPager;
    /**
     * Static banner image, used when the reply has zero or one ad; tapping it opens currentAd when
     * one is set.
     */
    @ViewInject(R.id.viewPagerBg)
    private ImageView mImageView;
    /**
     * Looping pager used only when the reply has two or more ads.
     */
    @ViewInject(R.id.viewPager)
    private AutoLoopViewPager mAutoLoopViewPager;
    @ViewInject(R.id.indicator)
    private CirclePageIndicator mPageIndicator;
    /**
     * Rebuilt on every reply with two or more ads; each rebuild replaces the previous adapter.
     */
    private HomeFragmentViewpagerAdapter mPagerAdapter;


    /**
     * Daily notice label pairs per device type: the Top views take the entry name, the Content
     * views take the HTML summary or the no-data text.
     */
    @ViewInject(R.id.tvEveryDayNoticeFlowTop)
    private TextView tvEveryDayNoticeFlowTop;
    @ViewInject(R.id.tvEveryDayNoticeAirTop)
    private TextView tvEveryDayNoticeAirTop;
    @ViewInject(R.id.tvEveryDayNoticeElecTop)
    private TextView tvEveryDayNoticeElecTop;
    @ViewInject(R.id.tvEveryDayNoticeFlowContent)
    private TextView tvEveryDayNoticeFlowContent;
    @ViewInject(R.id.tvEveryDayNoticeAirContent)
    private TextView tvEveryDayNoticeAirContent;
    @ViewInject(R.id.tvEveryDayNoticeElecContent)
    private TextView tvEveryDayNoticeElecContent;
    @ViewInject(R.id.tvDailyReminderLookMore)
    private TextView tvDailyReminderLookMore;

    @ViewInject(R.id.ll_air_station)
    private LinearLayout airStationLayout;
    @ViewInject(R.id.ll_air)
    private LinearLayout airLayout;
    @ViewInject(R.id.ll_flowmeter)
    private LinearLayout flowmeterLayout1;
    @ViewInject(R.id.ll_electricity_meter)
    private LinearLayout electricityMeterLayout;
    @ViewInject(R.id.ll_analysis)
    private LinearLayout energyAnalysisLayout;

    @ViewInject(R.id.ll_dryer)
    private LinearLayout dryerLayout;

    /**
     * Set only when a reply carries exactly one ad; while it is null, tapping the static banner
     * does nothing.
     */
    private HomeDataBean.HomeDataDetailBean.Ad currentAd;

    /**
     * Listener stored and returned through the getter and setter below.
     */
    private OnMyButtonClick onButtonClick;
    /**
     * Host context set during attach; onResume and loadHomeData skip the refresh while it is null.
     */
    private Context mContext;

    /**
     * On Android 6.0 and newer this overload records the context; the Activity overload below
     * handles older versions.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    /**
     * The version check keeps this overload from setting the context on Android 6.0 and newer,
     * where the Context overload above sets it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setContext(activity);
        }
    }

    /**
     * Chooses the layout and forces the resource locale before inflating. Strings resolved in the
     * layout and later getString and getColor calls then follow the forced locale, not the system
     * one.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On API 24 and newer, the first entry of the user's locale list is used; older versions
        // fall back to the single default locale.
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Builds a tag such as "en-US" or "zh-TW". It is kept in a field because the reply
        // callback passes it to the date formatter.
        localeTag = locale.getLanguage() + "-" + locale.getCountry();
        View view = null;
        // Any tag containing "en" (for example "en-GB") gets English resources and the English
        // layout. "zh-TW" and "zh-HK" get Taiwan resources. Every other tag, such as "zh-CN" or
        // "fr-FR", gets China resources. Both Chinese cases share the same layout.
        if (localeTag.contains("en")) {
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            // updateConfiguration changes the fragment's shared Resources object in place, so the
            // change lasts beyond this inflate.
            getResources().updateConfiguration(config, dm);
            view = inflater.inflate(R.layout.fragment_home_new_en, container, false);
        } else {
            if (localeTag.contains("zh-TW") || localeTag.contains("zh-HK")) {
                Configuration config = getResources().getConfiguration();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                config.locale = Locale.TAIWAN;
                getResources().updateConfiguration(config, dm);
                view = inflater.inflate(R.layout.fragment_home_new, container, false);
            } else {
                Configuration config = getResources().getConfiguration();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                config.locale = Locale.CHINA;
                getResources().updateConfiguration(config, dm);
                view = inflater.inflate(R.layout.fragment_home_new, container, false);
            }
        }
        // Fills every @ViewInject field and wires the @OnClick handler; until this runs, all view
        // fields are null, so it must come before rlLoading is used.
        ViewUtils.inject(this, view);
        // The gif view lives inside the loading overlay, so it is looked up from rlLoading rather
        // than from the root view.
        CustomGifView gifView = (CustomGifView) rlLoading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        initData();
        return view;

    }

    /**
     * 根据网络状态展示对应界面
     */
    private void updateContentVisibility() {
        //网络正常
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            rlNoNet.setVisibility(View.GONE);
            homeScrollContent.setVisibility(View.VISIBLE);
            //请求接口数据
            loadHomeData();
        } else {
            //网络没有打开
            rlLoading.setVisibility(View.GONE);
            homeScrollContent.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置viewpager
     *
     * @param data banner数据
     */
    private void setupAdBanner(List<HomeDataBean.HomeDataDetailBean.Ad> data) {
        //顶部banner图
        RelativeLayout.LayoutParams adParam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Width is copied from the container's current width, and height is screen height divided
        // by 3.5, cast to int; for example, 1920 / 3.5 = 548.57, which gives 548.
        adParam1.width = rlViewPager.getWidth();
        adParam1.height = (int) (BGAPhotoPickerUtil.getScreenHeight() / 3.5);

        rlViewPager.setLayoutParams(adParam1);
        // The same params object is applied to both the container and the background image, so
        // both get the same size.
        mImageView.setLayoutParams(adParam1);
        // Loop, direction, animation and timing settings for the auto-scrolling pager; the
        // interval is passed as 6000.
        mAutoLoopViewPager.setBoundaryCaching(true);
        mAutoLoopViewPager.setCycle(true);
        mAutoLoopViewPager.setDirection(1);
        mAutoLoopViewPager.setBorderAnimation(true);
        mAutoLoopViewPager.setAutoScrollDurationFactor(10);
        mAutoLoopViewPager.setInterval(6000);

        // A fresh adapter is built from the reply's ad list each time, and auto-scroll starts only
        // after it is attached.
        mPagerAdapter = new HomeFragmentViewpagerAdapter(getActivity(), data);
        mAutoLoopViewPager.setAdapter(mPagerAdapter);
        mAutoLoopViewPager.startAutoScroll();
    }

    /**
     * Called after setupAdBanner, so the pager already has its adapter when the indicator is
     * linked to it.
     */
    private void bindIndicator() {
        mPageIndicator.setViewPager(mAutoLoopViewPager);
    }

    private void initData() {
    }

    /**
     * Language-country tag set in onCreateView and passed to DateUtils.formatLocalizedDate for
     * each report date.
     */
    private String localeTag;

    //联网请求主页数据
    private void loadHomeData() {
        // Skipped while detached, since the callbacks below read views and start activities
        // through the host activity; for the same reason they drop a reply that comes after detach.
        if (mContext == null || getActivity() == null) {
            return;
        }
        // The request is posted with an empty parameter map.
        HashMap params = new HashMap<>();

        // Posts to the backup base URL plus the equipment index path; the reply arrives in either
        // success or error below.
        HttpHelper.postRequestWithCallback2(getActivity(), ApiEndpoints.backupBaseUrl + ApiEndpoints.equipmentIndex, params, 0, new HttpCallBackListener2() {

            @Override
            public void success(int type, String response) {
                if (getActivity() == null) return;
                rlLoading.setVisibility(View.GONE);
                // The reply is parsed twice: first as CommonRespBean to read code and msg, then,
                // only for code 0, as the full HomeDataBean.
                CommonRespBean baseBean = JSON.parseObject(response, CommonRespBean.class);
                if (baseBean.code == 0) {
                    HomeDataBean bean = JSON.parseObject(response, HomeDataBean.class);
                    compressorAll.setText(String.valueOf(bean.data.compressor.all));
                    compressorOnline.setText(String.valueOf(bean.data.compressor.onLine));
                    // The flow meter total is the sum of the offline and online counts rather than
                    // a total field; for example, 3 offline and 5 online shows "8".
                    flowMeterAll.setText(String.valueOf(bean.data.flowMeter.offLine + bean.data.flowMeter.onLine));
                    flowMeterOnline.setText(String.valueOf(bean.data.flowMeter.onLine));
                    elecMeterAll.setText(String.valueOf(bean.data.elecMeter.all));
                    elecMeterOnline.setText(String.valueOf(bean.data.elecMeter.onLine));

                    // Zero ads: the indicator and pager are hidden, and the static image is loaded
                    // through the default loader with no ad address.
                    if (bean.data.adList == null || bean.data.adList.size() == 0) {
                        mPageIndicator.setVisibility(View.GONE);
                        mImageView.setVisibility(View.VISIBLE);
                        mAutoLoopViewPager.setVisibility(View.GONE);
                        ImageLoader.loadDefault(getContext(), "", mImageView);
                    } else {
                        // Exactly one ad: it is stored in currentAd for the tap handler, and its
                        // pic_url is shown in the static image without the pager.
                        if (bean.data.adList.size() == 1) {
                            currentAd = bean.data.adList.get(0);
                            mPageIndicator.setVisibility(View.GONE);
                            mImageView.setVisibility(View.VISIBLE);
                            mAutoLoopViewPager.setVisibility(View.GONE);
                            ImageLoader.loadDefault(getContext(), bean.data.adList.get(0).pic_url, mImageView);
                        } else {
                            // Two or more ads: the pager and indicator take over and the static
                            // image is hidden; the pager is set up before the indicator is bound.
                            mPageIndicator.setVisibility(View.VISIBLE);
                            mImageView.setVisibility(View.GONE);
                            mAutoLoopViewPager.setVisibility(View.VISIBLE);

                            setupAdBanner(bean.data.adList);
                            bindIndicator();
                        }
                    }

                    // Each report label stays visible in every branch. A non-empty value is shown
                    // in red and an empty one in grey, and the raw value is passed to the
                    // formatter either way.
                    if (bean.data.report != null) {
                        if (!TextUtils.isEmpty(bean.data.report.station)) {
                            stationReport.setVisibility(View.VISIBLE);
                            stationReport.setText(DateUtils.formatLocalizedDate(bean.data.report.station, localeTag));
                            stationReport.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            stationReport.setVisibility(View.VISIBLE);
                            stationReport.setText(DateUtils.formatLocalizedDate(bean.data.report.station, localeTag));
                            stationReport.setTextColor(getResources().getColor(R.color.nine_black));
                        }
                        if (!TextUtils.isEmpty(bean.data.report.flow)) {
                            flowmeterReport.setVisibility(View.VISIBLE);
                            flowmeterReport.setText(DateUtils.formatLocalizedDate(bean.data.report.flow, localeTag));
                            flowmeterReport.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            flowmeterReport.setVisibility(View.VISIBLE);
                            flowmeterReport.setText(DateUtils.formatLocalizedDate(bean.data.report.flow, localeTag));
                            flowmeterReport.setTextColor(getResources().getColor(R.color.nine_black));
                        }
                        if (!TextUtils.isEmpty(bean.data.report.energyefficiency)) {
                            energyAnalysisReport.setVisibility(View.VISIBLE);
                            energyAnalysisReport.setText(DateUtils.formatLocalizedDate(bean.data.report.energyefficiency, localeTag));
                            energyAnalysisReport.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            energyAnalysisReport.setVisibility(View.VISIBLE);
                            energyAnalysisReport.setText(DateUtils.formatLocalizedDate(bean.data.report.energyefficiency, localeTag));
                            energyAnalysisReport.setTextColor(getResources().getColor(R.color.nine_black));
                        }
                    } else {
                        // With no report section at all, every label is formatted from null and
                        // shown in grey, so the formatter's output for null decides the text.
                        stationReport.setVisibility(View.VISIBLE);
                        stationReport.setText(DateUtils.formatLocalizedDate(null, localeTag));
                        stationReport.setTextColor(getResources().getColor(R.color.nine_black));
                        flowmeterReport.setVisibility(View.VISIBLE);
                        flowmeterReport.setText(DateUtils.formatLocalizedDate(null, localeTag));
                        flowmeterReport.setTextColor(getResources().getColor(R.color.nine_black));
                        energyAnalysisReport.setVisibility(View.VISIBLE);
                        energyAnalysisReport.setText(DateUtils.formatLocalizedDate(null, localeTag));
                        energyAnalysisReport.setTextColor(getResources().getColor(R.color.nine_black));
                    }

                    // For each device type, a missing entry or empty name puts the no-data text in
                    // the content view and leaves the top label unchanged. A present name with an
                    // empty timeDesc updates only the top label.
                    HomeDataBean.HomeDataDetailBean.EveryDayNotice everyDayNotice = bean.data.everyDayNotice;
                    if (everyDayNotice != null) {
                        if (everyDayNotice.compressor == null || TextUtils.isEmpty(everyDayNotice.compressor.name)) {
                            tvEveryDayNoticeAirContent.setText(getResources().getString(R.string.no_data));
                        } else {
                            if (!TextUtils.isEmpty(everyDayNotice.compressor.name)) {
                                tvEveryDayNoticeAirTop.setText(everyDayNotice.compressor.name);
                            }
                            if (!TextUtils.isEmpty(everyDayNotice.compressor.timeDesc)) {
                                // Builds two lines: timeDesc, a line break, then field followed by
                                // diffTip in red; for example, "T", "F" and "D" give "T<br/>F
                                // <font color='#fb0421'>D</font>".
                                String html = everyDayNotice.compressor.timeDesc
                                        + "<br/>"
                                        + everyDayNotice.compressor.field +
                                        " <font color='#fb0421'>"
                                        + everyDayNotice.compressor.diffTip
                                        + "</font>";
                                tvEveryDayNoticeAirContent.setText(Html.fromHtml(html));
                            }
                        }
                        if (everyDayNotice.flow == null || TextUtils.isEmpty(everyDayNotice.flow.name)) {
                            tvEveryDayNoticeFlowContent.setText(getResources().getString(R.string.no_data));
                        } else {
                            if (!TextUtils.isEmpty(everyDayNotice.flow.name)) {
                                tvEveryDayNoticeFlowTop.setText(everyDayNotice.flow.name);
                            }
                            if (!TextUtils.isEmpty(everyDayNotice.flow.timeDesc)) {
                                // Same two-line format as the compressor notice, using the flow
                                // entry's fields.
                                String html = everyDayNotice.flow.timeDesc
                                        + "<br/>"
                                        + everyDayNotice.flow.field
                                        + " <font color='#fb0421'>"
                                        + everyDayNotice.flow.diffTip
                                        + "</font>";
                                tvEveryDayNoticeFlowContent.setText(Html.fromHtml(html));
                            }
                        }
                        if (everyDayNotice.elec == null || TextUtils.isEmpty(everyDayNotice.elec.name)) {
                            tvEveryDayNoticeElecContent.setText(getResources().getString(R.string.no_data));
                        } else {
                            if (!TextUtils.isEmpty(everyDayNotice.elec.name)) {
                                tvEveryDayNoticeElecTop.setText(everyDayNotice.elec.name);
                            }
                            if (!TextUtils.isEmpty(everyDayNotice.elec.timeDesc)) {
                                // Same two-line format again, using the electricity meter entry's
                                // fields.
                                String html = everyDayNotice.elec.timeDesc
                                        + "<br/>"
                                        + everyDayNotice.elec.field
                                        + " <font color='#fb0421'>"
                                        + everyDayNotice.elec.diffTip
                                        + "</font>";
                                tvEveryDayNoticeElecContent.setText(Html.fromHtml(html));
                            }
                        }
                    } else {
                        // With no daily notice section, all three content views show the no-data
                        // text and the top labels are left as they were.
                        tvEveryDayNoticeAirContent.setText(getResources().getString(R.string.no_data));
                        tvEveryDayNoticeFlowContent.setText(getResources().getString(R.string.no_data));
                        tvEveryDayNoticeElecContent.setText(getResources().getString(R.string.no_data));
                    }
                } else if (baseBean.code == 404) {
                    // Code 404 clears the saved "mobile" preference, opens the login screen and
                    // finishes the host activity, so going back does not return here.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), baseBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(getActivity(), "mobile", "");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // Any other code only shows the server's message; the views keep whatever they
                    // held before.
                    Toast.makeText(getActivity(), baseBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                if (getActivity() == null) return;
                rlLoading.setVisibility(View.GONE);
                // Exception code 0 is treated as a connection failure and shows the no-network
                // layout; any other code only shows a short error toast.
                if (error.getExceptionCode() == 0) {
                    rlNoNet.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * ViewUtils.inject binds every listed id to this method, which dispatches on the view id. Ids
     * that share a destination fall through to the same case.
     */
    @OnClick({R.id.home_search_ll,
            R.id.home_air_all_rl, R.id.home_air_online_rl,
            R.id.home_ele_all_rl, R.id.home_ele_online_rl,
            R.id.home_flow_all_rl, R.id.home_flow_online_rl,
            R.id.home_todo_rl_new, R.id.home_finish_rl_new,
            R.id.net_try, R.id.ll_station_report, R.id.ll_flowmeter_report, R.id.ll_energy_analysis_report
            , R.id.ll_dew_point_meter, R.id.tvDailyReminderLookMore, R.id.tvEveryDayNoticeFlowTop,
            R.id.tvEveryDayNoticeAirTop, R.id.tvEveryDayNoticeElecTop, R.id.tvEveryDayNoticeFlowContent
            , R.id.tvEveryDayNoticeAirContent, R.id.tvEveryDayNoticeElecContent, R.id.viewPagerBg,
            R.id.ll_air_station, R.id.ll_air, R.id.ll_flowmeter, R.id.ll_electricity_meter, R.id.ll_pressure_transmitters, R.id.ll_analysis
            , R.id.daily_reminder_arrow, R.id.ll_dryer})
    public void onClick(final View v) {
        // Device list screens get a status extra: the "all" value for total rows and section
        // entries, the "online" value for online rows.
        switch (v.getId()) {
            case R.id.net_try:
                updateContentVisibility();
                break;
            case R.id.home_flow_all_rl:
            case R.id.ll_flowmeter:
                Intent i1 = new Intent(getActivity(), FlowMeterListActivity.class);
                i1.putExtra("flow_status", "flow_all");
                startActivity(i1);
                break;
            case R.id.home_flow_online_rl:
                Intent i2 = new Intent(getActivity(), FlowMeterListActivity.class);
                i2.putExtra("flow_status", "flow_online");
                startActivity(i2);
                break;
            case R.id.ll_electricity_meter:
            case R.id.home_ele_all_rl:
                Intent i3 = new Intent(getActivity(), ElectricMeterListActivity.class);
                i3.putExtra("ele_status", "ele_all");
                startActivity(i3);
                break;
            case R.id.home_ele_online_rl:
                Intent i4 = new Intent(getActivity(), ElectricMeterListActivity.class);
                i4.putExtra("ele_status", "ele_online");
                startActivity(i4);
                break;
            case R.id.home_air_all_rl:
            case R.id.ll_air:
                Intent i5 = new Intent(getActivity(), CompressorListActivity.class);
                i5.putExtra("air_status", "air_all");
                startActivity(i5);
                break;
            case R.id.home_air_online_rl:
                Intent i6 = new Intent(getActivity(), CompressorListActivity.class);
                i6.putExtra("air_status", "air_online");
                startActivity(i6);
                break;
            // Report entries add "for_report" set to true; the flowmeter report also passes the
            // all-meters status.
            case R.id.ll_station_report:
                Intent i7 = new Intent(getActivity(), StationListActivity.class);
                i7.putExtra("for_report", true);
                getActivity().startActivity(i7);
                break;
            case R.id.ll_flowmeter_report:
                Intent i8 = new Intent(getActivity(), FlowMeterListActivity.class);
                i8.putExtra("flow_status", "flow_all");
                i8.putExtra("for_report", true);
                startActivity(i8);
                break;
            case R.id.ll_energy_analysis_report:
                Intent i9 = new Intent(getActivity(), EnergyAnalysisListActivity.class);
                i9.putExtra("for_report", true);
                startActivity(i9);
                break;
            case R.id.ll_dew_point_meter:
                Intent i10 = new Intent(getActivity(), DewPointActivity.class);
                getActivity().startActivity(i10);
                break;
            case R.id.ll_air_station:
                Intent i11 = new Intent(getActivity(), StationListActivity.class);
                getActivity().startActivity(i11);
                break;
            case R.id.home_search_ll:
                startActivity(new Intent(getContext(), HomeSearchActivity.class));
                break;
            // daily_status selects the reminder tab: 0 for the look-more link, the arrow and the
            // flow notice, 2 for the compressor notice, and 1 for the electricity notice.
            case R.id.tvDailyReminderLookMore:
            case R.id.daily_reminder_arrow:
                //每日提醒
                Intent i13 = new Intent(getContext(), DailyRemindActivity.class);
                i13.putExtra("daily_status", 0);
                startActivity(i13);
                break;
            case R.id.tvEveryDayNoticeFlowContent:
            case R.id.tvEveryDayNoticeFlowTop:
                //每日提醒
                Intent i14 = new Intent(getContext(), DailyRemindActivity.class);
                i14.putExtra("daily_status", 0);
                startActivity(i14);
                break;
            case R.id.tvEveryDayNoticeAirTop:
            case R.id.tvEveryDayNoticeAirContent:
                //每日提醒
                Intent i15 = new Intent(getContext(), DailyRemindActivity.class);
                i15.putExtra("daily_status", 2);
                startActivity(i15);
                break;
            case R.id.tvEveryDayNoticeElecTop:
            case R.id.tvEveryDayNoticeElecContent:
                //每日提醒
                Intent i16 = new Intent(getContext(), DailyRemindActivity.class);
                i16.putExtra("daily_status", 1);
                startActivity(i16);
                break;
            // Opens the single ad's h5_url in the web screen, titled with its name; does nothing
            // while currentAd is null.
            case R.id.viewPagerBg:
                if (currentAd != null) {
                    Intent i17 = new Intent(getContext(), MyWebActivity.class).putExtra("type", "text");
                    i17.putExtra("title", currentAd.name);
                    i17.putExtra("url", currentAd.h5_url);
                    getActivity().startActivity(i17);
                }
                break;
            case R.id.ll_pressure_transmitters:
                Intent i18 = new Intent(getActivity(), PressureTransmittersActivity.class);
                startActivity(i18);
                break;
            case R.id.ll_analysis:
                Intent i19 = new Intent(getActivity(), EnergyAnalysisListActivity.class);
                startActivity(i19);
                break;
            case R.id.ll_dryer:
                Intent i20 = new Intent(getActivity(), DryerMeterActivity.class);
                getActivity().startActivity(i20);
                break;
            default:
                break;
        }
    }

    /**
     * Sole writer of mContext; both attach overloads call it.
     */
    protected void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Starts analytics page tracking, then refreshes on every resume, so returning from any opened
     * screen reloads the data.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        if (mContext != null) {
            updateContentVisibility();
        }
    }

    /**
     * Ends the analytics page that onResume started; the two calls stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

    public OnMyButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnMyButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Callback that receives the tapped view; an implementation is stored through
     * setOnButtonClick.
     */
    public interface OnMyButtonClick {
        void setOnButtonClick(View v);
    }
}
