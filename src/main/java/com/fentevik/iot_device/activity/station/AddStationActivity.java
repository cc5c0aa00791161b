/*
 * Lets the user create a new energy station or edit an existing one: its name, its owning user and
 * six categories of attached devices (compressors, flow meters, electricity meters, dryers,
 * dew-point meters, pressure meters). When a "station_id" extra is present, the activity loads the
 * station from the station/detail endpoint and fills the fields and per-category lists. Each row
 * opens a picker activity for a result, and onActivityResult routes the returned list into the
 * matching category by result code. On save, every category list is flattened into one JSON array
 * of StationAddFittingBean and posted to station/add, with a broadcast on success. A non-zero
 * userId must exist before any device picker opens, and changing the user empties all device
 * selections.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.bean.station.StationAddFittingBean;
import com.fentevik.iot_device.bean.station.StationMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新增能源站
 */
public class AddStationActivity extends Activity {


    /**
     * Station name. It is edited through SingleInputActivity, and the save step rejects it when it
     * is blank after trimming.
     */
    @ViewInject(R.id.add_station_name)
    private TextView nameView;           // 能源站名称
    /**
     * Shows the chosen user's name. The id lives separately in userId.
     */
    @ViewInject(R.id.add_station_user)
    private TextView userView;           // 用户名称
    /**
     * Each device text view shows only the first selected item of its category; the second item
     * onward is inflated as extra rows into the matching *Content layout.
     */
    @ViewInject(R.id.add_station_air)
    private TextView airView;           // 空压机名称
    @ViewInject(R.id.add_station_flow)
    private TextView flowView;          // 流量计名称
    @ViewInject(R.id.add_station_ele)
    private TextView eleView;           // 电力仪名称
    @ViewInject(R.id.add_station_dryer)
    private TextView dryerView;         // 干燥机名称
    @ViewInject(R.id.add_station_dew)
    private TextView dewView;         // 露点仪名称
    @ViewInject(R.id.add_station_pre)
    private TextView preView;         // 压力计名称

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    /**
     * Save action. It is disabled while a submission is in flight and re-enabled in both request
     * callbacks.
     */
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;

