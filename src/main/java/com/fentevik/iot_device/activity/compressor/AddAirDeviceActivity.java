/*
 * Lets the user add a new air compressor or edit an existing one, chosen by the intent extras
 * is_edit and air_edit_id. onCreate loads the option lists, and in edit mode the saved record,
 * with HTTP request code 0, and handleDataResponse fills the form from that answer. The user then
 * changes values through SingleInputActivity, picker activities and bottom-sheet dialogs, and the
 * save button checks the form and posts it with request code 2. Sub-activity answers come back
 * through onActivityResult, keyed on the result code, and network answers through success, error
 * and failure, keyed on the request code given to HttpHelper. Brand, controller and model are
 * linked: picking a brand through the brand screen clears the model and the controller, and
 * controller id 50 shows an extra group of electrical fields that must be filled before saving.
 */
package com.fentevik.iot_device.activity.compressor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.QRCodeActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirBrandActivity;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirModelActivity;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForAirModle;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForBrands;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForIndustry;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForNode;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForPlcs;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.AddAirDeviceBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.SampleBean2;
import com.fentevik.iot_device.bean.airdevice.AirModleBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.YearDatePickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 新增空压机
public class AddAirDeviceActivity extends Activity implements HttpCallBackListener {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;

    /**
     * Non-zero puts the screen in edit mode, and loadDeviceData and submitDevice then send
     * airEditId as id. handleDataResponse fills the form from the saved record only when the value
     * is exactly 1.
     */
    private int isEdit;
    /**
     * Record id from the extra air_edit_id, 0 when absent. It is used only when isEdit is
     * non-zero.
     */
    private int airEditId;
    /**
     * User level read from preferences. Levels 1 and 2 get the user row shown; any other value,
     * including the default 0, hides it.
     */
    private Integer level;
    private Dialog industryDialog;
    private Dialog brandDialog;
    private Dialog modelDialog;
    /**
     * Also assigned by showOptionDialog for the cooling and fan choices, so it holds whichever of
     * those bottom sheets was built last.
     */
    private Dialog plcDialog;
    private Dialog nodeDialog;
    private MyProgressBar progressBar;

    @ViewInject(R.id.add_air_username)
    private TextView userNameText;
    @ViewInject(R.id.add_air_hy)
    private TextView industryText; // 行业
    @ViewInject(R.id.add_air_pp)
    private TextView brandText; // 品牌
    @ViewInject(R.id.add_air_kzq)
    private TextView plcText; // 控制器
    @ViewInject(R.id.add_air_xh)
    private TextView modelText; // 型号
    @ViewInject(R.id.add_air_lqfs)
    private TextView coolDownText; // 冷却方式
    @ViewInject(R.id.add_air_ccrq)
    private TextView madeDateText; // 出厂日期
    @ViewInject(R.id.add_air_scanname)
    private TextView scanNameText; // 扫描名
    @ViewInject(R.id.add_air_kyz)
    private TextView stationText; // 空压站名称
    @ViewInject(R.id.add_air_fc)
    private TextView fcText; // 是否风冷
    @ViewInject(R.id.add_air_rl1)
    private RelativeLayout userLayout;

    @ViewInject(R.id.add_air_et_sn)
    private TextView snText;
    @ViewInject(R.id.add_air_et_name)
    private TextView deviceNameText;
    @ViewInject(R.id.add_air_et_gl)
    private TextView powerText;
    @ViewInject(R.id.add_air_et_dy)
    private TextView voltageText;
    @ViewInject(R.id.add_air_et_yl)
    private TextView pressureText;
    @ViewInject(R.id.add_air_et_zs)
    private TextView speedText;
    @ViewInject(R.id.add_air_et_ll)
    private TextView capacityText;
    @ViewInject(R.id.add_air_dk)
    private TextView nodeText; // 点位
    /**
     * Shown only while plcId is 50. Its fields are sent and checked on save only in that case.
     */
    @ViewInject(R.id.add_air_new_ll)
    private LinearLayout newFieldsLayout; // 新增字段布局容器
    @ViewInject(R.id.add_air_et_new1)
    private TextView powerSubText;//功率
    @ViewInject(R.id.add_air_et_new2)
    private TextView currentRunTime;//电流运行时间
    @ViewInject(R.id.add_air_et_new3)
    private TextView currentLoadTime;//电流加载时间
    @ViewInject(R.id.add_air_et_new4)
    private TextView currentRatio;//C/T电流比
    @ViewInject(R.id.add_air_et_new5)
    private TextView voltageRatio;//P/T电压比
    @ViewInject(R.id.add_air_et_new6)
    private TextView thresholdCurrentRatio;//阈值电流比
    /**
     * These lists stay null until the load request succeeds, and the click handlers test for null,
     * so taps made before then do nothing.
     */
    private List<SampleBean2> industryList;
    private List<SampleBean1> fcList;
    private List<AddAirDeviceBean.AddFlowDevice.Node> nodeList;
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> brandList;
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcList;
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> filteredPlcs;
    /**
     * Maps a brand id to the ids of the controllers offered for that brand. It is used to filter
     * plcList when the controller picker opens.
     */
    private Map<Integer, List<Integer>> brandPlcMap;

