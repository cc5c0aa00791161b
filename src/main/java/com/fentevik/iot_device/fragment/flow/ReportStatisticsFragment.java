/*
 * Shows a paged list of flow meter reports for the device whose id and serial number come from the
 * host activity's intent, one list per week, month or year tab. refreshData and the refresh and
 * load-more listeners set currentPage and the refreshing and loadingMore flags, and then call
 * requestReportList. Its reply goes to handleReportResponse, which reads those same fields to
 * decide whether to replace the list, append to it, show an empty view or log the user out. A
 * separate bottom dialog picks a report kind and a time range, and opens the matching report as a
 * signed web page rather than loading it into the list.
 */
package com.fentevik.iot_device.fragment.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.adapter.flow.StatisticsReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fields shared by the callbacks are read when a reply arrives, not when its request was sent, so
 * a tab change or gesture in between changes how that reply is handled.
 */
public class ReportStatisticsFragment extends Fragment {
    private Context context;
    private @ViewInject(value = R.id.no_net_rl) RelativeLayout noNetLayout;
    private @ViewInject(value = R.id.no_data_rl) RelativeLayout noDataLayout;
    private @ViewInject(value = R.id.loading_lay) RelativeLayout loadingLayout;
    private @ViewInject(value = R.id.statics_report_refresh) RefreshLayout refreshLayout;
    private @ViewInject(value = R.id.statics_report_lv) ListView reportListView;
    private @ViewInject(value = R.id.statics_report_week) TextView weekTab;
    private @ViewInject(value = R.id.statics_report_mon) TextView monthTab;
    private @ViewInject(value = R.id.statics_report_year) TextView yearTab;
    private @ViewInject(value = R.id.iv_shaixuan) ImageView filterIcon;
    /**
     * reportType is 0, 1 or 2 for the week, month and year tabs. currentPage counts from 1 and is
     * sent as the page number.
     */
    private int flowDetailId, reportType, currentPage = 1;
    /**
     * Record which gesture started the latest request. handleReportResponse clears the list on a
     * refresh reply, and only reports the end of the data on a load-more reply.
     */
    private boolean refreshing, loadingMore;


