/*
 * Screen for adding a new electricity meter or editing an existing one, then saving it to the
 * server. loadData reads an optional meter detail bean from the launching intent; with one, the
 * form is prefilled, otherwise it starts empty in add mode. Each row opens a child screen with
 * startActivityForResult: a text editor, a brand/model picker, a user picker or a QR scanner.
 * onActivityResult then writes the returned value into the matching field. Brand, model and
 * protocol form a chain: a model needs a brand, a protocol needs a model, and the address needs a
 * protocol. Saving checks the fields in a fixed order, posts them, broadcasts a list-update action
 * and finishes.
 */
package com.fentevik.iot_device.function.device.electricitymeter.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.QRCodeActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.adapter.ElectricityProtocolAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityBrandRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityDetailRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityModelRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityProtocolRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电表-添加
 */

public class AddElectricityMeterActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;//能源名称
    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;//所属用户
    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;//品牌
    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;//通讯盒
    @ViewInject(R.id.tv_deviceModel)
    private TextView tv_deviceModel;//型号
    @ViewInject(R.id.tv_deviceProtocol)
    private TextView tv_deviceProtocol;//协议
    @ViewInject(R.id.tv_deviceAddress)
    private TextView tv_deviceAddress;//对应地址
    @ViewInject(R.id.tv_deviceSerialNumber)
    private EditText tv_deviceSerialNumber;//产品序列号
    @ViewInject(R.id.tv_deviceDianLiuHuGanQi)
    private TextView tv_deviceDianLiuHuGanQi;//电流互感器
    @ViewInject(R.id.tv_deviceDianYaHuGanQi)
    private TextView tv_deviceDianYaHuGanQi;//电压互感器
    /**
     * Non-null only when the launching intent carried "electricityBean". It sets the edit title,
     * supplies the prefilled values and, after a successful save, decides whether RESULT_OK is
     * returned to the caller.
     */
    private ElectricityDetailRespBean.DataBean mElectricityDataBean;//设备信息，用于设备信息编辑
    private String mHintContent;//编辑内容的提示
    /**
     * Codes sent as the TYPE extra: 0 name, 1 brand, 2 model, 4 serial number, 5 current
     * transformer, 6 voltage transformer, 7 comm box, 8 address. The editor is expected to echo
     * the code back as "type" so onActivityResult can route the content.
     */
    private int mType;//编辑内容的类型
    private String mEditContent;//编辑内容
    /**
     * Intent extra keys shared with the child screens. onActivityResult reads the literal keys
     * "type" and "content", which match TYPE and CONTENT, so changing these constants alone would
     * break the routing of returned values.
     */
    public static final String HINT_CONTENT = "hint_content";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String TIPS = "tips";
    public static final String BRAND = "brand";
    public static final String MODEL = "model";
    private Dialog mBottomDialog;//底部弹窗
    /**
     * onActivityResult switches on resultCode, not on these request codes. The codes only label
     * the launch; the one request code actually checked is 400, for the serial-number scan.
     */
    public static final int CONTENT_EDIT_REQUEST_CODE = 1;//编辑内容请求码
    public static final int BRAND_SELECT_REQUEST_CODE = 2;//选择品牌、型号请求码
    /**
     * Set only in edit mode, from the detail bean. saveElectricityMeter adds it as the "id"
     * parameter only when it is non-empty.
     */
    private String mId;//设备ID
    /**
     * Sent as "user_id" when saving. It comes from the detail bean or from the user picker (result
     * code 101) and stays 0 if neither sets it, because the save checks never require a customer.
     */
    private int pUserID;
    /**
     * Read only by getDatasById, where a non-zero value adds the "id" parameter.
     */
    private int is_edit;
    /**
     * The selected brand, model and protocol. Save validation checks their ids, not the displayed
     * text, and each change resets the links below it in the chain.
     */
    private ElectricityBrandRespBean.DataBean brand;
    private ElectricityModelRespBean.DataBean model;
    private ElectricityProtocolRespBean.DataBean protocol;
    /**
     * Address hint taken from the protocol picked in the list dialog and passed to the address
     * editor as TIPS. It stays null until a protocol is picked from the list, including in edit
     * mode, where the protocol is rebuilt without it.
     */
    private String addr_tips;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_electricitymeter;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    /**
     * getIntentParams must run before setElectricityEditData, because the latter decides between
     * add and edit mode by whether the bean is null.
     */
    @Override
    protected void loadData() {
        isEdit = true;
        tv_right.setText(getString(R.string.save));
        getIntentParams();
        setElectricityEditData();
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Bound to the listed view ids through the xUtils OnClick annotation. Most rows wire both
     * their icon and their text to the same case; the comm box and serial number rows split them,
     * so the icon scans and the text opens the manual editor.
     */
    @Override
    @OnClick(value = {R.id.iv_back, R.id.iv_deviceName, R.id.tv_deviceName, R.id.iv_deviceBrand, R.id.tv_deviceBrand, R.id.iv_deviceModel, R.id.tv_deviceModel,
            R.id.iv_deviceProtocol, R.id.tv_deviceProtocol, R.id.iv_deviceAddress, R.id.tv_deviceAddress, R.id.iv_deviceSerialNumber, R.id.tv_deviceSerialNumber, R.id.tv_deviceDianLiuHuGanQi,
            R.id.iv_deviceDianLiuHuGanQi, R.id.tv_deviceDianYaHuGanQi, R.id.iv_deviceDianYaHuGanQi, R.id.tv_right, R.id.iv_deviceCustomer, R.id.tv_deviceCustomer, R.id.iv_deviceComBox, R.id.tv_deviceComBox})


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_deviceName:
            case R.id.tv_deviceName:
                mType = 0;
                mEditContent = tv_deviceName.getText().toString();
                Intent intent = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                intent.putExtra(TYPE, mType);
                intent.putExtra(CONTENT, mEditContent);
                startActivityForResult(intent, CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.iv_deviceComBox:
                // scanType is stored before the permission request because a granted request
                // finishes in onRequestPermissionsResult, which uses it to pick which scan to
                // start. Scans for this field use request code 200.
                scanType = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPersimmions(1);
                } else {
                    startActivityForResult(new Intent(AddElectricityMeterActivity.this, QRCodeActivity.class), 200);
                }
                break;
            case R.id.tv_deviceComBox:
                mType = 7;
                mEditContent = tv_deviceComBox.getText().toString();
                Intent intentAddress = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                intentAddress.putExtra(TYPE, mType);
                intentAddress.putExtra(CONTENT, mEditContent);
                startActivityForResult(intentAddress, CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.iv_deviceBrand:
            case R.id.tv_deviceBrand:
                mType = 1;
                Intent intent1 = new Intent(getApplicationContext(), SelectElectricityMeterBrandActivity.class);
                intent1.putExtra(BRAND, brand);
                intent1.putExtra(TYPE, mType);
                startActivityForResult(intent1, BRAND_SELECT_REQUEST_CODE);
                break;
            case R.id.iv_deviceModel:
            case R.id.tv_deviceModel:
                // Models are listed per brand, so the picker is sent the current brand and is
                // opened only after one is chosen.
                if (brand == null) {
                    Toast.makeText(getApplicationContext(), R.string.input_brand2, Toast.LENGTH_SHORT).show();
                } else {
                    mType = 2;
                    Intent intent2 = new Intent(getApplicationContext(), SelectElectricityMeterBrandActivity.class);
                    intent2.putExtra(BRAND, brand);
                    intent2.putExtra(MODEL, model);
                    intent2.putExtra(TYPE, mType);
                    startActivityForResult(intent2, BRAND_SELECT_REQUEST_CODE);
                }
                break;
            case R.id.iv_deviceProtocol:
            case R.id.tv_deviceProtocol:
                // The protocol list is fetched by model_id, so a model must be chosen first; the
                // list is shown in a bottom dialog rather than a separate screen.
                if (model == null) {
                    Toast.makeText(getApplicationContext(), R.string.input_model2, Toast.LENGTH_SHORT).show();
                } else {
                    getElectricityProtocol(model.model_id);
                }
                break;
            case R.id.iv_deviceAddress:
            case R.id.tv_deviceAddress:
                // The address editor needs the chosen protocol's address hint, so this row stays
                // locked until a protocol exists.
                if (protocol == null) {
                    Toast.makeText(getApplicationContext(), R.string.pls_choose_protocol, Toast.LENGTH_SHORT).show();
                } else {
                    mType = 8;
                    mEditContent = tv_deviceAddress.getText().toString();
                    Intent intentAddr = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                    intentAddr.putExtra(TYPE, mType);
                    intentAddr.putExtra(TIPS, addr_tips);
                    intentAddr.putExtra(CONTENT, mEditContent);
                    startActivityForResult(intentAddr, CONTENT_EDIT_REQUEST_CODE);
                }
                break;
            case R.id.tv_deviceSerialNumber:
                mType = 4;
                mEditContent = tv_deviceSerialNumber.getText().toString();
                Intent intent4 = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                intent4.putExtra(TYPE, mType);
                intent4.putExtra(CONTENT, mEditContent);
                startActivityForResult(intent4, CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.iv_deviceSerialNumber:
                // Scans for the serial number use request code 400, which is how
                // onActivityResult's scan case tells them apart from comm box scans (200).
                scanType = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPersimmions(2);
                } else {
                    startActivityForResult(new Intent(AddElectricityMeterActivity.this, QRCodeActivity.class), 400);
                }
                break;
            case R.id.iv_deviceDianLiuHuGanQi:
            case R.id.tv_deviceDianLiuHuGanQi:
                mType = 5;
                mEditContent = tv_deviceDianLiuHuGanQi.getText().toString();
                Intent intent5 = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                intent5.putExtra(TYPE, mType);
                intent5.putExtra(CONTENT, mEditContent);
                startActivityForResult(intent5, CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.iv_deviceDianYaHuGanQi:
            case R.id.tv_deviceDianYaHuGanQi:
                mType = 6;
                mEditContent = tv_deviceDianYaHuGanQi.getText().toString();
                Intent intent6 = new Intent(getApplicationContext(), ElectricityMeterContentEditActivity.class);
                intent6.putExtra(TYPE, mType);
                intent6.putExtra(CONTENT, mEditContent);
                startActivityForResult(intent6, CONTENT_EDIT_REQUEST_CODE);
                break;
            case R.id.tv_right:
                saveElectricityMeter();
                break;
            case R.id.iv_deviceCustomer:
            case R.id.tv_deviceCustomer:
                // The user picker is expected to return result code 101 with "select_user_id" and
                // "select_user_name".
                Intent intent_customer = new Intent(AddElectricityMeterActivity.this, UserManageActivity2.class);
                intent_customer.putExtra("select_userid", 200);
                intent_customer.putExtra("isAddDevice", 2);
                startActivityForResult(intent_customer, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing depends on the child's result code. RESULT_OK comes from the text editor, 102
        // from the scanner, 101 from the user picker and 103 from the brand/model picker; any
        // other code, including a cancel, changes nothing.
        switch (resultCode) {
            // 点击编辑返回
            case RESULT_OK:
                if (data != null) {
                    switch (data.getIntExtra("type", 0)) {
                        case 0:
                            // Empty returned content is ignored in every case, so clearing a field
                            // in the editor keeps its old text rather than blanking it.
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceName.setText(data.getStringExtra("content"));
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceBrand.setText(data.getStringExtra("content"));
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceModel.setText(data.getStringExtra("content"));
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceSerialNumber.setText(data.getStringExtra("content"));
                            break;
                        case 5:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceDianLiuHuGanQi.setText(data.getStringExtra("content"));
                            break;
                        case 6:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceDianYaHuGanQi.setText(data.getStringExtra("content"));
                            break;
                        case 7:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceComBox.setText(data.getStringExtra("content"));
                            break;
                        case 8:
                            if (!TextUtils.isEmpty(data.getStringExtra("content")))
                                tv_deviceAddress.setText(data.getStringExtra("content"));
                            break;
                        default:
                            break;
                    }
                }
                break;
            // 扫一扫回调
            case 102:
                if (data != null) {
                    String result = data.getStringExtra("scan_result");
                    // Only request code 400 writes to the serial number field. Any other request
                    // code that returns 102, such as the comm box scan with 200, writes to the
                    // comm box field.
                    if (requestCode == 400) {
                        tv_deviceSerialNumber.setText(result);
                    } else {
                        tv_deviceComBox.setText(result);
                    }

                }
                break;
            case 101:
                if (data != null) {
                    pUserID = data.getIntExtra("select_user_id", 0);
                    String name = data.getStringExtra("select_user_name");
                    tv_deviceCustomer.setText(name);
                }
                break;
            case 103:
                if (data != null) {
                    // A missing "type" defaults to 1 and is treated as a brand result.
                    if (data.getIntExtra("type", 1) == 1) {
                        brand = (ElectricityBrandRespBean.DataBean) data.getSerializableExtra("brand");
                        tv_deviceBrand.setText(brand.brand_name);
                        // A new brand invalidates the old model and protocol. For example, with
                        // brand A, model M and protocol P set, picking brand B leaves model and
                        // protocol null and their text empty, so the next save stops at the model
                        // check.
                        model = null;
                        tv_deviceModel.setText("");
                        protocol = null;
                        tv_deviceProtocol.setText("");
                    } else {
                        model = (ElectricityModelRespBean.DataBean) data.getSerializableExtra("model");
                        tv_deviceModel.setText(model.model_name);
                        // A new model invalidates only the protocol, because protocols are fetched
                        // per model.
                        protocol = null;
                        tv_deviceProtocol.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取界面跳转传递的参数
     */
    private void getIntentParams() {
        // Null when the screen is opened for adding, which selects add mode in
        // setElectricityEditData.
        mElectricityDataBean = (ElectricityDetailRespBean.DataBean) getIntent()
                .getSerializableExtra("electricityBean");
    }

    /**
     * 设置电表编辑数据
     */
    private void setElectricityEditData() {
        // In edit mode the brand, model and protocol objects are rebuilt with just the id and name
        // from the detail bean. That is enough to pass the chain checks in onClick and the id
        // checks in saveElectricityMeter without choosing them again.
        if (mElectricityDataBean != null) {
            tv_title.setText(getString(R.string.edit_ele));
            mId = mElectricityDataBean.id;
            pUserID = Integer.valueOf(mElectricityDataBean.user_id);
            brand = new ElectricityBrandRespBean.DataBean();
            brand.brand_id = mElectricityDataBean.brand_id;
            brand.brand_name = mElectricityDataBean.brand_name;
            model = new ElectricityModelRespBean.DataBean();
            model.model_id = mElectricityDataBean.model_id;
            model.model_name = mElectricityDataBean.model_name;
            protocol = new ElectricityProtocolRespBean.DataBean();
            protocol.protol_id = mElectricityDataBean.protol_id;
            protocol.protol_name = mElectricityDataBean.protol_name;
            // Each text is set only when the bean value is non-empty, so an empty server value
            // leaves the layout's own text in place.
            if (!TextUtils.isEmpty(mElectricityDataBean.p_name)) {
                tv_deviceName.setText(mElectricityDataBean.p_name);
            }

            if (!TextUtils.isEmpty(mElectricityDataBean.user_name)) {
                tv_deviceCustomer.setText(mElectricityDataBean.user_name);
            }


            if (!TextUtils.isEmpty(mElectricityDataBean.combox_sn)) {
                tv_deviceComBox.setText(mElectricityDataBean.combox_sn);
            }

            if (!TextUtils.isEmpty(mElectricityDataBean.brand_name)) {
                tv_deviceBrand.setText(mElectricityDataBean.brand_name);
            }
            if (!TextUtils.isEmpty(mElectricityDataBean.model_name)) {
                tv_deviceModel.setText(mElectricityDataBean.model_name);
            }
            if (!TextUtils.isEmpty(mElectricityDataBean.protol_name)) {
                tv_deviceProtocol.setText(mElectricityDataBean.protol_name);
            }
            if (!TextUtils.isEmpty(mElectricityDataBean.addr)) {
                tv_deviceAddress.setText(mElectricityDataBean.addr);
            }
            if (!TextUtils.isEmpty(mElectricityDataBean.plate_sn)) {
                tv_deviceSerialNumber.setText(mElectricityDataBean.plate_sn);
            }
            if (!TextUtils.isEmpty(mElectricityDataBean.current_ratio)) {
                tv_deviceDianLiuHuGanQi.setText(mElectricityDataBean.current_ratio);
            }
            if (!TextUtils.isEmpty(mElectricityDataBean.voltage_ratio)) {
                tv_deviceDianYaHuGanQi.setText(mElectricityDataBean.voltage_ratio);
            }
        } else {
            tv_title.setText(getString(R.string.add_ele));
        }
    }

    private void getDatasById(String id) {
        /** 网络请求传递的参数 */
        Map<String, String> params = new HashMap<String, String>();
        // The "id" parameter is added only when is_edit is non-zero.
        if (is_edit != 0) {
            //编辑的时候的传递参数
            params.put("id", String.valueOf(id));
        }
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorMod, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestType, String value) {

            }

            @Override
            public void error(int requestType) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Posts model_id and parses the reply with fastjson into the protocol list. On a non-null list
     * it builds a bottom dialog with a single-choice ListView; a null reply or null data shows a
     * "no protocol" toast instead. An empty but non-null list still opens the dialog, with no
     * rows. The error and failure callbacks do nothing here.
     */
    private void getElectricityProtocol(String model_id) {
        /** 网络请求传递的参数 */
        Map<String, String> params = new HashMap<String, String>();
        params.put("model_id", model_id);
        HttpHelper.postRequestWithTag(getApplicationContext(), "getElectricityMeterProtocol", ApiEndpoints.backupBaseUrl + "electricity/protocol?", params, 1, new HttpCallBackListener() {
            @Override
            public void success(int requestType, String value) {
                // Declared final so the item-click listener below can read the same parsed list
                // that was given to the adapter.
                final ElectricityProtocolRespBean electricityProtocolRespBean = JSON.parseObject(value, ElectricityProtocolRespBean.class);
                if (electricityProtocolRespBean != null && electricityProtocolRespBean.data != null) {
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
                    mBottomDialog = AppUtils.createBottomDialog(AddElectricityMeterActivity.this, view);
                    ListView single_lv = (ListView) view.findViewById(R.id.single_lv);
                    /** 设置协议列表的数据显示 */
                    single_lv.setAdapter(new ElectricityProtocolAdapter(AddElectricityMeterActivity.this, electricityProtocolRespBean.data));
                    single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // position indexes the list passed to the adapter. Choosing a row sets
                            // protocol, its display name and addr_tips together, so the address
                            // row unlocks with the matching hint.
                            protocol = electricityProtocolRespBean.data.get(position);
                            tv_deviceProtocol.setText(protocol.protol_name);
                            addr_tips = electricityProtocolRespBean.data.get(position).addr_tips;
                            mBottomDialog.dismiss();
                        }
                    });

                    mBottomDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_ele_protol, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int requestType) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Checks run in the order the fields appear, and only the first failure is reported as a
     * toast; nothing is sent until all of them pass. The text checks use the untrimmed text while
     * the values sent are trimmed, so a field holding only spaces passes its check and is sent as
     * an empty string.
     */
    private void saveElectricityMeter() {
        if (TextUtils.isEmpty(tv_deviceName.getText())) {
            Toast.makeText(getApplicationContext(), R.string.pls_input_energy_name, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tv_deviceComBox.getText())) {
            Toast.makeText(getApplicationContext(), R.string.input_combox_number, Toast.LENGTH_SHORT).show();
        } else if (brand == null || TextUtils.isEmpty(brand.brand_id)) {
            Toast.makeText(getApplicationContext(), R.string.input_brand, Toast.LENGTH_SHORT).show();
        } else if (model == null || TextUtils.isEmpty(model.model_id)) {
            Toast.makeText(getApplicationContext(), R.string.input_model, Toast.LENGTH_SHORT).show();
        } else if (protocol == null || TextUtils.isEmpty(protocol.protol_id)) {
            Toast.makeText(getApplicationContext(), R.string.pls_choose_protocol, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tv_deviceAddress.getText())) {
            Toast.makeText(getApplicationContext(), R.string.input_correspondence_address, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tv_deviceSerialNumber.getText())) {
            Toast.makeText(getApplicationContext(), R.string.input_product_number, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tv_deviceDianLiuHuGanQi.getText())) {
            Toast.makeText(getApplicationContext(), R.string.ele_tv1, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tv_deviceDianYaHuGanQi.getText())) {
            Toast.makeText(getApplicationContext(), R.string.ele_tv2, Toast.LENGTH_SHORT).show();
        } else {
            /** 网络请求传递的参数 */
            Map<String, String> params = new HashMap<String, String>();
            // No "id" is sent in add mode, because mId is set only from the edit bean.
            if (!TextUtils.isEmpty(mId))
                params.put("id", mId);
            params.put("plate_sn", tv_deviceSerialNumber.getText().toString().trim());
            params.put("p_name", tv_deviceName.getText().toString().trim());
            // The customer is never validated, so with no user chosen this sends "0".
            params.put("user_id", String.valueOf(pUserID));
            params.put("combox_sn", tv_deviceComBox.getText().toString().trim());
            params.put("brand_id", brand.brand_id);
            params.put("model_id", model.model_id);
            params.put("protol_id", protocol.protol_id);
            params.put("addr", tv_deviceAddress.getText().toString().trim());
            params.put("current_ratio", tv_deviceDianLiuHuGanQi.getText().toString().trim());
            params.put("voltage_ratio", tv_deviceDianYaHuGanQi.getText().toString().trim());

            // Both success branches broadcast updateElectricityListAction so listening list
            // screens can refresh. Edit mode also sets RESULT_OK before finishing, so its caller
            // can react; add mode just finishes. The error and failure callbacks do nothing, so
            // the screen stays open with its input.
            HttpHelper.postRequestWithTag(getApplicationContext(), "saveElectricity", ApiEndpoints.backupBaseUrl + ApiEndpoints.electricitySave, params, 1, new HttpCallBackListener() {
                @Override
                public void success(int requestType, String value) {
                    Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    if (mElectricityDataBean == null) {
                        Intent intent = new Intent(BroadcastActions.updateElectricityListAction);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(BroadcastActions.updateElectricityListAction);
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void error(int requestType) {
                }

                @Override
                public void failure() {
                }
            });
        }
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Which scan to start once the camera is allowed: 1 for the comm box (request code 200), 2 for
     * the serial number (request code 400).
     */
    private int scanType;

    @TargetApi(23)
    private void getPersimmions(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (i == 1) {
                        startActivityForResult(new Intent(AddElectricityMeterActivity.this,
                                QRCodeActivity.class), 200);
                    } else if (i == 2) {
                        startActivityForResult(new Intent(AddElectricityMeterActivity.this,
                                QRCodeActivity.class), 400);
                    }
                } else {

                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Only grantResults[0] is inspected, because CAMERA is the only permission requested under
     * this code. A denial shows a toast and keeps the screen open; a grant starts the scan chosen
     * by scanType.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (scanType == 1) {
                        startActivityForResult(new Intent(AddElectricityMeterActivity.this,
                                QRCodeActivity.class), 200);
                    } else if (scanType == 2) {
                        startActivityForResult(new Intent(AddElectricityMeterActivity.this,
                                QRCodeActivity.class), 400);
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
}
