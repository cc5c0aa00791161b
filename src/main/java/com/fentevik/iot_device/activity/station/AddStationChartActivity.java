/*
 * Lets the user build a comparison chart for one station. It loads the station's flowmeters,
 * electricity meters and compressors from the server, opens a device picker for each chart
 * parameter row, and posts the chart name and chosen parameters back. onCreate starts
 * requestChartConfig, and parseChartConfig stores the reply in chartParamData. Row taps launch
 * AllDeviceActivity with that data and selectedParams, and onActivityResult writes the pick into
 * the row views and into selectedParams. Save copies selectedParams into paramsToSave for
 * saveChart. modPosition and isAddingParam are set before each picker launch and read when its
 * result returns, so nothing else may change them in between.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.AddChartParamBean;
import com.fentevik.iot_device.bean.station.ChartParamsBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电站对比图表 添加
 **/
public class AddStationChartActivity extends Activity {
    /**
     * Station the chart belongs to. It is read from the "station_id" extra in onCreate and sent
     * with both the config request and the save request.
     */
    private String stationId;
    /**
     * Parsed config response. It stays null until a config reply with code 0 arrives, and onClick
     * checks that before opening the picker. Its data part goes to the picker, and
     * onActivityResult replaces it with the copy the picker returns.
     */
    private AddChartParamBean chartParamData;
    @ViewInject(R.id.compare_type)
    private TextView compareTypeView;
    @ViewInject(R.id.station_chart_params1_values)
    private TextView paramValuesView1;
    @ViewInject(R.id.station_chart_params1)
    private RelativeLayout paramLayout1;

