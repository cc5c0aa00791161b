/*
 * Shows a paged list of report periods for one station, each row carrying a start and end date,
 * grouped by week, month or year, and opens an ad hoc statistics report as a web page. loadData
 * sets up the pull-to-refresh layout through setData and then fetches page one through connectNet.
 * getData posts the station id, period type and page number, and parseData merges each response
 * into mList, which backs the list adapter. The isDown and isUp flags record whether the pending
 * response came from a refresh or a load-more, and parseData reads them to decide whether to clear
 * rows or report the end of data. The filter icon opens a bottom dialog whose chosen type and time
 * range are kept only after the sure button passes its time check.
 */
package com.fentevik.iot_device.function.device.station;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.adapter.flow.StatisticsReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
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

public class TimeAmountDetectionReportActivity extends BaseActivity {

    @ViewInject(R.id.statics_report_lv)
    private ListView mListView;
    @ViewInject(R.id.statics_report_week)
    private TextView statics_report_week;
    @ViewInject(R.id.statics_report_mon)
    private TextView statics_report_mon;
    @ViewInject(R.id.statics_report_year)
    private TextView statics_report_year;
    private StatisticsReportListAdapter adapter;
    /**
     * Rows shown by the list. The adapter is built over this same list and refreshed through
     * update, so clearing or appending here changes what it shows after the next update.
     */
    private ArrayList<FlowReportListBean.DataBean.ListBean> mList = new ArrayList<>();
    /**
     * Period tab in use: 0 week, 1 month, 2 year, as set in onClick. It is sent as the type
     * parameter of the list request and forwarded to ReportH5Activity when a row is tapped.
     */
    private int type;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout no_data;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.statics_report_refresh)
    private RefreshLayout mRefreshLayout;
    /**
     * isUp is true while a load-more is pending and isDown while a refresh is pending. Both start
     * false, so the first load from connectNet counts as neither.
     */
    private boolean isUp;
    private boolean isDown;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    private String flow_meter_sn;
    /**
     * Station id from the energy_id extra. The row click turns it into an Integer, so it must be a
     * decimal number string or Integer.valueOf throws NumberFormatException.
     */
    private String p_id;
    /**
     * 1-based page number of the next list request. It is reset to 1 by connectNet and by refresh,
     * and incremented by load-more.
     */
    private int currentPage = 1;
    /**
     * Index of the last confirmed statistics type in the filter dialog. mReadReportType holds the
     * unconfirmed pick while the dialog is open.
     */
    private int mReadReportSubmitType = 0;
    private Dialog mBottomDialog;
    private int mReadReportType = 0;
    /**
     * Last confirmed start and end times, reused as the dialog's defaults. They are null until the
     * first confirmation, so the dialog first starts both at the current date-time.
     */
    private String mReportStartTime;
    private String mReportEndTime;
    @ViewInject(R.id.iv_shaixuan)
    private ImageView mIvShaixuan;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_timeamount_detectionreport;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // setData must run first: it reads the station id from the intent and sets type to the
        // week tab, and the request in connectNet needs both.
        setData();
        connectNet();
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Starts a fresh load of page one for the current type. Rows are cleared before the request,
     * so an empty first page shows the no-data view rather than stale rows. When offline, it hides
     * the list and the no-data view and shows the no-network view, leaving mList untouched.
     */
    private void connectNet() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (no_net.getVisibility() == View.VISIBLE) {
                no_net.setVisibility(View.GONE);
            }
            mList.clear();
            getData();
        } else {
            if (no_data.getVisibility() == View.VISIBLE) {
                no_data.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the intent extras, selects the week tab and configures the refresh layout. Both
     * listeners close their spinner after a fixed 1300 ms delay rather than when the response
     * arrives.
     */
    private void setData() {
        String energy_name = getIntent().getStringExtra("energy_name");
        p_id = getIntent().getStringExtra("energy_id");
        if (!TextUtils.isEmpty(energy_name)) {
            mTvTitle.setText(energy_name);
        }
        clearType();
        statics_report_week.setSelected(true);
        type = 0;
        mIvShaixuan.setVisibility(View.VISIBLE);
        ((CustomGifView) loading.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getApplicationContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getApplicationContext()));
        mRefreshLayout.setEnableAutoLoadmore(true);
        mRefreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Marks the pending response as a refresh so parseData clears old rows before
                // adding page one. mList is not cleared here, so the old rows stay until a code 0
                // response arrives.
                isDown = true;
                isUp = false;
                if (no_data.getVisibility() == View.VISIBLE) {
                    no_data.setVisibility(View.GONE);
                }
                if (no_net.getVisibility() == View.VISIBLE) {
                    no_net.setVisibility(View.GONE);
                }
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    currentPage = 1;
                    getData();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // finishRefresh runs after 1300 ms even if the request is still pending or was
                // never sent because the device was offline.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDown = false;
                isUp = true;
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // The page counter advances before the request. When offline it is left
                    // unchanged.
                    currentPage++;
                    getData();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Posts the station id, period type and page number with request id 0. Success hides the
     * loading view and hands the raw JSON to parseData. Failure hides the list and shows the
     * no-network view, and the net_try click handler retries through connectNet.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", p_id);
        params.put("type", String.valueOf(type));
        params.put("currentPage", String.valueOf(currentPage));
        HttpHelper.postRequestWithCallback2(getApplicationContext(), ApiEndpoints.backupBaseUrl+"station/timeDetectReportList?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestId, String info) {
                Log.e("test", "统计报表=" + info);
                loading.setVisibility(View.GONE);
                parseData(info);
            }

            @Override
            public void error(HttpException exception) {
                loading.setVisibility(View.GONE);
                if (no_data.getVisibility() == View.VISIBLE) {
                    no_data.setVisibility(View.GONE);
                }
                mListView.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Handles one page of the list response. Code 0 is success, code 10 is treated like an empty
     * result, and code 404 signs the user out. Any other code shows the server message and hides
     * the list only when its rows were already emptied.
     */
    private void parseData(String info) {
        // The response is parsed twice: first into CommonRespBean to read code and msg, then, only
        // on code 0, into FlowReportListBean for the rows.
        CommonRespBean respBean = JSON.parseObject(info, CommonRespBean.class);
        if (respBean.code == 0) {
            FlowReportListBean data = JSON.parseObject(info, FlowReportListBean.class);
            // Only a refresh clears here. connectNet has already cleared before its own request,
            // and load-more appends to what is there.
            if (isDown) {
                mList.clear();
            }
            if (data.data.list.size() > 0) {
                mList.addAll(data.data.list);
                // A page with rows turns load-more back on, in case an earlier empty page turned
                // it off.
                mRefreshLayout.setEnableLoadmore(true);
                mListView.setVisibility(View.VISIBLE);
                if (no_data.getVisibility() == View.VISIBLE) {
                    no_data.setVisibility(View.GONE);
                }
                // adapter is set to null on each tab switch, so the first page of a new type binds
                // a new adapter. Later pages and refreshes reuse it through update.
                if (adapter == null) {
                    adapter = new StatisticsReportListAdapter(getApplicationContext(), mList);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.update(mList);
                }
                // The listener is replaced on every non-empty page. It reads mList by position at
                // tap time, not when it is set.
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each row forwards its own start and end date, along with the current
                        // type, the station id as an Integer and a fixed device_type of 4.
                        Intent intent = new Intent(getApplicationContext(), ReportH5Activity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("start_time", mList.get(position).startDate);
                        intent.putExtra("end_time", mList.get(position).endDate);
                        intent.putExtra("p_id", Integer.valueOf(p_id));
                        intent.putExtra("device_type", 4);
                        startActivity(intent);
                    }
                });
            } else {
                // An empty page means the end of data only for a load-more past page one. For
                // example, after a load-more isUp stays true; a tab switch then resets currentPage
                // to 1, so an empty first page falls to the else branch and shows the no-data view
                // instead of the no-more toast.
                if (isUp && currentPage > 1) {
                    Toast.makeText(getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    mRefreshLayout.finishLoadmore();
                    // Load-more stays off until a later page returns rows.
                    mRefreshLayout.setEnableLoadmore(false);
                } else {
                    mListView.setVisibility(View.GONE);
                    if (no_net.getVisibility() == View.VISIBLE) {
                        no_net.setVisibility(View.GONE);
                    }
                    if (no_data.getVisibility() == View.GONE) {
                        no_data.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (respBean.code == 10) {
            mListView.setVisibility(View.GONE);
            if (no_net.getVisibility() == View.VISIBLE) {
                no_net.setVisibility(View.GONE);
            }
            if (no_data.getVisibility() == View.GONE) {
                no_data.setVisibility(View.VISIBLE);
            }
        } else if (respBean.code == 404) {
            Toast.makeText(this,respBean.msg,Toast.LENGTH_SHORT).show();
            // Clears the stored mobile and uid before opening the login screen and closing this
            // one.
            PrefsUtils.putValue(getApplicationContext(), "mobile", "");
            PrefsUtils.putValue(getApplicationContext(), "uid", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else {
            Toast.makeText(getApplicationContext(),respBean.msg,Toast.LENGTH_SHORT).show();
            if (mList.isEmpty()) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @OnClick({R.id.statics_report_week, R.id.statics_report_mon, R.id.statics_report_year,R.id.iv_back,R.id.iv_shaixuan,R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.statics_report_week:
                adapter = null;
                clearType();
                statics_report_week.setSelected(true);
                type = 0;
                connectNet();
                break;
            case R.id.statics_report_mon:
                adapter = null;
                clearType();
                statics_report_mon.setSelected(true);
                type = 1;
                connectNet();
                break;
            case R.id.statics_report_year:
                adapter = null;
                clearType();
                statics_report_year.setSelected(true);
                type = 2;
                connectNet();
                break;
            case R.id.net_try:
                connectNet();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_shaixuan:
                showSelDialog();
                break;
        }
    }

    private void showSelDialog() {
        // Builds a fresh bottom dialog on each call. One chip is added per entry of
        // report_statistics_type, and a chip's index is the value sent as the statistics type.
        String[] mReadReprtStatistics = getResources().getStringArray(R.array.report_statistics_type);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_reportstatistics_select, null);
        ImageView mIvClose = (ImageView) contentView.findViewById(R.id.dialog_fcs_close);
        final TextView tv_start_time = (TextView) contentView.findViewById(R.id.dialog_starttime);
        final TextView tv_end_time = (TextView) contentView.findViewById(R.id.dialog_endtime);
        final Button mBtSure = (Button) contentView.findViewById(R.id.dialog_sure);
        mBottomDialog = AppUtils.createBottomDialog(this, contentView);
        final FlowLayout mFlowLayout = (FlowLayout) contentView.findViewById(R.id.flowLayout);
        // Both time fields default to the current date-time until a range has been confirmed, and
        // to the last confirmed values after that.
        tv_start_time.setText(!TextUtils.isEmpty(mReportStartTime) ? mReportStartTime : AppUtils.getCurrentDateTime());
        tv_end_time.setText(!TextUtils.isEmpty(mReportEndTime) ? mReportEndTime : AppUtils.getCurrentDateTime());
        mFlowLayout.removeAllViews();
        // The pending pick starts from the confirmed one, so closing the dialog without confirming
        // discards any chip tapped in the meantime.
        mReadReportType = mReadReportSubmitType;
        getApplicationContext().getResources().getString(R.string.all);
        if (mReadReprtStatistics != null && mReadReprtStatistics.length != 0) {
            final int size = mReadReprtStatistics.length;
            // stops at the first missing entry
            for (int i = 0; i < size && mReadReprtStatistics[i] != null; i++) {
                final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_electricity_showdata, null);
                final TextView attr = (TextView) view.findViewById(R.id.tv_content);
                attr.setText(mReadReprtStatistics[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(getApplicationContext(), 5);
                mFlowLayout.addView(view, layoutParams);
                // removeAllViews above emptied the layout, so the child at index i is the chip
                // just added. The confirmed chip gets the filled style and the rest get the
                // outline style.
                if (mReadReportSubmitType == i) {
                    mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                    ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).
                            setTextColor(getResources().getColor(R.color.white));
                } else {
                    mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                    ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).
                            setTextColor(getResources().getColor(R.color.login_button_color));
                }
                final int pos = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the pending pick changes here. mReadReportSubmitType is updated
                        // only when the sure button passes the time check.
                        mReadReportType = pos;
                        mFlowLayout.getChildAt(pos).setBackgroundResource(R.drawable.bg_login_button);
                        ((TextView) mFlowLayout.getChildAt(pos).findViewById(R.id.tv_content)).
                                setTextColor(getResources().getColor(R.color.white));
                        // Gives every other index below size the outline style, so only the tapped
                        // chip looks selected.
                        for (int i = 0; i < size; i++) {
                            if (pos != i) {
                                mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                                ((TextView) mFlowLayout.getChildAt(i).findViewById(R.id.tv_content)).
                                        setTextColor(getResources().getColor(R.color.login_button_color));
                            }
                        }
                    }
                });
            }
        }

        mBtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isEndTimeNotEarlier(tv_start_time, tv_end_time)) {//如果开始时间在结束时间之后，则toast警告
                    // Nothing is saved on this path, and the dialog stays open so the times can be
                    // corrected.
                    Toast makeText = Toast.makeText(getApplicationContext(), R.string.time_wrong, Toast.LENGTH_SHORT);
                    makeText.show();
                } else {
                    // The pick and both times become the confirmed values only here, and the next
                    // dialog opens with them.
                    mReadReportSubmitType = mReadReportType;
                    mReportStartTime = tv_start_time.getText().toString();
                    mReportEndTime = tv_end_time.getText().toString();
                    submitReportStatistics(String.valueOf(mReadReportType), mReportStartTime, mReportEndTime);
                    mBottomDialog.dismiss();
                }
            }
        });

        mBottomDialog.show();
        // Each time field opens a picker seeded with its own text and writes the chosen value back
        // into that same field.
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePick(tv_start_time);
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePick(tv_end_time);
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
    }

    /**
     * 弹出时间选择器
     */
    private void showTimePick(final TextView textView) {
        // The picker's upper bound is the current minute, formatted with the same yyyy-MM-dd HH:mm
        // pattern as the fixed lower bound.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String time = format.format(new Date());
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                textView.setText(time);
            }
        }, "2016-01-01 00:00", time);
        // Opens the picker at the time already shown in the field.
        customDatePicker.show(textView.getText().toString());
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
    }

    /**
     * timetype is the index of the chosen entry in report_statistics_type. The query string is
     * built and signed by HttpHelper and appended to the report URL for MyWebActivity.
     */
    private void submitReportStatistics(final String timetype, final String start_time, final String end_time) {
        // This request uses the keys starttime and endtime. The list request sends only id, type
        // and currentPage.
        Map<String, String> params = new HashMap<>();
        params.put("type", timetype);
        params.put("starttime", start_time);
        params.put("endtime", end_time);
        params.put("id", String.valueOf(p_id));
        // The web page opens with a type extra of text and a title joined from two string
        // resources.
        Intent intent = new Intent(getApplicationContext(), MyWebActivity.class).putExtra("type", "text");
        intent.putExtra("url", ApiEndpoints.backupBaseUrl + "Station/meterReadReport?" + HttpHelper.buildSignedQuery(getApplicationContext(), params));
        intent.putExtra("title", getResources().getString(R.string.energy_analysis) + getResources().getString(R.string.statistics_report));
        startActivity(intent);
    }

    /**
     * Deselects all three tabs. Each caller then selects exactly one.
     */
    private void clearType() {
        statics_report_week.setSelected(false);
        statics_report_mon.setSelected(false);
        statics_report_year.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the class's simple name, so
        // each onResume is matched by an onPause with the same page name.
        MobclickAgent.onPageStart(TimeAmountDetectionReportActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TimeAmountDetectionReportActivity.class.getSimpleName());
    }


}
