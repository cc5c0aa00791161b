/*
 * Shows the energy-efficiency history of one device, whose id comes from the host activity's
 * intent, and runs a saving calculation over the same time range. On view creation it posts a
 * range request for the last day. A successful reply fills the summary text views and then loads a
 * signed chart URL into the WebView for the same range. The filter dialog lets the user pick a new
 * start and end, checks their order, stores them and repeats that fetch. The calculate button
 * opens a confirmation dialog and then an input dialog. Its calculate and save actions both post
 * the inputs with the stored range and the spinner-derived type.
 */
package com.fentevik.iot_device.fragment.energy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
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
import com.fentevik.iot_device.bean.energy.HistoricalBean;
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
 * startTime and endTime hold the selected range, and both the chart fetch and the calculation
 * requests read them, so a range confirmed in the filter dialog also changes what is calculated
 * and saved.
 */
public class EnergyHistoricalFragment extends Fragment {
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
    /**
     * Renders the chart page returned for the range; JavaScript is enabled for it and any SSL
     * error cancels its load.
     */
    @ViewInject(R.id.web)
    private WebView webView;
    @ViewInject(R.id.iv_shaixuan)
    private WebView filterView;
    /**
     * Shared by the filter dialog and the calculation dialog; each one overwrites it when shown,
     * and the close, confirm and save handlers dismiss whatever dialog the field holds at the
     * moment they run.
     */
    private Dialog dialog;
    /**
     * Set in onAttach and cleared in onDetach; dialogs, inflaters and requests read it, so they
     * rely on the fragment being attached.
     */
    private Context context;
    private String energyId;
    private String startTime;
    private String endTime;
    /**
     * Starts as an empty bean and is replaced only when a range response parses with code 0.
     */
    private HistoricalBean historicalBean = new HistoricalBean();

