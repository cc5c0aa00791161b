/*
 * Shows one device's historical energy summary and a web chart for a time window, and lets the
 * user change that window or run an energy-saving calculation. When the view is created, it reads
 * the device id from the host activity's intent and sets the window to the last 24 hours. It then
 * posts to multShowdata; a successful reply fills the summary text views and then loads the signed
 * multeshow URL into the WebView. The filter dialog rewrites the shared startTime/endTime fields
 * and reloads both parts. The calculate and save requests send those same fields plus the
 * calculation dialog's inputs, and the dialog field always holds whichever bottom dialog was
 * opened last.
 */
package com.fentevik.iot_device.fragment.energy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.SysHistoricalBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Description：系统历史数据
 */
public class EnergySysHistoricalFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the network calls, inflaters, toasts and dialogs
     * all go through it, so they only work while the fragment is attached.
     */
    private Context mContext;
    /**
     * 传进来的系列号
     */
    private String energyId;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.flow)
    private TextView flowText;
    @ViewInject(R.id.time)
    private TextView timeText;
    @ViewInject(R.id.flow_range)
    private TextView flowRangeText;
    @ViewInject(R.id.unit_energy)
    private TextView unitEnergyText;
    @ViewInject(R.id.elc_range)
    private TextView elcRangeText;
    @ViewInject(R.id.calculate)
    private TextView calculateText;
    @ViewInject(R.id.web)
    private WebView webView;
    @ViewInject(R.id.iv_shaixuan)
    private WebView filterView;
    /**
     * 当前弹出的对话框
     */
    private Dialog dialog;
    /**
     * 存储筛选--起始时间
     */
    private String startTime;
    /**
     * 存储筛选--结束时间
     */
    private String endTime;

    /**
     * These views belong to the calculation dialog and are looked up again each time
     * showCalculateDialog runs. requestCalculate and requestSaveCalculation read them at request
     * time, so they always refer to the most recently opened calculation dialog.
     */
    private TextView calculateButton;
    private TextView saveButton;
    private TextView resetButton;
    private EditText powerInput;
    private EditText flowAmountInput;
    private Spinner typeSpinner;
    private EditText stopRateInput;
    private EditText energySaveInput;
    private LinearLayout energySaveLayout;

    /**
     * Starts as an empty bean so the field is never null before the first reply; each successful
     * parse replaces it wholesale.
     */
    private SysHistoricalBean historicalData = new SysHistoricalBean();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() returns the activity that was just passed in, so mContext is that activity
        // for the rest of the attachment.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_historical_data, container, false);
        // Binds every @ViewInject field and the @OnClick handler to the inflated layout; the
        // WebView setup below and all later view access depend on this running first.
        ViewUtils.inject(this, view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView abandon any page whose certificate check fails
                // instead of showing it.
                handler.cancel();
            }
        });
        // JavaScript is enabled so the page loaded by loadHistoryUrl can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // The id must be read before loadHistorical, whose request map includes it. The default
        // window ends now and starts exactly one day earlier; run at 14:30, it covers yesterday
        // 14:30 to today 14:30, both in yyyy-MM-dd HH:mm.
        readEnergyIdFromIntent();
        this.startTime = getYesterdayTime();
        this.endTime = getCurrentTime();
        loadHistorical(startTime, endTime);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics calls
        // pair up.
        MobclickAgent.onPageStart("EnergySysHistoricalFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EnergySysHistoricalFragment");
    }
    /**
     * 获取传进来历史编号
     */
    private void readEnergyIdFromIntent() {
        // Yields null if the intent has no "energy_id" extra; HashMap accepts the null value, and
        // the log below uses String.valueOf so it prints "null" instead of throwing.
        energyId = getActivity().getIntent().getStringExtra("energy_id");
    }
    /**
     * 加载概要和历史曲线
     */
    private void loadHistorical(final String start, final String end) {
        HashMap<String, String> map = new HashMap<>();

        // These log lines compute fresh default times rather than printing the start and end that
        // are actually sent.
        Log.d("tf123",getYesterdayTime());
        Log.d("tf123",getCurrentTime());
        Log.d("tf123",String.valueOf(energyId));

        map.put("id", energyId);
        map.put("start_time", start);
        map.put("end_time", end);
        // On success, the loading overlay is hidden, the summary is parsed, and the chart URL is
        // then loaded with the same window. The chart loads whatever the reply's code is, because
        // its URL depends only on the id and the two times.
        HttpHelper.postRequestWithCallback2(mContext, ApiEndpoints.backupBaseUrl + "energyefficiency/multShowdata?", map,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int type, String result) {
                        Log.e("tf123", "sys历史数据=" + result);
                        loadingLayout.setVisibility(View.GONE);
                        parseHistoricalResponse(result);
                        loadHistoryUrl(start,end);
                    }

                    @Override
                    public void error(HttpException httpException) {
                        // On failure, the no-data overlay is hidden first so it never shows
                        // together with the no-network overlay.
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
    /**
     * 加载历史url数据
     */
    private void loadHistoryUrl(String start,String end) {
        HashMap<String, String> map = new HashMap<>();

        map.put("id", energyId);
        map.put("start_time", start);
        map.put("end_time", end);
        // The same three parameters as the summary POST go into the URL, so the chart always
        // covers the same window as the summary text. HttpHelper.buildSignedUrl builds the query
        // instead of it being posted.
        String url= HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl + "energyefficiency/multeshow?",getContext(),map);
        Log.d("tf123", "sys历史 url  "+url);

        webView.loadUrl(url);
    }
    /**
     * 获得当前日期
     * @return
     */
    private String getCurrentTime(){

        // Minute precision in the default locale, matching the format the filter dialog and date
        // picker write back into startTime/endTime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String   str   =   formatter.format(curDate);


        return str;
    }

    /**
     * 获得当前日期前一天
     * @return
     */
    private String getYesterdayTime(){

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();//获取当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DATE is read through the instance but is the static constant. Adding -1 rolls
        // across month and year boundaries; 00:10 on the first of a month becomes 00:10 on the
        // last day of the previous month.
        calendar.add(calendar.DATE, -1);
        date = calendar.getTime();
        String yestday = df.format(date);


        return yestday;
    }

    /**
     * 获取概要数据
     *
     * @param response
     */
    private void parseHistoricalResponse(String response) {
        // The reply is first parsed only for its code. Only code 0 leads to the full
        // SysHistoricalBean parse and a redraw; any other code leaves the previous summary on
        // screen.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);

        if (commonRespBean.code == 0) {
            historicalData = JSON.parseObject(response, SysHistoricalBean.class);

            showSummary();
        }
    }

    private void showSummary() {
        // The flow line is always hidden. The visible lines are the time range as "start / end"
        // and three totals, each followed by a space and its unit, all read from baseInfo and
        // rangeData2.
        flowText.setVisibility(View.GONE);
        timeText.setText(historicalData.data.baseInfo.starttime + " / " + historicalData.data.baseInfo.endtime);
        flowRangeText.setText(historicalData.data.rangeData2.total_flow +" " + historicalData.data.rangeData2.section_total_flow_unit);
        elcRangeText.setText(historicalData.data.rangeData2.energy + " " + historicalData.data.rangeData2.section_total_energy_unit);
        unitEnergyText.setText(historicalData.data.rangeData2.section_unit_energy + " " + historicalData.data.rangeData2.section_unit_energy_unit);


    }

    /**
     * Only the filter icon and the calculate text are routed here; any other id falls through the
     * switch and does nothing.
     */
    @OnClick({R.id.iv_shaixuan, R.id.calculate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shaixuan:
                //筛选条件
                showHistorySelectDialog();
                break;
            case R.id.calculate:
                showConfirmDialog();
                break;

        }
    }
    /**
     * 弹出 确认窗口
     */
    private void showConfirmDialog() {
        // The calculation dialog is only reachable through this confirmation. Because it can't be
        // cancelled by touching outside or pressing back, the sure button is its only way out.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sure, null, false);

        TextView info = (TextView) view.findViewById(R.id.input_dialog_title);
        TextView sure = (TextView) view.findViewById(R.id.input_dialog_sure);
        info.setText(getResources().getString(R.string.info1));

        final Dialog confirmDialog = AppUtils.createCenterDialog(getActivity(), view);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculation dialog is created and shown before this confirmation is
                // dismissed.
                showCalculateDialog();
                confirmDialog.dismiss();
            }
        });


    }
    /**
     * 弹出 输入计算数据的窗口
     */
    private void showCalculateDialog() {
        String[] historicalSelect = getResources().getStringArray(R.array.report_statistics_type);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_energy_calculation, null);
        powerInput = (EditText) contentView.findViewById(R.id.et_power);
        flowAmountInput= (EditText) contentView.findViewById(R.id.et_flow_amount);
        typeSpinner= (Spinner) contentView.findViewById(R.id.et_type);
        stopRateInput= (EditText) contentView.findViewById(R.id.et_stop_rate);
        energySaveInput= (EditText) contentView.findViewById(R.id.et_energy_save);
        energySaveLayout= (LinearLayout) contentView.findViewById(R.id.ll_energy_save);
        calculateButton= (TextView) contentView.findViewById(R.id.tv_calculate);
        saveButton= (TextView) contentView.findViewById(R.id.tv_save);
        resetButton= (TextView) contentView.findViewById(R.id.tv_reset);

        ImageView deleteBtn = (ImageView) contentView.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is read when the click happens, not when the listener is built.
                // By then it has been assigned the bottom dialog created further down in this
                // method.
                dialog.dismiss();
            }
        });
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are required. The result field is not checked because the
                // server fills it. type is sent as "0" for the spinner's first entry (工频), else "1".
                if (TextUtils.isEmpty(powerInput.getText().toString())) {
                    Toast.makeText(getContext(), "输入参数不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(flowAmountInput.getText().toString())) {
                    Toast.makeText(getContext(), "输入参数不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(stopRateInput.getText().toString())) {
                    Toast.makeText(getContext(), "输入参数不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    requestCalculate();

                }


            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the dialog back into its input state, the reverse of what a successful
                // calculation does. The three text inputs are cleared, but the spinner choice and
                // the old result text are kept.
                calculateButton.setVisibility(View.VISIBLE);
                energySaveLayout.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                powerInput.setText("");
                flowAmountInput.setText("");

                stopRateInput.setText("");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three fields are checked again before saving because they can be edited
                // after a calculation has filled in the result.
                if (TextUtils.isEmpty(powerInput.getText().toString())){
                    Toast.makeText(getContext(), "输入参数不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(flowAmountInput.getText().toString())){
                    Toast.makeText(getContext(), "输入参数不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(stopRateInput.getText().toString())){
                    Toast.makeText(getContext(), "输入参数不能为空", Toast.LENGTH_SHORT).show();
                }
                else {
                    requestSaveCalculation();
                }


            }
        });

        // Assigned after all listeners are wired; the delete button and requestSaveCalculation
        // close the dialog through this field.
        dialog = AppUtils.createBottomDialog(mContext, contentView);
        dialog.show();
    }

    /**
      * 计算节能
     */

    private void requestCalculate() {
        // The window sent is the current filter window held in startTime/endTime, not anything
        // entered in this dialog.
        HashMap<String, String> map = new HashMap<>();

        map.put("id",energyId);
        map.put("start_time",startTime);
        map.put("end_time", endTime);
        map.put("power", powerInput.getText().toString());
        map.put("flow_amount",flowAmountInput.getText().toString());
        map.put("type", typeSpinner.getSelectedItemPosition() == 0 ? "0" : "1");
        map.put("stop_rate", stopRateInput.getText().toString());
        HttpHelper.postRequestWithCallback2(mContext, ApiEndpoints.backupBaseUrl + "energyefficiency/calculate?", map,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int type, String result) {
                        Log.e("tf123", "计算节能=" + result);
                        if (JSON.parseObject(result, CommonRespBean.class).code == 0) {
                            // The reply's "data" member is itself an object, and its own "data"
                            // string is what gets shown; for example
                            // {"code":0,"data":{"data":"12.5"}} puts 12.5 in the result field.
                            JSONObject dataObject = JSON.parseObject(JSON.parseObject(result).getString("data"));
                            energySaveInput.setText(dataObject.getString("data"));
                            // Switches to the result state: calculate is hidden, and the result
                            // row, save and reset become visible until reset is pressed.
                            calculateButton.setVisibility(View.GONE);
                            energySaveLayout.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.VISIBLE);
                            resetButton.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void error(HttpException httpException) {
                        // Failure handling matches loadHistorical and changes the page overlays
                        // behind the dialog; the dialog itself stays open.
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 计算节能保存
     */

    private void requestSaveCalculation() {
        HashMap<String, String> map = new HashMap<>();

        map.put("id", energyId);
        map.put("start_time", startTime);
        map.put("end_time", endTime);

        map.put("power", powerInput.getText().toString());
        map.put("flow_amount",flowAmountInput.getText().toString());
        map.put("type", typeSpinner.getSelectedItemPosition() == 0 ? "0" : "1");

        map.put("stop_rate", stopRateInput.getText().toString());
        HttpHelper.postRequestWithCallback2(mContext, ApiEndpoints.backupBaseUrl + "energyefficiency/calculatesave?", map,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int type, String result) {
                        Log.e("tf123", "计算节能保存=" + result);
                        if (JSON.parseObject(result, CommonRespBean.class).code == 0) {
                            // The dialog closes only when the code is 0; for any other code it
                            // stays open and shows no message.
                            Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();

                           dialog.dismiss();
                        }

                    }

                    @Override
                    public void error(HttpException httpException) {
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
    /**
     * 自定义的DatePicker
     */
    private void showDatePicker(final TextView tv) {
        // The picker's range runs from the fixed lower bound to the current minute. It opens at
        // the time already shown in tv and writes the chosen time back only into that view;
        // startTime and endTime stay unchanged until the filter dialog's confirm button is
        // pressed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());

        CustomDatePicker pvTime = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {

            @Override
            public void handle(String time) {
                tv.setText(time);
            }
        }, "2016-12-01 00:00", now);

        pvTime.show(tv.getText().toString());

        pvTime.showSpecificTime(true);
        pvTime.setIsLoop(true);
    }

    /**
     * 弹出date筛选
     */
    private void showHistorySelectDialog() {
        final String[] historicalSelect = getResources().getStringArray(R.array.report_statistics_type);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_history_select, null);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.dialog_fcs_close);
        final TextView startView = (TextView) contentView.findViewById(R.id.dialog_starttime);
        final TextView endView = (TextView) contentView.findViewById(R.id.dialog_endtime);
        Button sureView = (Button) contentView.findViewById(R.id.dialog_sure);
        // From here on, the dialog field points to the filter dialog, and the confirm and close
        // buttons dismiss it through that field.
        dialog = AppUtils.createBottomDialog(mContext, contentView);
        // Both time views are prefilled with the current window, with
        // AppUtils.getCurrentDateTime() used for any empty value, so the picker opens at the
        // window already in use.
        startView.setText(!TextUtils.isEmpty(startTime) ? startTime : AppUtils.getCurrentDateTime());
        endView.setText(!TextUtils.isEmpty(endTime) ? endTime : AppUtils.getCurrentDateTime());
        String allStr = mContext.getResources().getString(R.string.all);
        if (historicalSelect != null && historicalSelect.length != 0) {
            int length = historicalSelect.length;
            for (int i = 0; i < length; i++) {
                if (historicalSelect[i] == null) {
                    break;
                }
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_electricity_showdata, null);
                TextView showdataView = (TextView) view.findViewById(R.id.tv_content);
                showdataView.setText(historicalSelect[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dp2px(mContext, 5.0F);
            }
        }
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the end is earlier than the start, a toast is shown and the dialog stays
                // open. Otherwise the shared fields are overwritten before reloading, so both the
                // summary and any later calculation or save use the new window.
                if (!AppUtils.isEndTimeNotEarlier(startView, endView)) {
                    Toast.makeText(mContext, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    startTime = startView.getText().toString();
                    endTime = endView.getText().toString();

                    loadHistorical(startTime, endTime);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startView);
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endView);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mContext stays null until the next onAttach, so any code that uses it has to run while
        // the fragment is attached.
        mContext = null;
    }
}
