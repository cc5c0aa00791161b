/*
 * Shows a form for adding or editing a dryer device and posts it to the server. It loads the form
 * either from a bean passed in the intent or by fetching it from the server. loadData reads the
 * intent extras and then fills the choice lists, the text views and the id fields brandID,
 * modleID, plcID, nodeNum and pUserID. Pickers and input screens are started for a result, and
 * onActivityResult writes their answers back into those same views and ids. saveDryerMeter later
 * reads those views and ids to build its request. Changing the brand clears the model and
 * controller, since both depend on it. Scanning a box number goes through a runtime camera
 * permission check first.
 */
package com.fentevik.iot_device.function.device.drymeter.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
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

/**
 * 添加干燥机
 */
public class AddDryerMeterActivity extends BaseActivity {

    // title
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;
    @ViewInject(R.id.tv_deviceModel)
    private TextView tv_deviceModel;
    @ViewInject(R.id.tv_devicePortNum)
    private TextView tv_devicePortNum;
    @ViewInject(R.id.tv_deviceController)
    private TextView tv_deviceController;
    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;
    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;
    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;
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

    private Dialog mBottomDialog;
    /**
     * Controller picker dialog, rebuilt each time showNewSingleDialogForPlcs runs and dismissed as
     * soon as an item is tapped.
     */
    private Dialog mControllerDialog;
    /**
     * Port picker dialog, rebuilt each time showNewSingleDialogForNode runs and dismissed as soon
     * as an item is tapped.
     */
    private Dialog mPortNumDialog;
    public static final int CONTENT_EDIT_REQUEST_CODE = 1;
    public static final int BRAND_SELECT_REQUEST_CODE = 2;

    public static final String BRAND = "brand";
    public static final String MODEL = "model";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String HINT_CONTENT = "hint_content";
    public static final String TIPS = "tips";

    private String mEditContent;
    private String mHintContent;
    private String addr_tips;
    private int fcID;
    private int coolDownID;
    private List<SampleBean1> fcList;
    private List<SampleBean2> industryList;
    /**
     * Node number of the chosen port, set from loaded info or by the port picker; saveDryerMeter
     * always sends it as NodeNum, so it goes out as 0 when neither set it.
     */
    private int nodeNum;
    private int mType;
    /**
     * Device data passed in the intent. When it is null, setDryerEditData fetches the form from
     * the server instead, and on a successful save it decides whether RESULT_OK is set.
     */
    private AddAirDeviceBean.AddFlowDevice mDryerDataBean;
    /**
     * Carries the current brand selection to the brand picker and holds the brand type. The type
     * is 1 when the loaded brandDiy text is non-empty and 0 otherwise, or whatever type the picker
     * returns. It is created in setDryerEditData before either load path writes to it.
     */
    private AddAirDeviceBean.AddFlowDevice.Brands mBrandsBundle;
    private ElectricityBrandRespBean.DataBean brand;
    private ElectricityModelRespBean.DataBean model;
    private ElectricityProtocolRespBean.DataBean protocol;
    /**
     * -1 means no brand is chosen yet, and in that state the model and controller pickers refuse
     * to open. A loaded value of 0 is replaced by 158.
     */
    private int brandID = -1;
    /**
     * Controller id sent as plcID on save; it is reset to 0 whenever the brand changes.
     */
    private int plcID;
    /**
     * -1 means no model, so nothing model-related is sent. 0 means the model text is sent as
     * modelDiy. Any other value is sent as modelID.
     */
    private int modleID = -1;
    /**
     * Customer id; 0 means none, and then pUserID is left out of the save request.
     */
    private int pUserID;
    /**
     * Port choices for the port picker. It stays null until data is loaded, and the picker opens
     * only when it holds entries.
     */
    private List<AddAirDeviceBean.AddFlowDevice.Node> nodeList;
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsList;
    /**
     * Maps a brand id to the ids of the controllers allowed for that brand; it is used to filter
     * plcsList before the controller picker is shown.
     */
    private Map<Integer, List<Integer>> brandPlc;
    /**
     * Brand choices handed to the brand picker, which opens only once this is non-null, that is,
     * after one of the load paths has run.
     */
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> brandList;
    private LoadingDialog progressDialogUtils;
    /**
     * Controllers allowed for the current brand, rebuilt from plcsList and brandPlc every time the
     * controller row is tapped.
     */
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsListNew;
    private int is_edit;
    // 品牌型号的diy
    private String brandDiy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_dryer_device;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    // 相机权限请求码
    private final int SDK_PERMISSION_REQUEST = 127;

