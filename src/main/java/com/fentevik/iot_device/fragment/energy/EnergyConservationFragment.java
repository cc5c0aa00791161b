/*
 * Shows a paged list of energy-saving estimate records for the energy id carried in the host
 * activity's intent, loading ten records per page with pull-to-refresh and load-more. refreshData
 * and the two refresh-layout listeners set pageIndex and the isRefreshing/isLoadingMore flags,
 * requestEnergyList posts the request, and handleListResponse parses the reply and either fills
 * the shared dataList or switches to the no-data, no-network or login screen. When the adapter
 * reports a calculate request for a row, a dialog takes a day count from 1 to 30 and opens the
 * savings-data screen with that row's id and the count. A separate bottom dialog picks a report
 * type and a time range and opens the built report URL in a web screen.
 */
package com.fentevik.iot_device.fragment.energy;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.EnergySavingDataActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.adapter.energy.EnergyConservationListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergySaveCalcBean;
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
 * 节能预估界面
 */
public class EnergyConservationFragment extends Fragment {

    /**
     * Set from getActivity() in onAttach and set back to null in onDetach, so it is only non-null
     * while the fragment is attached.
     */
    private Context context;
    @ViewInject(R.id.statics_report_refresh)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.statics_report_lv)
    private ListView reportListView;

    /**
     * Set by the refresh and load-more listeners; handleListResponse reads isRefreshing to replace
     * rather than append, and the request error handler reads isLoadingMore to roll back
     * pageIndex. The first load from refreshData leaves both untouched.
     */
    private boolean isLoadingMore;
    //是否正在刷新的标志
    private boolean isRefreshing;

    /**
     * One-based page number sent as the "page" parameter; reset to 1 on every refresh and
     * incremented before each load-more request.
     */
    private int pageIndex = 1;    //页数
    private int lastPageIndex;        //最后一页

    private EnergyConservationListAdapter listAdapter;
    /**
     * The same list object is handed to the adapter, so pages are appended here and the adapter is
     * told to update.
     */
    private ArrayList<EnergySaveCalcBean.DataBean.ListBean> dataList = new ArrayList<>();
    private String deviceSn;
    /**
     * selectedIndex follows the chip tapped in the statistics dialog, while confirmedIndex only
     * takes that value when the sure button passes the time check; reopening the dialog highlights
     * confirmedIndex.
     */
    private int selectedIndex = 0;
    private int confirmedIndex = 0;
    /**
     * Last confirmed report range as shown in the dialog's text views; while empty, the dialog
     * shows the current date and time instead.
     */
    private String startTime;
    private String endTime;
    private Dialog selectDialog;
    private String energyId;

    //网络异常 暂无数据 正在加载
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.statics_report_ll)
    private LinearLayout reportLayout;

    /**
     * Reassigned to the new dialog's field each time showDayInputDialog runs.
     */
    private EditText dayInput;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_statics, container, false);
        // Fills every @ViewInject field from the inflated view and binds the @OnClick handler;
        // this must run before initRefreshLayout or refreshData touch those fields.
        ViewUtils.inject(this, view);
        reportLayout.setVisibility(View.GONE);
        initRefreshLayout();
        // The first page is requested every time the view is created, not only on the first
        // creation.
        refreshData();
        return view;
    }

    /**
     * Starts over from page 1. Online, it clears the list directly, because this path does not set
     * isRefreshing and handleListResponse would otherwise append to old rows; offline, it hides
     * the list and the no-data view and shows the no-network view.
     */
    private void refreshData() {
        pageIndex = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            dataList.clear();
            requestEnergyList();
        } else {
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            reportListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for analytics; onPageStart here is paired with onPageEnd in onPause under
        // the same page name.
        MobclickAgent.onPageStart("EnergyConservationFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EnergyConservationFragment");
    }

    private void initRefreshLayout() {

        // Read from the host activity's intent, so every request and report URL uses the id the
        // activity was started with.
        energyId = getActivity().getIntent().getStringExtra("energy_id");

        //设置加载动画
        CustomGifView gif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gif.setMovieResource(R.drawable.loading_gif);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        // Lets load-more trigger even when fewer than ten rows are shown, so a short first page
        // can still be followed by another request.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);//设置列表不满一页时是否可以上拉加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Marks this as a refresh so the response replaces dataList instead of appending
                // to it.
                isRefreshing = true;
                isLoadingMore = false;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    requestEnergyList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The spinner is closed after a fixed 1300 ms whatever the request does, including
                // the offline branch where no request is made.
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
                isRefreshing = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page number is advanced before the request; if the request fails, the
                    // error handler steps it back.
                    pageIndex++;
                    requestEnergyList();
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
     * Posts id, limit "10" and page to the history-list endpoint. On success it hides the loading
     * view and delegates to handleListResponse; on failure it shows the no-network view in place
     * of the list.
     */
    private void requestEnergyList() {
        HashMap<String, String> params = new HashMap<>();

        params.put("id", energyId);
        params.put("limit", "10");
        params.put("page", String.valueOf(pageIndex));

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "energyefficiency/enconhistorylist?", params, 0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String resp) {
                        Log.e("tf123", "节能预估=" + resp);
                        loadingLayout.setVisibility(View.GONE);
                        handleListResponse(resp);
                    }

                    @Override
                    public void error(HttpException e) {
                        // Keeps the next load-more asking for the page that failed. Example:
                        // pageIndex is 3 and the request fails, so it drops to 2 and the next
                        // load-more increments it back to 3; a failed refresh stays at 1.
                        if (isLoadingMore && pageIndex > 1) {
                            pageIndex--;
                        }
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        reportListView.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Parses the reply twice, first as CommonRespBean to read code and msg, and only for code 0
     * again as EnergySaveCalcBean for the list. Code 0 fills or empties the list, 10 shows
     * no-data, 404 logs the user out, and any other code shows msg in a toast.
     */
    private void handleListResponse(String resp) {
        CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
        //根据不同的respCode来处理不同的业务逻辑
        int resultCode = commonRespBean.code;
        if (resultCode == 0) {
            //业务请求成功
            EnergySaveCalcBean output = JSON.parseObject(resp, EnergySaveCalcBean.class);

            // A refresh swaps the whole list for page 1; a load-more keeps earlier pages and
            // appends this one.
            if (isRefreshing) {
                dataList.clear();
            }
            if (output.data.list.size() > 0) {
                dataList.addAll(output.data.list);
                // Load-more is re-enabled here because an earlier empty page may have switched it
                // off.
                refreshLayout.setEnableLoadmore(true);
                reportListView.setVisibility(View.VISIBLE);
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                // One adapter per view: it is created on the first non-empty response and then
                // only updated; onDestroyView clears it so a recreated view gets a new adapter
                // bound to its new ListView.
                if (listAdapter == null) {
                    listAdapter = new EnergyConservationListAdapter(context, dataList);
                    reportListView.setAdapter(listAdapter);
                } else {
                    listAdapter.update(dataList);
                }
                // The listener is set again on every non-empty response, replacing the previous
                // one with an equivalent listener.
                listAdapter.setCalcListener(new EnergyConservationListAdapter.CalcListener() {
                    @Override
                    public void onCalculate(int position) {
                        showDayInputDialog(position);
                    }
                });


            } else {
                // An empty page reached by load-more beyond page 1 means the end of the list:
                // load-more is turned off and pageIndex stays on the empty page until a refresh
                // resets it to 1.
                if (isLoadingMore && pageIndex > 1) {
                    //最后一页了
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    // An empty first page, from the initial load or a refresh, shows the no-data
                    // view instead.
                    reportListView.setVisibility(View.GONE);
                    if (noNetLayout.getVisibility() == View.VISIBLE) {
                        noNetLayout.setVisibility(View.GONE);
                    }
                    if (noDataLayout.getVisibility() == View.GONE) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (resultCode == 10) {
            //查询数据为空
            reportListView.setVisibility(View.GONE);
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            if (noDataLayout.getVisibility() == View.GONE) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == 404) {
            //token过期
            if (getActivity() != null) {
                Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(getActivity(), "mobile", "");
                PrefsUtils.putValue(getActivity(), "uid", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * position1 is the adapter row index and is used as an index into dataList when the sure
     * button is pressed.
     */
    private void showDayInputDialog(final int position1) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_day, null, false);
        dayInput = (EditText) view.findViewById(R.id.input_dialog_et);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        TextView inputDialogSure = (TextView) view.findViewById(R.id.input_dialog_sure);
        final Dialog dialog = AppUtils.createCenterDialog(getActivity(), view);
        // Clearing this window flag lets the input method show for the EditText inside the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();

        inputDialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = dayInput.getText().toString().trim();
                // 输入为空或不是有效数字时提示重新输入
                try {
                    // Rejects empty text, non-digits and values outside int range, since each
                    // throws NumberFormatException. Example: "" or "abc" shows the is_input_day
                    // toast and keeps the dialog open.
                    Integer.parseInt(d);
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.is_input_day), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Accepts only 1 to 30 days. Example: "0" shows is_input_day1, "45" or "-3" shows
                // is_input_day, and "7" starts EnergySavingDataActivity.
                if (Integer.parseInt(d) > 30 || Integer.parseInt(d) <= 0) {
                    if (Integer.parseInt(d) == 0) {
                        Toast.makeText(getContext(), getResources().getString(R.string.is_input_day1), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.is_input_day), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The day count is passed as the trimmed string typed by the user, not as a
                    // number.
                    startActivity(new Intent(getContext(), EnergySavingDataActivity.class)
                            .putExtra("id", dataList.get(position1).id)
                            .putExtra("day", d));
                    // Dismissed only on valid input, so after a warning the user can correct the
                    // value in the same dialog.
                    dialog.dismiss();
                }

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The retry button on the no-network view runs the same first-page load as view creation.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                refreshData();
                break;
        }
    }

    /**
     * Builds one chip per entry of report_statistics_type inside a bottom dialog, highlights the
     * confirmed chip, and lets the user pick a type and a start and end time before opening the
     * report.
     */
    private void showStatisticsDialog() {
        final String[] types = getResources().getStringArray(R.array.report_statistics_type);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_reportstatistics_select, null);
        ImageView closeIcon = (ImageView) rootView.findViewById(R.id.dialog_fcs_close);
        final TextView startTimeTv = (TextView) rootView.findViewById(R.id.dialog_starttime);
        final TextView endTimeTv = (TextView) rootView.findViewById(R.id.dialog_endtime);
        Button sureBtn = (Button) rootView.findViewById(R.id.dialog_sure);
        selectDialog = AppUtils.createBottomDialog(context, rootView);

        final FlowLayout flowLayout = (FlowLayout) rootView.findViewById(R.id.flowLayout);

        startTimeTv.setText(TextUtils.isEmpty(startTime) ? AppUtils.getCurrentDateTime() : startTime);
        endTimeTv.setText(TextUtils.isEmpty(endTime) ? AppUtils.getCurrentDateTime() : endTime);


        flowLayout.removeAllViews();

        String all = context.getResources().getString(R.string.all);
        if (types != null && types.length != 0) {
            int count = types.length;
            for (int i = 0; i < count; i++) {
                String dics = types[i];
                // Stops at the first null entry. Because each pass adds exactly one child, child
                // index i always matches type index i for the getChildAt calls below.
                if (dics == null) {
                    break;
                }

                View inflate = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                TextView tvContent = (TextView) inflate.findViewById(R.id.tv_content);
                tvContent.setText(dics);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(context, 5.0F);
                flowLayout.addView(inflate, layoutParams);

                // Highlighted chips use the login-button background with white text; all others
                // use the blue stroke with the login-button text color.
                if (confirmedIndex == i) {
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.white));

                } else {
                    flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                    ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.login_button_color));
                }
                final int position = i;
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the pending choice changes here; confirmedIndex moves only when the
                        // sure button passes the time check.
                        selectedIndex = position;
                        flowLayout.getChildAt(position).setBackgroundResource(R.drawable.bg_login_button);
                        ((TextView) flowLayout.getChildAt(position).findViewById(R.id.tv_content))
                                .setTextColor(getResources().getColor(R.color.white));
                        // Restyles every other chip so exactly one chip stays highlighted after
                        // each tap.
                        for (int i = 0; i < count; i++) {
                            if (position != i) {
                                flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tv_content))
                                        .setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        }

                    }
                });
            }
        }


        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the text of the two time views; if the end is earlier, a toast is shown
                // and the dialog stays open with nothing saved.
                if (!AppUtils.isEndTimeNotEarlier(startTimeTv, endTimeTv)) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    confirmedIndex = selectedIndex;
                    startTime = startTimeTv.getText().toString();
                    endTime = endTimeTv.getText().toString();
                    // The report type sent is the chip's position as a string, for example "2" for
                    // the third chip.
                    openReportWeb(String.valueOf(selectedIndex), startTime, endTime);
                    selectDialog.dismiss();
                }
            }
        });
        selectDialog.show();
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(startTimeTv);
            }
        });
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(endTimeTv);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog.dismiss();
            }
        });

    }

    /**
     * Opens a date-time picker limited to 2016-01-01 00:00 through the current minute, starting
     * from the text already in tv and writing the chosen time back into tv.
     */
    private void showDatePicker(final TextView tv) {
        //时间选择器的显示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        //年-月-日 时-分 (24小时制)
        CustomDatePicker customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                tv.setText(time);
            }
        }, "2016-01-01 00:00", now);


        customDatePicker.show(tv.getText().toString());
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Puts type, starttime, endtime, id and sn into a map, passes the base endpoint, context and
     * map to HttpHelper.buildSignedUrl, and opens the returned URL in MyWebActivity with a joined
     * title and type "3".
     */
    private void openReportWeb(String typeKey, String startTime, String endTime) {


        Map<String, String> requestBody = new HashMap<>();

        requestBody.put("type", typeKey);
        requestBody.put("starttime", startTime);
        requestBody.put("endtime", endTime);
        requestBody.put("id", String.valueOf(energyId));
        requestBody.put("sn", deviceSn);

        Intent intent = new Intent(getContext(), MyWebActivity.class);

        String url = HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl + "Energyefficiency/meterReadReport?", getContext(), requestBody);
        intent.putExtra("url", url);
        intent.putExtra("title", getResources().getString(R.string.energy_analysis) + getResources().getString(R.string.statistics_report));
        intent.putExtra("type", "3");
        startActivity(intent);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so the next onCreateView creates an adapter for its new ListView
        // instead of updating one tied to the destroyed view.
        listAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, code that still runs and passes context gets null.
        context = null;
    }
}