    private ArrayList<FlowReportListBean.DataBean.ListBean> reportList = new ArrayList<>();
    private StatisticsReportListAdapter reportAdapter;
    private String startTime, endTime, deviceSn;
    private Dialog filterDialog;
    /**
     * selectedIndex tracks the chip being tapped in the open dialog. appliedIndex keeps the last
     * confirmed choice, so a dialog closed without confirming leaves it unchanged.
     */
    private int selectedIndex = 0, appliedIndex = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached because the HTTP callbacks and dialogs need a Context, and onDetach sets it back
        // to null.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_statics, container, false);
        // Injection must run before initView, because initView and refreshData use the @ViewInject
        // fields.
        ViewUtils.inject(this, rootView);
        initView();
        refreshData();
        return rootView;
    }

    /**
     * Starts over from page 1 for the current tab. It drops the adapter and the ListView's
     * adapter, so handleReportResponse builds a new adapter from the empty list instead of
     * appending to stale rows. Without a network it only shows the no-network view and sends
     * nothing.
     */
    private void refreshData() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (noNetLayout.getVisibility() == View.VISIBLE) noNetLayout.setVisibility(View.GONE);
            reportList.clear();
            reportAdapter = null;
            reportListView.setAdapter(null);
            requestReportList();
        } else {
            if (noDataLayout.getVisibility() == View.VISIBLE) noDataLayout.setVisibility(View.GONE);
            reportListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page start here is paired with the page end in onPause under the same name, so the
     * analytics period covers only the time the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ReportStatisticsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportStatisticsFragment");
    }

    private void initView() {
        // When the extra is absent the id falls back to -1, and that value is still sent to the
        // server.
        flowDetailId = getActivity().getIntent().getIntExtra("flow_detai_id", -1);
        deviceSn = getActivity().getIntent().getStringExtra("flow_detai_sn");
        resetTabSelection();
        weekTab.setSelected(true);
        reportType = 0;
        CustomGifView loadingGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingGifView.setMovieResource(R.drawable.loading_gif);
        filterIcon.setVisibility(View.VISIBLE);

        // With auto load-more on, and load-more allowed while the list is shorter than the screen,
        // scrolling to the end, or a short first page, can call onLoadmore without a drag.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Unlike refreshData, this does not clear the list first. The old rows stay
                // visible until handleReportResponse sees refreshing and clears them.
                refreshing = true;
                loadingMore = false;
                if (noDataLayout.getVisibility() == View.VISIBLE) noDataLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE) noNetLayout.setVisibility(View.GONE);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestReportList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

                // The header is closed after a fixed 1300 ms whatever happens to the request, so a
                // slow reply can still arrive after the spinner is gone.
                reportListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshing = false;
                loadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page is advanced only when a request is actually sent. For example,
                    // after page 2 has been shown, a load-more asks for page 3.
                    currentPage++;
                    requestReportList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                reportListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Sends the item id, the tab type and the page number. On success, the no-longer-attached and
     * tab-changed checks run before any view is touched.
     */
    private void requestReportList() {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("id", String.valueOf(flowDetailId));
        postParams.put("type", String.valueOf(reportType));
        postParams.put("currentPage", String.valueOf(currentPage));
        final int requestType = reportType;
        // The request is built from fields as they are at call time, and its reply is dropped
        // when the tab has changed since.
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.flowReportList, postParams, 0, new HttpCallBackListener2() {
            @Override
            public void success(int what, String info) {
                Log.e("test", "统计报表=" + info);
                // context is null after onDetach, so replies that come back once the fragment is
                // detached are ignored.
                if (context == null || requestType != reportType) return;
                loadingLayout.setVisibility(View.GONE);
                handleReportResponse(info);
            }

            @Override
            public void error(HttpException e) {
                // Any transport failure, on any page, hides the list and shows the no-network view
                // with its retry button.
                if (noDataLayout.getVisibility() == View.VISIBLE) noDataLayout.setVisibility(View.GONE);
                reportListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The reply is parsed twice: once into the common envelope to read code and msg, and a second
     * time into the typed list bean, which is done only when code is 0.
     */
    private void handleReportResponse(String json) {
        CommonRespBean responseBean = JSON.parseObject(json, CommonRespBean.class);
        if (responseBean.code == 0) {
            FlowReportListBean reportListBean = JSON.parseObject(json, FlowReportListBean.class);
            // After a pull-to-refresh, the new page 1 replaces the earlier rows instead of being
            // added to them.
            if (refreshing) { // 下来刷新清空数据
                reportList.clear();
            }
            if (reportListBean.data.list.size() > 0) {
                reportList.addAll(reportListBean.data.list);
                // A non-empty page turns load-more back on, undoing the switch-off done when a
                // previous load-more found no more data.
                refreshLayout.setEnableLoadmore(true);
                reportListView.setVisibility(View.VISIBLE);
                if (noDataLayout.getVisibility() == View.VISIBLE) noDataLayout.setVisibility(View.GONE);
                // The adapter is null after refreshData, a tab click or onDestroyView, and then a
                // new one is bound to the shared reportList. Otherwise the existing adapter is
                // given the grown list.
                if (reportAdapter == null) {
                    reportAdapter = new StatisticsReportListAdapter(context, reportList);
                    reportListView.setAdapter(reportAdapter);
                } else {
                    reportAdapter.update(reportList);
                }

                // The listener is reset on every non-empty page. It reads reportType and the row's
                // start and end dates when the row is tapped, and passes them with the device id
                // to the report page.
                reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), ReportH5Activity.class);
                        intent.putExtra("type", reportType);
                        intent.putExtra("start_time", reportList.get(position).startDate);
                        intent.putExtra("end_time", reportList.get(position).endDate);
                        intent.putExtra("p_id", flowDetailId);
                        intent.putExtra("device_type", 1);
                        startActivity(intent);
                    }
                });
            } else {
                // An empty page after a load-more past page 1 means the list has ended. For
                // example, if page 3 comes back empty, a toast appears and load-more is switched
                // off until a later non-empty page turns it on again. An empty page 1 shows the
                // no-data view instead.
                if ((loadingMore) && (currentPage > 1)) {
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    reportListView.setVisibility(View.GONE);
                    if (noNetLayout.getVisibility() == View.VISIBLE) noNetLayout.setVisibility(View.GONE);
                    if (noDataLayout.getVisibility() == View.GONE) noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (responseBean.code == 10) {
            reportListView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) noNetLayout.setVisibility(View.GONE);
            if (noDataLayout.getVisibility() == View.GONE) noDataLayout.setVisibility(View.VISIBLE);
        } else if (responseBean.code == 404) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), responseBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                PrefsUtils.putValue(getActivity(), "uid", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else {
            // Any other code only shows the server's msg, and the current list and views stay as
            // they are.
            Toast.makeText(context, responseBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.statics_report_mon, R.id.statics_report_week, R.id.statics_report_year, R.id.iv_shaixuan, R.id.net_try})
    public void onClick(View v) {
        // Each tab click sets reportType before refreshData, so requestReportList sends the new
        // type. It also makes the success check drop any reply still pending for the old tab.
        switch (v.getId()) {
            case R.id.statics_report_week:
                reportAdapter = null;
                resetTabSelection();
                weekTab.setSelected(true);
                reportType = 0;
                refreshData();
                break;
            case R.id.statics_report_mon:
                reportAdapter = null;
                resetTabSelection();
                monthTab.setSelected(true);
                reportType = 1;
                refreshData();
                break;
            case R.id.statics_report_year:
                reportAdapter = null;
                resetTabSelection();
                yearTab.setSelected(true);
                reportType = 2;
                refreshData();
                break;
            case R.id.iv_shaixuan:
                showFilterDialog();
                break;
            // The retry button inside the no-network view simply reloads page 1 of the current
            // tab.
            case R.id.net_try:
                refreshData();
                break;
        }
    }

    /**
     * Builds a new bottom dialog each time it is opened. Chips come from the string array, and the
     * time fields show the last confirmed range, or the current date and time before any range has
     * been confirmed.
     */
    private void showFilterDialog() {
        final String array[] = getResources().getStringArray(R.array.report_statistics_type);
        // A choice tapped in an earlier dialog that was closed without confirming is thrown away,
        // so the dialog always opens on the applied choice.
        selectedIndex = appliedIndex;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_reportstatistics_select, null);
        ImageView closeIcon = (ImageView) rootView.findViewById(R.id.dialog_fcs_close);
        final TextView startTimeView = (TextView) rootView.findViewById(R.id.dialog_starttime);
        final TextView endTimeView = (TextView) rootView.findViewById(R.id.dialog_endtime);
        Button sureButton = (Button) rootView.findViewById(R.id.dialog_sure);
        filterDialog = AppUtils.createBottomDialog(context, rootView);

        // 初始化选项
        final FlowLayout flowLayout = (FlowLayout) rootView.findViewById(R.id.flowLayout);
        startTimeView.setText((!TextUtils.isEmpty(startTime)) ? startTime : AppUtils.getCurrentDateTime());
        endTimeView.setText((!TextUtils.isEmpty(endTime)) ? endTime : AppUtils.getCurrentDateTime());
        flowLayout.removeAllViews();
        context.getResources().getString(R.string.all);
        if (array != null && array.length != 0) {
            final int count = array.length;
            for (int i = 0; i < count; i++) {
                final int index = i;
                // The chip list stops at the first null entry in the array.
                if (array[i] == null) {
                    break;
                }
                final View itemView = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                ((TextView) itemView.findViewById(R.id.tv_content)).setText(array[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(context, 5.0F);
                flowLayout.addView(itemView, layoutParams);
                // Only the applied chip is drawn filled with white text. The others get the
                // outlined style.
                if (appliedIndex == i) {
                    flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                    ((TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                } else {
                    flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_blue_stroke);
                    ((TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap records the index and repaints every chip, so exactly one chip
                        // looks selected. Nothing is applied until the confirm button is pressed.
                        selectedIndex = index;
                        flowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                        ((TextView) flowLayout.getChildAt(index).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));
                        for (int i = 0; i < count; i++) {
                            if (index != i) {
                                flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        }
                    }
                });
            }
        }

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtils.isEndTimeNotEarlier rejects the pair, only a toast is shown, and
                // the dialog stays open with nothing saved.
                boolean isTimeValid = AppUtils.isEndTimeNotEarlier(startTimeView, endTimeView);
                if (!isTimeValid) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    // Saving the choice and range here makes the next dialog open with them. The
                    // report page is opened from the chip index, not from the current tab's
                    // reportType.
                    appliedIndex = selectedIndex;
                    startTime = startTimeView.getText().toString();
                    endTime = endTimeView.getText().toString();
                    openReportPage(String.valueOf(selectedIndex), startTime, endTime);
                    filterDialog.dismiss();
                }
            }
        });
        filterDialog.show();
        // The pickers write straight into these TextViews, and the confirm handler reads the range
        // back from them.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startTimeView);
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endTimeView);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
    }

    // 日期选择器
    private void showDatePicker(final TextView timeView) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        CustomDatePicker datePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口
                timeView.setText(time);
            }
        }, "2016-01-01 00:00", now);
        datePicker.show(timeView.getText().toString());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(true);
    }

    // 打开统计报表网页
    private void openReportPage(String type, String starttime, String endtime) {
        // These are the query values that HttpHelper.buildSignedUrl turns into the report URL. sn
        // comes from the intent and may be null if that extra was not passed.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("type", type);
        postParams.put("starttime", starttime);
        postParams.put("endtime", endtime);
        postParams.put("id", String.valueOf(flowDetailId));
        postParams.put("sn", deviceSn);
        Intent intent = new Intent(getContext(), MyWebActivity.class);
        String url = HttpHelper.buildSignedUrl(ApiEndpoints.baseUrl + "flow/meterReadReport?", getContext(), postParams);
        intent.putExtra("url", url);
        intent.putExtra("title", getResources().getString(R.string.flow_meter_home) + getResources().getString(R.string.statistics_report));
        // MyWebActivity receives the signed URL, a title made of two joined strings, and a fixed
        // type of "3".
        intent.putExtra("type", "3");
        startActivity(intent);
    }

    /**
     * Clears all three tabs, so the one set right after it is the only tab shown as selected.
     */
    private void resetTabSelection() {
        weekTab.setSelected(false);
        monthTab.setSelected(false);
        yearTab.setSelected(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is about to be rebuilt, so the adapter tied to the old ListView is dropped. The
        // next non-empty reply then creates a new one.
        reportAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context here is what makes the success callback ignore replies that arrive
        // late.
        context = null;
    }
}
