/*
 * Shows a paged list of capacity report rows for one flowmeter device, grouped by week, month or
 * year, and opens a web report for a chosen time range. initView reads the device id from the host
 * intent, and the week, month and year tabs set type before calling reload, which resets paging
 * and calls requestReportList. The HTTP success callback hands the body to handleReportResponse,
 * which fills dataList, creates or updates the adapter, and switches between the list, no-data,
 * no-network and login screens. Pull-to-refresh and load-more set isRefresh, isLoadMore and page
 * first, and those flags decide whether a response replaces the rows or is appended to them. The
 * filter icon opens a bottom dialog, and its confirmed type index and start and end times build a
 * signed URL that is opened in a web activity.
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
import com.fentevik.iot_device.adapter.flow.CapacityReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowCapacityReportListBean;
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
 * 功能：报表统计
 */

public class CapacityReportFragment extends Fragment {
    /**
     * No-network view, shown when the device is offline or a request fails. The request path and
     * handleReportResponse hide it again before showing the list or the no-data view.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net_rl;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout no_data_rl;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading_lay;
    @ViewInject(R.id.statics_report_refresh)
    private RefreshLayout statics_report_refresh;
    @ViewInject(R.id.statics_report_lv)
    private ListView statics_report_lv;
    @ViewInject(R.id.statics_report_week)
    private TextView statics_report_week;
    @ViewInject(R.id.statics_report_mon)
    private TextView statics_report_mon;
    @ViewInject(R.id.statics_report_year)
    private TextView statics_report_year;
    @ViewInject(R.id.iv_shaixuan)
    private ImageView iv_shaixuan;

    /**
     * Set in onAttach and cleared in onDetach. The request success callback checks it for null, so
     * a response that arrives after detach is dropped.
     */
    private Context mContext;