    // 弹框
    private TextView dialogCalculateText;
    private TextView saveText;
    private TextView resetText;
    private EditText powerEdit;
    private EditText flowAmountEdit;
    private Spinner typeSpinner;
    private EditText stopRateEdit;
    private EditText energySaveEdit;
    private LinearLayout energySaveLayout;
    /**
     * Sent as the type parameter of both calculation requests; it stays "0" until the spinner
     * reports a selection.
     */
    private String calcType = "0";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historical_data, container, false);
        // Injection has to run before webView or any other annotated field is touched below; it
        // also wires the @OnClick handler for the filter icon and calculate button.
        ViewUtils.inject(this, view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a failed certificate check leaves the chart page unloaded
                // instead of proceeding.
                handler.cancel();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        loadEnergyId();
        // Default range is the same clock time one day ago up to now, e.g. opened at 14:05 it
        // covers yesterday 14:05 to today 14:05.
        startTime = getDefaultStartTime();
        endTime = getCurrentTime();
        // The chart is requested only from this call's success callback, so the first chart
        // appears after the summary request returns.
        fetchRange(startTime, endTime);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("EnergyHistoricalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EnergyHistoricalFragment");
    }
    /**
     * 读取能效设备id
     */
    private void loadEnergyId() {
        Intent intent = getActivity().getIntent();
        // If the intent carries no energy_id extra, energyId stays null and is put into every
        // request's parameters as is.
        energyId= intent.getStringExtra("energy_id");
    }

    /**
     * 获取时间区间内的数据
     */
    private void fetchRange(final String start, final String end){
        // Posts id, start and end; on success it hides the loading view, fills the summary and
        // then loads the chart with the same start and end, so chart and summary describe the same
        // request.
        HashMap<String, String> params = new HashMap<>();
        Log.d("tf123",getDefaultStartTime());
        Log.d("tf123",getCurrentTime());
        Log.d("tf123",String.valueOf(energyId));
        params.put("id",energyId);
        params.put("start_time", start);
        params.put("end_time", end);
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl+"energyefficiency/getrange?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String response) {
                Log.e("tf123", "历史数据="+ response);
                loadingLayout.setVisibility(View.GONE);
                parseHistoricalData(response);
                loadChart(start,end);
            }

            @Override
            public void error(HttpException error) {
                // On failure the no-network view replaces the no-data view. The loading view is
                // hidden on failure as well as on success.
                loadingLayout.setVisibility(View.GONE);
                // On failure the no-data view is hidden so only the no-network view shows.
                if (noDataLayout.getVisibility() == View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * The chart is not posted like the other requests: the same id and range go into a signed URL
     * built by HttpHelper, and the WebView opens that URL directly.
     */
    private void loadChart(String start,String end){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", energyId);
        params.put("start_time", start);
        params.put("end_time", end);

        String url = HttpHelper.buildSignedUrl(ApiEndpoints.backupBaseUrl+"energyefficiency/showchart?", getContext(), params);

        Log.d("tf123", "历史 url  "+url);
        webView.loadUrl(url);
    }
    /**
     * 获取当前时间
     */
    private String getCurrentTime() {
        // Minute-precision pattern, the same one used by getDefaultStartTime and the date picker,
        // so the filter texts and defaults share one format.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(new Date(System.currentTimeMillis()));
    }
    /**
     * 获取默认开始时间相差一天
     */
    private String getDefaultStartTime() {
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // Subtracting one Calendar.DATE keeps the time of day, so 00:30 becomes 00:30 of the
        // previous day, crossing month or year ends as the calendar requires.
        ca.add(Calendar.DATE, -1);
        Date d2 = ca.getTime();
        return format2.format(d2);
    }
    /**
     * 解析历史数据
     */
    private void parseHistoricalData(String response) {
        // The generic envelope is parsed first only to read code; just code 0 leads to the full
        // parse into HistoricalBean, and any other code leaves the previous summary on screen.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            historicalBean = JSON.parseObject(response, HistoricalBean.class);
            showSummary();

        }
    }
    private void showSummary() {
        // Each row joins two fields with a separator; a null field prints as the text null through
        // string concatenation.
        flowText.setText(historicalBean.data.flow_sn+" / "+historicalBean.data.elec_sn);
        timeText.setText(historicalBean.data.start_time+" / "+historicalBean.data.end_time);
        flowRangeText.setText(historicalBean.data.total_flow+" "+historicalBean.data.total_flow_unit);
        elcRangeText.setText(historicalBean.data.energy+" "+historicalBean.data.energy_unit);
        unitEnergyText.setText(historicalBean.data.section+" "+historicalBean.data.section_unit);

    }


    @OnClick({R.id.iv_shaixuan, R.id.calculate})
    public void onClick(View v) {
        // The filter icon opens the range dialog; the calculate button first asks for confirmation
        // before the input dialog appears.
        switch (v.getId()) {
            case R.id.iv_shaixuan:
                showFilterDialog();//加载筛选弹出框

                break;

            case R.id.calculate:
                showConfirmDialog();

                break;
        }
    }

    //弹出确认弹框
    private void showConfirmDialog(){
        View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sure, null, false);
        TextView inputTitle = (TextView) inputView.findViewById(R.id.input_dialog_title);
        TextView inputSure = (TextView) inputView.findViewById(R.id.input_dialog_sure);
        inputTitle.setText(getResources().getString(R.string.info1));
        final Dialog dialogInput = AppUtils.createCenterDialog(getActivity(), inputView);
        // Neither outside touches nor back close this dialog, and the shown code wires only the
        // sure button, which opens the calculation dialog and then dismisses this one.
        dialogInput.setCanceledOnTouchOutside(false);
        dialogInput.setCancelable(false);
        dialogInput.show();
        inputSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalculateDialog();
                dialogInput.dismiss();
            }
        });
    }
    //弹出节能计算弹框
    private void showCalculateDialog() {
        String[] items = getResources().getStringArray(R.array.report_statistics_type);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_energy_calculation, null);
        // Inputs are kept in fields because the request methods read their text when they build
        // parameters, outside this method.
        powerEdit = (EditText) view.findViewById(R.id.et_power);
        flowAmountEdit = (EditText) view.findViewById(R.id.et_flow_amount);
        typeSpinner = (Spinner) view.findViewById(R.id.et_type);
        stopRateEdit = (EditText) view.findViewById(R.id.et_stop_rate);
        energySaveEdit = (EditText) view.findViewById(R.id.et_energy_save);
        energySaveLayout = (LinearLayout) view.findViewById(R.id.ll_energy_save);
        dialogCalculateText = (TextView) view.findViewById(R.id.tv_calculate);
        saveText = (TextView) view.findViewById(R.id.tv_save);
        resetText = (TextView) view.findViewById(R.id.tv_reset);

        ImageView ivClose = (ImageView) view.findViewById(R.id.delete);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to "0"; positions 1, 2 and any later ones all map to "1".
                if (position==0){
                    calcType = "0";
                }else {
                    calcType = "1";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dialogCalculateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Power, flow amount and stop rate must all be non-empty before the request is
                // sent; their content is not checked as a number here, and the energy-save field
                // is not checked because it receives the server result.
                if (TextUtils.isEmpty(powerEdit.getText().toString())){
                    Toast.makeText(getContext(),"输入参数不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    if (TextUtils.isEmpty(flowAmountEdit.getText().toString())){
                        Toast.makeText(getContext(),"输入参数不能为空",Toast.LENGTH_SHORT).show();
                    }else {
                        if (TextUtils.isEmpty(stopRateEdit.getText().toString())){
                            Toast.makeText(getContext(),"输入参数不能为空",Toast.LENGTH_SHORT).show();
                        }else {
                            requestCalculate();
                        }
                    }
                }

            }
        });
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the dialog to its first state: calculate visible, result row and
                // save/reset hidden, inputs cleared; the spinner and calcType are left as they
                // were.
                dialogCalculateText.setVisibility(View.VISIBLE);
                energySaveLayout.setVisibility(View.GONE);
                saveText.setVisibility(View.GONE);
                resetText.setVisibility(View.GONE);
                powerEdit.setText("");
                flowAmountEdit.setText("");
                stopRateEdit.setText("");
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save repeats the same three checks and sends the inputs as they are now, so
                // edits made after calculating are what get saved.
                if (TextUtils.isEmpty(powerEdit.getText().toString())){
                    Toast.makeText(getContext(),"输入参数不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    if (TextUtils.isEmpty(flowAmountEdit.getText().toString())){
                        Toast.makeText(getContext(),"输入参数不能为空",Toast.LENGTH_SHORT).show();
                    }else {
                        if (TextUtils.isEmpty(stopRateEdit.getText().toString())){
                            Toast.makeText(getContext(),"输入参数不能为空",Toast.LENGTH_SHORT).show();
                        }else {
                            requestCalculateSave();
                        }
                    }
                }

            }
        });
        // Reassigns the shared dialog field, so the close and save handlers above dismiss this
        // dialog.
        dialog = AppUtils.createBottomDialog(context, view);
        dialog.show();
    }
    //请求计算节能接口
    private void requestCalculate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id",energyId);
        // Uses the fragment's stored range: the default day, or the last range confirmed in the
        // filter dialog.
        params.put("start_time",startTime);
        params.put("end_time",endTime);
        params.put("power",powerEdit.getText().toString());
        params.put("flow_amount",flowAmountEdit.getText().toString());
        params.put("type",calcType);
        params.put("stop_rate",stopRateEdit.getText().toString());
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl+"energyefficiency/calculate?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String response) {
                Log.e("tf123", "计算节能=" + response);
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                if (respBean.code == 0) {
                    // The value is nested twice: the response's data member is parsed again and
                    // its own data key is shown, e.g. a reply of {"code":0,"data":{"data":"12.5"}}
                    // puts 12.5 in the energy-save field.
                    JSONObject jb = JSON.parseObject(JSON.parseObject(response).getString("data"));
                    energySaveEdit.setText(jb.getString("data"));
                    // After a result, calculate is hidden and the result row with save and reset
                    // is revealed.
                    dialogCalculateText.setVisibility(View.GONE);
                    energySaveLayout.setVisibility(View.VISIBLE);
                    saveText.setVisibility(View.VISIBLE);
                    resetText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(HttpException error) {
                // A failed calculation switches the page behind the dialog to the no-network view;
                // the dialog itself stays open.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    //请求计算节能保存接口
    private void requestCalculateSave(){
        HashMap<String, String> params = new HashMap<>();
        params.put("id",energyId);
        params.put("start_time",startTime);
        params.put("end_time",endTime);
        params.put("power",powerEdit.getText().toString());
        params.put("flow_amount",flowAmountEdit.getText().toString());
        params.put("type",calcType);
        params.put("stop_rate",stopRateEdit.getText().toString());
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl+"energyefficiency/calculatesave?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String response) {
                Log.e("tf123", "计算节能保存=" + response);
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                // Only code 0 shows the success toast and closes the dialog; any other code leaves
                // it open with no message.
                if (respBean.code == 0) {
                    Toast.makeText(getContext(),"保存成功",Toast.LENGTH_SHORT).show();
                   dialog.dismiss();
                }
            }

            @Override
            public void error(HttpException error) {
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    private void showDatePicker(final TextView mTextView) {
        // This local endTime shadows the field; it only sets the picker's latest selectable time
        // to the moment the picker opens, and the fragment's range is untouched.
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        CustomDatePicker customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The chosen time is written straight into the given text view; the filter
                // dialog's sure button reads it from there later.
                mTextView.setText(time);
            }
        }, "2016-12-01 00:00", endTime);

        String strTmp = mTextView.getText().toString();
        // The picker opens on whatever the text view currently shows.
        customDatePicker.show(strTmp);
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
    }

    /**
     * 显示历史数据时间筛选弹出框
     */
    private void showFilterDialog() {
        String[] items = getResources().getStringArray(R.array.report_statistics_type);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_history_select, null);
        ImageView ivClose = (ImageView) view.findViewById(R.id.dialog_fcs_close);
        final TextView startTimeText = (TextView) view.findViewById(R.id.dialog_starttime);
        final TextView endTimeText = (TextView) view.findViewById(R.id.dialog_endtime);
        Button sureButton = (Button) view.findViewById(R.id.dialog_sure);        //确定
        dialog = AppUtils.createBottomDialog(context, view);
        // Shows the stored range, falling back to the current date-time only when a field is
        // empty.
        startTimeText.setText(TextUtils.isEmpty(startTime) ? AppUtils.getCurrentDateTime() : startTime);
        endTimeText.setText(TextUtils.isEmpty(endTime) ? AppUtils.getCurrentDateTime() : endTime);
        String all = context.getResources().getString(R.string.all);
        if (null != items && items.length != 0) {
            int length = items.length;
            // 遇到空项即停止
            for (int i = 0; i < length && null != items[i]; i++) {
                View child = LayoutInflater.from(context).inflate(R.layout.view_electricity_showdata, null);
                TextView filterItem = (TextView) child.findViewById(R.id.tv_content);
                filterItem.setText(items[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtils.dp2px(context, 5);
            }
        }
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order check runs before any field changes, so a rejected range leaves
                // startTime, endTime and the dialog as they were.
                if (!AppUtils.isEndTimeNotEarlier(startTimeText, endTimeText)) {
                    Toast.makeText(context, R.string.time_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fields change before the request, so later calculations use this range even
                // if the fetch then fails.
                startTime = startTimeText.getText().toString();
                endTime = endTimeText.getText().toString();
                fetchRange(startTime, endTime);//请求数据
                // Dismissed right away; the summary and chart update later when the request
                // returns.
                dialog.dismiss();
            }

        });

        dialog.show();
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startTimeText);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endTimeText);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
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
        // Drops the activity reference taken in onAttach; code that reads context after this point
        // gets null.
        this.context = null;
    }

}