    private int nodeNum; // 点位
    /**
     * -1 means no brand is chosen, which blocks the controller and model pickers. 151 marks a
     * custom brand, as set in handleDataResponse and tested in submitDevice.
     */
    private int brandId = -1;
    /**
     * 0 until a fan option is picked or loaded, and it is always sent as isFc.
     */
    private int isFc; // 是否风冷
    private int coolDown; // 冷却方式 0代表风冷 1代表水冷
    /**
     * 0 means no controller is chosen and is left out of the save request. 50 selects the variant
     * with the extra electrical fields.
     */
    private int plcId; // 控制器id
    private String brandDiy;
    private int industryId; // 行业id
    /**
     * 0 means no user is assigned, and pUserID is then omitted on save.
     */
    private int pUserId; // 用户id
    /**
     * -1 means no model is chosen and neither model key is sent. 0 sends the visible model text as
     * modelDiy, and any other value is sent as modelID.
     */
    private int modelIdValue = -1; // 型号id
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the camera request.
     */
    private final int cameraRequestCode = 127; // 权限编号

    /**
     * Carries the current brand to SelectAirBrandActivity. Its type is 1 when the loaded record
     * had a custom brand name, and it is updated from the brand picker's result.
     */
    private AddAirDeviceBean.AddFlowDevice.Brands selectedBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // Binds the @ViewInject fields and the @OnClick handler. It must run before any of those
        // views is used, including inside initData.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);

        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        // initData must run before loadDeviceData, because the load reads isEdit and airEditId.
        initData();

        // Without a network the lists stay null, so the industry, brand, controller, fan and node
        // rows ignore taps until the screen is reopened.
        if (NetworkUtils.isNetworkAvailable(AddAirDeviceActivity.this)) {
            loadDeviceData();
        } else
            Toast.makeText(AddAirDeviceActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
    }

    /**
     * 该方法用于初始化界面
     */
    private void initData() {
        level = (Integer) PrefsUtils.getValue(AddAirDeviceActivity.this, "level", 0);
        // Also picks the action bar title: edit text for any non-zero value, add text for 0.
        isEdit = getIntent().getIntExtra("is_edit", 0);
        if (isEdit != 0)
            actionBar.updateActionBarTitle(getResources().getString(R.string.edit_air));
        else
            actionBar.updateActionBarTitle(getResources().getString(R.string.add_air));
        airEditId = getIntent().getIntExtra("air_edit_id", 0);

        if (level == 1 || level == 2)
            userLayout.setVisibility(View.VISIBLE);
        else
            userLayout.setVisibility(View.GONE);
        // An empty Brands object is created up front so the brand row click and the load response
        // can set fields on it.
        selectedBrand = new AddAirDeviceBean.AddFlowDevice.Brands();
        progressBar = new MyProgressBar(AddAirDeviceActivity.this);
    }

