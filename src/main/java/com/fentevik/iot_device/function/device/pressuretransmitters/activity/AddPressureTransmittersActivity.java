/*
 * Drives a screen that creates a new pressure transmitter record or edits an existing one, then
 * posts it to the server. All server calls go through HttpHelper.postRequest with this activity as
 * listener, and each carries a numeric request code that success() uses to pick its parser: 0
 * detail, 1 save, 3 brands, 4 models, 5 protocols. Brand, model and protocol form a chain:
 * choosing a brand clears model and protocol, and choosing a model clears protocol. Values picked
 * in child screens (user, name, address, scan results) come back through onActivityResult, which
 * dispatches on the result code rather than the request code.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.activity;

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
import com.fentevik.iot_device.bean.flowmeter.FlowBrandBean;
import com.fentevik.iot_device.bean.flowmeter.FlowDetailMsgBean;
import com.fentevik.iot_device.bean.flowmeter.FlowModelBean;
import com.fentevik.iot_device.bean.flowmeter.FlowProtolBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the HttpCallBackListener for every request it sends, so success, error and failure
 * all run here and must tell replies apart by request code.
 */
public class AddPressureTransmittersActivity extends Activity implements HttpCallBackListener {
    @ViewInject(R.id.actionbar_save2)
    private TextView save;
    @ViewInject(R.id.action_bar)
    private CustomActionBar action_bar;
    @ViewInject(R.id.actionbar_back)
    private ImageView back;
    @ViewInject(R.id.add_flow_name)
    private TextView add_flow_name;
    @ViewInject(R.id.add_flow_user)
    private TextView add_flow_user;
    @ViewInject(R.id.add_flow_code)
    private EditText add_flow_code;
    @ViewInject(R.id.add_flow_brand)
    private TextView add_flow_brand;
    @ViewInject(R.id.add_flow_model)
    private TextView add_flow_model;
    @ViewInject(R.id.add_flow_tv6)
    private TextView add_flow_tv6;
    @ViewInject(R.id.add_flow_tv7)
    private TextView add_flow_tv7;
    @ViewInject(R.id.add_flow_tv8)
    private EditText add_flow_tv8;