    /**
     * 设备id
     */
    private int p_id;
    /**
     * 报表类型 0:按周查询,1:按月查询,2:按年查询
     */
    private int type;
    /**
     * 设备sn
     */
    private String p_sn;
    /**
     * 报表统计适配器
     */
    private CapacityReportListAdapter capacityReportListAdapter;
    // 当前加载页
    private int page = 1;
    // 是否正在下拉
    private boolean isRefresh;
    // 是否正在加载更多
    private boolean isLoadMore;
    // 报表统计数据集合
    private ArrayList<FlowCapacityReportListBean.DataBean> dataList = new ArrayList<>();
    /**
     * Holds the most recently built filter dialog so that the confirm and close handlers can
     * dismiss it. Each call to showstatisticsDialog replaces it.
     */
    private Dialog dialog;
    /**
     * Last confirmed end and start times, used to prefill the next dialog. While they are null or
     * empty, the dialog shows the current date-time instead.
     */
    private String ekEndTime;
    private String ekStartTime;
    /**
     * Tentative chip index while the dialog is open. It is copied into select_index only when the
     * user confirms, so closing the dialog discards the choice.
     */
    private int select_index_dialog = 0;
    /**
     * Confirmed chip index. It starts at 0, so the first item is highlighted the first time the
     * dialog opens.
     */
    private int select_index = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caches the host activity as the context for network checks, toasts, the HTTP helper and
        // inflating the dialog.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_statics, container, false);
        // Must run before initView and reload, because the @ViewInject fields stay null and the
        // @OnClick handler stays unbound until this call. Because of this order, the first
        // week-type request starts as soon as the view is created.
        ViewUtils.inject(CapacityReportFragment.this, view); // 注入view和事件
        initView();
        reload();
        return view;
    }

    /**
     * 重新加载
     */
    private void reload() {
        // Every reload starts from the first page and clears the collected rows, and the list that
        // shows them, before the request goes out. When offline, the list is hidden and the retry
        // view is shown instead.
        page = 1;
        // 检查网络是否连接
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (no_net_rl.getVisibility() == View.VISIBLE) {
                no_net_rl.setVisibility(View.GONE);
            }
            dataList.clear();
            // A null adapter makes handleReportResponse build a fresh one on the next non-empty
            // response instead of updating one that is no longer attached.
            capacityReportListAdapter = null;
            statics_report_lv.setAdapter(null);
            requestReportList();
        } else {
            if (no_data_rl.getVisibility() == View.VISIBLE) {
                no_data_rl.setVisibility(View.GONE);
            }
            statics_report_lv.setVisibility(View.GONE);
            no_net_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // onPause passes the same page name to onPageEnd, so each tracked start has a matching
        // end.
        super.onResume();
        //友盟数据统计：页面开始
        MobclickAgent.onPageStart("ReportStatisticsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟数据统计：页面结束
        MobclickAgent.onPageEnd("ReportStatisticsFragment");
    }

    private void initView() {
        Intent intent = getActivity().getIntent();
        // 设备id
        p_id = intent.getIntExtra("flow_detai_id", -1);
        // 获取设备sn
        p_sn = intent.getStringExtra("flow_detai_sn");

        // Starts on the week tab with type 0, matching the first request that reload sends from
        // onCreateView.
        resetTab();
        statics_report_week.setSelected(true);
        type = 0;
        CustomGifView gifView = (CustomGifView) loading_lay.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        iv_shaixuan.setVisibility(View.VISIBLE);

        statics_report_refresh.setRefreshHeader(new ClassicsHeader(getContext()));
        statics_report_refresh.setRefreshFooter(new FalsifyFooter(getContext()));
        // Load-more fires automatically at the bottom of the list, even when the rows don't fill
        // the screen.
        statics_report_refresh.setEnableAutoLoadmore(true);
        statics_report_refresh.setEnableLoadmoreWhenContentNotFull(true);

        // 下拉刷新
        statics_report_refresh.setOnRefreshListener((refreshlayout) -> {
            isRefresh = true;
            isLoadMore = false;
            // 隐藏没有数据和网络异常页面
            if (no_data_rl.getVisibility() == View.VISIBLE) {
                no_data_rl.setVisibility(View.GONE);
            }
            if (no_net_rl.getVisibility() == View.VISIBLE) {
                no_net_rl.setVisibility(View.GONE);
            }
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                page = 1;
                requestReportList();
            } else {
                Toast.makeText(mContext, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
            statics_report_lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statics_report_refresh.finishRefresh();
                }
            }, 1300);
        });

        // 加载更多
        statics_report_refresh.setOnLoadmoreListener((refreshLayout) -> {
            isRefresh = false;
            isLoadMore = true;
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                page++;
                requestReportList();
            } else {
                Toast.makeText(mContext, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
            statics_report_lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statics_report_refresh.finishLoadmore();
                }
            }, 1300);

        });
    }

    /**
     * 获取产能记录报表统计数据
     */
    private void requestReportList() {
        // Every value is sent as a string. For example, the second page of the month tab sends
        // id=p_id, type="1", page="2".
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(p_id));
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        HttpHelper.postRequestWithCallback2(mContext, ApiEndpoints.baseUrl + "flowmetercapacity/reportList?", map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String responseInfo) {
                // The fragment may already be detached when the response returns.
                if (mContext == null) return;
                Log.e("test", "产能记录=" + responseInfo);
                // Hides the loading overlay, which stays visible until the first successful
                // response.
                loading_lay.setVisibility(View.GONE);
                handleReportResponse(responseInfo);
            }

            @Override
            public void error(HttpException exception) {
                // Any HTTP failure, on the first page or a later one, hides the list and shows the
                // no-network view.
                if (no_data_rl.getVisibility() == View.VISIBLE) {
                    no_data_rl.setVisibility(View.GONE);
                }
                statics_report_lv.setVisibility(View.GONE);
                no_net_rl.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 处理产能记录报表统计响应结果
     */
    private void handleReportResponse(String responseInfo) {
        CommonRespBean commonRespBean;
        // The body is parsed twice. This first pass reads only code and msg, and the list bean is
        // parsed only when code is 0.
        commonRespBean = JSON.parseObject(responseInfo, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            FlowCapacityReportListBean capacityReportListBean = JSON.parseObject(responseInfo, FlowCapacityReportListBean.class);
            //判断是刷新还是加载更多
            if (isRefresh) {
                dataList.clear();
            }
            if (capacityReportListBean.data.size() > 0) {
                dataList.addAll(capacityReportListBean.data);
                // Turns load-more back on after an earlier empty page turned it off.
                statics_report_refresh.setEnableLoadmore(true);
                statics_report_lv.setVisibility(View.VISIBLE);
                // 隐藏没有数据的界面
                if (no_data_rl.getVisibility() == View.VISIBLE) {
                    no_data_rl.setVisibility(View.GONE);
                }
                // The adapter is null after reload, a tab switch or onDestroyView. In those cases
                // a new one is bound to dataList; otherwise the existing one receives the grown
                // list.
                if (capacityReportListAdapter == null) {
                    capacityReportListAdapter = new CapacityReportListAdapter(mContext, dataList);
                    statics_report_lv.setAdapter(capacityReportListAdapter);
                } else {
                    capacityReportListAdapter.update(dataList);
                }

                // Re-set on every non-empty response. A tap reads the row at that position in
                // dataList and passes type, the row's start and end dates, p_id and device type 5
                // to the H5 report screen.
                statics_report_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // 跳转到H5报表统计界面
                        Intent intent = new Intent(getContext(), ReportH5Activity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("start_time", dataList.get(position).start_date);
                        intent.putExtra("end_time", dataList.get(position).end_date);
                        intent.putExtra("p_id", p_id);
                        intent.putExtra("device_type",5);
                        startActivity(intent);
                    }
                });
            } else {
                //上拉加载更多，没有数据
                if (isLoadMore && page > 1) {
                    Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    statics_report_refresh.finishLoadmore();
                    // Load-more stays off until a later non-empty page turns it on again.
                    statics_report_refresh.setEnableLoadmore(false);
                } else {
                    statics_report_lv.setVisibility(View.GONE);
                    // 隐藏网络异常界面
                    if (no_net_rl.getVisibility() == View.VISIBLE) {
                        no_net_rl.setVisibility(View.GONE);
                    }
                    // 显示没有数据界面
                    if (no_data_rl.getVisibility() == View.GONE) {
                        no_data_rl.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (commonRespBean.code == 10) {//没有数据
            statics_report_lv.setVisibility(View.GONE);
            // 隐藏网络异常界面
            if (no_net_rl.getVisibility() == View.VISIBLE) {
                no_net_rl.setVisibility(View.GONE);
            }
            // 显示没有数据界面
            if (no_data_rl.getVisibility() == View.GONE) {
                no_data_rl.setVisibility(View.VISIBLE);
            }
        } else if (commonRespBean.code == 404) {//未登录
            // When the fragment is no longer attached, getActivity() is null and the login
            // redirect is skipped. Otherwise the stored mobile and uid are blanked, the login
            // screen opens and the host activity finishes.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                // 清除手机号和uid
                PrefsUtils.putValue(getActivity(), "mobile", "");
                PrefsUtils.putValue(getActivity(), "uid", "");
                // 跳转到登录界面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } else {// 获取失败
            // For any other code, the server's msg is shown and the current screens are left as
            // they are.
            Toast.makeText(mContext, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.statics_report_week, R.id.statics_report_mon, R.id.statics_report_year, R.id.net_try,
            R.id.iv_shaixuan})
    public void onClick(View view) {
        // Each tab clears the adapter, highlights only itself, sets type (week 0, month 1, year 2)
        // and calls reload. Because reload clears dataList and resets page, rows of different
        // types never mix.
        switch (view.getId()) {
            case R.id.statics_report_week:// 按周查看
                capacityReportListAdapter = null;
                resetTab();
                statics_report_week.setSelected(true);
                type = 0;
                reload();
                break;
            case R.id.statics_report_mon:// 按月查看
                capacityReportListAdapter = null;
                resetTab();
                statics_report_mon.setSelected(true);
                type = 1;
                reload();
                break;
            case R.id.statics_report_year:// 按年查看
                capacityReportListAdapter = null;
                resetTab();
                statics_report_year.setSelected(true);
                type = 2;
                reload();
                break;
            case R.id.iv_shaixuan://筛选
                showstatisticsDialog();
                break;
            case R.id.net_try:// 重新加载
                reload();
                break;
        }
    }

    private void showstatisticsDialog() {
        final String[] str_statistics_items = getResources().getStringArray(R.array.report_statistics_type);
        // Starts the dialog from the confirmed index, so reopening it shows the last confirmed
        // chip as selected.
        select_index_dialog = select_index;
        View electricity_report_dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_reportstatistics_select, null);
        ImageView dialog_fcs_close = (ImageView) electricity_report_dialog.findViewById(R.id.dialog_fcs_close);
        final TextView dialog_starttime = (TextView) electricity_report_dialog.findViewById(R.id.dialog_starttime);
        final TextView dialog_endtime = (TextView) electricity_report_dialog.findViewById(R.id.dialog_endtime);
        Button dialog_sure = (Button) electricity_report_dialog.findViewById(R.id.dialog_sure);

        dialog = AppUtils.createBottomDialog(mContext, electricity_report_dialog);

        final FlowLayout flowLayout = (FlowLayout) electricity_report_dialog.findViewById(R.id.flowLayout);
        // Prefills both fields with the last confirmed times, or with the current date-time when
        // there are none yet.
        dialog_starttime.setText(!TextUtils.isEmpty(ekStartTime) ? ekStartTime : AppUtils.getCurrentDateTime());
        dialog_endtime.setText(!TextUtils.isEmpty(ekEndTime) ? ekEndTime : AppUtils.getCurrentDateTime());

        // Each opening builds a new layout and rebuilds the chips from the string array.
        flowLayout.removeAllViews();
        mContext.getResources().getString(R.string.all);
        if (str_statistics_items != null && !(str_statistics_items.length == 0)) {

            int size = str_statistics_items.length;
            // 遇到空项即停止添加
            for (int i = 0; i < size && str_statistics_items[i] != null; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_electricity_showdata, null);
                TextView tv_show = (TextView) view.findViewById(R.id.tv_content);
                tv_show.setText(str_statistics_items[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(mContext, 5);
                flowLayout.addView(view, layoutParams);

                // The chip at select_index gets the filled background and white text; the others
                // get the outline style.
                if (select_index == i) {
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    TextView tv_content = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content);
                    tv_content.setTextColor(getResources().getColor(R.color.white));
                } else {
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                    TextView tv_content = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content);
                    tv_content.setTextColor(getResources().getColor(R.color.login_button_color));
                }

                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tapped index as tentative, highlights the tapped chip and
                        // restyles every other chip as unselected.
                        select_index_dialog = position;
                        flowLayout.getChildAt(position).setBackgroundResource(R.drawable.bg_login_button);
                        TextView tv_content = (TextView) flowLayout.getChildAt(position).findViewById(R.id.tv_content);
                        tv_content.setTextColor(getResources().getColor(R.color.white));

                        for (int j = 0; j < size; j++) {
                            if (position != j) {
                                flowLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_blue_stroke);
                                TextView tv_content1 = (TextView) flowLayout.getChildAt(j).findViewById(R.id.tv_content);
                                tv_content1.setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        }
                    }
                });

            }
        }

        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end time earlier than the start time triggers a toast and the dialog stays
                // open. Otherwise the index and both times are committed, the web report opens and
                // the dialog closes.
                if (!AppUtils.isEndTimeNotEarlier(dialog_starttime, dialog_endtime)) {
                    Toast.makeText(mContext, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    select_index = select_index_dialog;

                    ekStartTime = dialog_starttime.getText().toString();
                    ekEndTime = dialog_endtime.getText().toString();
                    openStatisticsWeb(String.valueOf(select_index_dialog), ekStartTime, ekEndTime);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

        // Each time field opens the picker at its current text and receives the chosen time back.
        dialog_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dialog_starttime);
            }
        });

        dialog_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dialog_endtime);
            }
        });
        dialog_fcs_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void showDatePicker(final TextView select_time) {
        // The current minute, formatted as yyyy-MM-dd HH:mm, is the upper bound passed to the
        // picker, and 2016-01-01 00:00 is the lower bound.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        String nowTime = formatter.format(date);
        CustomDatePicker customDatePicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                select_time.setText(time);
            }
        }, "2016-01-01 00:00", nowTime); // 日期格式：yyyy-MM-dd HH:mm

        String str = select_time.getText().toString();
        // Opens the picker at the time already shown in the field, which is either the prefilled
        // value or an earlier pick.
        customDatePicker.show(str);
        customDatePicker.setIsLoop(true);
        customDatePicker.showSpecificTime(true); // 显示时和分

    }

    private void openStatisticsWeb(String select_index_dialog, String startTime, String endTime) {
        // Sends the chip index as type, together with both times and the device id. For example,
        // choosing the third chip sends type "2".
        Map<String, String> params = new HashMap<>();
        params.put("type", select_index_dialog);
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("id", String.valueOf(p_id));
        Intent intent = new Intent(getContext(), MyWebActivity.class);
        intent.putExtra("type", "3");
        // The URL is built and signed by HttpHelper from these params. The extra type "3" and the
        // title built from two string resources go to MyWebActivity.
        intent.putExtra("url", HttpHelper.buildSignedUrl(ApiEndpoints.baseUrl + "flowmetercapacity/meterReading?", getContext(), params));
        intent.putExtra("title", getResources().getString(R.string.flow_meter_home) + getResources().getString(R.string.statistics_report));
        startActivity(intent);
    }

    /**
     * 重置标签选中事件
     */
    private void resetTab() {
        // Clears all three tabs so that only the one set right after this call is highlighted.
        statics_report_week.setSelected(false);
        statics_report_mon.setSelected(false);
        statics_report_year.setSelected(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter belongs to the old view. The recreated view's first response builds a new
        // one, after reload in onCreateView has cleared dataList.
        capacityReportListAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any request still in flight sees null here and its success callback returns without
        // touching the views.
        mContext = null;
    }
}