    /**
     * 该方法用于网络请求数据
     */
    private void loadDeviceData() {
        // Add mode sends an empty map and uses only the option lists. Edit mode adds the id, and
        // handleDataResponse then reads the saved record from data.info.
        Map<String, String> map = new HashMap<>();
        if (isEdit != 0)
            map.put("id", String.valueOf(airEditId));

        // Request code 0 routes the answer to handleDataResponse through success.
        HttpHelper.postRequest(AddAirDeviceActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorMod,
                map, 0, AddAirDeviceActivity.this);
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.add_air_et_name, R.id.add_air_et_sn, R.id.add_air_kyz,
            R.id.add_air_rl1, R.id.add_air_rl3, R.id.add_air_rl4, R.id.add_air_rl5, R.id.add_air_rl6, R.id.add_air_rl7,
            R.id.add_air_rl8, R.id.add_air_rl9, R.id.add_air_rl10, R.id.add_air_rl11, R.id.add_air_rl12,
            R.id.add_air_rl13, R.id.add_air_rl14, R.id.add_air_iv_scan, R.id.add_air_scanname, R.id.add_air_rl_dk,
            R.id.add_air_rl_new1, R.id.add_air_newrl2, R.id.add_air_newrl3, R.id.add_air_newrl4, R.id.add_air_newrl5,
            R.id.add_air_newrl6})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                // The action-bar back button shows the same confirm-before-leaving dialog as the
                // hardware back key in onKeyDown.
                AppUtils.showFinishDialog(AddAirDeviceActivity.this, getString(R.string.edit_tips));
                break;
            case R.id.add_air_et_name: {// 设备名称
                Intent deviceNameIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                deviceNameIntent.putExtra("input_type", 50);
                deviceNameIntent.putExtra("input_content", deviceNameText.getText().toString().trim());
                startActivityForResult(deviceNameIntent, 50);
            }
            break;
            case R.id.add_air_et_sn: {// 设备SN
                Intent snIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                snIntent.putExtra("input_type", 51);
                snIntent.putExtra("input_content", snText.getText().toString().trim());
                startActivityForResult(snIntent, 51);
            }
            break;
            case R.id.add_air_kyz: { // 空压站名称
                Intent stationNameIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                stationNameIntent.putExtra("input_type", 32);
                stationNameIntent.putExtra("input_content", stationText.getText().toString().trim());
                startActivityForResult(stationNameIntent, 32);
            }
            break;
            case R.id.add_air_iv_scan: // 扫码
                // Below API 23, runtime permission checks do not apply, so the scanner opens
                // directly with request code 200. From API 23 the camera permission is checked
                // first.
                if (Build.VERSION.SDK_INT >= 23)
                    checkCameraPermission();
                else
                    startActivityForResult(new Intent(AddAirDeviceActivity.this, QRCodeActivity.class), 200);
                break;
            case R.id.add_air_scanname: {// 扫描名称
                Intent scanNameIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                scanNameIntent.putExtra("input_type", 44);
                scanNameIntent.putExtra("input_content", scanNameText.getText().toString().trim());
                startActivityForResult(scanNameIntent, 44);
            }
            break;
            case R.id.add_air_rl1: // 用户人员
                // The chosen user comes back under result code 101 in onActivityResult, with
                // select_user_id and select_user_name.
                Intent userIntent = new Intent(AddAirDeviceActivity.this, UserManageActivity2.class);
                userIntent.putExtra("select_userid", 200);
                userIntent.putExtra("isAddDevice", 2);
                startActivityForResult(userIntent, 100);
                break;
            case R.id.add_air_rl3: // 行业
                // Ignored until the load response has built industryList.
                if (industryList != null)
                    showIndustryDialog(industryList);
                break;
            case R.id.add_air_rl4: // 品牌
                if (brandList != null) {
                    // The brand picker gets the full list and the current choice, refreshed here
                    // from brandId and the visible text. Its answer is handled as result code 100
                    // in onActivityResult.
                    selectedBrand.brand_id = brandId;
                    selectedBrand.brand_name = brandText.getText().toString();
                    Intent brandIntent = new Intent(getApplicationContext(), SelectAirBrandActivity.class);
                    brandIntent.putExtra("brandList", brandList);
                    brandIntent.putExtra("brands", selectedBrand);
                    startActivityForResult(brandIntent, 100);
                }
                break;
            case R.id.add_air_rl5: // 控制器
                if (plcList != null) {
                    // A brand is required first, because the controller list is filtered by brand.
                    if (brandId == -1) {
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_brand,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Builds the picker list from the brand's allowed ids, keeping the order of
                    // the ids in brandPlcMap. For example, ids [7, 50] give the plc with id 7
                    // first, then the one with id 50. An id with no matching entry in plcList is
                    // skipped.
                    filteredPlcs = new ArrayList<>();
                    filteredPlcs.clear();

                    List<Integer> plcIds = brandPlcMap.get(brandId);
                    for (int i = 0; i < plcIds.size(); i++) {
                        int id = plcIds.get(i);
                        for (int j = 0; j < plcList.size(); j++) {
                            if (id == plcList.get(j).plc_id)
                                filteredPlcs.add(plcList.get(j));
                        }
                    }

                    // The picker receives only the filtered list, so a controller not mapped to
                    // the brand cannot be chosen here.
                    showPlcDialog(filteredPlcs);
                }
                break;
            case R.id.add_air_rl6: // 型号
                // Models are fetched for the brand on every tap. Success case 1 then opens
                // SelectAirModelActivity with the returned list.
                if (brandId == -1) {
                    Toast.makeText(AddAirDeviceActivity.this, R.string.input_brand,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                if (NetworkUtils.isNetworkAvailable(AddAirDeviceActivity.this))
                    requestModelsByBrand(brandId);
                else
                    Toast.makeText(AddAirDeviceActivity.this, R.string.net_wrong,
                            Toast.LENGTH_SHORT).show();
                break;
            // Both power rows share input_type 33, so one answer in case 2033 updates powerText
            // and powerSubText together.
            case R.id.add_air_rl_new1: // 功率（新采集方式）
            case R.id.add_air_rl7: { // 功率
                Intent hpIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                hpIntent.putExtra("input_type", 33);
                hpIntent.putExtra("input_content", powerText.getText().toString().trim());
                startActivityForResult(hpIntent, 33);
            }
            break;
            case R.id.add_air_rl8: { // 电压
                Intent dyIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                dyIntent.putExtra("input_type", 40);
                dyIntent.putExtra("input_content", voltageText.getText().toString().trim());
                startActivityForResult(dyIntent, 40);
            }
            break;
            case R.id.add_air_rl9: { // 压力
                Intent ylIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                ylIntent.putExtra("input_type", 41);
                ylIntent.putExtra("input_content", pressureText.getText().toString().trim());
                startActivityForResult(ylIntent, 41);
            }
            break;
            case R.id.add_air_rl10: { // 转速
                Intent zsIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                zsIntent.putExtra("input_type", 42);
                zsIntent.putExtra("input_content", speedText.getText().toString().trim());
                startActivityForResult(zsIntent, 42);
            }
            break;
            case R.id.add_air_rl11: { // 流量
                Intent llIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                llIntent.putExtra("input_type", 43);
                llIntent.putExtra("input_content", capacityText.getText().toString().trim());
                startActivityForResult(llIntent, 43);
            }
            break;
            case R.id.add_air_rl12: { // 出场日期
                // c starts at today and is also the dialog's first date. Calendar.MONTH and
                // DatePicker months are both 0-based, so onDateSet copies the values unchanged,
                // and the yyyy-MM-dd text is what submitDevice sends as madeDate.
                final Calendar c = Calendar.getInstance();
                YearDatePickerDialog dialog = new YearDatePickerDialog(AddAirDeviceActivity.this,
                        3,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker picker, int year, int month, int day) {
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DAY_OF_MONTH, day);
                                madeDateText.setText(AppUtils.formatCalendar(c, "yyyy-MM-dd"));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
            break;
            case R.id.add_air_rl13: { // 冷却方式
                // The cooling options are built locally: id 0 is air-cooled and id 1 is
                // water-cooled. This matches how handleDataResponse turns a loaded coolDown into
                // text.
                SampleBean1 sampleBean1 = new SampleBean1();
                SampleBean1 sampleBean2 = new SampleBean1();
                sampleBean1.id = 0;
                sampleBean1.name = getResources().getString(R.string.wind_cold);
                sampleBean2.id = 1;
                sampleBean2.name = getResources().getString(R.string.water_cold);
                List<SampleBean1> coolDownList = new ArrayList<SampleBean1>();
                coolDownList.add(sampleBean1);
                coolDownList.add(sampleBean2);
                // Type 1 tells showOptionDialog to write the choice into coolDown and
                // coolDownText.
                showOptionDialog(coolDownList, 1);
            }
            break;
            case R.id.add_air_rl14: { // 是否风冷
                // The fan options come from the server; with none loaded, the tap is ignored.
                if (fcList == null || fcList.size() == 0) {
                    break;

                }
                // Type 2 tells showOptionDialog to write the choice into isFc and fcText.
                showOptionDialog(fcList, 2);
            }
            break;
            case R.id.add_air_rl_dk: { // 点位选择
                if (nodeList == null || nodeList.size() == 0)
                    break;
                // The point list also comes from the load response; its first entry is already
                // preselected.
                showNodeDialog(nodeList);
            }
            break;

            case R.id.add_air_newrl2: {// 电流运行时间
                Intent currentRunTimeIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                currentRunTimeIntent.putExtra("input_type", 35);
                currentRunTimeIntent.putExtra("input_content", currentRunTime.getText().toString().trim());
                startActivityForResult(currentRunTimeIntent, 35);
            }
            break;
            case R.id.add_air_newrl3: {// 电流加载时间
                Intent currentLoadTimeIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                currentLoadTimeIntent.putExtra("input_type", 36);
                currentLoadTimeIntent.putExtra("input_content", currentLoadTime.getText().toString().trim());
                startActivityForResult(currentLoadTimeIntent, 36);
            }
            break;
            case R.id.add_air_newrl4: {// C/T 变比
                Intent ctRatioIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                ctRatioIntent.putExtra("input_type", 37);
                ctRatioIntent.putExtra("input_content", currentRatio.getText().toString().trim());
                startActivityForResult(ctRatioIntent, 37);
            }
            break;
            case R.id.add_air_newrl5: {// P/T 变比
                Intent pTRatioIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                pTRatioIntent.putExtra("input_type", 38);
                pTRatioIntent.putExtra("input_content", voltageRatio.getText().toString().trim());
                startActivityForResult(pTRatioIntent, 38);
            }
            break;
            case R.id.add_air_newrl6: {// 阈值电流比
                // Editing the threshold current ratio goes through a confirmation. Only the
                // positive button opens SingleInputActivity with input_type 39, whose answer is
                // case 2039; the negative button just dismisses.
                final ConfirmDialog dialog = new ConfirmDialog(AddAirDeviceActivity.this);
                dialog.setTitleVisibility(View.GONE);
                dialog.setMessage(this.getString(R.string.pls_no_mod));
                dialog.setPositiveButton(getString(R.string.mod),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent thresholdCurrentRatioIntent = new Intent(AddAirDeviceActivity.this, SingleInputActivity.class);
                                thresholdCurrentRatioIntent.putExtra("input_type", 39);
                                thresholdCurrentRatioIntent.putExtra("input_content", thresholdCurrentRatio.getText().toString().trim());
                                startActivityForResult(thresholdCurrentRatioIntent, 39);
                            }
                        });
                dialog.setNegativeButton(getString(R.string.cancle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
            break;
            case R.id.actionbar_save2: // 保存按钮
                // Checks stop at the first missing value and show its toast, in this order: name,
                // power, voltage, brand, industry, and then for controller 50 the six extra
                // fields. Nothing is sent until all of them pass.
                if (TextUtils.isEmpty(deviceNameText.getText().toString().trim())) {
                    Toast.makeText(AddAirDeviceActivity.this, R.string.input_device_name,
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(powerText.getText().toString().trim())) {
                    Toast.makeText(AddAirDeviceActivity.this, R.string.input_power,
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(voltageText.getText().toString().trim())) {
                    Toast.makeText(AddAirDeviceActivity.this, R.string.input_voltage,
                            Toast.LENGTH_SHORT).show();
                } else if (brandId == -1 && TextUtils.isEmpty(brandText.getText())) {
                    Toast.makeText(AddAirDeviceActivity.this, R.string.input_brand,
                            Toast.LENGTH_SHORT).show();
                } else if (industryId == 0) { // 请选择行业
                    Toast.makeText(AddAirDeviceActivity.this, R.string.input_industry,
                            Toast.LENGTH_SHORT).show();
                } else if (plcId == 50) { // 电量版
                    if (TextUtils.isEmpty(powerSubText.getText().toString().trim())) {
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_power,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(currentRunTime.getText().toString().trim())) {//电流运行时间
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_current_run_time,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(currentLoadTime.getText().toString().trim())) {//电流加载时间
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_current_load_time,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(currentRatio.getText().toString().trim())) {//C/T 电流比
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_c_t,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(voltageRatio.getText().toString().trim())) {//P/T 电压比
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_p_t,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(thresholdCurrentRatio.getText().toString().trim())) {//阈值电流比
                        Toast.makeText(AddAirDeviceActivity.this, R.string.input_threshold_current_ratio,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        submitDevice();
                    }
                } else {
                    // Any controller other than 50 skips the extra checks, and submitDevice then
                    // leaves those values out.
                    submitDevice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据brandId请求型号数据
     *
     * @param brandId 品牌id
     */
    private void requestModelsByBrand(int brandId) {
        // Request code 1 makes success open the model picker with the returned list.
        Map<String, String> map = new HashMap<>();
        map.put("brand_id", String.valueOf(brandId));

        HttpHelper.postRequest(AddAirDeviceActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorGetModel,
                map, 1, AddAirDeviceActivity.this);
    }

    /**
     * 重置电量版字段初始值：清空运行时间、加载时间和变比，设置阈值电流比为默认值1.2889
     */
    private void resetRatioFields() {
        // Called when the controller changes and when a new brand arrives from the brand picker,
        // so values typed for one controller do not carry over. The threshold gets its default
        // instead of being blank, because a blank threshold would fail the save check for
        // controller 50.
        currentRunTime.setText("");
        currentLoadTime.setText("");
        currentRatio.setText("");
        voltageRatio.setText("");
        thresholdCurrentRatio.setText("1.2889");
    }

    /**
     * 处理从服务器返回的数据请求结果
     *
     * @param response 返回的数据字符串
     */
    private void handleDataResponse(String response) {
        // The response is parsed twice: first as CommonRespBean only to read code and msg, then,
        // when code is 0, as the full AddAirDeviceBean.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            AddAirDeviceBean addAirDeviceBean = JSON.parseObject(response, AddAirDeviceBean.class);
            // The lists are recreated for each response, so a repeated load replaces the old
            // options instead of appending to them.
            industryList = new ArrayList<>();
            fcList = new ArrayList<>();
            nodeList = new ArrayList<>();
            brandList = new ArrayList<>();
            plcList = new ArrayList<>();
            brandPlcMap = new HashMap<>();
            industryList.addAll(addAirDeviceBean.data.industry);
            fcList.addAll(addAirDeviceBean.data.fc);
            nodeList.addAll(addAirDeviceBean.data.nodeList);
            // The first point and, below, the first industry are preselected, so a new device has
            // NodeNum and industryID values without any tap.
            if (nodeList != null && nodeList.size() > 0) {
                nodeText.setText(nodeList.get(0).name);
                nodeNum = nodeList.get(0).NodeNum;
            }
            brandList.addAll(addAirDeviceBean.data.brands);
            plcList.addAll(addAirDeviceBean.data.plcs);
            brandPlcMap.putAll(addAirDeviceBean.data.brandPlc);
            industryText.setText(industryList.get(0).industry);
            industryId = industryList.get(0).id;

            // Edit mode then overwrites those defaults with the saved record in data.info.
            if (isEdit == 1) {
                snText.setText(addAirDeviceBean.data.info.pSn);//设备SN
                deviceNameText.setText(addAirDeviceBean.data.info.pName);//设备名称
                userNameText.setText(addAirDeviceBean.data.info.pUser);//用户人员
                pUserId = addAirDeviceBean.data.info.pUserID;
                stationText.setText(addAirDeviceBean.data.info.pStation);//空压站名称

                scanNameText.setText(addAirDeviceBean.data.info.cSn);//扫码名称
                industryText.setText(addAirDeviceBean.data.info.industryName);//行业
                industryId = addAirDeviceBean.data.info.industryID;
                // The brand text shows the saved name. The following lines map brandID 0 to 151
                // and keep brandDiy, so for a custom brand submitDevice sends the text as brandDiy
                // unless it equals the Other label.
                brandText.setText(addAirDeviceBean.data.info.brandName);//品牌
                // 判断空压机品牌id是否为自定义品牌，则状态为151
                brandId = addAirDeviceBean.data.info.brandID == 0 ? 151 : addAirDeviceBean.data.info.brandID;
                // 保存自定义品牌名
                brandDiy = addAirDeviceBean.data.info.brandDiy;
                // 判断自定义品牌名是否为空
                selectedBrand.type = TextUtils.isEmpty(brandDiy) ? 0 : 1;

                // plcId decides which save path and which checks apply later.
                plcText.setText(addAirDeviceBean.data.info.plcName);//控制器
                plcId = addAirDeviceBean.data.info.plcID;
                // Controller 50 shows and fills the extra fields. powerSubText gets ratedPower,
                // the same value written to powerText below.
                if (plcId == 50) {
                    newFieldsLayout.setVisibility(View.VISIBLE);//显示新字段
                    //设置新字段内容
                    powerSubText.setText(String.valueOf(addAirDeviceBean.data.info.ratedPower));
                    currentRunTime.setText(addAirDeviceBean.data.info.time1);
                    currentLoadTime.setText(addAirDeviceBean.data.info.time2);
                    currentRatio.setText(addAirDeviceBean.data.info.current_ratio);
                    voltageRatio.setText(addAirDeviceBean.data.info.voltage_ratio);
                    thresholdCurrentRatio.setText(addAirDeviceBean.data.info.threshold_current_ratio);
                } else {
                    newFieldsLayout.setVisibility(View.GONE);//隐藏新字段
                }
                modelText.setText(addAirDeviceBean.data.info.modelName); // 型号
                // A saved modelID of 0 keeps the custom-model path, so the model name is sent back
                // as modelDiy.
                modelIdValue = addAirDeviceBean.data.info.modelID;//型号
                powerText.setText(String.valueOf(addAirDeviceBean.data.info.ratedPower));//功率
                voltageText.setText(String.valueOf(addAirDeviceBean.data.info.ratedVoltage));//电压
                pressureText.setText(String.valueOf(addAirDeviceBean.data.info.ratedPressure));//压力
                speedText.setText(String.valueOf(addAirDeviceBean.data.info.ratedSpeed));//转速
                capacityText.setText(String.valueOf(addAirDeviceBean.data.info.capacity));//流量
                madeDateText.setText(addAirDeviceBean.data.info.madeDate);//出厂日期
                coolDown = addAirDeviceBean.data.info.coolDown;//冷却方式
                // Any coolDown other than 0 is shown as water-cooled.
                if (coolDown == 0)
                    coolDownText.setText(getResources().getString(R.string.wind_cold));
                else
                    coolDownText.setText(getResources().getString(R.string.water_cold));
                isFc = addAirDeviceBean.data.info.isFc;//是否风冷
                fcText.setText(addAirDeviceBean.data.info.fcName);//是否风冷

                // The saved point replaces the first-node default set above.
                nodeText.setText(addAirDeviceBean.data.info.nodeName);
                nodeNum = addAirDeviceBean.data.info.nodeNum;
            }
        } else {
            // A non-zero code shows the server message and closes the screen, since the form has
            // no option lists to work with.
            Toast.makeText(AddAirDeviceActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 该方法用于添加或编辑空压设备
     */
    private void submitDevice() {
        // The progress dialog and the disabled save button block repeat submits. The button is
        // enabled again in success, error and failure.
        if (progressBar != null)
            progressBar.showProgress(getString(R.string.submiting));
        // The localized Other label. A brand with id 151 whose text equals it is sent by id rather
        // than as brandDiy.
        String otherString = getString(R.string.other);
        AppUtils.setTextEnabled(AddAirDeviceActivity.this, saveButton, false);
        Map<String, String> map = new HashMap<>();

        // Edit mode sends the record id so the same endpoint updates instead of adding.
        if (isEdit != 0)
            map.put("id", String.valueOf(airEditId));
        if (!TextUtils.isEmpty(snText.getText().toString().trim()))
            map.put("pSn", snText.getText().toString().trim());
        // Brand example: with brandId 151 and a typed name, the map gets brandDiy set to that
        // name. With brandId 151 and the text equal to the Other label, or with any other id such
        // as 12, it gets brandID.
        map.put("pName", deviceNameText.getText().toString().trim());
        // 为自定义品牌时，传入自定义品牌名，否则传入品牌id
        if (brandId == 151 && !otherString.equals(brandText.getText().toString()))
            map.put("brandDiy", brandText.getText().toString());
        else
            map.put("brandID", String.valueOf(brandId));
        // industryID, ratedPower, ratedVoltage, coolDown and isFc are always sent. coolDown and
        // isFc are 0 when never chosen or loaded.
        map.put("industryID", String.valueOf(industryId));
        map.put("ratedPower", powerText.getText().toString().trim());
        map.put("ratedVoltage", voltageText.getText().toString().trim());
        map.put("coolDown", String.valueOf(coolDown));
        map.put("isFc", String.valueOf(isFc));
        // Unassigned values, such as user 0, are left out of the request.
        if (pUserId != 0)
            map.put("pUserID", String.valueOf(pUserId));
        if (!TextUtils.isEmpty(scanNameText.getText().toString().trim()))
            map.put("cSn", scanNameText.getText().toString().trim());
        // With modelIdValue -1 neither key is sent; with 0 the visible model text goes as
        // modelDiy; with, say, 37 the map gets modelID=37.
        if (modelIdValue != -1) {
            if(modelIdValue != 0) {
                map.put("modelID", String.valueOf(modelIdValue));
            }else{
                // 型号id为0时，传入字符串参数modelDiy
                map.put("modelDiy",modelText.getText().toString());
            }
        }
        // Controller and point are sent only when non-zero.
        if (plcId != 0)
            map.put("plcID", String.valueOf(plcId));
        if (nodeNum != 0)
            map.put("NodeNum", String.valueOf(nodeNum));
        // The optional text fields are sent only when they are non-blank after trimming.
        if (!TextUtils.isEmpty(pressureText.getText().toString().trim()))
            map.put("ratedPressure", pressureText.getText().toString().trim());
        if (!TextUtils.isEmpty(speedText.getText().toString().trim()))
            map.put("ratedSpeed", speedText.getText().toString().trim());
        if (!TextUtils.isEmpty(capacityText.getText().toString().trim()))
            map.put("capacity", capacityText.getText().toString().trim());
        if (!TextUtils.isEmpty(madeDateText.getText().toString().trim()))
            map.put("madeDate", madeDateText.getText().toString().trim());
        if (!TextUtils.isEmpty(stationText.getText().toString().trim()))
            map.put("pStation", stationText.getText().toString().trim());
        // The extra electrical values are sent only for controller 50, and the save check has
        // already required all of them.
        if (plcId == 50) {
            map.put("time1", currentRunTime.getText().toString().trim());
            map.put("time2", currentLoadTime.getText().toString().trim());
            map.put("current_ratio", currentRatio.getText().toString().trim());
            map.put("voltage_ratio", voltageRatio.getText().toString().trim());
            map.put("threshold_current_ratio", thresholdCurrentRatio.getText().toString().trim());
        }

        // Request code 2 routes the answer to the save branch of success.
        HttpHelper.postRequest(AddAirDeviceActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorSave,
                map, 2, AddAirDeviceActivity.this);
    }

    /**
     * 展示选择行业的pw
     *
     * @param industry 行业列表数据
     */
    private void showIndustryDialog(final List<SampleBean2> industry) {
        // Each picker inflates the shared single_select_pw layout into a bottom dialog from
        // AppUtils. Its tap handler writes the chosen row's text and id into the form and then
        // dismisses the dialog.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        industryDialog = AppUtils.createBottomDialog(AddAirDeviceActivity.this, popView);
        ListView listView = (ListView) popView.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapterForIndustry(AddAirDeviceActivity.this, industry));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                industryText.setText(industry.get(position).industry);
                industryId = industry.get(position).id;
                industryDialog.dismiss();
            }
        });
        industryDialog.show();
    }

    /**
     * 展示选择品牌的pw
     *
     * @param brand 品牌列表数据
     */
    private void showBrandDialog(final List<AddAirDeviceBean.AddFlowDevice.Brands> brand) {
        // Sets brandText and brandId directly. Unlike the brand result in onActivityResult, it
        // leaves the model and controller as they are.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        brandDialog = AppUtils.createBottomDialog(AddAirDeviceActivity.this, popView);
        ListView listView = (ListView) popView.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapterForBrands(AddAirDeviceActivity.this, brand));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brandText.setText(brand.get(position).brand_name);
                brandId = brand.get(position).brand_id;
                brandDialog.dismiss();
            }
        });
        brandDialog.show();
    }

    /**
     * 展示选择型号的pw
     *
     * @param model 型号列表数据
     */
    private void showModelDialog(final List<AirModleBean.AirModle> model) {
        // A chosen model_id of 0 is later sent as modelDiy, using the name shown in modelText.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        modelDialog = AppUtils.createBottomDialog(AddAirDeviceActivity.this, popView);
        ListView listView = (ListView) popView.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapterForAirModle(AddAirDeviceActivity.this, model));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                modelText.setText(model.get(position).model_name);
                modelIdValue = model.get(position).model_id;
                modelDialog.dismiss();
            }
        });
        modelDialog.show();
    }

    /**
     * 展示选择plc的pw
     *
     * @param plc plc列表数据
     */
    private void showPlcDialog(final List<AddAirDeviceBean.AddFlowDevice.Plcs> plc) {
        // Shows the brand-filtered controllers built in onClick.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        plcDialog = AppUtils.createBottomDialog(AddAirDeviceActivity.this, popView);
        ListView listView = (ListView) popView.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapterForPlcs(AddAirDeviceActivity.this, plc));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                plcText.setText(plc.get(position).plc_name);
                plcId = plc.get(position).plc_id;
                // The fields are reset in both branches. For id 50 the group is shown blank with
                // the default threshold; for any other id it is cleared and hidden, so nothing
                // from the previous controller is kept.
                if (plcId == 50) {//电量版
                    newFieldsLayout.setVisibility(View.VISIBLE);//显示新字段
                    resetRatioFields();
                } else {
                    resetRatioFields();
                    newFieldsLayout.setVisibility(View.GONE);//隐藏新字段

                }
                plcDialog.dismiss();
            }
        });
        plcDialog.show();
    }

    /**
     * 展示选择点位的pw
     *
     * @param node 点位列表数据
     */
    private void showNodeDialog(final List<AddAirDeviceBean.AddFlowDevice.Node> node) {
        // The chosen NodeNum is sent on save unless it is 0.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        nodeDialog = AppUtils.createBottomDialog(AddAirDeviceActivity.this, popView);
        ListView listView = (ListView) popView.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapterForNode(AddAirDeviceActivity.this, node));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nodeText.setText(node.get(position).name);
                nodeNum = node.get(position).NodeNum;
                nodeDialog.dismiss();
            }
        });
        nodeDialog.show();
    }

    /**
     * 展示通用的单项选择pw
     */
    private void showOptionDialog(final List<SampleBean1> list, final int type) {
        // Type 1 writes the cooling method and type 2 the fan flag; any other type only dismisses.
        // Both the cooling list and the server fan list use SampleBean1 id and name.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        plcDialog = AppUtils.createBottomDialog(AddAirDeviceActivity.this, popView);
        ListView listView = (ListView) popView.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapter(AddAirDeviceActivity.this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) { // coolDown
                    coolDownText.setText(list.get(position).name);
                    coolDown = list.get(position).id;
                } else if (type == 2) { // is_fc
                    fcText.setText(list.get(position).name);
                    isFc = list.get(position).id;
                }
                plcDialog.dismiss();
            }
        });
        plcDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and routed to the confirm-before-leaving dialog. Other
        // keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(AddAirDeviceActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is on resultCode, not requestCode: each child screen signals what it returns
        // through its result code. A cancelled child returns RESULT_CANCELED (0), which falls to
        // default and changes nothing.
        switch (resultCode) {
            case 100: // 品牌
                // This local variable has the same name as the field, so the field is reached
                // below as this.selectedBrand.
                AddAirDeviceBean.AddFlowDevice.Brands selectedBrand = (AddAirDeviceBean.AddFlowDevice.Brands) data
                        .getSerializableExtra("brand");
                if (selectedBrand != null) {
                    brandText.setText(selectedBrand.brand_name);
                    brandId = selectedBrand.brand_id;
                    this.selectedBrand.type = selectedBrand.type;
                    // A new brand invalidates the model and controller, so both are cleared. The
                    // electrical group is reset and hidden if it was showing.
                    modelIdValue = -1;
                    plcId = 0;
                    modelText.setText("");
                    plcText.setText("");
                    if (newFieldsLayout.getVisibility() == View.VISIBLE) {
                        resetRatioFields();
                        newFieldsLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.input_brand, Toast.LENGTH_SHORT).show();
                }
                break;
            case 101: // 用户人员
                // 0 is the fallback user id, which submitDevice treats as no user.
                pUserId = data.getIntExtra("select_user_id", 0);
                String selectUserName = data.getStringExtra("select_user_name");
                userNameText.setText(selectUserName);
                break;
            case 102: // 扫码结果
                // The QR scanner's text fills the same scan-name field that input_type 44 edits by
                // hand.
                String scanText = data.getStringExtra("scan_result");
                scanNameText.setText(scanText);
                break;
            case 103: // 型号
                // airModel is also the extra key the model request used to pass the current
                // choice.
                AirModleBean.AirModle airModle = (AirModleBean.AirModle) data.getSerializableExtra("airModel");
                if (airModle != null) {
                    modelText.setText(airModle.model_name);
                    modelIdValue = airModle.model_id;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.input_model, Toast.LENGTH_SHORT).show();
                }
                break;
            // The 20xx cases read the edited text from complete_content, and each one skips the
            // update when data is null.
            case 2050: // 设备名称
                if (data != null) {
                    String deviceName = data.getStringExtra("complete_content");
                    deviceNameText.setText(deviceName);
                }
                break;
            case 2051: // 设备编号
                if (data != null) {
                    String sn = data.getStringExtra("complete_content");
                    snText.setText(sn);
                }
                break;
            case 2032: // 空压站名称
                if (data != null) {
                    String stationName = data.getStringExtra("complete_content");
                    stationText.setText(stationName);
                }
                break;
            case 2033: // 功率
                if (data != null) {
                    String hp = data.getStringExtra("complete_content");
                    powerText.setText(hp);
                    powerSubText.setText(hp);//同步电量版的功率

                }
                break;
            case 2035: // 电流运行时间
                if (data != null) {
                    String currentRunTimeStr = data.getStringExtra("complete_content");
                    currentRunTime.setText(currentRunTimeStr);
                }
                break;
            case 2036: // 电流加载时间
                if (data != null) {
                    String currentLoadTimeStr = data.getStringExtra("complete_content");
                    currentLoadTime.setText(currentLoadTimeStr);
                }
                break;
            case 2037: // C/T 电流比
                if (data != null) {
                    String ctRatio = data.getStringExtra("complete_content");
                    currentRatio.setText(ctRatio);
                }
                break;
            case 2038: // P/T 电压比
                if (data != null) {
                    String voltageRatioStr = data.getStringExtra("complete_content");
                    voltageRatio.setText(voltageRatioStr);
                }
                break;
            case 2039: // 阈值电流比
                if (data != null) {
                    String thresholdRatioStr = data.getStringExtra("complete_content");
                    thresholdCurrentRatio.setText(thresholdRatioStr);
                }
                break;
            case 2040: // 电压
                if (data != null) {
                    String dy = data.getStringExtra("complete_content");
                    voltageText.setText(dy);
                }
                break;
            case 2041: // 压力
                if (data != null) {
                    String yl = data.getStringExtra("complete_content");
                    pressureText.setText(yl);
                }
                break;
            case 2042: // 转速
                if (data != null) {
                    String zs = data.getStringExtra("complete_content");
                    speedText.setText(zs);
                }
                break;
            case 2043: // 流量
                if (data != null) {
                    String ll = data.getStringExtra("complete_content");
                    capacityText.setText(ll);
                }
                break;
            case 2044: // 扫描名称
                if (data != null) {
                    String sn = data.getStringExtra("complete_content");
                    scanNameText.setText(sn);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; the onResume and onPause calls are kept as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 该方法用于安卓6.0动态获取摄像头权限
     */
    @TargetApi(23)
    private void checkCameraPermission() {
        // Only CAMERA is requested. If it is already granted, the scanner opens with request code
        // 200; otherwise the system dialog is shown and the outcome arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), cameraRequestCode);
        } else {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(AddAirDeviceActivity.this, QRCodeActivity.class), 200);
            } else {
                Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraRequestCode:
                // Only the first result is checked, because the request held CAMERA alone. A
                // denial shows a toast and leaves the screen open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(AddAirDeviceActivity.this, QRCodeActivity.class), 200);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void success(int requestCode, String res) {
        // requestCode is the value passed to HttpHelper.postRequest: 0 for the load, 1 for the
        // models, 2 for the save.
        switch (requestCode) {
            case 0:
                handleDataResponse(res);
                break;
            case 1: // 处理型号列表返回的数据
                AirModleBean airModleBean = JSON.parseObject(res, AirModleBean.class);
                // The current model is passed so the picker can show it. Its id may be -1 when
                // none has been chosen yet.
                AirModleBean.AirModle airModle = new AirModleBean.AirModle();
                airModle.model_id = modelIdValue;
                airModle.model_name = modelText.getText().toString();
                Intent modelIntent = new Intent(getApplicationContext(), SelectAirModelActivity.class);
                modelIntent.putExtra("airModelList", airModleBean.data);
                modelIntent.putExtra("airModel", airModle);
                // The answer is handled by result code 103 in onActivityResult, not by this
                // request code.
                startActivityForResult(modelIntent, 100);
                break;
            case 2:
                progressBar.hideProgress();
                // Broadcasts updateAirListAction so any registered receiver can reload its
                // compressor list after the save.
                sendBroadcast(new Intent(BroadcastActions.updateAirListAction));
                if (isEdit == 0)
                    Toast.makeText(AddAirDeviceActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                else {
                    // Only edit mode sets RESULT_OK for the calling screen.
                    setResult(RESULT_OK);
                    Toast.makeText(AddAirDeviceActivity.this, R.string.mod_success, Toast.LENGTH_SHORT).show();
                }
                AppUtils.setTextEnabled(AddAirDeviceActivity.this, saveButton, true);
                // The screen closes after a successful save in both modes.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void error(int errorCode) {
        // Every error ends the progress and enables save again. Code 404 also clears the stored
        // mobile value, opens LoginActivity and closes this screen.
        progressBar.hideProgress();
        AppUtils.setTextEnabled(AddAirDeviceActivity.this, saveButton, true);
        if (errorCode == 404) {
            PrefsUtils.putValue(AddAirDeviceActivity.this, "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    @Override
    public void failure() {
        // A failure only ends the progress and enables save again, so the user can retry with the
        // form unchanged.
        progressBar.hideProgress();
        AppUtils.setTextEnabled(AddAirDeviceActivity.this, saveButton, true);
    }
}