    /**
     * Stays 0 until a user is picked or the detail reply sets it; saveDevice only sends user_id
     * when it is non-zero.
     */
    private int userIdForDevice;//设备所属客户
    /**
     * Read from the "flow_meter_id" extra; 0 means add mode, and any other value means edit mode,
     * which loads the detail and sends this id with the save.
     */
    private int id;//设备 id
    private MyProgressBar myProgressBar;
    /**
     * Filled by the request-code-3 reply; stays null if that reply fails, and the brand row then
     * does nothing when tapped.
     */
    private List<FlowBrandBean.FlowBrandList> brandList;
    private List<FlowModelBean.FlowModelList> modelList;
    private List<FlowProtolBean.FlowProtolList> protolList;
    private Dialog mDialog, mDialog2, mDialog3;
    /**
     * Brand, model and protocol ids come either from the detail reply or from the selection
     * dialogs; the save check rejects any that is null or empty.
     */
    private String brandId;
    private String modelId;
    private String protolId;
    /**
     * Set before a scan starts, so that after the permission prompt onRequestPermissionsResult
     * knows which field the scan is for: 1 for the combox number, 2 for the product number.
     */
    private int scanType;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult only acts on this
     * code.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private int flow_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pressure_transmitters);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        action_bar.initialize(this);
        myProgressBar = new MyProgressBar(this);
        back.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        init();
    }

    private void init() {
        // A missing "flow_meter_id" extra defaults to 0, which puts the screen in add mode.
        id = getIntent().getIntExtra("flow_meter_id", 0);
        flow_type = getIntent().getIntExtra("flow_type", -1);
        // The brand list is fetched in both modes so the brand dialog can open; in edit mode the
        // detail request goes out as well, and the two replies may arrive in either order.
        getFlowBrand();
        if (id != 0) {
            action_bar.updateActionBarTitle(getResources().getString(R.string.edit_pressure_transmitters));
            getData();
        } else {
            action_bar.updateActionBarTitle(getResources().getString(R.string.add_pressure_transmitters));
        }

    }

    //获取详情
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // Every request on this screen sends device_type 31, so detail, lists and save all work on
        // the same device type.
        params.put("device_type", String.valueOf(31));
        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.flowDetail, params, 0, this);
    }

    //获取品牌
    private void getFlowBrand() {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", String.valueOf(31));
        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.flowBrand, params, 3, this);
    }

    @Override
    public void success(int requestCode, String result) {
        // Code 3 only stores the brand list and waits for a tap on the brand row, while codes 4
        // and 5 open their dialog as soon as a non-empty list arrives; an empty list opens nothing
        // and shows no message.
        switch (requestCode) {
            //详情
            case 0:
                parseData(result);
                break;
            case 1:
                //保存成功
                dealData(result);
                break;

            case 3:
                FlowBrandBean flowBrandBean = JSON.parseObject(result, FlowBrandBean.class);
                // A non-zero code means the server rejected the request, and its msg is shown as a
                // toast instead.
                if (flowBrandBean.code == 0) {
                    brandList = new ArrayList<>();
                    brandList.addAll(flowBrandBean.data);
                } else {
                    Toast.makeText(this, flowBrandBean.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                FlowModelBean flowModelBean = JSON.parseObject(result, FlowModelBean.class);
                if (flowModelBean.code == 0) {
                    modelList = new ArrayList<>();
                    modelList.addAll(flowModelBean.data);
                    if (modelList != null && modelList.size() != 0) {
                        showModelDialog(modelList);
                    }
                } else {
                    Toast.makeText(this, flowModelBean.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                FlowProtolBean flowProtolBean = JSON.parseObject(result, FlowProtolBean.class);
                if (flowProtolBean.code == 0) {
                    protolList = new ArrayList<>();
                    protolList.addAll(flowProtolBean.data);
                    if (protolList != null && protolList.size() != 0) {
                        showProtolDialog(protolList);
                    }
                } else {
                    Toast.makeText(this, flowProtolBean.msg, Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    @Override
    public void error(int errorCode) {
        // Runs on any error code: it turns the save button back on and hides the progress bar so
        // the user can try again.
        AppUtils.setTextEnabled(this, save, true);
        myProgressBar.hideProgress();
        // A 404 is treated as a lost session: the stored "mobile" preference is cleared, the login
        // screen opens and this screen closes.
        if (errorCode == 404) {
            PrefsUtils.putValue(this, "mobile", "");
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void failure() {
        AppUtils.setTextEnabled(this, save, true);
        myProgressBar.hideProgress();
    }

    protected void parseData(String result) {
        // The reply is parsed twice: first as CommonRespBean to read code and msg, and only when
        // code is 0 as FlowDetailMsgBean for the fields.
        CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
        if (bean.code == 0) {
            FlowDetailMsgBean detailMsgBean = JSON.parseObject(result, FlowDetailMsgBean.class);
            add_flow_name.setText(detailMsgBean.data.p_name);
            add_flow_user.setText(detailMsgBean.data.user_name);
            // Integer.valueOf throws NumberFormatException if user_id is null or not a whole
            // number.
            userIdForDevice = Integer.valueOf(detailMsgBean.data.user_id);
            add_flow_code.setText(detailMsgBean.data.combox_sn);
            add_flow_brand.setText(detailMsgBean.data.brand_name);
            // Storing the ids here, not only the names, lets the save checks pass and lets the
            // model and protocol lists load without picking again.
            brandId = detailMsgBean.data.brand_id;
            add_flow_model.setText(detailMsgBean.data.model_name);
            modelId = detailMsgBean.data.model_id;
            add_flow_tv6.setText(detailMsgBean.data.protol_name);
            protolId = detailMsgBean.data.protol_id;
            add_flow_tv7.setText(detailMsgBean.data.addr);
            add_flow_tv8.setText(detailMsgBean.data.plate_sn);
        } else {
            Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * xUtils routes taps on the listed views here, and the switch picks the action by view id.
     */
    @OnClick({2131230753, 2131230759, 2131230897, 2131230898, 2131230889, 2131230900, 2131230901, 2131230902,
            2131230903, 2131230904, 2131230894})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:
                //保存
                if (TextUtils.isEmpty(add_flow_name.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_device_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(add_flow_code.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_combox_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(brandId)) {
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(modelId)) {
                    Toast.makeText(this, R.string.input_model, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(protolId)) {
                    Toast.makeText(this, R.string.pls_choose_protocol, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(add_flow_tv7.getText().toString().trim())) {
                    Toast.makeText(this, R.string.input_correspondence_address, Toast.LENGTH_SHORT).show();
                    return;
                }
                // For brand id 1 the product number field is also required. For example, brandId
                // "1" with an empty product field stops here, while brandId "2" skips this check.
                if (Integer.valueOf(brandId) == 1) {
                    if (TextUtils.isEmpty(add_flow_tv8.getText().toString().trim())) {
                        Toast.makeText(this, R.string.input_product_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //判断地址
                if (Integer.valueOf(add_flow_tv7.getText().toString().trim()) <= 0) {
                    Toast.makeText(this, R.string.correspondence_address_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveDevice();
                break;
            case R.id.add_flow_iv3:
                //combox 编号扫描
                scanType = 1;
                if (Build.VERSION.SDK_INT >= 23) {
                    getPersimmions(1);
                } else {
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.add_flow_iv8:
                //产品编号扫描
                scanType = 2;
                if (Build.VERSION.SDK_INT >= 23) {
                    getPersimmions(2);
                } else {
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    startActivityForResult(intent, 400);
                }
                break;
            case R.id.add_flow_rl1:
                //设备名称
                createIntent(24, add_flow_name, 1024);
                break;
            case R.id.add_flow_rl2:
                //用户
                Intent intent2 = new Intent(this, UserManageActivity2.class);
                intent2.putExtra("which_custom", 1);
                // The user picker returns its choice under result code 101, which onActivityResult
                // handles.
                startActivityForResult(intent2, 300);
                break;
            case R.id.add_flow_rl4:
                //品牌
                if (brandList != null && brandList.size() != 0) {
                    showBrandDialog(brandList);
                }
                break;
            case R.id.add_flow_rl5:
                //型号
                if (TextUtils.isEmpty(brandId)) {
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }
                getFlowModelByBrand();
                break;
            case R.id.add_flow_rl6:
                //通信协议
                if (TextUtils.isEmpty(brandId)) {
                    Toast.makeText(this, R.string.input_brand, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(modelId)) {
                    Toast.makeText(this, R.string.input_model, Toast.LENGTH_SHORT).show();
                    return;
                }
                getFlowProtolByModel();
                break;
            case R.id.add_flow_rl7:
                //通信地址
                String address = add_flow_tv7.getText().toString();
                Intent intent = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("content", address);
                startActivityForResult(intent, 1);
                break;

        }

    }

    //根据品牌获取型号列表
    private void getFlowModelByBrand() {
        Map<String, String> params = new HashMap<>();
        params.put("brand_id", brandId);
        params.put("device_type", String.valueOf(31));
        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.flowModel, params, 4, this);
    }

    //根据型号获取通讯协议列表
    private void getFlowProtolByModel() {
        Map<String, String> params = new HashMap<>();
        params.put("model_id", modelId);
        params.put("device_type", String.valueOf(31));
        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.flowProtocol, params, 5, this);
    }

    //选择 协议 对话框
    private void showProtolDialog(final List<FlowProtolBean.FlowProtolList> list) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        final Dialog dialog = AppUtils.createBottomDialog(this, view);
        mDialog3 = dialog;
        ListView listView = (ListView) view.findViewById(R.id.single_lv);
        listView.setAdapter(new AdapterForFlowProtol(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                add_flow_tv6.setText(list.get(i).protol_name);
                protolId = list.get(i).protol_id;
                dialog.dismiss();
            }
        });
        mDialog3.show();
    }


    //选择 型号 对话框
    private void showModelDialog(final List<FlowModelBean.FlowModelList> list) {
        // Tapping a model sets its name and id and clears the protocol, because protocols are
        // loaded per model and an old choice may not belong to the new model.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        final Dialog dialog = AppUtils.createBottomDialog(this, view);
        mDialog2 = dialog;
        ListView listView = (ListView) view.findViewById(R.id.single_lv);
        listView.setAdapter(new AdapterForFlowModel(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                add_flow_model.setText(list.get(i).model_name);
                modelId = list.get(i).model_id;
                add_flow_tv6.setText("");
                protolId = "";
                dialog.dismiss();
            }
        });
        mDialog2.show();
    }

    //选择 品牌 对话框
    private void showBrandDialog(final List<FlowBrandBean.FlowBrandList> list) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        mDialog = AppUtils.createBottomDialog(this, view);
        ListView listView = (ListView) view.findViewById(R.id.single_lv);
        listView.setAdapter(new AdapterForFlowBrand(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                add_flow_brand.setText(list.get(i).brand_name);
                brandId = list.get(i).brand_id;
                add_flow_model.setText("");
                modelId = "";
                add_flow_tv6.setText("");
                protolId = "";
                //初始化通讯地址，品牌 1 默认为5
                if (Integer.valueOf(brandId) == 1) {
                    add_flow_tv7.setText("5");
                } else {
                    add_flow_tv7.setText("");
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void saveDevice() {
        // The save button is turned off while the request runs and turned back on in dealData,
        // error or failure, so a double tap cannot send two saves.
        AppUtils.setTextEnabled(this, save, false);
        if (myProgressBar != null) {
            myProgressBar.showProgress(getString(R.string.submiting));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("p_name", add_flow_name.getText().toString().trim());
        params.put("combox_sn", add_flow_code.getText().toString().trim());
        params.put("brand_id", brandId);
        params.put("model_id", modelId);
        params.put("protol_id", protolId);
        params.put("addr", add_flow_tv7.getText().toString().trim());
        // The product number is always sent, even when empty; only brand 1 requires it to be
        // filled.
        params.put("plate_sn", add_flow_tv8.getText().toString().trim());
        if (userIdForDevice != 0) {
            params.put("user_id", String.valueOf(userIdForDevice));
        }
        // Including the id makes the server update that record; without it a new one is created.
        if (id != 0) {
            params.put("id", String.valueOf(id));
        }
        params.put("device_type", String.valueOf(31));
        HttpHelper.postRequest(this, ApiEndpoints.baseUrl + ApiEndpoints.flowSave, params, 1, this);
    }

    protected void dealData(String result) {
        AppUtils.setTextEnabled(this, save, true);
        myProgressBar.hideProgress();
        CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
        // On success a broadcast on updatePressureTransmittersListAction is sent in both modes so
        // a list can refresh; add mode also sets RESULT_OK for the screen that started it.
        if (bean.code == 0) {
            if (id != 0) {
                //update
                Intent intent = new Intent(BroadcastActions.updatePressureTransmittersListAction);
                sendBroadcast(intent);
                finish();
            } else {
                Intent intent = new Intent(BroadcastActions.updatePressureTransmittersListAction);
                sendBroadcast(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the current text and the view's hint to SingleInputActivity as its content and prompt;
     * the caller gives the input type and request code.
     */
    private void createIntent(int inputType, TextView textView, int requestCode) {
        Intent intent = new Intent(this, SingleInputActivity.class);
        intent.putExtra("input_type", inputType);
        intent.putExtra("input_content", textView.getText().toString().trim());
        // getHint() must not return null here, or toString() throws; the name view passed in needs
        // a hint set in its layout.
        intent.putExtra("input_tips", textView.getHint().toString().trim());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch uses result codes set by each child screen: 101 user picker, 2024 name input,
        // 102 scanner, RESULT_OK address editor.
        switch (resultCode) {
            case 101://用户
            {
                if (data != null) {
                    String userName = data.getStringExtra("select_user_name");
                    int userId = data.getIntExtra("select_user_id", 0);
                    add_flow_user.setText(userName);
                    userIdForDevice = userId;
                }
                break;
            }
            case 2024: {
                if (data != null) {
                    String deviceName = data.getStringExtra("complete_content");
                    add_flow_name.setText(deviceName);
                }
                break;
            }
            case 102: {
                if (data != null) {
                    String result = data.getStringExtra("scan_result");
                    // A scan started with request code 400 fills the product number field; any
                    // other code, such as 200, fills the combox number field. The cursor is moved
                    // to the end of the new text.
                    switch (requestCode) {
                        case 400:
                            add_flow_tv8.setText(result);
                            add_flow_tv8.setSelection(result.length());
                            break;
                        default:
                            add_flow_code.setText(result);
                            add_flow_code.setSelection(result.length());
                            break;
                    }
                }
                break;
            }
            case Activity.RESULT_OK://通信地址
            {
                if (data != null) {
                    String address = data.getStringExtra("content");
                    add_flow_tv7.setText(address);
                }
                break;
            }
        }
    }

    @TargetApi(23)
    private void getPersimmions(int type) {
        // CAMERA is the only permission checked, so the list holds at most one entry; if it is
        // missing, the scan resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            //摄像头权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                //已经获取到权限,则直接处理其他逻辑
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (type == 1) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (type == 2) {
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

    // 回调方法
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                // An empty grantResults array, as when the prompt is interrupted, counts as a
                // denial and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (scanType == 1) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 200);
                    } else if (scanType == 2) {
                        Intent intent = new Intent(this, QRCodeActivity.class);
                        startActivityForResult(intent, 400);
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
        // The back key is consumed and shows the same leave-confirmation dialog as the action bar
        // back button, so unsaved edits are not dropped without asking.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* 统计时长*/
    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause report to the analytics agent in pairs so it can measure how long
        // this screen is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
