/*
 * A form for creating or editing a flow meter record, submitted to a server through HttpHelper
 * POST requests whose results all come back to this activity's success, error and failure
 * callbacks, told apart by an integer type. At start it loads the brand list, and when a meter id
 * arrives in the intent it also loads that meter's details to fill the form. Brand, model and
 * protocol are picked in that order from bottom dialogs, each list fetched for the level above it.
 * Picking a brand clears model and protocol, and picking a model clears protocol. Saving validates
 * the fields, posts them, and on success updates a stored counter, broadcasts a list refresh and
 * closes.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.QRCodeActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.adapter.singleselect.AdapterForFlowBrand;
import com.fentevik.iot_device.adapter.singleselect.AdapterForFlowModel;
import com.fentevik.iot_device.adapter.singleselect.AdapterForFlowProtol;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EventUtil;
import com.fentevik.iot_device.bean.flowmeter.FlowBrandBean;
import com.fentevik.iot_device.bean.flowmeter.FlowBrandBean.FlowBrandList;
import com.fentevik.iot_device.bean.flowmeter.FlowDetailMsgBean;
import com.fentevik.iot_device.bean.flowmeter.FlowModelBean;
import com.fentevik.iot_device.bean.flowmeter.FlowModelBean.FlowModelList;
import com.fentevik.iot_device.bean.flowmeter.FlowProtolBean;
import com.fentevik.iot_device.bean.flowmeter.FlowProtolBean.FlowProtolList;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityMeterContentEditActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements HttpCallBackListener so every request started here reports back to this same object.
 * The type passed to postRequest decides the branch taken in success: 0 is detail, 1 is save, 3 is
 * brands, 4 is models and 5 is protocols.
 */