    /**
     * getIntentParams must run first, because setDryerEditData reads mDryerDataBean and the fetch
     * in getData reads mId.
     */
    @Override
    protected void loadData() {
        isEdit = true;
        tv_right.setText(getString(R.string.save));
        //获取传来的数据
        getIntentParams();
        //获取其他和设置所有的数据
        setDryerEditData();
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * 用于显示底部弹出框
     */
    private void showNewSingleDialogForNode(final List<AddAirDeviceBean.AddFlowDevice.Node> list) {
        // The sheet is built fresh on each tap, so it always reflects nodeList at that moment.
        // Choosing an item writes both the shown name and nodeNum, then closes the sheet.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        mPortNumDialog = AppUtils.createBottomDialog(this, view);

        ListView single_lv = (ListView) view.findViewById(R.id.single_lv);
        SingleSelectAdapterForNode adapter = new SingleSelectAdapterForNode(this, list);
        single_lv.setAdapter(adapter);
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
     * 用于显示底部弹出框
     */
    private void showNewSingleDialogForPlcs(final List<AddAirDeviceBean.AddFlowDevice.Plcs> list) {
        // Same single-choice sheet as the port picker, but a tap shows plc_name and stores plc_id
        // in plcID, which saveDryerMeter sends.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        mControllerDialog = AppUtils.createBottomDialog(this, view);

        ListView single_lv = (ListView) view.findViewById(R.id.single_lv);
        SingleSelectAdapterForPlcs adapter = new SingleSelectAdapterForPlcs(this, list);
        single_lv.setAdapter(adapter);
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
     * 根据品牌id查询所有modle
     */
    private void getModleByBrand(int id) {

        // Fetches the models for the given brand and, on success, opens the model picker with
        // request code BRAND_SELECT_REQUEST_CODE. The chosen model comes back under result code
        // 103 in onActivityResult. On error or failure nothing is shown and the picker does not
        // open.
        Map<String, String> params = new HashMap<>();
        params.put("brand_id",String.valueOf(id));
        params.put("device_type","6");

        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.compressorGetModel, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int code, String data) {
                AirModleBean bean = JSON.parseObject(data, AirModleBean.class);

                //设置选择项
                AirModleBean.AirModle airModle = new AirModleBean.AirModle();
                // The current id and text are packed into an AirModle so the picker receives the
                // present selection; with no model chosen, the id passed is -1.
                airModle.model_id = modleID;
                airModle.model_name = tv_deviceModel.getText().toString();

                Intent intent = new Intent(getApplicationContext(), SelectAirModelActivity.class);
                intent.putExtra("airModelList", bean.data);
                intent.putExtra("airModel", airModle);
                startActivityForResult(intent, BRAND_SELECT_REQUEST_CODE);
            }

            @Override
            public void error(int code) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Dispatches taps on every bound row. Pickers and input screens are started for a result and
     * answered in onActivityResult; back, the save button and the date row act on the spot, and
     * the save button alone sends a request.
     */
    @Override
    @OnClick({R.id.iv_back,
            R.id.add_air_iv_scan,
            R.id.tv_right,
            R.id.rl_deviceBrand,
            R.id.rl_deviceModel,
            R.id.rl_devicePortNum,
            R.id.rl_deviceController,
            R.id.rl_deviceCustomer,
            R.id.rl_deviceWorkPressure,
            R.id.rl_deviceProcessingGas,
            R.id.rl_deviceRatedPower,
            R.id.rl_deviceInletTemperature,
            R.id.rl_deviceDewPointTemperature,
            R.id.rl_deviceNumberOfManufacture,
            R.id.rl_deviceDateOfManufacture,
            R.id.tv_deviceComBox,
            R.id.tv_deviceName,})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.rl_deviceBrand://品牌，
                // The brand picker needs the loaded brand list, so taps before loading has
                // finished are ignored. The current brand id and text are copied into
                // mBrandsBundle so the picker can show the present choice.
                if (brandList != null) {
                    //设置选择的项目
                    mBrandsBundle.brand_id = brandID;
                    mBrandsBundle.brand_name = tv_deviceBrand.getText().toString();

                    // The answer is read under result code 100 in onActivityResult, which also
                    // clears the model and controller.
                    Intent intent = new Intent(getApplicationContext(), SelectAirBrandActivity.class);
                    intent.putExtra("brandList", brandList);
                    intent.putExtra("brands", mBrandsBundle);
                    intent.putExtra("no_diy", true);
                    intent.putExtra("device_type", 158);
                    startActivityForResult(intent, 100);
                }
                break;

            case R.id.rl_deviceModel:
                // A model list only makes sense for a chosen brand, so the tap stops here with a
                // prompt while brandID is still -1.
                if (brandID == -1) {
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checked before the request, so an offline device gets a toast; otherwise a
                // failed model request would show nothing at all.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    getModleByBrand(brandID);
                } else {
                    Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rl_devicePortNum:
                // A null or empty port list shows nothing.
                if (nodeList != null && nodeList.size() != 0) {
                    showNewSingleDialogForNode(nodeList);
                }
                break;

            case R.id.rl_deviceController:
                // Taps are ignored until controllers are loaded. Once they are loaded but no brand
                // is chosen, the user is prompted to pick a brand.
                if (plcsList != null) {
                    if (brandID == -1) {
                        Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Filtering keeps the order of the brand's id list in brandPlc. For example,
                    // brandPlc {5: [7, 2]} with plcsList ids 2, 3 and 7 and brandID 5 shows the
                    // controllers with ids 7 then 2. A plc id that appears twice in plcsList is
                    // added twice.
                    plcsListNew = new ArrayList<>();
                    plcsListNew.clear();
                    List<Integer> pList = brandPlc.get(brandID);
                    // A brand with no entry in brandPlc opens no picker at all.
                    if (pList != null) {
                        //跟据品牌查到所有的plc控制器
                        for (int i = 0; i < pList.size(); i++) {
                            int p_id = pList.get(i);
                            for (int j = 0; j < plcsList.size(); j++) {
                                if (p_id == plcsList.get(j).plc_id) {
                                    plcsListNew.add(plcsList.get(j));
                                }
                            }
                        }
                        showNewSingleDialogForPlcs(plcsListNew);
                    }
                }
                break;

            case R.id.rl_deviceCustomer://设备客户
                // Customer picker; the chosen id and name are read back under result code 101.
                Intent intent3 = new Intent(this, UserManageActivity2.class);
                //使用startActivityForResul回传值
                intent3.putExtra("select_userid", 200);
                intent3.putExtra("isAddDevice", 2);
                startActivityForResult(intent3, 100);
                break;

            case R.id.rl_deviceDateOfManufacture:
                // The calendar starts at the current date, so the picker opens on today. The same
                // instance is then reused to format the chosen day.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The picker's month is zero-based, which is what Calendar.MONTH expects,
                        // so it is set unchanged before formatting as year-month-day.
                        tv_deviceDateOfManufacture.setText(AppUtils.formatCalendar(calendar, "yyyy-MM-dd"));
                    }
                };

                YearDatePickerDialog dialog = new YearDatePickerDialog(
                        AddDryerMeterActivity.this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        onDateSetListener ,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
                break;

            case R.id.tv_deviceName://能源名称

                // Each free-text field opens SingleInputActivity with its current trimmed text and
                // an input_type that also serves as the request code. The answer is read in
                // onActivityResult under that number plus 2000, here 2050.
                Intent intent41 = new Intent(this, SingleInputActivity.class);
                intent41.putExtra("input_type", 50);
                intent41.putExtra("input_content", tv_deviceName.getText().toString().trim());
                startActivityForResult(intent41, 50);
                break;

            case R.id.tv_deviceComBox://盒子编号

                Intent intent41CS = new Intent(this, SingleInputActivity.class);
                intent41CS.putExtra("input_type", 44);
                intent41CS.putExtra("input_content", tv_deviceComBox.getText().toString().trim());
                startActivityForResult(intent41CS, 44);
                break;

            case R.id.rl_deviceWorkPressure://额定工作压力
                Intent intent01 = new Intent(this, SingleInputActivity.class);
                intent01.putExtra("input_type", 45);
                intent01.putExtra("input_content", tv_deviceWorkPressure.getText().toString().trim());
                startActivityForResult(intent01, 45);
                break;

            case R.id.rl_deviceProcessingGas://额定处理气量
                Intent intent02 = new Intent(this, SingleInputActivity.class);
                intent02.putExtra("input_type", 46);
                intent02.putExtra("input_content", tv_deviceProcessingGas.getText().toString().trim());
                startActivityForResult(intent02, 46);
                break;

            case R.id.rl_deviceRatedPower://额定功率
                Intent intent4 = new Intent(this, SingleInputActivity.class);
                intent4.putExtra("input_type", 33);
                intent4.putExtra("input_content", tv_deviceRatedPower.getText().toString().trim());
                startActivityForResult(intent4, 33);
                break;

            case R.id.rl_deviceInletTemperature://进口温度
                Intent intent03 = new Intent(this, SingleInputActivity.class);
                intent03.putExtra("input_type", 47);
                intent03.putExtra("input_content", tv_deviceInletTemperature.getText().toString().trim());
                startActivityForResult(intent03, 47);
                break;

            case R.id.rl_deviceDewPointTemperature://露点温度
                Intent intent04 = new Intent(this, SingleInputActivity.class);
                intent04.putExtra("input_type", 48);
                intent04.putExtra("input_content", tv_deviceDewPointTemperature.getText().toString().trim());
                startActivityForResult(intent04, 48);
                break;

            case R.id.rl_deviceNumberOfManufacture://制造商台数
                Intent intentRA01 = new Intent(this, SingleInputActivity.class);
                intentRA01.putExtra("input_type", 49);
                intentRA01.putExtra("input_content", tv_deviceNumberOfManufacture.getText().toString().trim());
                startActivityForResult(intentRA01, 49);
                break;

            case R.id.add_air_iv_scan:
                // On API 23 and above the camera permission is checked at runtime first. Below
                // that, the scanner opens directly with request code 200, and the scanned text is
                // read under result code 102.
                if (Build.VERSION.SDK_INT >= 23) {
                    getPersimmions(1);
                } else {
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;

            case R.id.tv_right:
                //驗證
                if (TextUtils.isEmpty(tv_deviceComBox.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.input_combox_number),Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tv_devicePortNum.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input)+getString(R.string.air_add_tv2),Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tv_deviceName.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input_energy_name),Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tv_deviceBrand.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.input_brand),Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tv_deviceController.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.please_select)+getString(R.string.air_add_tv8),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(tv_deviceRatedPower.getText())){
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input)+getString(R.string.rated_power),Toast.LENGTH_SHORT).show();
                }else if (Double.valueOf(tv_deviceRatedPower.getText().toString()) == 0){
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input)+getString(R.string.rated_power),Toast.LENGTH_SHORT).show();
                }else{
                    // Reached only when every required field has passed.
                    saveDryerMeter();
                }
                break;
        }
    }

    /**
     * Branches on resultCode, not requestCode: each picker or input screen returns its own result
     * code, and that code identifies the field to update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择品牌回传
        //选择型号回传
        switch (resultCode) {
            // Codes 2033, 2050 and 2044 write the returned text as it is, even when empty, so
            // returning nothing clears the field.
            case 2033:
                if (data != null) {
                    String content4 = data.getStringExtra("complete_content");
                    //把内容放到相对于的位置中
                    tv_deviceRatedPower.setText(content4);
                }
                break;
            case 2050:
                if (data != null) {
                    String content41 = data.getStringExtra("complete_content");
                    //把内容放到相对于的位置中
                    tv_deviceName.setText(content41);
                }
                break;
            case 2044:
                if (data != null) {
                    String content5 = data.getStringExtra("complete_content");
                    //把内容放到相对于的位置中
                    tv_deviceComBox.setText(content5);
                }
                break;

            // Codes 2045 to 2049 ignore empty text, so the previous value stays when nothing comes
            // back.
            case 2045:
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                        String content = data.getStringExtra("complete_content");
                        tv_deviceWorkPressure.setText(content);
                    }
                }
                break;

            case 2046:
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                        String content = data.getStringExtra("complete_content");
                        tv_deviceProcessingGas.setText(content);
                    }
                }
                break;

            case 2047:
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                        String content = data.getStringExtra("complete_content");
                        tv_deviceInletTemperature.setText(content);
                    }
                }
                break;

            case 2048:
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                        String content = data.getStringExtra("complete_content");
                        tv_deviceDewPointTemperature.setText(content);
                    }
                }
                break;

            case 2049:
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("complete_content"))) {
                        String content = data.getStringExtra("complete_content");
                        tv_deviceNumberOfManufacture.setText(content);
                    }
                }
                break;

            case 100:
                // A brand was chosen. A null brand keeps the old selection and only prompts again.
                AddAirDeviceBean.AddFlowDevice.Brands brands = (AddAirDeviceBean.AddFlowDevice.Brands) data.getSerializableExtra("brand");
                if (brands == null) {
                    Toast.makeText(getApplicationContext(), R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }
                tv_deviceBrand.setText(brands.brand_name);
                brandID = brands.brand_id;

                //判断是diy
                mBrandsBundle.type = brands.type;

                //修改品牌的时候需要同时修改modle和plc的值
                modleID = -1;
                // modleID -1 means no model is sent, and plcID 0 is what saveDryerMeter sends
                // until a new controller is picked.
                plcID = 0;
                tv_deviceModel.setText("");
                tv_deviceController.setText("");
                break;

            case 101:
                // A missing select_user_id extra gives 0, which makes saveDryerMeter leave pUserID
                // out.
                pUserID = data.getIntExtra("select_user_id", 0);
                String pUserName = data.getStringExtra("select_user_name");
                tv_deviceCustomer.setText(pUserName);
                break;

            case 102:
                // The scanned text replaces the box number outright.
                String scanResult = data.getStringExtra("scan_result");
                tv_deviceComBox.setText(scanResult);
                break;

            case 103:
                // The model chosen in the picker started by getModleByBrand. A null result keeps
                // the current model and shows a prompt.
                AirModleBean.AirModle airModel = (AirModleBean.AirModle) data.getSerializableExtra("airModel");
                if (airModel == null) {
                    Toast.makeText(getApplicationContext(), R.string.input_model, Toast.LENGTH_SHORT).show();
                    return;
                }
                tv_deviceModel.setText(airModel.model_name);
                // A model_id of 0 makes saveDryerMeter send the model text as modelDiy instead of
                // an id.
                modleID = airModel.model_id;
                break;
        }

    }

    /**
     * 读取传入的设备数据和id，并设置标题
     */
    private void getIntentParams() {
        // The passed bean decides the load path in setDryerEditData. The id decides the title and,
        // when non-empty, is added to both the fetch and the save requests.
        mDryerDataBean = (AddAirDeviceBean.AddFlowDevice) getIntent().getSerializableExtra("AddAirDeviceBean");
        mId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(mId)) {
            tv_title.setText(getString(R.string.add_dryer));
        } else {
            tv_title.setText(getString(R.string.edit_dryer));
        }
    }

    /**
     * 回传数据后设置数据
     */
    private void setDryerEditData() {
        // Created before either branch, because parseData sets its type as well; the network path
        // relies on the bundle already existing.
        mBrandsBundle = new AddAirDeviceBean.AddFlowDevice.Brands();

        //判断如果是回传的需要设置
        if (mDryerDataBean != null) {
            // Every list is a new copy filled from the bean, so later changes here do not alter
            // the bean's own lists. Each list and the map in the bean must be non-null for addAll
            // and putAll.
            industryList = new ArrayList<>();
            fcList = new ArrayList<>();
            nodeList = new ArrayList<>();
            brandList = new ArrayList<>();
            plcsList = new ArrayList<>();
            brandPlc = new HashMap<>();

            //设置基本信息
            industryList.addAll(mDryerDataBean.industry);
            nodeList.addAll(mDryerDataBean.nodeList);
            brandList.addAll(mDryerDataBean.brands);
            plcsList.addAll(mDryerDataBean.plcs);
            brandPlc.putAll(mDryerDataBean.brandPlc);

            pUserID = mDryerDataBean.info.pUserID;

            // A stored brand id of 0 is replaced by 158, so a device stored without a brand still
            // lets the model and controller pickers open.
            brandID = mDryerDataBean.info.brandID == 0 ? 158 : mDryerDataBean.info.brandID;
            brandDiy = mDryerDataBean.info.brandDiy;
            // An empty or null brandDiy gives type 0; any text gives 1.
            mBrandsBundle.type = TextUtils.isEmpty(brandDiy) ? 0 : 1;

            plcID = mDryerDataBean.info.plcID;
            modleID = mDryerDataBean.info.modelID;
            coolDownID = mDryerDataBean.info.coolDown;
            nodeNum = mDryerDataBean.info.nodeNum;

            // In this path each text view is set only when its value is non-empty, so the layout
            // defaults stay for missing values.
            if (!TextUtils.isEmpty(mDryerDataBean.info.pName)) {
                tv_deviceName.setText(mDryerDataBean.info.pName);
            }
            if (!TextUtils.isEmpty(mDryerDataBean.info.pUser)) {
                tv_deviceCustomer.setText(mDryerDataBean.info.pUser);
            }

            if (!TextUtils.isEmpty(mDryerDataBean.info.nodeName)) {
                tv_devicePortNum.setText(mDryerDataBean.info.nodeName);
            }

            if (!TextUtils.isEmpty(mDryerDataBean.info.cSn)) {
                tv_deviceComBox.setText(mDryerDataBean.info.cSn);
            }

            if (!TextUtils.isEmpty(mDryerDataBean.info.brandName)) {
                tv_deviceBrand.setText(mDryerDataBean.info.brandName);
            }

            if (!TextUtils.isEmpty(mDryerDataBean.info.modelName)) {
                tv_deviceModel.setText(mDryerDataBean.info.modelName);
            }

            if (!TextUtils.isEmpty(mDryerDataBean.info.plcName)) {
                tv_deviceController.setText(mDryerDataBean.info.plcName);
            }

            //更新额定功率
            if (mDryerDataBean.info.ratedPower == 0.0) {
                // A stored power of exactly 0 would fail the zero check on save, so 1.0 is shown
                // instead; a stored 7.5 is shown as "7.5".
                tv_deviceRatedPower.setText("1.0");// 1.0为默认值
            } else {
                tv_deviceRatedPower.setText(String.valueOf(mDryerDataBean.info.ratedPower));
            }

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
            //如果为空的时候，需要从网络中获取
            getData();
        }
    }

    /**
     * 从服务器获取干燥机的编辑数据
     */
    private void getData() {
        // Requests the full form, meaning the choice lists plus the device's current values;
        // without an id, only device_type is sent. The response goes to parseData. On error or
        // failure the lists stay null, so the brand, port and controller pickers do not open.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mId)) {
            params.put("id", mId);
        }
        params.put("device_type", "6");
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.compressorMod, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int code, String data) {
                parseData(data);
            }

            @Override
            public void error(int code) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Parses the body twice: first as CommonRespBean to read code and msg, then, only when code is
     * 0, as AddAirDeviceBean for the data. Any other code shows msg as a toast and loads nothing.
     */
    private void parseData(String data) {
        CommonRespBean bean = JSON.parseObject(data, CommonRespBean.class);
        if (bean.code == 0) {
            //修改设置数据
            AddAirDeviceBean addAirDeviceBean = JSON.parseObject(data, AddAirDeviceBean.class);

            // Unlike the intent path, the industry and fc lists are not filled here.
            nodeList = new ArrayList<>();
            brandList = new ArrayList<>();
            plcsList = new ArrayList<>();
            brandPlc = new HashMap<>();

            //设置基本信息
            nodeList.addAll(addAirDeviceBean.data.nodeList);
            brandList.addAll(addAirDeviceBean.data.brands);
            plcsList.addAll(addAirDeviceBean.data.plcs);
            brandPlc.putAll(addAirDeviceBean.data.brandPlc);

            //修改部分数据
            tv_deviceName.setText(addAirDeviceBean.data.info.pName);
            // Name, customer, box, brand, controller, model and port are set unconditionally here,
            // so empty server values clear them. The optional values further down are set only
            // when non-empty.
            tv_deviceCustomer.setText(addAirDeviceBean.data.info.pUser);
            pUserID = addAirDeviceBean.data.info.pUserID;
            tv_deviceComBox.setText(addAirDeviceBean.data.info.cSn);
            tv_deviceBrand.setText(addAirDeviceBean.data.info.brandName);

            // Same brand rules as the intent path: 0 becomes 158, and the type follows brandDiy.
            brandID = addAirDeviceBean.data.info.brandID == 0 ? 158 : addAirDeviceBean.data.info.brandID;
            brandDiy = addAirDeviceBean.data.info.brandDiy;
            mBrandsBundle.type = TextUtils.isEmpty(brandDiy) ? 0 : 1;

            tv_deviceController.setText(addAirDeviceBean.data.info.plcName);
            plcID = addAirDeviceBean.data.info.plcID;
            tv_deviceModel.setText(addAirDeviceBean.data.info.modelName);
            modleID = addAirDeviceBean.data.info.modelID;
            //更新额定功率
            if (addAirDeviceBean.data.info.ratedPower == 0.0) {
                // Same rule as the intent path: a zero power is shown as 1.0, so the form can pass
                // the zero check on save.
                tv_deviceRatedPower.setText("1.0");// 1.0为默认值
            } else {
                tv_deviceRatedPower.setText(String.valueOf(addAirDeviceBean.data.info.ratedPower));
            }
            coolDownID = addAirDeviceBean.data.info.coolDown;

            tv_devicePortNum.setText(addAirDeviceBean.data.info.nodeName);
            nodeNum = addAirDeviceBean.data.info.nodeNum;


            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.pUser)) {
                tv_deviceCustomer.setText(addAirDeviceBean.data.info.pUser);
            }
            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.pr)) {
                tv_deviceWorkPressure.setText(addAirDeviceBean.data.info.pr);
            }
            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.flow)) {
                tv_deviceProcessingGas.setText(addAirDeviceBean.data.info.flow);
            }
            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.in_temp)) {
                tv_deviceInletTemperature.setText(addAirDeviceBean.data.info.in_temp);
            }
            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.dew_temp)) {
                tv_deviceDewPointTemperature.setText(addAirDeviceBean.data.info.dew_temp);
            }
            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.made_num)) {
                tv_deviceNumberOfManufacture.setText(addAirDeviceBean.data.info.made_num);
            }
            if (!TextUtils.isEmpty(addAirDeviceBean.data.info.madeDate)) {
                tv_deviceDateOfManufacture.setText(addAirDeviceBean.data.info.madeDate);
            }
        } else {
            Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Device id read from the intent; an empty value means a new device.
     */
    private String mId;

    private void saveDryerMeter() {
        // The loading dialog is created once and reused across saves.
        if (progressDialogUtils == null) {
            progressDialogUtils = new LoadingDialog(this);
        }

        progressDialogUtils.show();
        // The save button stays disabled until one of the three callbacks re-enables it, so
        // further taps cannot start a second request in the meantime.
        AppUtils.setTextEnabled(this, tv_right, false);

        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(mId)) {
            params.put("id", mId);
        }

        params.put("pName", tv_deviceName.getText().toString().trim());
        params.put("cSn", tv_deviceComBox.getText().toString().trim());
        if (pUserID != 0) {
            params.put("pUserID", String.valueOf(pUserID));
        }
        // nodeNum, brandID and plcID are always sent, even when nothing was chosen.
        params.put("NodeNum", String.valueOf(nodeNum));

        params.put("brandID", String.valueOf(brandID));

        // Model mapping: -1 sends nothing, 0 sends the shown text as modelDiy, and any other id is
        // sent as modelID; for example, modleID 12 sends modelID=12.
        if (modleID != -1) {
            if (modleID == 0) {

                params.put("modelDiy", tv_deviceModel.getText().toString());
            } else {

                params.put("modelID", String.valueOf(modleID));
            }
        }

        params.put("plcID", String.valueOf(plcID));

        // Optional values are sent only when their field is non-empty, and they go out as the raw
        // text without trimming.
        if (!TextUtils.isEmpty(tv_deviceWorkPressure.getText())) {
            params.put("pr", tv_deviceWorkPressure.getText().toString());
        }
        if (!TextUtils.isEmpty(tv_deviceProcessingGas.getText())) {
            params.put("flow", tv_deviceProcessingGas.getText().toString());
        }
        if (!TextUtils.isEmpty(tv_deviceRatedPower.getText())) {
            params.put("ratedPower", tv_deviceRatedPower.getText().toString());
        }
        if (!TextUtils.isEmpty(tv_deviceInletTemperature.getText())) {
            params.put("in_temp", tv_deviceInletTemperature.getText().toString());
        }
        if (!TextUtils.isEmpty(tv_deviceDewPointTemperature.getText())) {
            params.put("dew_temp", tv_deviceDewPointTemperature.getText().toString());
        }
        if (!TextUtils.isEmpty(tv_deviceNumberOfManufacture.getText())) {
            params.put("made_num", tv_deviceNumberOfManufacture.getText().toString());
        }
        if (!TextUtils.isEmpty(tv_deviceDateOfManufacture.getText())) {
            params.put("madeDate", tv_deviceDateOfManufacture.getText().toString());
        }

        params.put("device_type", "6");

        // Posted with the tag "saveCompressor". Every callback re-enables the button and closes
        // the loading dialog.
        HttpHelper.postRequestWithTag(getApplicationContext(), "saveCompressor", ApiEndpoints.baseUrl + ApiEndpoints.compressorSave, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int code, String data) {
                AppUtils.setTextEnabled(AddDryerMeterActivity.this, tv_right, true);

                if (progressDialogUtils != null) {
                    progressDialogUtils.dismiss();
                }

                Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                // Both branches broadcast updateDryerListAction. RESULT_OK is set only when the device
                // data came in the intent.
                if (mDryerDataBean == null) {
                    Intent intent = new Intent(BroadcastActions.updateDryerListAction);
                    sendBroadcast(intent);

                    finish();
                } else {
                    Intent intent = new Intent(BroadcastActions.updateDryerListAction);
                    sendBroadcast(intent);

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void error(int code) {
                // Error and failure only restore the button and dialog; the form keeps its values,
                // so the user can retry.
                AppUtils.setTextEnabled(AddDryerMeterActivity.this, tv_right, true);

                if (progressDialogUtils != null) {
                    progressDialogUtils.dismiss();
                }
            }

            @Override
            public void failure() {
                AppUtils.setTextEnabled(AddDryerMeterActivity.this, tv_right, true);

                if (progressDialogUtils != null) {
                    progressDialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * Dismissing here keeps the loading dialog's window from outliving the activity if it is
     * destroyed in the middle of a save.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialogUtils != null) {
            progressDialogUtils.dismiss();
            progressDialogUtils = null;
        }
    }

    /**
     * Handles the reply to the camera request from getPersimmions. Only CAMERA is ever requested,
     * so grantResults[0] is its answer. scanType picks the scanner's request code: 200 for type 1
     * and 400 for type 2.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                // 获取相机权限权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
                    if (scanType == 1) {
                        Intent intent = new Intent(AddDryerMeterActivity.this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (scanType == 2) {
                        Intent intent = new Intent(AddDryerMeterActivity.this, QRCodeActivity.class);
                        startActivityForResult(intent, 400);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Scan kind remembered across the permission prompt; set in getPersimmions and read in
     * onRequestPermissionsResult.
     */
    private int scanType;

    /**
     * Opens the scanner when the camera permission is already held; otherwise it asks for the
     * permission and onRequestPermissionsResult carries on. In this class it is called only with
     * 1, which gives request code 200.
     */
    @TargetApi(23)
    private void getPersimmions(int i) {
        if (Build.VERSION.SDK_INT >= 23) {
            // 记住扫描类型，权限回调时使用
            scanType = i;
            ArrayList<String> permissions = new ArrayList<>();
            // dangerous permissions
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // A non-empty list means the permission is missing, so the system prompt is shown and
            // the scanner opens later from the callback.
            if (permissions.size() > 0) {
                AddDryerMeterActivity.this.requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                // The list is empty only when the permission is already held, so this path opens
                // the scanner directly with the request code chosen by i.
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (i == 1) {
                        Intent intent = new Intent(AddDryerMeterActivity.this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (i == 2) {
                        Intent intent = new Intent(AddDryerMeterActivity.this, QRCodeActivity.class);
                        startActivityForResult(intent, 400);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }
}