    @ViewInject(R.id.compare_type2)
    private TextView compareTypeView2;
    @ViewInject(R.id.station_chart_params2_values)
    private TextView paramValuesView2;
    @ViewInject(R.id.add_station_chart_name)
    private TextView chartNameView;
    /**
     * Request-format parameters built from selectedParams on save. Every saveChart callback
     * outcome clears it, so a second save after a failure does not resend the earlier entries.
     */
    private ArrayList<ChartParamsBean> paramsToSave = new ArrayList<ChartParamsBean>();
    private MyProgressBar progressBar;
    /**
     * A non-zero value means edit mode. Config and save requests then carry chart_id,
     * parseChartConfig pre-marks the saved fields, and onActivityResult skips picker results,
     * since it acts only when this is 0.
     */
    private int chartId = 0;
    @ViewInject(R.id.chart_params_content)
    private LinearLayout chartParamsContainer;
    /**
     * The fixed rows use 0 and 1, and rows added at runtime use 2 to 4. An added row's view id
     * equals its index, so a click handler can recover this value from the view.
     */
    private int modPosition; // 修改第几项参数值   0  1
    // 添加参数
    private boolean isAddingParam;
    /**
     * Copies of the three device lists from the config reply. parseChartConfig indexes them in
     * step with chartParamData.data.list, which works because addAll keeps the same order.
     */
    private ArrayList<AddChartParamBean.DataBean.DeviceList.FlowmeterBean> flowmeterList;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.CompressorBean> compressorList;
    private ArrayList<AddChartParamBean.DataBean.DeviceList.ElectricityBean> electricityList;
    /**
     * Holds one entry per filled row, each tagged with its row's mod_position. Save needs at least
     * two. Every picker launch creates it if it is null, so the "selected_params" extra is never
     * null.
     */
    private ArrayList<AddChartParamBean.DataBean.DetailBean.ChartParamsBean> selectedParams;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_station_chart);
        MyApplication3.getInstance().addActivity(this);
        ViewUtils.inject(this);
        actionBar.initialize(this);
        this.actionBar.updateActionBarTitle(getString(R.string.add_comparison_chart));
        stationId = getIntent().getStringExtra("station_id");
        progressBar = new MyProgressBar(AddStationChartActivity.this);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        checkNetworkAndLoad();
    }

    private void bindParamItemClicks() {
        for (int i = 0; i < chartParamsContainer.getChildCount(); i++) {
            final int index = i;
            if (chartParamsContainer.getChildCount() > 2) {
                if (i >= 2) {
                    ((RelativeLayout) chartParamsContainer.getChildAt(i)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // addParamView set each added row's id to its index, so the id gives
                            // the row position. For example, the third row has id 2.
                            modPosition = chartParamsContainer.getChildAt(index).getId();
                            // An existing row is being edited, so the result must overwrite it
                            // instead of inflating another row.
                            isAddingParam = false;
                            Intent intent = new Intent(AddStationChartActivity.this, AllDeviceActivity.class);
                            intent.putExtra("station_id", stationId);
                            intent.putExtra("data", chartParamData.data);
                            intent.putExtra("mod_position", modPosition);
                            if (selectedParams == null) {
                                selectedParams = new ArrayList<AddChartParamBean.DataBean.DetailBean.ChartParamsBean>();
                            }
                            intent.putExtra("selected_params", selectedParams);
                            // Request code 4 is not read back. onActivityResult branches on
                            // resultCode and modPosition only.
                            startActivityForResult(intent, 4);
                        }
                    });
                }
            }
        }

    }

    /**
     * Requests only when a network is available. Otherwise a toast is shown and chartParamData
     * stays null, and onClick then retries the load on the next row tap.
     */
    private void checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestChartConfig();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加对比图配置
     **/

    private void requestChartConfig() {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("station_id", stationId);
        // chart_id is sent only in edit mode, so the reply carries that chart's saved detail along
        // with the device lists.
        if (chartId != 0) {
            mapParams.put("chart_id", String.valueOf(chartId));
        }

        // The error callback is empty, so a failed load leaves chartParamData as it was until
        // another load succeeds.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "station/contrastChartMod?", mapParams, 0,
                new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String content) {
                        // Logs the whole response body under the tag "test" before parsing it.
                        AppUtils.logLong("test", content);
                        parseChartConfig(content);
                    }

                    @Override
                    public void error(HttpException error) {
                    }

                });

    }

    /**
     * The first parse reads only the common code and msg envelope. The full AddChartParamBean
     * parse runs only when code is 0. Otherwise the server message is toasted and chartParamData
     * keeps its earlier value.
     */
    private void parseChartConfig(String json) {
        CommonRespBean resp = JSON.parseObject(json, CommonRespBean.class);
        if (resp.code == 0) {
            chartParamData = JSON.parseObject(json, AddChartParamBean.class);
            compressorList = new ArrayList<>();
            electricityList = new ArrayList<>();
            flowmeterList = new ArrayList<>();
            compressorList.addAll(chartParamData.data.list.compressor);
            electricityList.addAll(chartParamData.data.list.electricity);
            flowmeterList.addAll(chartParamData.data.list.flowmeter);
            // 修改时
            if (chartId != 0) {
                // 所有的选中项
                selectedParams = new ArrayList<>();
                // In edit mode the saved params seed selectedParams. Each one is then matched to
                // its device field, and that field's isSelected is set, so the picker opens with
                // the saved fields already checked.
                selectedParams.addAll(chartParamData.data.detail.chart_params);
                for (int k = 0; k < selectedParams.size(); k++) {
                    // p_type picks the list: 0 means flowmeter, 1 means electricity meter, and any
                    // other value means compressor. A match needs the same device id and the same
                    // field_desc. For example, a saved entry with p_type 1, p_id 7 and field_desc
                    // X marks field X under the electricity meter whose p_id string is "7".
                    if (selectedParams.get(k).p_type == 0) {  // 流量计
                        for (int i = 0; i < flowmeterList.size(); i++) {
                            // Device ids in the list arrive as strings and are parsed here. A
                            // non-numeric id makes Integer.valueOf throw NumberFormatException.
                            if (selectedParams.get(k).p_id == Integer.valueOf(flowmeterList.get(i).p_id)) { // 设备列表的id为字符串

                                for (int j = 0; j < flowmeterList.get(i).list.size(); j++) {
                                    if (selectedParams.get(k).field_desc.equals(flowmeterList.get(i).list.get(j).field_desc)) {
                                        // This writes through chartParamData.data.list, not the
                                        // copy. addAll copied the element references, so index i
                                        // names the same device object in both.
                                        chartParamData.data.list.flowmeter.get(i).list.get(j).isSelected = true;
                                    }
                                }
                            }
                        }
                    } else if (selectedParams.get(k).p_type == 1) { // 电量表
                        for (int i = 0; i < electricityList.size(); i++) {
                            if (selectedParams.get(k).p_id == Integer.valueOf(electricityList.get(i).p_id)) {
                                for (int j = 0; j < electricityList.get(i).list.size(); j++) {
                                    if (selectedParams.get(k).field_desc.equals(electricityList.get(i).list.get(j).field_desc)) {
                                        chartParamData.data.list.electricity.get(i).list.get(j).isSelected = true;
                                    }
                                }
                            }
                        }
                    } else {  // 空压机
                        for (int i = 0; i < compressorList.size(); i++) {
                            if (selectedParams.get(k).p_id == Integer.valueOf(compressorList.get(i).p_id)) {
                                for (int j = 0; j < compressorList.get(i).list.size(); j++) {
                                    if (selectedParams.get(k).field_desc.equals(compressorList.get(i).list.get(j).field_desc)) {
                                        chartParamData.data.list.compressor.get(i).list.get(j).isSelected = true;
                                    }
                                }
                            }
                        }
                    }

                }

            }
        } else {
            AppUtils.showToast(AddStationChartActivity.this, resp.msg, -1);

        }

    }

    /**
     * 添加图表
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.add_chart_param, R.id.add_station_chart_rl1, R.id.station_chart_params1, R.id.station_chart_params2})
    public void onClick(View v) {
        // Tapping add or a fixed row before the config has loaded triggers another load instead.
        // The picker launch needs chartParamData.data.
        if (chartParamData == null && (v.getId() == R.id.add_chart_param
                || v.getId() == R.id.station_chart_params1 || v.getId() == R.id.station_chart_params2)) {
            checkNetworkAndLoad();
            return;
        }
        switch (v.getId()) {
            case R.id.actionbar_back:
                // Same confirmation dialog as the hardware Back key in onKeyDown.
                AppUtils.showFinishDialog(AddStationChartActivity.this, getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:
                // The name is filled only from the SingleInputActivity result, so an empty name
                // blocks the save.
                if (TextUtils.isEmpty(chartNameView.getText().toString())) {
                    Toast.makeText(AddStationChartActivity.this, R.string.pls_input_compare_chart_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedParams == null || selectedParams.size() < 2) {
                    Toast.makeText(AddStationChartActivity.this, R.string.params_limit2, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends only p_type, p_id, field_name and show_unit; field_desc and mod_position
                // stay local. The order follows selectedParams, which changes as rows are
                // re-picked and need not match row order.
                for (int j = 0; j < selectedParams.size(); j++) {
                    ChartParamsBean bean = new ChartParamsBean();
                    bean.p_type = selectedParams.get(j).p_type;
                    bean.p_id = selectedParams.get(j).p_id;
                    bean.field_name = selectedParams.get(j).field_name;
                    bean.show_unit = selectedParams.get(j).show_unit;
                    paramsToSave.add(bean);
                }
                saveChart(JSON.toJSONString(paramsToSave));
                break;
            case R.id.add_chart_param: // 参数值拿到
                // A new row can be added only after both fixed rows show a value.
                if (TextUtils.isEmpty(paramValuesView1.getText().toString()) ||
                        TextUtils.isEmpty(paramValuesView2.getText().toString())) {
                    Toast.makeText(this, R.string.choose_default_params, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 超过限制个数
                if (chartParamsContainer.getChildCount() >= 5) {
                    Toast.makeText(this, R.string.params_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                isAddingParam = true;
                // The current child count is the index the new row will take. For example, with
                // three rows shown, the new row gets modPosition 3.
                modPosition = chartParamsContainer.getChildCount();
                Intent intent = new Intent(AddStationChartActivity.this, AllDeviceActivity.class);
                intent.putExtra("station_id", stationId);
                intent.putExtra("data", chartParamData.data);
                intent.putExtra("mod_position", modPosition);

                if (selectedParams == null) {
                    selectedParams = new ArrayList<>();
                }

                intent.putExtra("selected_params", selectedParams);
                startActivityForResult(intent, 3);

                break;
            case R.id.add_station_chart_rl1:
                // Opens the text input for the chart name with input_type 34. The reply comes back
                // with resultCode 2034 and a "complete_content" extra, which onActivityResult
                // applies.
                Intent intent4 = new Intent(AddStationChartActivity.this, SingleInputActivity.class);
                intent4.putExtra("input_content", chartNameView.getText().toString().trim());
                intent4.putExtra("input_type", 34);
                startActivityForResult(intent4, 1);
                break;
            case R.id.station_chart_params1:
                // Row 0 is the first fixed row, whose result updates paramValuesView1 and
                // compareTypeView.
                modPosition = 0;
                isAddingParam = false;
                Intent intent5 = new Intent(AddStationChartActivity.this, AllDeviceActivity.class);
                intent5.putExtra("station_id", stationId);
                intent5.putExtra("data", chartParamData.data);
                intent5.putExtra("mod_position", modPosition);
                if (selectedParams == null) {
                    selectedParams = new ArrayList<>();
                }
                intent5.putExtra("selected_params", selectedParams);
                startActivityForResult(intent5, 1);
                break;
            case R.id.station_chart_params2:
                // Row 1 is the second fixed row, whose result updates paramValuesView2 and
                // compareTypeView2.
                modPosition = 1;
                isAddingParam = false;
                Intent intent6 = new Intent(AddStationChartActivity.this, AllDeviceActivity.class);
                intent6.putExtra("station_id", stationId);
                intent6.putExtra("data", chartParamData.data);
                intent6.putExtra("mod_position", modPosition);
                if (selectedParams == null) {
                    selectedParams = new ArrayList<>();
                }
                intent6.putExtra("selected_params", selectedParams);
                startActivityForResult(intent6, 2);

                break;

        }
    }

    /**
     * 编辑自定义图表
     **/

    private void saveChart(String param) {
        // Shows a progress dialog, which every callback branch hides again. The request uses code
        // 1, and chart_id is added only in edit mode, as in requestChartConfig.
        if (progressBar != null) {
            progressBar.showProgress(getString(R.string.submiting));
        }
        Map<String, String> mapParams = new HashMap<String, String>();
        if (chartId != 0) {
            mapParams.put("chart_id", String.valueOf(chartId));
        }
        mapParams.put("station_id", String.valueOf(stationId));
        mapParams.put("chart_name", chartNameView.getText().toString());
        mapParams.put("chart_params", param);
        String url = ApiEndpoints.backupBaseUrl + "station/contrastChartSave?";
        HttpHelper.postRequestWithCallback2(AddStationChartActivity.this, url, mapParams, 1,
                new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String content) {
                        progressBar.hideProgress();
                        CommonRespBean bean = JSON.parseObject(content, CommonRespBean.class);
                        // On code 0 it broadcasts updateCompareChartAction so receivers can
                        // refresh, then closes the screen. On any other code the server message is
                        // shown and the screen stays open for another try.
                        if (bean.code == 0) {
                            Intent intent = new Intent(BroadcastActions.updateCompareChartAction);
                            sendBroadcast(intent);
                            paramsToSave.clear();
                            Toast.makeText(AddStationChartActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            paramsToSave.clear();
                            Toast.makeText(AddStationChartActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void error(HttpException error) {
                        // On a network failure only the progress dialog is hidden and paramsToSave
                        // emptied; no message is shown.
                        progressBar.hideProgress();
                        paramsToSave.clear();
                    }

                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. RESULT_OK is a picker result for the row in
        // modPosition. 2034 is the chart name from SingleInputActivity.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    String deviceType = data.getStringExtra("device_type");   // 显示的设备类型
                    String deviceName = data.getStringExtra("device_name");    // 显示的设备名称
                    String deviceId = data.getStringExtra("device_id");
                    String displayUnit = data.getStringExtra("mUint");
                    String fieldName = data.getStringExtra("field_name");
                    int paramsType = data.getIntExtra("type", -1); //参数类型
                    String paramValue = data.getStringExtra("mDesc"); //参数值
                    // The picker returns its updated copy of the device data, including isSelected
                    // flags. It replaces the local copy, so the next picker launch starts from the
                    // latest checks.
                    AddChartParamBean.DataBean bean = (AddChartParamBean.DataBean)data.getSerializableExtra("data");
                    chartParamData.data = bean;  // 需要更新
                    // Row edits apply only when chartId is 0. In edit mode a picker result changes
                    // chartParamData.data and nothing else.
                    if (chartId == 0) {
                        if (modPosition == 0) {
                            // An empty "mDesc" means nothing was picked. The row and
                            // selectedParams then stay as they were.
                            if (!TextUtils.isEmpty(paramValue)) {
                                paramValuesView1.setText(paramValue);

                                if (!TextUtils.isEmpty(deviceName)) {
                                    compareTypeView.setText(deviceType + "-" + deviceName);
                                } else {
                                    compareTypeView.setText(deviceType);
                                }
                                if (selectedParams == null) {
                                    selectedParams = new ArrayList<>();
                                }

                                int count = chartParamsContainer.getChildCount();
                                // selectedParams holds at most one entry per row. The entry tagged
                                // with this modPosition is removed before the new one is added. If
                                // none matches and it already has as many entries as there are
                                // rows, the oldest entry goes. For example, rows 0 and 1 are
                                // filled and row 1 is picked again: the row-1
                                // entry is dropped and the new one appended. On the first pick for
                                // a row (size 0 < 2) nothing is removed.
                                boolean hasSame = false;
                                for (int i = 0; i < selectedParams.size(); i++) {
                                    if (selectedParams.get(i).mod_position == modPosition) {
                                        selectedParams.remove(i);
                                        hasSame = true;
                                        break;
                                    }
                                }
                                if (!hasSame && selectedParams.size() >= count) {
                                    selectedParams.remove(0);
                                }

                                AddChartParamBean.DataBean.DetailBean.ChartParamsBean chartParamsBean = new AddChartParamBean.DataBean.DetailBean.ChartParamsBean();
                                chartParamsBean.field_desc = paramValue;
                                if (!TextUtils.isEmpty(deviceId)) {
                                    // p_id is set only when "device_id" is present. A non-numeric
                                    // id makes Integer.valueOf throw.
                                    chartParamsBean.p_id = Integer.valueOf(deviceId);
                                }
                                chartParamsBean.p_type = paramsType;
                                chartParamsBean.field_desc = paramValue;
                                chartParamsBean.field_name = fieldName;
                                chartParamsBean.show_unit = displayUnit;
                                chartParamsBean.mod_position = modPosition;
                                selectedParams.add(chartParamsBean);
                            }
                        } else if (modPosition == 1) {
                            if (!TextUtils.isEmpty(paramValue)) {
                                paramValuesView2.setText(paramValue);
                                if (!TextUtils.isEmpty(deviceName)) {
                                    compareTypeView2.setText(deviceType + "-" + deviceName);
                                } else {
                                    compareTypeView2.setText(deviceType);
                                }
                                if (selectedParams == null) {
                                    selectedParams = new ArrayList<>();
                                }

                                // Same bookkeeping as for row 0: drop this row's earlier entry, or
                                // the oldest entry when the list is already full, then append the
                                // new one.
                                int count = chartParamsContainer.getChildCount();
                                boolean hasSame = false;
                                for (int i = 0; i < selectedParams.size(); i++) {
                                    if (selectedParams.get(i).mod_position == modPosition) {
                                        selectedParams.remove(i);
                                        hasSame = true;
                                        break;
                                    }
                                }
                                if (!hasSame && selectedParams.size() >= count) {
                                    selectedParams.remove(0);
                                }

                                AddChartParamBean.DataBean.DetailBean.ChartParamsBean chartParamsBean = new AddChartParamBean.DataBean.DetailBean.ChartParamsBean();
                                chartParamsBean.field_desc = paramValue;
                                if (!TextUtils.isEmpty(deviceId)) {
                                    chartParamsBean.p_id = Integer.valueOf(deviceId);
                                }
                                chartParamsBean.p_type = paramsType;
                                chartParamsBean.field_desc = paramValue;
                                chartParamsBean.field_name = fieldName;
                                chartParamsBean.show_unit = displayUnit;
                                chartParamsBean.mod_position = modPosition;
                                selectedParams.add(chartParamsBean);
                            }
                        } else {
                            if (!TextUtils.isEmpty(paramValue)) {
                                // The count argument is childCount + 1, the 1-based label for a
                                // new row. When isAddingParam is false, addParamView ignores it
                                // and rewrites the row at modPosition.
                                addParamView(chartParamsContainer, chartParamsContainer.getChildCount() + 1, paramValue, deviceType, deviceName, isAddingParam);
                                int count = chartParamsContainer.getChildCount();
                                if (selectedParams == null) {
                                    selectedParams = new ArrayList<>();
                                }

                                // For added rows the removal runs only once selectedParams has an
                                // entry for every row. Adding a third row makes count 3 while the
                                // size is 2, so nothing is removed and the size becomes 3.
                                // Re-picking that row gives size 3 and count 3, so the entry
                                // tagged 2 is dropped and the new one appended.
                                if (selectedParams.size() >= count) {
                                    boolean hasSame = false;
                                    for (int i = 0; i < selectedParams.size(); i++) {
                                        if (selectedParams.get(i).mod_position == modPosition) {
                                            selectedParams.remove(i);
                                            hasSame = true;
                                            break;
                                        }
                                    }
                                    if (!hasSame) {
                                        selectedParams.remove(0);
                                    }

                                }
                                AddChartParamBean.DataBean.DetailBean.ChartParamsBean chartParamsBean = new AddChartParamBean.DataBean.DetailBean.ChartParamsBean();
                                chartParamsBean.field_desc = paramValue;
                                if (!TextUtils.isEmpty(deviceId)) {
                                    chartParamsBean.p_id = Integer.valueOf(deviceId);
                                }
                                chartParamsBean.p_type = paramsType;
                                chartParamsBean.field_desc = paramValue;
                                chartParamsBean.field_name = fieldName;
                                chartParamsBean.show_unit = displayUnit;
                                chartParamsBean.mod_position = modPosition;
                                selectedParams.add(chartParamsBean);
                                // Rebinds the row handlers so a newly added row can be tapped to
                                // reopen the picker.
                                bindParamItemClicks();
                            }
                        }
                    }
                }
                break;
            case 2034:
                if (data != null) {
                    String completeContent = data.getStringExtra("complete_content");
                    // An empty name from the input screen leaves the current name in place.
                    if (!TextUtils.isEmpty(completeContent)) {
                        chartNameView.setText(completeContent);
                    }
                }
                break;
        }

    }

    /**
     * 在当前页面显示选中的参数
     **/
    private void addParamView(LinearLayout parent, int count, String paramValue, String deviceType, String deviceName, boolean addParam) {

        // When adding, the row's id becomes count - 1, its index in the parent. Its height copies
        // the first fixed row's measured height. Its label is the comparison_chart_params string
        // plus count, so index 2 is labelled with 3.
        if (addParam) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.item_add_chart_params, null);
            RelativeLayout item = (RelativeLayout) layout.findViewById(R.id.chart_params_rl);
            item.setId(count - 1);  // 用它表示的参数位置

            RelativeLayout.LayoutParams youlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    paramLayout1.getHeight());
            item.setLayoutParams(youlayoutParams);
            parent.addView(item);
            TextView paramName = (TextView) item.findViewById(R.id.params_name_count);
            TextView paramValue2 = (TextView) item.findViewById(R.id.station_chart_params1_values);
            TextView deviceType2 = (TextView) item.findViewById(R.id.compare_type);
            paramName.setText(getString(R.string.comparison_chart_params) + count);
            paramValue2.setText(paramValue);

            if (!TextUtils.isEmpty(deviceName)) {
                deviceType2.setText(deviceType + "-" + deviceName);
            } else {
                deviceType2.setText(deviceType);
            }
        } else {
            // When editing, the row is fetched by modPosition, which equals the id set when it was
            // added. The item layout reuses the fixed row's value and type view ids, so the same
            // lookups find them.
            RelativeLayout layout = (RelativeLayout) chartParamsContainer.getChildAt(modPosition);
            TextView paramValue2 = (TextView) layout.findViewById(R.id.station_chart_params1_values);
            TextView deviceType2 = (TextView) layout.findViewById(R.id.compare_type);
            paramValue2.setText(paramValue);
            if (!TextUtils.isEmpty(deviceName)) {
                deviceType2.setText(deviceType + "-" + deviceName);
            } else {
                deviceType2.setText(deviceType);
            }
        }

    }

    @Override
    protected void onResume() {
        // Umeng analytics page tracking. The onResume and onPause calls must stay paired so each
        // visit is timed.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Back key and shows the same unsaved-changes dialog as the action bar back
        // button. Every other key gets the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(AddStationChartActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