public class AddFlowMeterActivity extends Activity implements HttpCallBackListener {
    @ViewInject(R.id.add_flow_name)
    private TextView nameView;
    @ViewInject(R.id.add_flow_user)
    private TextView userView;
    @ViewInject(R.id.add_flow_code)
    private EditText codeInput;
    @ViewInject(R.id.add_flow_brand)
    private TextView brandView;
    @ViewInject(R.id.add_flow_model)
    private TextView modelView;
    @ViewInject(R.id.add_flow_tv6)
    private TextView protocolView;
    @ViewInject(R.id.add_flow_tv7)
    private TextView addressView;
    @ViewInject(R.id.add_flow_tv8)
    private EditText plateInput;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    /**
     * Zero means a new meter is being created. A nonzero value loads the existing detail on start
     * and is sent as "id" when saving.
     */
    private int meterId;
    /**
     * Zero means no user has been chosen, and saveMeter then leaves "user_id" out of the request.
     */
    private int userId;
    private List<FlowBrandList> brands;
    /**
     * The brand, model and protocol ids are kept as the strings the server returns. Null or empty
     * means nothing is chosen yet, which the save checks and the picker guards test with
     * TextUtils.isEmpty.
     */
    private String brandId;
    private List<FlowModelList> models;
    private String modelId;
    private List<FlowProtolList> protocols;
    private String protocolId;
    /**
     * The dialogs are kept as fields so that the item-click listeners created inside the show
     * methods can dismiss them.
     */
    private Dialog brandDialog;
    private Dialog modelDialog;
    private Dialog protocolDialog;
    /**
     * Read from the "flow_type" extra, with a default of -1. After a successful save it decides
     * which stored counter, if any, onSaveResult updates.
     */
    private int flowType;
    /**
     * Set to 1 for the communication box code or 2 for the plate number before the camera
     * permission check. The permission result comes back later, so this field tells it which scan
     * to start.
     */
    private int scanTarget;
    private MyProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_flow_meter);
        // Injection has to follow setContentView, because the annotated view fields stay null
        // until the layout exists and this call binds them.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        initData();
    }

    private void initData() {
        meterId = getIntent().getIntExtra("flow_meter_id", 0);
        flowType = getIntent().getIntExtra("flow_type", -1);
        // Brands are requested in both add and edit mode so the brand picker has data. The reply
        // arrives as type 3.
        loadBrands();
        if (meterId != 0){
            actionBar.updateActionBarTitle(getResources().getString(R.string.edit_flow_meter));
            loadMeterDetail();
        }else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.add_flow_meter));
        }
        // The progress bar is only shown by saveMeter, and saveMeter checks it for null before
        // use.
        progressBar = new MyProgressBar(this);
    }

    private void loadMeterDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(meterId));
        // The reply to this request arrives as type 0 and is handled by fillDetail.
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.flowDetail, params, 0, this);
    }

    /**
     * The request code passed to requestPermissions. onRequestPermissionsResult matches on it to
     * recognise the camera request.
     */
    private final int cameraRequestCode = 127;
    private void loadBrands() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The brand list needs no parameters, so the map is sent empty.
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.flowBrand, params, 3, this);
    }

    @Override
    public void success(int type, String response) {
        // Types not listed here, such as 2, fall through and are ignored.
        switch (type) {
            case 0:
                fillDetail(response);
                break;
            case 1:
                // The progress bar is hidden only on the save path, because only saveMeter shows
                // it.
                progressBar.hideProgress();
                onSaveResult(response);
                break;
            case 3:
                FlowBrandBean flowBrandBean = JSON.parseObject(response, FlowBrandBean.class);
                if (flowBrandBean.code == 0){
                    // Each successful reply replaces the list instead of adding to it, so repeated
                    // loads never duplicate entries.
                    brands = new ArrayList<FlowBrandList>();
                    brands.addAll(flowBrandBean.data);
                }else {
                    Toast.makeText(this ,flowBrandBean.msg ,Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                FlowModelBean flowModelBean = JSON.parseObject(response, FlowModelBean.class);
                if (flowModelBean.code == 0){
                    models = new ArrayList<FlowModelList>();
                    models.addAll(flowModelBean.data);

                    // The picker opens only when the server returned at least one model. An empty
                    // list leaves the screen unchanged.
                    if (models != null && models.size() != 0){
                        showModelPicker(models);
                    }
                }else {
                    Toast.makeText(this ,flowModelBean.msg ,Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                FlowProtolBean flowProtolBean = JSON.parseObject(response, FlowProtolBean.class);
                if (flowProtolBean.code == 0){
                    protocols = new ArrayList<FlowProtolList>();
                    protocols.addAll(flowProtolBean.data);
                    // As with models, an empty protocol list opens no dialog.
                    if (protocols != null && protocols.size() != 0){
                        showProtocolPicker(protocols);
                    }
                }else {
                    Toast.makeText(this ,flowProtolBean.msg,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void error(int errorCode) {
        // Re-enables the save button, which saveMeter disabled, so the user can retry after a
        // failed submit.
        AppUtils.setTextEnabled(this, saveButton, true);
        progressBar.hideProgress();
        // A 404 is handled as a lost login. The stored "mobile" value is blanked, the login screen
        // opens and this form closes.
        if (errorCode == 404) {
            PrefsUtils.putValue(this, "mobile", "");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void failure() {
        AppUtils.setTextEnabled(this, saveButton, true);
        progressBar.hideProgress();
    }

    /**
     * 填充流量计详情
     *
     * @param response
     */
    protected void fillDetail(String response) {
        // The response is parsed first into the common bean only to read code and msg. It is
        // parsed a second time into the detail bean only when code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            FlowDetailMsgBean flowDetialBean = JSON.parseObject(response, FlowDetailMsgBean.class);
            nameView.setText(flowDetialBean.data.p_name);
            userView.setText(flowDetialBean.data.user_name);
            // user_id arrives as a string and is converted here. This keeps userId nonzero, so
            // saveMeter sends it back.
            userId = Integer.valueOf(flowDetialBean.data.user_id);
            codeInput.setText(flowDetialBean.data.combox_sn);
            brandView.setText(flowDetialBean.data.brand_name);
            // The ids are restored together with their labels so that an unchanged edit passes the
            // save checks and resends the same values without reopening any picker.
            brandId = flowDetialBean.data.brand_id;
            modelView.setText(flowDetialBean.data.model_name);
            modelId = flowDetialBean.data.model_id;
            protocolView.setText(flowDetialBean.data.protol_name);
            protocolId = flowDetialBean.data.protol_id;
            addressView.setText(flowDetialBean.data.addr);
            plateInput.setText(flowDetialBean.data.plate_sn);
        } else {
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.add_flow_iv3, R.id.add_flow_iv8, R.id.add_flow_rl1, R.id.add_flow_rl2, R.id.add_flow_rl4, R.id.add_flow_rl5, R.id.add_flow_rl6, R.id.add_flow_rl7, R.id.add_flow_rl8})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:
                // The checks run in order, and the first one that fails shows its toast and stops
                // the save. For example, a form with a name but an empty code reports the code and
                // never looks at brand.
                if (TextUtils.isEmpty(nameView.getText().toString().trim())){
                    Toast.makeText(this, R.string.input_device_name, Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(codeInput.getText().toString().trim())){
                    Toast.makeText(this, R.string.input_combox_number, Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(brandId)){
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(modelId)){
                    Toast.makeText(this, R.string.input_model, Toast.LENGTH_SHORT).show();
                }else if( TextUtils.isEmpty(protocolId)){
                    Toast.makeText(this, R.string.pls_choose_protocol, Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(addressView.getText().toString().trim())){
                    Toast.makeText(this, R.string.input_correspondence_address, Toast.LENGTH_SHORT).show();
                }else if (Integer.valueOf(brandId) == 1 && TextUtils.isEmpty(plateInput.getText().toString().trim())){
                    Toast.makeText(this, R.string.input_product_number, Toast.LENGTH_SHORT).show();
                }else if (Integer.valueOf(addressView.getText().toString().trim()) <= 0){
                    Toast.makeText(this, R.string.correspondence_address_tips, Toast.LENGTH_SHORT).show();
                }else {
                    saveMeter();
                }
                break;
            case R.id.add_flow_iv3:
                // scanTarget is recorded before the permission check, because on API 23 and above
                // the scanner may only start later in onRequestPermissionsResult.
                scanTarget = 1;
                // Below API 23 the camera permission is granted at install time, so the scanner
                // starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission(1);
                } else {
                    Intent cameraIntent = new Intent(this, QRCodeActivity.class);
                    // Request code 200 stands for the code field. onActivityResult writes a scan
                    // into codeInput for any request code other than 408.
                    startActivityForResult(cameraIntent, 200);
                }
                break;
            case R.id.add_flow_iv8:
                scanTarget = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission(2);
                } else {
                    Intent cameraIntent = new Intent(this, QRCodeActivity.class);
                    // 102 * 4 is 408, the request code that onActivityResult checks to route the
                    // scan into the plate field.
                    startActivityForResult(cameraIntent, 102 * 4);
                }
                break;
            case R.id.add_flow_rl1:
                // Opens the single-line editor prefilled with the current name. Its answer comes
                // back under result code 2024.
                openSingleInput(24, nameView, 1024);
                break;
            case R.id.add_flow_rl2:
                Intent userIntent = new Intent(this, UserManageActivity2.class);
                // The user screen is opened with "which_custom" set to 1. The chosen user comes
                // back under result code 101 with a name and an id.
                userIntent.putExtra("which_custom", 1);
                startActivityForResult(userIntent, 300);
                break;
            case R.id.add_flow_rl4:
                // If the brand request has not returned yet or failed, the list is null or empty
                // and the tap does nothing.
                if (brands != null && brands.size() != 0){
                    showBrandPicker(brands);
                }
                break;
            case R.id.add_flow_rl5:
                if (TextUtils.isEmpty(brandId)){
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                }else {
                    // Models depend on the brand, so the list is fetched fresh for the current
                    // brandId on every tap.
                    loadModels();
                }
                break;
            case R.id.add_flow_rl6:
                if (TextUtils.isEmpty(brandId)){
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(modelId)){
                    Toast.makeText(this, R.string.input_model, Toast.LENGTH_SHORT).show();
                }else {
                    // Protocols depend on the model, so both brand and model must be chosen before
                    // they are fetched.
                    loadProtocols();
                }
                break;
            case R.id.add_flow_rl7:
                // The current address is passed so the editor opens with it. The edited text
                // returns under RESULT_OK.
                String curContent = addressView.getText().toString();
                Intent intent2 = new Intent(getApplicationContext(),
                        ElectricityMeterContentEditActivity.class);
                intent2.putExtra("type", 3);
                intent2.putExtra("content", curContent);
                startActivityForResult(intent2, 1);
                break;
        }
    }

    private void loadModels() {
        Map<String, String> params = new HashMap<String, String>();
        // The reply arrives as type 4, which stores the list and opens the model picker.
        params.put("brand_id", brandId);
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.flowModel, params, 4, this);
    }

    private void loadProtocols() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("model_id", modelId);
        // The reply arrives as type 5, which stores the list and opens the protocol picker.
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.flowProtocol, params, 5, this);
    }

    private void showProtocolPicker(final List<FlowProtolList> list) {
        // A new view and dialog are built on each call, replacing whatever the field held before.
        View picker = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        protocolDialog = AppUtils.createBottomDialog(this, picker);
        ListView protocolList = (ListView) picker.findViewById(R.id.single_lv);
        protocolList.setAdapter(new AdapterForFlowProtol(this, list));
        protocolList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                protocolView.setText(list.get(position).protol_name);
                // Both the label and the id are taken from the tapped row, so what is shown and
                // what is submitted stay matched.
                protocolId = list.get(position).protol_id;
                protocolDialog.dismiss();
            }
        });

        protocolDialog.show();
    }

    private void showModelPicker(final List<FlowModelList> list) {
        View picker = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        modelDialog = AppUtils.createBottomDialog(this, picker);
        ListView modelList = (ListView) picker.findViewById(R.id.single_lv);
        modelList.setAdapter(new AdapterForFlowModel(this, list));
        modelList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                modelView.setText(list.get(i).model_name);
                modelId = list.get(i).model_id;

                // Protocols are fetched per model, so a new model invalidates the previous
                // protocol and it is cleared.
                protocolView.setText("");
                protocolId = "";

                modelDialog.dismiss();
            }
        });

        modelDialog.show();
    }

    private void showBrandPicker(final List<FlowBrandList> list) {
        View picker = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        brandDialog = AppUtils.createBottomDialog(this, picker);
        ListView brandList = (ListView) picker.findViewById(R.id.single_lv);
        brandList.setAdapter(new AdapterForFlowBrand(this, list));
        brandList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                brandView.setText(list.get(i).brand_name);
                brandId = list.get(i).brand_id;

                // Model and protocol both depend on the brand, so both are cleared. The user must
                // then pick them again before save passes its checks.
                modelView.setText("");
                modelId = "";

                protocolView.setText("");
                protocolId = "";

                // Brand "1" presets the communication address to 5. Any other brand blanks the
                // address so the user has to enter one.
                if (Integer.valueOf(brandId) == 1){
                    addressView.setText(5+"");
                }else {
                    addressView.setText("");
                }

                brandDialog.dismiss();
            }
        });
        brandDialog.show();
    }

    private void saveMeter() {
        // Disabling save blocks repeat submits while the request is in flight. onSaveResult, error
        // and failure each turn it back on.
        AppUtils.setTextEnabled(this, saveButton, false);
        if (progressBar != null){
            progressBar.showProgress(getString(R.string.submiting));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("p_name", nameView.getText().toString().trim());
        params.put("combox_sn", codeInput.getText().toString().trim());
        params.put("brand_id", brandId);
        params.put("model_id", modelId);
        params.put("protol_id", protocolId);
        params.put("addr", addressView.getText().toString().trim());
        params.put("plate_sn", plateInput.getText().toString().trim());
        // user_id is sent only when a user was chosen or loaded. id is sent only when editing, and
        // it is the one field that tells an update apart from a create in this request.
        if (userId != 0){
            params.put("user_id", String.valueOf(userId));
        }
        if (meterId != 0){
            params.put("id", String.valueOf(meterId));
        }

        // The reply arrives as type 1, which hides the progress bar and calls onSaveResult.
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.flowSave, params, 1, this);
    }

    /**
     * 操作结果
     *
     * @param response 数据
     */
    protected void onSaveResult(String response) {
        AppUtils.setTextEnabled(this, saveButton, true);
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            // Only a newly created meter raises a counter. For example, with "flow_all_number" at
            // 7, a new meter posts EventUtil(8, 0, true) and stores 8, while an edit writes 7 back
            // unchanged. Type 2 does the same with "flow_offline_number".
            if (flowType == 0) {
                int count = (Integer) PrefsUtils.getValue(this, "flow_all_number", 0);
                if (meterId == 0) {
                    EventBus.getDefault().post(new EventUtil(count + 1, 0, true));
                    count ++;
                }
                PrefsUtils.putValue(this, "flow_all_number", count);
            }else if (flowType == 1){

            }else if (flowType == 2){
                int count = (Integer) PrefsUtils.getValue(this, "flow_offline_number", 0);
                if (meterId == 0) {
                    EventBus.getDefault().post(new EventUtil(count + 1, 0, true));
                    count ++;
                }
                PrefsUtils.putValue(this, "flow_offline_number", count);
            }

            // The broadcast lets list screens reload before this form finishes.
            sendBroadcast(new Intent(BroadcastActions.ACTION_REFRESH_LIST));
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 编辑单行输入
     *
     * @param type        类型
     * @param target      目标
     * @param requestCode 请求码
     */
    private void openSingleInput(int type, TextView target, int requestCode) {
        // The editor reads "input_type" to know what it edits and "input_content" for its starting
        // text.
        Intent intent = new Intent(this, SingleInputActivity.class);
        intent.putExtra("input_type", type);
        intent.putExtra("input_content", target.getText().toString().trim());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by result code, not request code. RESULT_OK is the address
        // editor, 101 is user selection, 102 is a scan, and 2024 is the name input.
        switch (resultCode) {
            case RESULT_OK:
                // A null intent, as on a cancelled editor, leaves the field unchanged. The same
                // guard applies to every branch below.
                if (data != null) {
                    String addressString = data.getStringExtra("content");
                    addressView.setText(addressString);
                }
                break;
            case 101:
                if (data != null) {
                    String selectUser = data.getStringExtra("select_user_name");
                    int selectUserId = data.getIntExtra("select_user_id", 0);
                    userView.setText(selectUser);
                    userId = selectUserId;
                }
                break;
            case 102:
                if (data != null){
                    String scanData = data.getStringExtra("scan_result");
                    // Both scan buttons return result code 102, so the request code decides the
                    // field: 408 is the plate and anything else is the code. setSelection moves
                    // the cursor to the end of the inserted text.
                    if (requestCode == 102 * 4) {
                        plateInput.setText(scanData);
                        plateInput.setSelection(scanData.length());
                    }else {
                        codeInput.setText(scanData);
                        codeInput.setSelection(scanData.length());
                    }
                }
                break;
            case 2024:
                if (data != null){
                    String content = data.getStringExtra("complete_content");
                    nameView.setText(content);
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission(final int target) {
        // Only the camera permission is collected, and a request is made only when it is not
        // granted yet. The answer comes back in onRequestPermissionsResult under
        // cameraRequestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//API23申请权限
            //判断是否需要动态申请权限(根据是否授予和checkSelfPermission返回值判断)
            ArrayList<String> requestPermission = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission.add(Manifest.permission.CAMERA);
            }
            if (requestPermission.size() > 0) {
                requestPermissions(requestPermission.toArray(new String[requestPermission.size()]), cameraRequestCode);
            } else {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // target mirrors scanTarget: 1 starts a scan for the code field with request
                    // 200, and 2 starts a scan for the plate with request 408.
                    if (target == 1) {
                        // 扫描条形码
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    }else if (target == 2){
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 102 * 4);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * 响应授权
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraRequestCode:
                // Only the camera was requested, so the first grant result is the camera's. On
                // denial a toast is shown and the form stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (scanTarget == 1) {
                        // 扫描条形码
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (scanTarget == 2) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 102 * 4);
                    }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key shows the same exit confirmation as the toolbar back arrow, and
        // returning true consumes the key so the activity is not closed directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is paired with the onPause call below, so time on this screen is
        // recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
