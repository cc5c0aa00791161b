/*
 * Runs a form for adding or editing a dew point meter device. loadData first reads the intent
 * extras. It then fills the node, brand and controller lists and the text fields either from an
 * AddFlowDevice bean passed in, or from a compressorMod request handled by parseData. Each field
 * is edited through SingleInputActivity, the selection activities, bottom-sheet dialogs or a date
 * picker. onActivityResult writes each returned value back by result code. Saving validates the
 * required fields, posts everything to compressorSave with the selected ids kept in fields
 * (brandID, modleID, plcID, nodeNum, pUserID), broadcasts updateDewListAction and finishes.
 */
package com.fentevik.iot_device.function.device.dewpoint.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.QRCodeActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirBrandActivity;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirModelActivity;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForNode;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForPlcs;
import com.fentevik.iot_device.bean.AddAirDeviceBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.SampleBean2;
import com.fentevik.iot_device.bean.airdevice.AirModleBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityBrandRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityModelRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityProtocolRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.httphelp.LoadingDialog;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.view.YearDatePickerDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDewPointActivity extends BaseActivity {

    public static final String TIPS = "tips";
    /**
     * Extra key under which a returning brand selection carries its Brands object; it is read in
     * the result-code 100 branch of onActivityResult.
     */
    public static final String BRAND = "brand";
    public static final String MODEL = "model";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String HINT_CONTENT = "hint_content";
    /**
     * Request code shared by the editors that return free text; the text results themselves are
     * dispatched by result code in onActivityResult.
     */
    public static final int CONTENT_EDIT_REQUEST_CODE = 0x01;
    /**
     * Request code used when getModleByBrand opens the model picker; the chosen model comes back
     * under result code 103.
     */
    public static final int BRAND_SELECT_REQUEST_CODE = 0x02;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;
    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;
    @ViewInject(R.id.rl_deviceCustomer)
    private RelativeLayout rl_deviceCustomer;
    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;
    @ViewInject(R.id.tv_devicePortNum)
    private TextView tv_devicePortNum;
    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;
    @ViewInject(R.id.tv_deviceController)
    private TextView tv_deviceController;
    @ViewInject(R.id.tv_deviceModel)
    private TextView tv_deviceModel;
    @ViewInject(R.id.tv_deviceRatedPower)
    private TextView tv_deviceRatedPower;
    @ViewInject(R.id.tv_deviceWorkPressure)
    private TextView tv_deviceWorkPressure;
    @ViewInject(R.id.tv_deviceProcessingGas)
    private TextView tv_deviceProcessingGas;
    @ViewInject(R.id.tv_deviceInletTemperature)
    private TextView tv_deviceInletTemperature;
    @ViewInject(R.id.tv_deviceDewPointTemperature)
    private TextView tv_deviceDewPointTemperature;
    @ViewInject(R.id.tv_deviceNumberOfManufacture)
    private TextView tv_deviceNumberOfManufacture;
    @ViewInject(R.id.tv_deviceDateOfManufacture)
    private TextView tv_deviceDateOfManufacture;
    /**
     * Scan mode saved by getPersimmions so the asynchronous permission callback knows which
     * scanner request code to use (1 gives 200, 2 gives 400).
     */
    private int scanType;
    /**
     * Customer id sent as pUserID on save; it comes from the loaded data or from the result-code
     * 101 branch, and stays 0 when neither sets it.
     */
    private int pUserID;
    /**
     * -1 means no brand is chosen yet; the controller and model clicks refuse to open while it is
     * -1. Both load paths turn a stored 0 into 158.
     */
    private int brandID = -1;
    /**
     * Model selection state read by saveDryerMeter: -1 sends no model, 0 sends the displayed text
     * as modelDiy, and any other value is sent as modelID. A brand change resets it to -1.
     */
    private int modleID = -1;
    /**
     * Port number sent as NodeNum; it is set from the loaded data or from the node dialog pick.
     */
    private int nodeNum;
    private ElectricityBrandRespBean.DataBean brand;
    private ElectricityModelRespBean.DataBean model;
    private ElectricityProtocolRespBean.DataBean protocol;
    private String brandDiy;
    /**
     * Controller id sent as plcID on every save; it is reset to 0 when a new brand is chosen,
     * because controllers are filtered per brand.
     */
    private int plcID;
    private LoadingDialog progressDialogUtils;
    /**
     * Non-null when the caller passed the device data in, so no load request is made. On a
     * successful save it also decides whether RESULT_OK is set before finishing.
     */
    private AddAirDeviceBean.AddFlowDevice mDryerDataBean;
    /**
     * Device id from the intent; when empty the form is in add mode, which changes the title and
     * leaves out the id parameter on load and save.
     */
    private String mId;
    /**
     * Node, brand and controller lists stay null until one of the load paths fills them, and the
     * port, brand and controller clicks return silently while they are null.
     */
    private List<AddAirDeviceBean.AddFlowDevice.Node> nodeList;
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> brandList;
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsList;
    /**
     * Controllers of the current brand only, rebuilt on every controller click from plcsList and
     * brandPlc.
     */
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsListNew;
    /**
     * Maps a brand id to the plc ids of the controllers offered for that brand.
     */
    private Map<Integer, List<Integer>> brandPlc;
    /**
     * Carries the current brand to the brand picker and keeps the brand type (0, or 1 when
     * brandDiy is set). It is created in setDryerEditData before either load path writes it.
     */
    private AddAirDeviceBean.AddFlowDevice.Brands mBrandsBundle;
    private Dialog mPortNumDialog;
    private Dialog mControllerDialog;
    private Dialog mBottomDialog;
    private List<SampleBean1> fcList;
    private List<SampleBean2> industryList;
    private String addr_tips;
    private String mEditContent;
    private String mHintContent;
    private int mType;
    private int is_edit;
    private int fcID;
    private int coolDownID;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_dewpoint_meter;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // Inherited flag set before the form is filled.
        isEdit = true;
        tv_right.setText(getString(R.string.save));
        // The intent must be read first, because setDryerEditData checks mDryerDataBean and
        // getData reads mId.
        getIntentParams();//获取参数
        setDryerEditData();//设置编辑数据
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Shows the port choices as a bottom dialog. A tap copies the node name into the port field
     * and its NodeNum into nodeNum.
     */
    private void showNewSingleDialogForNode(final List<AddAirDeviceBean.AddFlowDevice.Node> list) {
        View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);

        // The dialog is kept in a field so the item listener can dismiss it after a pick.
        mPortNumDialog = AppUtils.createBottomDialog(this, inflate);
        ListView single_lv = (ListView) inflate.findViewById(R.id.single_lv);
        single_lv.setAdapter(new SingleSelectAdapterForNode(this,list));
        single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_devicePortNum.setText(list.get(position).name);
                nodeNum = list.get(position).NodeNum;
                mPortNumDialog.dismiss();
            }
        });
        mPortNumDialog.show();
    }

    /**
     * Same bottom-dialog pattern as the port picker, but the list holds the already filtered
     * controllers and a tap stores plc_id in plcID.
     */
    private void showNewSingleDialogForPlcs(final List<AddAirDeviceBean.AddFlowDevice.Plcs> list) {
        View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        mControllerDialog = AppUtils.createBottomDialog(this, inflate);
        ListView single_lv = (ListView) inflate.findViewById(R.id.single_lv);
        single_lv.setAdapter(new SingleSelectAdapterForPlcs(this,list));
        single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_deviceController.setText(list.get(position).plc_name);
                plcID = list.get(position).plc_id;
                mControllerDialog.dismiss();
            }
        });
        mControllerDialog.show();
    }

    /**
     * Fetches the models of one brand and then opens SelectAirModelActivity with that list and the
     * current selection. The picker opens only after the response arrives.
     */
    private void getModleByBrand(int brandId){
        Map<String,String> map = new HashMap<>();
        map.put("brand_id",String.valueOf(brandId));
        map.put("device_type","7");
        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.compressorGetModel, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                // The response is parsed straight into AirModleBean, and its data list is passed
                // on unchecked.
                AirModleBean airModleBean = JSON.parseObject(response, AirModleBean.class);
                AirModleBean.AirModle airModle = new AirModleBean.AirModle();
                // The current model id and displayed name are bundled as airModel so the picker
                // can show what is already selected; modleID may still be -1 here.
                airModle.model_id = modleID;
                airModle.model_name =  tv_deviceModel.getText().toString();
                Intent intent = new Intent(getApplicationContext(), SelectAirModelActivity.class);
                intent.putExtra("airModelList",airModleBean.data);
                intent.putExtra("airModel",airModle);

                startActivityForResult(intent,BRAND_SELECT_REQUEST_CODE);
            }

            // Network errors and failures are ignored, so the model picker simply does not open.
            @Override
            public void error(int requestCode) {

            }

            @Override
            public void failure() {

            }
        });
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_right, R.id.rl_deviceName, R.id.tv_deviceName, R.id.tv_deviceComBox, R.id.rl_deviceCustomer, R.id.rl_devicePortNum, R.id.rl_deviceBrand, R.id.rl_deviceController, R.id.rl_deviceModel, R.id.rl_deviceRatedPower, R.id.add_air_iv_scan, R.id.rl_deviceWorkPressure, R.id.rl_deviceProcessingGas, R.id.rl_deviceInletTemperature, R.id.rl_deviceDewPointTemperature, R.id.rl_deviceNumberOfManufacture,  R.id.rl_deviceDateOfManufacture, 2131231991
        })
    public void onClick(View view) {
        // Every row opens an editor or picker, and the chosen value is written back later by
        // onActivityResult or by a dialog callback.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.add_air_iv_scan:
                // From API 23 on, the camera permission is checked first; below that, the
                // permission granted at install is enough, so the scanner opens directly with
                // request code 200.
                if (Build.VERSION.SDK_INT >= 23) {
                    getPersimmions(1);
                } else {//否则直接跳转
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.tv_deviceName:
                // Each free-text field uses the same number as its input_type and its request
                // code, and passes the current trimmed text so the editor starts from it.
                Intent nameIntent = new Intent(this, SingleInputActivity.class);
                nameIntent.putExtra("input_type", 50);
                nameIntent.putExtra("input_content", tv_deviceName.getText().toString().trim());
                startActivityForResult(nameIntent, 50);
                break;
            case R.id.tv_deviceComBox:
                Intent deviceComBoxIntent = new Intent(this, SingleInputActivity.class);
                deviceComBoxIntent.putExtra("input_type", 44);
                deviceComBoxIntent.putExtra("input_content", tv_deviceComBox.getText().toString().trim());
                startActivityForResult(deviceComBoxIntent, 44);
                break;
            case R.id.rl_devicePortNum:
                // Before any data has loaded, or when the device has no ports, the click does
                // nothing.
                if (nodeList == null || nodeList.size() == 0) {
                    return;
                }
                showNewSingleDialogForNode(nodeList);

                break;
            case R.id.rl_deviceCustomer:
                // The chosen customer comes back under result code 101 as select_user_id and
                // select_user_name.
                Intent intent = new Intent(this, UserManageActivity2.class);
                intent.putExtra("select_userid", 200);
                intent.putExtra("isAddDevice",2);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_deviceBrand:
                // The brand picker needs the loaded brand list; the current id and name are copied
                // into mBrandsBundle so the picker can show the present choice.
                if (brandList == null) {
                    return;
                }
                mBrandsBundle.brand_id = brandID;
                mBrandsBundle.brand_name = tv_deviceBrand.getText().toString();
                Intent intentForDF = new Intent(getApplicationContext(), SelectAirBrandActivity.class);
                intentForDF.putExtra("brandList", brandList);
                intentForDF.putExtra("brands",mBrandsBundle);
                // Asks the picker to hide its free-entry option; the chosen brand returns under
                // result code 100.
                intentForDF.putExtra("no_diy",true);
                intentForDF.putExtra("device_type",158);
                startActivityForResult(intentForDF, 100);
                break;
            case R.id.rl_deviceController:
                if (plcsList == null) {
                    return;
                }
                // Controllers depend on the brand, so a brand must be chosen first.
                if (brandID == -1) {
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }
                /**
                 * 控制器显示逻辑，一个品牌有多个plcID
                 * plcsList 用来保存所有的控制器
                 * brandPlc 用来保存品牌id对应的plcID列表
                 */
                plcsListNew = new ArrayList<>();
                plcsListNew.clear();
                // A brand with no entry in brandPlc produces no dialog at all.
                List<Integer> idList = brandPlc.get(brandID);
                if (idList == null) {
                    return;
                }
                // Keeps the order of the brand's id list. For example, brandPlc {5: [14, 12]} with
                // plcsList ids [12, 13, 14] yields controllers 14 then 12. An id listed twice in
                // idList is added twice.
                for (int i = 0; i < idList.size(); i++) {
                    int plc_brand_id = idList.get(i);
                    for (int j = 0; j < plcsList.size(); j++) {
                        int plc_id = plcsList.get(j).plc_id;
                        if (plc_brand_id == plc_id) {
                            plcsListNew.add(plcsList.get(j));
                        }
                    }
                }
                showNewSingleDialogForPlcs(plcsListNew);
                break;
            case R.id.rl_deviceModel:
                // Models are fetched per brand, so a brand and a network connection are required
                // before the request is sent.
                if (brandID == -1) {
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                //请求型号列表
                getModleByBrand(brandID);


                break;
            case R.id.rl_deviceRatedPower:
                Intent unRatedPowerIntent = new Intent(this, SingleInputActivity.class);
                unRatedPowerIntent.putExtra("input_type", 33);
                unRatedPowerIntent.putExtra("input_content", tv_deviceRatedPower.getText().toString().trim());
                startActivityForResult(unRatedPowerIntent, 33);
                break;
            case R.id.rl_deviceWorkPressure:
                Intent workPressureIntent = new Intent(this, SingleInputActivity.class);
                workPressureIntent.putExtra("input_type", 45);//这里45是 工作压力
                workPressureIntent.putExtra("input_content", tv_deviceWorkPressure.getText().toString().trim());
                startActivityForResult(workPressureIntent, 45);
                break;
            case R.id.rl_deviceProcessingGas:
                Intent processingGasIntent = new Intent(this, SingleInputActivity.class);
                processingGasIntent.putExtra("input_type", 46);//这里46是处理气量
                processingGasIntent.putExtra("input_content", tv_deviceProcessingGas.getText().toString().trim());
                startActivityForResult(processingGasIntent, 46);
                break;
            case R.id.rl_deviceInletTemperature:
                Intent inletTemperatureIntent = new Intent(this, SingleInputActivity.class);
                inletTemperatureIntent.putExtra("input_type", 47);//这里47是进口温度
                inletTemperatureIntent.putExtra("input_content", tv_deviceInletTemperature.getText().toString().trim());
                startActivityForResult(inletTemperatureIntent, 47);
                break;
            case R.id.rl_deviceDewPointTemperature:
                Intent dewPointTemperature = new Intent(this, SingleInputActivity.class);
                dewPointTemperature.putExtra("input_type", 48);//这里48是露点温度
                dewPointTemperature.putExtra("input_content", tv_deviceDewPointTemperature.getText().toString().trim());
                startActivityForResult(dewPointTemperature, 48);
                break;
            case R.id.rl_deviceNumberOfManufacture:
                Intent editNumberOfManufacture = new Intent(this, SingleInputActivity.class);
                editNumberOfManufacture.putExtra("input_type", 49);//这里49是制造编号，就是序列号
                editNumberOfManufacture.putExtra("input_content", tv_deviceNumberOfManufacture.getText().toString().trim());
                startActivityForResult(editNumberOfManufacture, 49);
                break;
            case R.id.rl_deviceDateOfManufacture:
                // The picker opens on today's date. The callback writes the chosen day into the
                // same Calendar and shows it as yyyy-MM-dd, for example 2015, 0, 9 becomes
                // 2015-01-09, because both the picker and Calendar.MONTH count months from 0.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog pickerDialog = new YearDatePickerDialog(AddDewPointActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tv_deviceDateOfManufacture.setText(AppUtils.formatCalendar(calendar, "yyyy-MM-dd"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                pickerDialog.show();
                break;
            // Checks run in a fixed order (gateway, port, name, brand, controller, rated power),
            // and only the first empty field is reported before returning. Customer and model are
            // not required.
            case R.id.tv_right:
                //保存
                if (TextUtils.isEmpty(tv_deviceComBox.getText())) {//网关编号
                    Toast.makeText(getApplicationContext(), getString(R.string.input_combox_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tv_devicePortNum.getText())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input) + getString(R.string.air_add_tv2), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tv_deviceName.getText())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input_energy_name), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(tv_deviceBrand.getText())) {//品牌
                    Toast.makeText(getApplicationContext(), getString(R.string.input_brand), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(tv_deviceController.getText())) {//控制器
                    Toast.makeText(getApplicationContext(), getString(R.string.please_select) + getString(R.string.air_add_tv8), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(tv_deviceRatedPower.getText()) || Double.valueOf(tv_deviceRatedPower.getText().toString()) == 0) {//额定功率
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input) + getString(R.string.rated_power), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only reached when every required field passed.
                saveDryerMeter();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode, so each branch is tied to the code the
        // launched screen returns. Branches 100 to 103 read data without a null check.
        switch (resultCode) {
            case 100:// 品牌搜索完后返回
                // A null brand only shows a prompt and leaves the previous choice unchanged.
                AddAirDeviceBean.AddFlowDevice.Brands brandsBean = (AddAirDeviceBean.AddFlowDevice.Brands) data.getSerializableExtra(BRAND);
                if (brandsBean == null) {
                    Toast.makeText(getApplicationContext(), R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    tv_deviceBrand.setText(brandsBean.brand_name);
                    brandID = brandsBean.brand_id;
                    // The brand type is kept in the bundle that goes to the picker on its next
                    // launch.
                    mBrandsBundle.type = brandsBean.type ;
                    //切换品牌时清空型号和控制器信息
                    modleID = -1;
                    plcID = 0;
                    tv_deviceModel.setText("");
                    tv_deviceController.setText("");

                }
                break;
            case 101:
                pUserID = data.getIntExtra("select_user_id", 0);
                String userName = data.getStringExtra("select_user_name");
                tv_deviceCustomer.setText(userName);
                break;
            case 102:
                //录入网关编号
                String scan_result = data.getStringExtra("scan_result");
                tv_deviceComBox.setText(scan_result);
                break;

            case 103:
                AirModleBean.AirModle airModle = (AirModleBean.AirModle) data.getSerializableExtra("airModel");
                if (airModle == null) {
                    Toast.makeText(getApplicationContext(), R.string.input_model, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    tv_deviceModel.setText(airModle.model_name);
                    modleID = airModle.model_id;
                }
                break;
            // Gateway text from the editor is accepted even when empty, which blanks the field and
            // makes the save check stop at the gateway.
            case 2044: {
                if (data != null) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceComBox.setText(complete_content);
                }
            }
            break;
            // Branches 2045 to 2049 ignore empty text, so an empty return keeps the previous value
            // of pressure, gas, temperature or serial number.
            case 2045: {
                if (data != null&&!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceWorkPressure.setText(complete_content);
                }
            }break;
            case 2046: {
                if (data != null&&!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceProcessingGas.setText(complete_content);
                }
            }break;
            case 2047: {
                if (data != null&&!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceInletTemperature.setText(complete_content);
                }
            }break;
            case 2048: {
                if (data != null&&!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceDewPointTemperature.setText(complete_content);
                }
            }break;
            case 2049: {
                if (data != null&&!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceNumberOfManufacture.setText(complete_content);
                }
            }break;
            // The device name, like the gateway and rated power, is taken even when empty.
            case 2050: {
                if (data != null) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceName.setText(complete_content);
                }
            }break;

            // Rated power text is stored as returned; the save check later parses it.
            case 2033: {//功率
                if (data != null) {
                    String complete_content = data.getStringExtra("complete_content");
                    tv_deviceRatedPower.setText(complete_content);
                }
            }break;

            default:
                break;
        }
    }

    private void getIntentParams() {
        // The bean is absent when the caller only passes an id, and then the data is requested
        // from the server instead.
        mDryerDataBean = (AddAirDeviceBean.AddFlowDevice) getIntent().getSerializableExtra("AddAirDeviceBean");
        mId = getIntent().getStringExtra("id");
        // Missing and empty ids both count as add mode.
        if (TextUtils.isEmpty(mId)) {
            tv_title.setText(getString(R.string.add_dew_point_meter));
        } else {
            tv_title.setText(getString(R.string.edit_dew_point_meter));
        }

    }

    private void setDryerEditData() {
        // Created on both paths, because parseData, the brand click and the brand result all write
        // into it.
        mBrandsBundle = new AddAirDeviceBean.AddFlowDevice.Brands();
        if (mDryerDataBean != null) {
            //编辑设备

            //创建空白集合
            industryList = new ArrayList<>();
            fcList = new ArrayList<>();
            nodeList = new ArrayList<>();
            brandList = new ArrayList<>();
            plcsList = new ArrayList<>();
            brandPlc = new HashMap<>();

            //给集合添值
            industryList.addAll(mDryerDataBean.industry);
            // The lists are copied into new collections, so later picks never change the passed-in
            // bean.
            nodeList.addAll(mDryerDataBean.nodeList);
            brandList.addAll(mDryerDataBean.brands);
            plcsList.addAll(mDryerDataBean.plcs);
            brandPlc.putAll(mDryerDataBean.brandPlc);
            //初始化数据
            pUserID = mDryerDataBean.info.pUserID;
            // A brand id of 0 is replaced by 158, the same value the brand picker receives as
            // device_type.
            brandID = mDryerDataBean.info.brandID == 0 ? 158 : mDryerDataBean.info.brandID;
            brandDiy = mDryerDataBean.info.brandDiy;
            // A custom brand name marks the brand type as 1, otherwise 0.
            mBrandsBundle.type = TextUtils.isEmpty(brandDiy)?0:1;
            plcID = mDryerDataBean.info.plcID;
            modleID = mDryerDataBean.info.modelID;
            coolDownID = mDryerDataBean.info.coolDown;
            nodeNum = mDryerDataBean.info.nodeNum;

            //页面赋值
            if (!TextUtils.isEmpty(mDryerDataBean.info.pName)) {
                // Text fields are only filled when the stored value is non-empty, so empty values
                // keep the layout's default text.
                tv_deviceName.setText(mDryerDataBean.info.pName);
            }

            if (!TextUtils.isEmpty(mDryerDataBean.info.pUser)) {
                tv_deviceCustomer.setText(mDryerDataBean.info.pUser);
            }
                //端口
            if (!TextUtils.isEmpty(mDryerDataBean.info.nodeName)) {
                tv_devicePortNum.setText(mDryerDataBean.info.nodeName);
            }
            //网关编号
            if (!TextUtils.isEmpty(mDryerDataBean.info.cSn)) {
                tv_deviceComBox.setText(mDryerDataBean.info.cSn);
            }
            //品牌
            if (!TextUtils.isEmpty(mDryerDataBean.info.brandName)) {
                tv_deviceBrand.setText(mDryerDataBean.info.brandName);
            }
            //型号
            if (!TextUtils.isEmpty(mDryerDataBean.info.modelName)) {
                tv_deviceModel.setText(mDryerDataBean.info.modelName);
            }
            //控制器
            if (!TextUtils.isEmpty(mDryerDataBean.info.plcName)) {
                tv_deviceController.setText(mDryerDataBean.info.plcName);
            }
            // A stored power of 0 is shown as "1.0", so the rated-power check passes unless the
            // user changes it.
            tv_deviceRatedPower.setText(mDryerDataBean.info.ratedPower == 0?"1.0":String.valueOf(mDryerDataBean.info.ratedPower));
            // isShowDeviceUser 0 hides the customer row; any other value shows it.
            if(mDryerDataBean.isShowDeviceUser==0){
                rl_deviceCustomer.setVisibility(View.GONE);
            }else{
                rl_deviceCustomer.setVisibility(View.VISIBLE);
            }

            // Repeats the customer assignment made above with the same condition, so the result is
            // unchanged.
            if (!TextUtils.isEmpty(mDryerDataBean.info.pUser)) {
                tv_deviceCustomer.setText(mDryerDataBean.info.pUser);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.pr)) {
                tv_deviceWorkPressure.setText(mDryerDataBean.info.pr);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.flow)) {
                tv_deviceProcessingGas.setText(mDryerDataBean.info.flow);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.in_temp)) {
                tv_deviceInletTemperature.setText(mDryerDataBean.info.in_temp);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.dew_temp)) {
                tv_deviceDewPointTemperature.setText(mDryerDataBean.info.dew_temp);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.made_num)) {
                tv_deviceNumberOfManufacture.setText(mDryerDataBean.info.made_num);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.madeDate)) {
                tv_deviceDateOfManufacture.setText(mDryerDataBean.info.madeDate);
            }



        } else {

            //获取数据
            getData();
        }
    }



    /**
     * 请求设备编辑数据
     */
    private void getData() {
        // Loads the device form data over the network; parseData then fills the lists and fields.
        Map<String, String> params = new HashMap<>();
        // Without an id the request is still sent, only without the id parameter.
        if (!TextUtils.isEmpty(mId)) {
            params.put("id", mId);
        }
        params.put("device_type","7");
        // Error and failure callbacks are empty, so a failed load leaves the lists null and the
        // pickers do nothing.
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.compressorMod, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                parseData(response);
            }

            @Override
            public void error(int requestCode) {

            }

            @Override
            public void failure() {

            }
        });
    }

    private void parseData(String response) {
        // The response is parsed twice: first generically to check code, then as the full
        // AddAirDeviceBean once code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        // Any code other than 0 shows the server's msg and leaves the form unchanged.
        if (commonRespBean.code == 0) {

            AddAirDeviceBean airCompressorBean = JSON.parseObject(response, AddAirDeviceBean.class);

            //创建空白集合
            nodeList = new ArrayList<>();
            // Fresh collections replace whatever was there, so a repeated load does not add to old
            // entries.
            brandList = new ArrayList<>();
            plcsList = new ArrayList<>();
            brandPlc = new HashMap<>();

            //给集合添值
            nodeList.addAll(airCompressorBean.data.nodeList);
            brandList.addAll(airCompressorBean.data.brands);
            plcsList.addAll(airCompressorBean.data.plcs);
            brandPlc.putAll(airCompressorBean.data.brandPlc);
            //初始化数据
            tv_deviceName.setText(airCompressorBean.data.info.pName);
            tv_deviceCustomer.setText(airCompressorBean.data.info.pUser);
            pUserID = airCompressorBean.data.info.pUserID;

            tv_deviceComBox.setText(airCompressorBean.data.info.cSn);
            tv_deviceBrand.setText(airCompressorBean.data.info.brandName);
            // Same brand rules as the edit path: 0 becomes 158, and a non-empty brandDiy sets the
            // type to 1.
            brandID = airCompressorBean.data.info.brandID == 0 ? 158 : airCompressorBean.data.info.brandID;
            brandDiy = airCompressorBean.data.info.brandDiy;
            mBrandsBundle.type = TextUtils.isEmpty(brandDiy)?0:1;
            tv_deviceController.setText(airCompressorBean.data.info.plcName);
            plcID = airCompressorBean.data.info.plcID;
            tv_deviceModel.setText(airCompressorBean.data.info.modelName);
            modleID = airCompressorBean.data.info.modelID;
            // As in the edit path, a power of 0 is shown as "1.0".
            tv_deviceRatedPower.setText(airCompressorBean.data.info.ratedPower == 0?"1.0":String.valueOf(airCompressorBean.data.info.ratedPower));
            coolDownID = airCompressorBean.data.info.coolDown;
            tv_devicePortNum.setText(airCompressorBean.data.info.nodeName);
            nodeNum = airCompressorBean.data.info.nodeNum;

            if(airCompressorBean.data.isShowDeviceUser==0){
                rl_deviceCustomer.setVisibility(View.GONE);
            }else{
                rl_deviceCustomer.setVisibility(View.VISIBLE);
            }

            // Unlike the fields above, which are set unconditionally, the following fields change
            // only when the server sends non-empty text.
            if (!TextUtils.isEmpty(airCompressorBean.data.info.pUser)) {
                tv_deviceCustomer.setText(airCompressorBean.data.info.pUser);
            }
            if (!TextUtils.isEmpty(airCompressorBean.data.info.pr)) {
                tv_deviceWorkPressure.setText(airCompressorBean.data.info.pr);
            }
            if (!TextUtils.isEmpty(airCompressorBean.data.info.flow)) {
                tv_deviceProcessingGas.setText(airCompressorBean.data.info.flow);
            }
            if (!TextUtils.isEmpty(airCompressorBean.data.info.in_temp)) {
                tv_deviceInletTemperature.setText(airCompressorBean.data.info.in_temp);
            }
            if (!TextUtils.isEmpty(airCompressorBean.data.info.dew_temp)) {
                tv_deviceDewPointTemperature.setText(airCompressorBean.data.info.dew_temp);
            }
            if (!TextUtils.isEmpty(airCompressorBean.data.info.made_num)) {
                tv_deviceNumberOfManufacture.setText(airCompressorBean.data.info.made_num);
            }
            if (!TextUtils.isEmpty(airCompressorBean.data.info.madeDate)) {
                tv_deviceDateOfManufacture.setText(airCompressorBean.data.info.madeDate);
            }

        } else {
            // Shown with the server's message text as is.
            Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 保存设备
     */
    private void saveDryerMeter() {

        // The loading dialog is created once and reused on later saves.
        if (progressDialogUtils == null) {
            progressDialogUtils = new LoadingDialog(this);
        }
        progressDialogUtils.show();//保存时显示动画
        // The save button stays disabled until one of the three callbacks re-enables it, which
        // stops a second submit while a request is running.
        AppUtils.setTextEnabled(this, tv_right, false);

        Map<String, String> params = new HashMap<>();
        // Sending the id turns the request into an update; without it a new device is added.
        if (!TextUtils.isEmpty(mId)) {
            //修改
            params.put("id", mId);

        }
        //添加
        params.put("pName", tv_deviceName.getText().toString().trim());//设备名称
        params.put("pUserID", String.valueOf(pUserID));//选择用户ID
        params.put("cSn", tv_deviceComBox.getText().toString().trim());//网关编号
        params.put("NodeNum", String.valueOf(nodeNum));//端口号
        params.put("brandID", String.valueOf(brandID));

        // Example: modleID 37 sends modelID=37, modleID 0 sends the displayed text as modelDiy,
        // and -1 sends neither.
        if ((modleID != -1)) {
            if (modleID != 0) {//选择型号
                params.put("modelID", String.valueOf(modleID));
            } else {//手动填写型号
                params.put("modelDiy", tv_deviceModel.getText().toString());
            }
        }

        // plcID is always sent, including 0 right after a brand change; the save check already
        // requires the controller text.
        params.put("plcID", String.valueOf(plcID));
        // Optional fields are included only when their text is non-empty, so empty ones are left
        // out of the request rather than sent as empty strings.
        if (!TextUtils.isEmpty(tv_deviceWorkPressure.getText())) {
            params.put("pr", tv_deviceWorkPressure.getText().toString());//工作压力
        }
        if (!TextUtils.isEmpty(tv_deviceProcessingGas.getText())) {
            params.put("flow", tv_deviceProcessingGas.getText().toString());//处理气量
        }
        if (!TextUtils.isEmpty(tv_deviceRatedPower.getText())) {
            params.put("ratedPower", tv_deviceRatedPower.getText().toString());//额定功率
        }
        if (!TextUtils.isEmpty(tv_deviceInletTemperature.getText())) {
            params.put("in_temp", tv_deviceInletTemperature.getText().toString());//进口温度
        }
        if (!TextUtils.isEmpty(tv_deviceDewPointTemperature.getText())) {
            params.put("dew_temp", tv_deviceDewPointTemperature.getText().toString());//露点温度
        }
        if (!TextUtils.isEmpty(tv_deviceNumberOfManufacture.getText())) {
            params.put("made_num", tv_deviceNumberOfManufacture.getText().toString());//制造编号
        }
        if (!TextUtils.isEmpty(tv_deviceDateOfManufacture.getText())) {
            params.put("madeDate", tv_deviceDateOfManufacture.getText().toString());//生产日期
        }
        params.put("device_type","7");
        // The request is tagged saveCompressor and posted with the application context.
        HttpHelper.postRequestWithTag(getApplicationContext(),"saveCompressor", ApiEndpoints.baseUrl + ApiEndpoints.compressorSave, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                AppUtils.setTextEnabled(AddDewPointActivity.this, tv_right, true);
                if (progressDialogUtils != null) {
                    progressDialogUtils.dismiss();
                }

                Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                // Both branches broadcast the refresh so the device list reloads. Only the edit
                // branch sets RESULT_OK before finishing.
                if (mDryerDataBean == null) {
                    //添加设备，通知设备列表界面刷新
                    Intent intent = new Intent(BroadcastActions.updateDewListAction);
                    sendBroadcast(intent);
                    finish();
                } else {
                    //编辑设备，通知设备列表界面刷新
                    Intent intent = new Intent(BroadcastActions.updateDewListAction);
                    sendBroadcast(intent);

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void error(int requestCode) {
                // On error or failure the button is re-enabled and the dialog dismissed without a
                // message here, so the form stays open for another try.
                AppUtils.setTextEnabled(AddDewPointActivity.this, tv_right, true);
                if (progressDialogUtils != null) {
                    progressDialogUtils.dismiss();
                }
            }

            @Override
            public void failure() {
                AppUtils.setTextEnabled(AddDewPointActivity.this, tv_right, true);
                if (progressDialogUtils != null) {
                    progressDialogUtils.dismiss();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing when the activity goes away, then drops the
        // reference.
        if (progressDialogUtils != null) {
            progressDialogUtils.dismiss();
            progressDialogUtils = null;
        }
    }

    /**
     * Request code that links requestPermissions in getPersimmions to its result in
     * onRequestPermissionsResult.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @TargetApi(23)
    private void getPersimmions(int scanType) {
        // remembered for onRequestPermissionsResult
        this.scanType = scanType;
        // Only the camera permission is checked, and it is requested only when it is missing.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // When anything is missing the system dialog is shown and the scanner launch moves to
            // onRequestPermissionsResult.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Scan type 1 opens the scanner with request code 200 and type 2 with 400; any
                    // other value opens nothing.
                    if (scanType == 1) {
                        //这里的200是跳转到Activity的请求码
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (scanType == 2) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 400);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }


    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                // Only the first result is checked, since only the camera is requested. An empty
                // result array, as when the request is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (scanType == 1) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (scanType == 2) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 400);
                    }
                } else {
                    // On denial only a message is shown and the form stays open.
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                }
                break;
        }
        // The superclass is called after handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