    /**
     * Visible until the detail request returns, then hidden on success and on error alike.
     */
    @ViewInject(R.id.loading_lay)           // 加载布局
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)             // 无网络状态
    private RelativeLayout noNetLayout;
    /**
     * Form body. It is hidden and replaced by noNetLayout when the detail load fails with
     * exception code 0.
     */
    @ViewInject(R.id.add_station_content)
    private ScrollView contentScroll;
    /**
     * Holds the inflated rows for the second and later selected compressors; it is emptied before
     * each rebuild from a picker result.
     */
    @ViewInject(R.id.station_air_content)
    private LinearLayout airContent;
    @ViewInject(R.id.station_flow_content)
    private LinearLayout flowContent;
    @ViewInject(R.id.station_ele_content)
    private LinearLayout eleContent;
    @ViewInject(R.id.station_dryer_content)
    private LinearLayout dryerContent;
    @ViewInject(R.id.station_dew_content)
    private LinearLayout dewContent;
    @ViewInject(R.id.station_pre_content)
    private LinearLayout preContent;

    @ViewInject(R.id.add_station_rl2)
    private RelativeLayout userRow;
    @ViewInject(R.id.add_station_rl3)
    private RelativeLayout airRow;
    /**
     * Its measured height is reused as the height of every extra device row added by
     * addDeviceItem.
     */
    @ViewInject(R.id.add_station_rl4)
    private RelativeLayout flowRow;
    @ViewInject(R.id.add_station_rl5)
    private RelativeLayout eleRow;

    /**
     * Progress dialog shown during submitStation and hidden in both of its callbacks.
     */
    private MyProgressBar progressBar;

    /**
     * Empty or null means create mode; otherwise edit mode, where it drives loadDetail, the retry
     * button and the "id" submit parameter.
     */
    private String stationId;         // 能源站ID

    /**
     * Zero means no user is chosen, which blocks saving and opening any device picker. It starts
     * from the stored "uid" preference and is replaced by the server's user_id in edit mode or by
     * the user picker result.
     */
    private int userId;               // 用户ID
    /**
     * Selected compressors. The list stays null until the detail load or a picker click creates
     * it, is sent to the picker as "select_list" and is replaced wholesale by the picker's result.
     */
    private ArrayList<AirListBean.AirList.AirListDetail> airList;
    private ArrayList<FlowListBean.FlowList.FlowListDetail> flowList;
    /**
     * Selected electricity meters. Their id is taken as-is from the detail response and converted
     * with Integer.valueOf only when the save list is built.
     */
    private ArrayList<ElectricityRespBean.DataBean.ListBean> eleList;
    private ArrayList<AirListBean.AirList.AirListDetail> dryerList;
    private ArrayList<AirListBean.AirList.AirListDetail> dewList;
    private ArrayList<FlowListBean.FlowList.FlowListDetail> preList;
    /**
     * Save payload rebuilt on each save tap from the six lists; both submit callbacks clear it.
     */
    private ArrayList<StationAddFittingBean> fittingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_station);
        ViewUtils.inject(this);
        // Registers this activity with the application-wide activity holder.
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);

        // The presence of this extra selects edit mode below.
        stationId = getIntent().getStringExtra("station_id");
        // The preference default is "0", so with no stored uid userId becomes 0 and the user must
        // be picked before saving.
        String value = (String) PrefsUtils.getValue(getApplicationContext(), "uid", "0");
        userId = Integer.valueOf(value != null ? Integer.valueOf(value) : 0);

        progressBar = new MyProgressBar(AddStationActivity.this);
        // Create mode only sets the title; edit mode also starts the detail request, whose
        // callbacks reveal the content.
        if (TextUtils.isEmpty(stationId)) {
            actionBar.updateActionBarTitle(getResources().getString(R.string.station_add));
        } else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.station_edit));
            loadDetail();
        }
        // Both action-bar buttons are shown in both modes.
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);


    }


    // 加载编辑基本信息
    private void loadDetail() {
        // The station is looked up by its id alone.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(stationId));
        HttpHelper.postRequestWithCallback2(AddStationActivity.this, ApiEndpoints.backupBaseUrl + "station/detail?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int resultCode, String response) {
                // The loading layer is hidden first so that either outcome leaves the screen
                // usable.
                loadingLayout.setVisibility(View.GONE);
                // Coming back from a failed attempt via the retry button, the no-network panel is
                // hidden and the content scroll shown again.
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                if (contentScroll.getVisibility() == View.GONE) {
                    contentScroll.setVisibility(View.VISIBLE);
                }
                showDetail(response);
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);
                // Exception code 0 is handled as a lost connection: the form is swapped for the
                // no-network panel whose retry button calls loadDetail again. Any other failure
                // only shows a toast.
                if (error.getExceptionCode() == 0) {
                    contentScroll.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(AddStationActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 展示新增编辑内容
    private void showDetail(String response) {
        // The response is parsed first into the common envelope to read code and msg; the full
        // StationMsgBean parse happens only when code is 0.
        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
        if (respBean.code == 0) {
            StationMsgBean msgBean = JSON.parseObject(response, StationMsgBean.class);
            nameView.setText(msgBean.data.baseInfo.p_name);
            userView.setText(msgBean.data.baseInfo.user_name);
            // The server's owner id replaces the preference-derived one, so later pickers are
            // opened with this station's user as "cid".
            userId = Integer.valueOf(msgBean.data.baseInfo.user_id);

            // Fresh lists are built from the server data, and every loaded device is flagged
            // isSelected before being handed to pickers.
            airList = new ArrayList<>();
            flowList = new ArrayList<>();
            eleList = new ArrayList<>();
            dryerList = new ArrayList<>();
            dewList = new ArrayList<>();
            preList = new ArrayList<>();

            // 初始化空压机列表
            if (msgBean.data.deviceList.compressor != null && msgBean.data.deviceList.compressor.size() > 0) {
                for (int i = 0; i < msgBean.data.deviceList.compressor.size(); i++) {
                    AirListBean.AirList.AirListDetail detail = new AirListBean.AirList.AirListDetail();
                    // p_id is parsed to int here; the electricity branch below copies p_id without
                    // parsing.
                    detail.id = Integer.valueOf(msgBean.data.deviceList.compressor.get(i).p_id);
                    detail.isSelected = true;
                    detail.name = msgBean.data.deviceList.compressor.get(i).p_name;
                    airList.add(detail);
                }
                airView.setText(msgBean.data.deviceList.compressor.get(0).p_name);

                for (int i = 1; i < msgBean.data.deviceList.compressor.size(); i++) {
                    addDeviceItem(airContent, 0, msgBean.data.deviceList.compressor.get(i).p_name);
                }
            }

            // 初始化流量计表
            if (msgBean.data.deviceList.flowmeter != null && msgBean.data.deviceList.flowmeter.size() > 0) {
                for (int i = 0; i < msgBean.data.deviceList.flowmeter.size(); i++) {
                    FlowListBean.FlowList.FlowListDetail detail = new FlowListBean.FlowList.FlowListDetail();
                    detail.id = Integer.valueOf(msgBean.data.deviceList.flowmeter.get(i).p_id);
                    detail.isSelected = true;
                    detail.p_name = msgBean.data.deviceList.flowmeter.get(i).p_name;
                    flowList.add(detail);
                }
                flowView.setText(msgBean.data.deviceList.flowmeter.get(0).p_name);
                for (int i = 1; i < msgBean.data.deviceList.flowmeter.size(); i++) {
                    addDeviceItem(flowContent, 0, msgBean.data.deviceList.flowmeter.get(i).p_name);
                }
            }

            // 初始化电力仪表
            if (msgBean.data.deviceList.electricity != null && msgBean.data.deviceList.electricity.size() > 0) {
                for (int i = 0; i < msgBean.data.deviceList.electricity.size(); i++) {
                    ElectricityRespBean.DataBean.ListBean bean = new ElectricityRespBean.DataBean.ListBean();
                    // Copied without conversion; Integer.valueOf is applied later in the save
                    // step.
                    bean.id = msgBean.data.deviceList.electricity.get(i).p_id;
                    bean.isSelected = true;
                    bean.p_name = msgBean.data.deviceList.electricity.get(i).p_name;
                    eleList.add(bean);
                }
                eleView.setText(msgBean.data.deviceList.electricity.get(0).p_name);
                for (int i = 1; i < msgBean.data.deviceList.electricity.size(); i++) {
                    addDeviceItem(eleContent, 0, msgBean.data.deviceList.electricity.get(i).p_name);
                }
            }

            // 初始化干燥机列表
            if (msgBean.data.deviceList.dry != null && msgBean.data.deviceList.dry.size() > 0) {
                for (int i = 0; i < msgBean.data.deviceList.dry.size(); i++) {
                    AirListBean.AirList.AirListDetail detail = new AirListBean.AirList.AirListDetail();
                    detail.id = Integer.valueOf(msgBean.data.deviceList.dry.get(i).p_id);
                    detail.isSelected = true;
                    detail.name = msgBean.data.deviceList.dry.get(i).p_name;
                    dryerList.add(detail);
                }
                dryerView.setText(msgBean.data.deviceList.dry.get(0).p_name);

                for (int i = 1; i < msgBean.data.deviceList.dry.size(); i++) {
                    addDeviceItem(dryerContent, 0, msgBean.data.deviceList.dry.get(i).p_name);
                }
            }

            // 初始化露点仪列表
            if (msgBean.data.deviceList.dew != null && msgBean.data.deviceList.dew.size() > 0) {
                for (int i = 0; i < msgBean.data.deviceList.dew.size(); i++) {
                    AirListBean.AirList.AirListDetail detail = new AirListBean.AirList.AirListDetail();
                    detail.id = Integer.valueOf(msgBean.data.deviceList.dew.get(i).p_id);
                    detail.isSelected = true;
                    detail.name = msgBean.data.deviceList.dew.get(i).p_name;
                    dewList.add(detail);
                }
                dewView.setText(msgBean.data.deviceList.dew.get(0).p_name);
                for (int i = 1; i < msgBean.data.deviceList.dew.size(); i++) {
                    addDeviceItem(dewContent, 0, msgBean.data.deviceList.dew.get(i).p_name);
                }
            }

            // 初始化压力计仪表
            if (msgBean.data.deviceList.presssensor != null && msgBean.data.deviceList.presssensor.size() > 0) {
                for (int i = 0; i < msgBean.data.deviceList.presssensor.size(); i++) {
                    FlowListBean.FlowList.FlowListDetail detail = new FlowListBean.FlowList.FlowListDetail();
                    detail.id = Integer.valueOf(msgBean.data.deviceList.presssensor.get(i).p_id);
                    detail.isSelected = true;
                    detail.p_name = msgBean.data.deviceList.presssensor.get(i).p_name;
                    preList.add(detail);
                }
                preView.setText(msgBean.data.deviceList.presssensor.get(0).p_name);
                for (int i = 1; i < msgBean.data.deviceList.presssensor.size(); i++) {
                    addDeviceItem(preContent, 0, msgBean.data.deviceList.presssensor.get(i).p_name);
                }
            }
        } else if (respBean.code == 404) {
            Toast.makeText(AddStationActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(AddStationActivity.this, "mobile", "");
            startActivity(new Intent(AddStationActivity.this, LoginActivity.class));
            finish();
        } else {
            // Any other non-zero code only shows the server message and leaves the form as it is.
            Toast.makeText(AddStationActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched on resultCode, not on the request codes 1 to 8 passed to
        // startActivityForResult, so each picker must finish with its own distinct result code.
        // Here RESULT_OK carries the compressor list under air_select_list.
        switch (resultCode) {
            // The name editor returns the edited text under "complete_content".
            case 2032:      // 能源站名称
                if (data != null) {
                    String name = data.getStringExtra("complete_content");
                    nameView.setText(name);
                }
                break;
            case 101:       // 用户选择
                if (data != null) {
                    // Falls back to 0 when the extra is missing, which leaves saving blocked.
                    userId = data.getIntExtra("select_user_id", 0);
                    String userName = data.getStringExtra("select_user_name");
                    userView.setText(userName);

                    // Every device selection is dropped on a user change, because each picker is
                    // opened with the current userId as "cid".
                    clearSelections();
                }
                break;
            case RESULT_OK:         // 空压机选择
                // A missing result Intent returns early, keeping the previous list and views
                // untouched.
                if (data == null) {
                    return;
                }
                if (airList == null) {
                    airList = new ArrayList<>();
                }
                // The picker's list replaces the field. An empty list blanks the row text, and
                // earlier extra rows are removed first so they do not pile up.
                airList = (ArrayList<AirListBean.AirList.AirListDetail>) data.getSerializableExtra("air_select_list");
                airContent.removeAllViews();
                if (airList.size() > 0) {
                    airView.setText(airList.get(0).name);
                    for (int i = 1; i < airList.size(); i++) {
                        addDeviceItem(airContent, 0, airList.get(i).name);
                    }
                } else {
                    airView.setText("");
                }
                break;
            // The flow-meter branch has the same shape as the compressor one, reading
            // "flow_select_list" and showing p_name.
            case 100:        // 流量计选择
                if (data == null) {
                    return;
                }
                if (flowList == null) {
                    flowList = new ArrayList<>();
                }
                flowList = (ArrayList<FlowListBean.FlowList.FlowListDetail>) data.getSerializableExtra("flow_select_list");
                flowContent.removeAllViews();
                if (flowList.size() > 0) {
                    flowView.setText(flowList.get(0).p_name);
                    for (int i = 1; i < flowList.size(); i++) {
                        addDeviceItem(flowContent, 0, flowList.get(i).p_name);
                    }
                } else {
                    flowView.setText("");
                }
                break;
            // The electricity branch reads "ele_select_list"; item ids stay in their received form
            // until save.
            case 200:        // 电力仪表选择
                if (data == null) {
                    return;
                }
                if (eleList == null) {
                    eleList = new ArrayList<>();
                }
                eleList = (ArrayList<ElectricityRespBean.DataBean.ListBean>) data.getSerializableExtra("ele_select_list");
                eleContent.removeAllViews();
                if (eleList.size() > 0) {
                    eleView.setText(eleList.get(0).p_name);
                    for (int i = 1; i < eleList.size(); i++) {
                        addDeviceItem(eleContent, 0, eleList.get(i).p_name);
                    }
                } else {
                    eleView.setText("");
                }
                break;
            // The dryer branch reads "dryer_select_list" into the same detail type used for
            // compressors.
            case 300:         // 干燥机选择
                if (data == null) {
                    return;
                }
                if (dryerList == null) {
                    dryerList = new ArrayList<>();
                }
                dryerList = (ArrayList<AirListBean.AirList.AirListDetail>) data.getSerializableExtra("dryer_select_list");
                dryerContent.removeAllViews();
                if (dryerList.size() > 0) {
                    dryerView.setText(dryerList.get(0).name);
                    for (int i = 1; i < dryerList.size(); i++) {
                        addDeviceItem(dryerContent, 0, dryerList.get(i).name);
                    }
                } else {
                    dryerView.setText("");
                }
                break;
            // The dew-point branch reads "dew_select_list", again using the compressor detail
            // type.
            case 400:         // 露点仪选择
                if (data == null) {
                    return;
                }
                if (dewList == null) {
                    dewList = new ArrayList<>();
                }
                dewList = (ArrayList<AirListBean.AirList.AirListDetail>) data.getSerializableExtra("dew_select_list");
                dewContent.removeAllViews();
                if (dewList.size() > 0) {
                    dewView.setText(dewList.get(0).name);
                    for (int i = 1; i < dewList.size(); i++) {
                        addDeviceItem(dewContent, 0, dewList.get(i).name);
                    }
                } else {
                    dewView.setText("");
                }
                break;
            // The pressure-meter branch reads "pre_select_list" into the flow-meter detail type
            // and shows p_name.
            case 500:         // 压力计仪表选择
                if (data == null) {
                    return;
                }
                if (preList == null) {
                    preList = new ArrayList<>();
                }
                preList = (ArrayList<FlowListBean.FlowList.FlowListDetail>) data.getSerializableExtra("pre_select_list");
                preContent.removeAllViews();
                if (preList.size() > 0) {
                    preView.setText(preList.get(0).p_name);
                    for (int i = 1; i < preList.size(); i++) {
                        addDeviceItem(preContent, 0, preList.get(i).p_name);
                    }
                } else {
                    preView.setText("");
                }
                break;

            default:
                break;
        }
    }

    // 清除已选设备
    private void clearSelections() {
        if (airList != null) {
            airList.clear();
        }
        airView.setText("");
        airContent.removeAllViews();

        if (flowList != null) {
            flowList.clear();
        }
        flowView.setText("");
        flowContent.removeAllViews();

        if (eleList != null) {
            eleList.clear();
        }
        eleView.setText("");
        eleContent.removeAllViews();

        if (dryerList != null) {
            dryerList.clear();
        }
        dryerView.setText("");
        dryerContent.removeAllViews();

        if (dewList != null) {
            dewList.clear();
        }
        dewView.setText("");
        dewContent.removeAllViews();

        if (preList != null) {
            preList.clear();
        }
        preView.setText("");
        preContent.removeAllViews();
    }

    /**
     * Inflates one display row for a device and appends it to the given category container. Rows
     * are never tracked individually, so a container can only be reset as a whole with
     * removeAllViews.
     */
    private void addDeviceItem(LinearLayout layout, int state, String name) {
        LayoutInflater inflater = LayoutInflater.from(AddStationActivity.this);
        View mainView = inflater.inflate(R.layout.item_for_station_show, null);
        RelativeLayout itemRl = (RelativeLayout) mainView.findViewById(R.id.station_item);
        // Every added row copies the flow-meter row's current height, so extra rows match the
        // fixed first row.
        int height = flowRow.getHeight();
        itemRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height));
        layout.addView(itemRl);
        TextView nameView = (TextView) itemRl.findViewById(R.id.add_station_value);
        nameView.setText(name);
    }

    /**
     * A single handler serves the action-bar buttons, the eight form rows and the no-network retry
     * button.
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.add_station_rl1, R.id.add_station_rl2,
            R.id.add_station_rl3, R.id.add_station_rl4, R.id.add_station_rl5, R.id.add_station_rl6,
            R.id.add_station_rl7, R.id.add_station_rl8, R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                // Back asks for confirmation through a dialog instead of closing directly;
                // onKeyDown does the same for the hardware key.
                AppUtils.showFinishDialog(AddStationActivity.this, getResources().getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:          // 保存 提交
                // The name is checked before the user, so at most one toast appears per tap.
                if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_input_energy_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is created once and reused; both submit callbacks clear it so the next
                // tap starts empty.
                if (fittingList == null) {
                    fittingList = new ArrayList<>();
                }
                // Categories are appended in a fixed order, each tagged with its own type number:
                // compressors 2, flow 0, electricity 1, dryer 7, dew 8, pressure 9. For example,
                // two compressors and one flow meter give [(id,2,name),(id,2,name),(id,0,name)].
                if (airList != null && airList.size() > 0) {
                    for (int i = 0; i < airList.size(); i++) {
                        StationAddFittingBean bean = new StationAddFittingBean(airList.get(i).id, 2, airList.get(i).name);
                        fittingList.add(bean);
                    }
                }
                if (flowList != null && flowList.size() > 0) {
                    for (int i = 0; i < flowList.size(); i++) {
                        StationAddFittingBean bean = new StationAddFittingBean(flowList.get(i).id, 0, flowList.get(i).p_name);
                        fittingList.add(bean);
                    }
                }
                if (eleList != null && eleList.size() > 0) {
                    for (int i = 0; i < eleList.size(); i++) {
                        StationAddFittingBean bean = new
                                StationAddFittingBean(Integer.valueOf(eleList.get(i).id), 1, eleList.get(i).p_name);
                        fittingList.add(bean);
                    }
                }
                if (dryerList != null && dryerList.size() > 0) {
                    for (int i = 0; i < dryerList.size(); i++) {
                        StationAddFittingBean bean = new
                                StationAddFittingBean(Integer.valueOf(dryerList.get(i).id), 7, dryerList.get(i).name);
                        fittingList.add(bean);
                    }
                }
                if (dewList != null && dewList.size() > 0) {
                    for (int i = 0; i < dewList.size(); i++) {
                        StationAddFittingBean bean = new
                                StationAddFittingBean(Integer.valueOf(dewList.get(i).id), 8, dewList.get(i).name);
                        fittingList.add(bean);
                    }
                }
                if (preList != null && preList.size() > 0) {
                    for (int i = 0; i < preList.size(); i++) {
                        StationAddFittingBean bean = new
                                StationAddFittingBean(Integer.valueOf(preList.get(i).id), 9, preList.get(i).p_name);
                        fittingList.add(bean);
                    }
                }
                // The whole list is serialized to one JSON string and sent as the "deviceList"
                // parameter.
                submitStation(JSON.toJSONString(fittingList));
                break;
            case R.id.add_station_rl1:          // 能源站名称
                Intent intent1 = new Intent(AddStationActivity.this, SingleInputActivity.class);
                // The current name is passed in so the editor opens prefilled.
                intent1.putExtra("input_type", 32);
                intent1.putExtra("input_content", nameView.getText().toString().trim());
                startActivityForResult(intent1, 1);
                break;
            case R.id.add_station_rl2:          // 选择用户
                Intent intent2 = new Intent(AddStationActivity.this, UserManageActivity2.class);
                // Opens the user list in selection mode; the choice returns with result code 101.
                intent2.putExtra("which_custom", 7);
                startActivityForResult(intent2, 2);
                break;
            case R.id.add_station_rl3:          // 空压机选择
                // Every device picker needs a user, since the user's id is passed as "cid".
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-null list is ensured so the picker always receives a "select_list" extra.
                if (airList == null) {
                    airList = new ArrayList<>();
                }
                Intent intent3 = new Intent(AddStationActivity.this, StationAirSelectActivity.class);
                intent3.putExtra("cid", userId);
                intent3.putExtra("select_list", airList);
                startActivityForResult(intent3, 3);
                break;
            case R.id.add_station_rl4:          // 流量计选择
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flowList == null) {
                    flowList = new ArrayList<>();
                }
                Intent intent4 = new Intent(AddStationActivity.this, StationFlowSelectActivity.class);
                intent4.putExtra("cid", userId);
                intent4.putExtra("select_list", flowList);
                startActivityForResult(intent4, 4);
                break;
            case R.id.add_station_rl5:          // 电力仪表选择
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (eleList == null) {
                    eleList = new ArrayList<>();
                }
                Intent intent5 = new Intent(AddStationActivity.this, StationElectricSelectActivity.class);
                intent5.putExtra("cid", userId);
                intent5.putExtra("select_list", eleList);
                startActivityForResult(intent5, 5);
                break;
            case R.id.add_station_rl6:          // 干燥机选择
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dryerList == null) {
                    dryerList = new ArrayList<>();
                }
                Intent intent6 = new Intent(AddStationActivity.this, StationAirNewSelectActivity.class);
                intent6.putExtra("cid", userId);
                // Dryer and dew-point selection share StationAirNewSelectActivity and are told
                // apart only by device_type 6 or 7.
                intent6.putExtra("device_type", 6);
                intent6.putExtra("select_list", dryerList);
                startActivityForResult(intent6, 6);
                break;
            case R.id.add_station_rl7:          // 露点仪选择
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dewList == null) {
                    dewList = new ArrayList<>();
                }
                Intent intent7 = new Intent(AddStationActivity.this, StationAirNewSelectActivity.class);
                intent7.putExtra("cid", userId);
                intent7.putExtra("device_type", 7);
                intent7.putExtra("select_list", dewList);
                startActivityForResult(intent7, 7);
                break;
            case R.id.add_station_rl8:          // 压力计仪表选择
                if (userId == 0) {
                    Toast.makeText(AddStationActivity.this, R.string.pls_choose_user, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (preList == null) {
                    preList = new ArrayList<>();
                }
                Intent intent8 = new Intent(AddStationActivity.this, StationFlowSelectActivity.class);
                intent8.putExtra("cid", userId);
                // Flow-meter and pressure-meter selection share StationFlowSelectActivity; only
                // this launch adds device_type 31.
                intent8.putExtra("device_type", 31);
                intent8.putExtra("select_list", preList);
                startActivityForResult(intent8, 8);
                break;
            case R.id.net_try:
                // Retry only makes sense in edit mode, because create mode never loads details.
                if (!TextUtils.isEmpty(stationId)) {
                    loadDetail();
                }
                break;
            default:
                break;
        }
    }

    // 提交新增编辑内容
    private void submitStation(String devStr) {
        // Disabling save blocks repeated taps from posting the same station again while the
        // request runs.
        AppUtils.setTextEnabled(AddStationActivity.this, saveButton, false);
        if (progressBar != null) {
            progressBar.showProgress(getString(R.string.submiting));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("p_name", nameView.getText().toString().trim());
        params.put("user_id", String.valueOf(userId));
        params.put("deviceList", devStr);
        // Create and edit use the same station/add endpoint; the only difference in the request is
        // this "id" parameter, sent in edit mode.
        if (!TextUtils.isEmpty(stationId)) {
            params.put("id", stationId);
        }
        HttpHelper.postRequestWithCallback2(AddStationActivity.this, ApiEndpoints.backupBaseUrl + "station/add?", params, 0, new
                HttpCallBackListener2() {
                    @Override
                    public void success(int resultCode, String response) {
                        // Button and progress state are restored before parsing the response, so a
                        // failed save can be retried.
                        AppUtils.setTextEnabled(AddStationActivity.this, saveButton, true);
                        progressBar.hideProgress();
                        fittingList.clear();
                        CommonRespBean bean = JSON.parseObject(response, CommonRespBean.class);
                        if (bean.code == 0) {
                            Toast.makeText(AddStationActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                            // Sending updateStationListAction lets screens that list stations refresh
                            // after this one closes.
                            Intent intent = new Intent(BroadcastActions.updateStationListAction);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            // On a non-zero code the screen stays open with the entered data, and
                            // the server message is shown.
                            Toast.makeText(AddStationActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException error) {
                        // A network error restores the button and clears the payload without any
                        // message.
                        AppUtils.setTextEnabled(AddStationActivity.this, saveButton, true);
                        progressBar.hideProgress();
                        fittingList.clear();
                    }
                });
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the activity closes only through the
        // confirmation dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(AddStationActivity.this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
