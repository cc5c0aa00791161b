/*
 * Lets the user create or edit an energy-efficiency record: it collects a name, a user and, by
 * chosen type, either flowmeters plus electricity meters, an automatic efficiency ratio, or a
 * system efficiency, then posts them to the measure/add endpoint. When an energy_id extra is
 * present, onCreate hides the user and device rows and loadDetail fetches the record, whose base
 * info showDetail copies into the name label and id fields. Each row opens a picker with
 * startActivityForResult, and onActivityResult stores the returned ids, lists and names in fields
 * that the save click checks and saveEnergy turns into request parameters. A successful save
 * broadcasts an energy-list update and finishes; the back arrow and back key go through
 * AppUtils.showFinishDialog instead.
 */
package com.fentevik.iot_device.activity.energy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.flowmeter.FlowSelectsActivity;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.energy.EnergyDetailMsgBean;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElecSelectsActivity;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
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
import java.util.List;
import java.util.Map;

public class AddMobileEnergyActivity extends Activity {

    @ViewInject(R.id.add_energy_name)
    private TextView energyNameText;
    @ViewInject(R.id.add_energy_user)
    private TextView userText;
    @ViewInject(R.id.add_energy_air)
    private TextView airText;
    @ViewInject(R.id.add_energy_flow)
    private TextView flowText;
    @ViewInject(R.id.add_energy_ele)
    private TextView eleText;

    @ViewInject(R.id.tv_system_energy)
    private TextView systemEnergyText;
    @ViewInject(R.id.tv_combox_auto_energy)
    private TextView autoEnergyText;

    @ViewInject(R.id.add_energy_type_name)
    private TextView typeText;

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.add_energy_content)
    private ScrollView contentScroll;

    @ViewInject(R.id.add_energy_rl2)
    private RelativeLayout userRow;
    @ViewInject(R.id.add_energy_rl3)
    private RelativeLayout airRow;
    @ViewInject(R.id.add_energy_rl4)
    private RelativeLayout flowRow;
    @ViewInject(R.id.add_energy_rl5)
    private RelativeLayout eleRow;
    @ViewInject(R.id.add_energy_rl6)
    private RelativeLayout autoEnergyRow;

    @ViewInject(R.id.add_energy_rl7)
    private RelativeLayout systemEnergyRow;


    /**
     * 空压机id
     */
    private int compressorId;

    /**
     * 流量计id
     */
    private int flowmeterId;

    /**
     * 电表id
     */
    private int elecId;

    /**
     * 用户id
     */
    private int userId;

    /**
     * Created in onCreate, shown when saveEnergy starts and hidden in each of its three callbacks.
     */
    private MyProgressBar progressBar;

    /**
     * Null or empty means create mode; otherwise it picks the edit title, drives loadDetail and
     * the net_try retry, and is sent as the id parameter on save.
     */
    private String energyId;//修改的能效id

    /**
     * Set from result 100, handed back to FlowSelectsActivity as its data extra, and reset to null
     * by clearSelectedDevices; its ids become flow_id when energyType is 0.
     */
    private ArrayList<FlowListBean.FlowList.FlowListDetail> selectedFlows;//已经选择的流量计
    /**
     * Set from result 200, handed back to ElecSelectsActivity as its data extra, and reset to null
     * by clearSelectedDevices; its ids become ele_id when energyType is 0.
     */
    private ArrayList<ElectricityRespBean.DataBean.ListBean> selectedElecs;//已经选择的电表

    /**
     * Stays empty until result 300 arrives; while it is empty a save with energyType 1 is refused.
     */
    private String autoEnergyId = "";
    /**
     * Stays empty until result 301 arrives; while it is empty a save with energyType 2 is refused.
     */
    private String systemEnergyId = "";

    /**
     * Changed only by the type dialog and sent as the type parameter; showDetail does not set it,
     * so an edited record is checked under type 0 until another type is picked.
     */
    private int energyType = 0;//0：流量计和电表，1：自动能效比，2：系统能效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mobile_energy);
        // Must follow setContentView, because the @ViewInject fields stay null until this call
        // fills them from the inflated layout.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);

        energyId =getIntent().getStringExtra("energy_id");

        progressBar = new MyProgressBar(this);

        // An absent extra gives null, which TextUtils.isEmpty treats like an empty string, so both
        // select create mode.
        if(TextUtils.isEmpty(energyId)){
            actionBar.updateActionBarTitle(getResources().getString(R.string.add_energy_monitor));
        }else{
            actionBar.updateActionBarTitle(getResources().getString(R.string.edit_energy_monitor));
            // In edit mode the user and device rows are hidden and the stored values come only
            // from loadDetail.
            userRow.setVisibility(View.GONE);
            airRow.setVisibility(View.GONE);
            flowRow.setVisibility(View.GONE);
            eleRow.setVisibility(View.GONE);
            loadDetail();
        }

        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);


    }

    /**
     * 请求能效信息
     */
    private void loadDetail(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("id",String.valueOf(energyId));

        // On success the loading and no-network layouts are hidden and the content shown before
        // showDetail parses the body.
        HttpHelper.postRequestWithCallback2(AddMobileEnergyActivity.this, ApiEndpoints.baseUrl+"Energyefficiency/detail?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int id, String response) {
                loadingLayout.setVisibility(View.GONE);
                if(noNetLayout.getVisibility()== RelativeLayout.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                if(contentScroll.getVisibility()==RelativeLayout.GONE){
                    contentScroll.setVisibility(View.VISIBLE);
                }
                showDetail(response);
            }

            @Override
            public void error(HttpException e) {

                loadingLayout.setVisibility(View.GONE);
                // An exception code of 0 swaps the form for the no-network layout with its net_try
                // retry button; any other code only shows a toast and leaves the form as it is.
                if(e.getExceptionCode()==0){
                    contentScroll.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(AddMobileEnergyActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDetail(String response){
        // The body is parsed once as CommonRespBean to read code and msg, and only for code 0 is
        // it parsed again into the full EnergyDetailMsgBean.
        CommonRespBean respBean= JSON.parseObject(response,CommonRespBean.class);

        if(respBean.code==0){
            EnergyDetailMsgBean detailMsgBean =JSON.parseObject(response,EnergyDetailMsgBean.class);
            energyNameText.setText(detailMsgBean.data.baseInfo.p_name);
            // These ids arrive as strings; Integer.valueOf throws NumberFormatException if one is
            // null or not numeric, e.g. "12" gives 12.
            userId = Integer.valueOf(detailMsgBean.data.baseInfo.user_id);
            compressorId = Integer.valueOf(detailMsgBean.data.baseInfo.compressor_id);
            flowmeterId = Integer.valueOf(detailMsgBean.data.baseInfo.flowmeter_id);
            elecId = Integer.valueOf(detailMsgBean.data.baseInfo.elec_id);
        }else if(respBean.code==404){
            Toast.makeText(AddMobileEnergyActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(this,"mobile","");
            Intent intent =new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(AddMobileEnergyActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches are chosen by the result code the child screen returns, not by the request
        // codes 1 to 7 passed in onClick; for example a child returning 100 with a data list fills
        // the flowmeter field whatever request code started it.
        switch (resultCode){
            // Activity.RESULT_OK is read as a compressor choice: device_id, 0 if missing, and
            // device_name.
            case Activity.RESULT_OK:
                if(data!=null){
                    compressorId = data.getIntExtra("device_id",0);
                    String airName = data.getStringExtra("device_name");
                    airText.setText(airName);
                }
                break;
            case 101:
                if(data!=null){
                    // Result 101 sets the user; the device choices made for the previous user are
                    // then cleared.
                    userId = data.getIntExtra("select_user_id",0);
                    String userName = data.getStringExtra("select_user_name");
                    userText.setText(userName);

                    //当改变客户时，清空已经选择的设备id 和 名称
                    clearSelectedDevices();
                }
                break;
            case 100:
                if(data!=null){
                    // Unchecked cast of the serializable data extra; a null or empty list blanks
                    // the label.
                    selectedFlows = (ArrayList<FlowListBean.FlowList.FlowListDetail>) data.getSerializableExtra("data");
                    if (selectedFlows!=null&&selectedFlows.size()!=0){
                        String nameStr = "";
                        for (FlowListBean.FlowList.FlowListDetail flowListDetail : selectedFlows) {
                            nameStr += flowListDetail.p_name + "," ;
                        }
                        // Names are joined with a trailing comma that substring removes, e.g. "A"
                        // and "B" give "A,B," and then "A,B"; the size check above keeps the
                        // string from being empty here.
                        flowText.setText(nameStr.substring(0,nameStr.length()-1));
                    }else{
                        flowText.setText("");
                    }
                }
                break;
            case 2029:
                if(data!=null){
                    // Result 2029 carries the edited name typed in SingleInputActivity.
                    String name = data.getStringExtra("complete_content");
                    energyNameText.setText(name);
                }
                break;
            case 200:
                if(data!=null){
                    // Same joining as the flowmeter branch, for electricity meter names.
                    selectedElecs = (ArrayList<ElectricityRespBean.DataBean.ListBean>) data.getSerializableExtra("data");
                    if (selectedElecs!=null&&selectedElecs.size()!=0){
                        String nameStr = "";
                        for (ElectricityRespBean.DataBean.ListBean listBean : selectedElecs) {
                            nameStr += listBean.p_name + "," ;
                        }
                        eleText.setText(nameStr.substring(0,nameStr.length()-1));
                    }else{
                        eleText.setText("");
                    }
                }
                break;
            case 300: //自动能效比
                if(data!=null){
                    autoEnergyId = data.getStringExtra("id");
                    autoEnergyText.setText(data.getStringExtra("name"));
                }
                break;
            case 301: //系统移动能效
                if(data!=null){
                    systemEnergyId = data.getStringExtra("id");
                    systemEnergyText.setText(data.getStringExtra("name"));
                }
                break;
            default:break;
        }
    }

    /**
     * 更换用户之后需要清空已经选择的空压机、流量计和电表id和名称
     */
    private void clearSelectedDevices(){
        // The ids, labels and the selected lists that saveEnergy sends are all reset here.
        compressorId = 0;
        airText.setText("");
        flowmeterId = 0;
        flowText.setText("");
        elecId = 0;
        eleText.setText("");
        selectedFlows = null;
        selectedElecs = null;
    }


    /**
     * xUtils binds every listed view id to this one handler once ViewUtils.inject has run.
     */
    @OnClick({R.id.actionbar_back,R.id.actionbar_save2,R.id.add_energy_rl1,R.id.add_energy_rl2,
              R.id.add_energy_rl3,R.id.add_energy_rl4,R.id.add_energy_rl5,R.id.add_energy_rl6,
              R.id.add_energy_rl7,R.id.net_try,R.id.add_energy_iv_type,R.id.add_energy_rr_type})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.add_energy_rr_type:
            case R.id.add_energy_iv_type:
                // Each item id, 0, 1 or 2, is the value showTypeDialog copies into energyType.
                List<SampleBean1> typeList = new ArrayList<>();
                typeList.add(new SampleBean1(getResources().getString(R.string.flow_meter3),0));
                typeList.add(new SampleBean1(getResources().getString(R.string.combox_auto_energy),1));
                typeList.add(new SampleBean1(getResources().getString(R.string.system_energy),2));
                showTypeDialog(typeList);
                break;
            case R.id.add_energy_rl1://能效名称
                Intent nameIntent = new Intent(AddMobileEnergyActivity.this,SingleInputActivity.class);
                nameIntent.putExtra("input_type",29);
                nameIntent.putExtra("input_content",energyNameText.getText().toString().trim());
                // The current trimmed name is passed in so the input screen opens with it.
                startActivityForResult(nameIntent,1);
                break;
            case R.id.add_energy_rl2://选择用户
                Intent intent2 = new Intent(AddMobileEnergyActivity.this, UserManageActivity2.class);
                intent2.putExtra("which_custom",7);
                startActivityForResult(intent2,2);
                break;
            case R.id.add_energy_rl3://选择空压机
                Intent intent3 = new Intent(AddMobileEnergyActivity.this, AirCompressorSelectActivity.class);
                // userId is 0 until a user is picked or loadDetail fills it.
                intent3.putExtra("user_id",userId);
                startActivityForResult(intent3, 3);
                break;

            case R.id.add_energy_rl4://选择流量计，可多选
                Intent intent4 = new Intent(AddMobileEnergyActivity.this, FlowSelectsActivity.class);
                intent4.putExtra("data",selectedFlows);
                startActivityForResult(intent4, 4);
                break;
            case R.id.add_energy_rl5://选择电表，可多选
                Intent intent5 = new Intent(AddMobileEnergyActivity.this, ElecSelectsActivity.class);
                intent5.putExtra("data",selectedElecs);
                startActivityForResult(intent5, 5);
                break;
            case R.id.add_energy_rl6://选择自动能效比列表
                Intent intent6 = new Intent(AddMobileEnergyActivity.this, ComboxSelectActivity.class);
                intent6.putExtra("data",selectedElecs);
                startActivityForResult(intent6, 6);
                break;
            case R.id.add_energy_rl7://系统移动能效
                Intent intent7 = new Intent(AddMobileEnergyActivity.this, SystemSelectActivity.class);
                intent7.putExtra("data",selectedElecs);
                startActivityForResult(intent7, 7);
                break;
            case R.id.net_try:
                // Retry reloads only in edit mode; in create mode the click does nothing.
                if(!TextUtils.isEmpty(energyId)){
                    loadDetail();
                }
                break;
            case R.id.actionbar_back:
                AppUtils.showFinishDialog(AddMobileEnergyActivity.this,getResources().getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:

                // Checks run in order and the first failure shows a toast and breaks out of the
                // switch, so saveEnergy runs only when the name is set and the current type's
                // choice exists.
                if (TextUtils.isEmpty(energyNameText.getText().toString().trim())){
                    Toast.makeText(AddMobileEnergyActivity.this,R.string.pls_input_energy_name,Toast.LENGTH_SHORT).show();
                    break;
                }
                // For type 0 both lists must be non-null and non-empty, which the loops in
                // saveEnergy rely on.
                if (energyType==0){
                    if (selectedFlows==null||selectedFlows.size()==0){
                        Toast.makeText(AddMobileEnergyActivity.this,R.string.pls_choose_flow,Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (selectedElecs==null||selectedElecs.size()==0){
                        Toast.makeText(AddMobileEnergyActivity.this,R.string.pls_choose_ele,Toast.LENGTH_SHORT).show();
                        break;
                    }

                }else if (energyType==1){

                    if ( TextUtils.isEmpty(autoEnergyId)){
                        Toast.makeText(this, R.string.please_combox_auto_energy,Toast.LENGTH_SHORT).show();
                        break;
                    }

                }else if (energyType==2){

                    if ( TextUtils.isEmpty(systemEnergyId)){
                        Toast.makeText(this, R.string.please_system_energy,Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                //提交
                saveEnergy();
                break;
            default:break;
        }

    }

    private void showTypeDialog(final List<SampleBean1> selectTypes){
        // The list is inflated into a bottom dialog built by AppUtils.createBottomDialog.
        View pwView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw,null);
        final Dialog windowDialog = AppUtils.createBottomDialog(AddMobileEnergyActivity.this,pwView);

        ListView listView = (ListView)pwView.findViewById(R.id.single_lv);
        SingleSelectAdapter adapter = new SingleSelectAdapter(getApplicationContext(),selectTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,long itemId) {
                typeText.setText(selectTypes.get(position).name);
                airRow.setVisibility(View.GONE);
                // The tapped item's id becomes energyType, and the branch below shows only the
                // rows that type uses; any id other than 0 or 1 falls into the system-efficiency
                // layout.
                energyType=selectTypes.get(position).id;

                if (selectTypes.get(position).id==0){
                    flowRow.setVisibility(View.VISIBLE);
                    eleRow.setVisibility(View.VISIBLE);
                    autoEnergyRow.setVisibility(View.GONE);
                    systemEnergyRow.setVisibility(View.GONE);

                }else if (selectTypes.get(position).id==1){
                    flowRow.setVisibility(View.GONE);
                    eleRow.setVisibility(View.GONE);
                    autoEnergyRow.setVisibility(View.VISIBLE);
                    systemEnergyRow.setVisibility(View.GONE);

                }else{
                    flowRow.setVisibility(View.GONE);
                    eleRow.setVisibility(View.GONE);
                    autoEnergyRow.setVisibility(View.GONE);
                    systemEnergyRow.setVisibility(View.VISIBLE);
                }

                // Ids are reset to -1 here, while clearSelectedDevices uses 0; selectedFlows,
                // selectedElecs, autoEnergyId and systemEnergyId are kept, but saveEnergy sends
                // only the values of the current type.
                compressorId = -1;
                flowmeterId = -1;
                elecId = -1;
                airText.setText("");
                flowText.setText("");
                eleText.setText("");

                // The dialog closes only after a tap on an item.
                windowDialog.dismiss();
            }
        });
        windowDialog.show();

    }

    //保存能效设备
    private void saveEnergy(){
        Log.d("tf123", "添加移动能效 saveSystemEnergy");
        List<String> flowIds = new ArrayList<String>();
        List<String> eleIds = new ArrayList<String>();
        // The save button stays disabled from here until one of the three callbacks re-enables it,
        // so repeat taps cannot start a second request.
        AppUtils.setTextEnabled(AddMobileEnergyActivity.this, saveButton, false);
        if (progressBar!=null){
            progressBar.showProgress(getString(R.string.submiting));
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("p_name", energyNameText.getText().toString().trim());
        // Sent as is, so 0 is sent when no user was chosen or loaded.
        params.put("user_id",String.valueOf(userId));
        params.put("type",String.valueOf(energyType));

        // Ids are turned into strings and then into JSON arrays, e.g. flowmeter ids 3 and 7 give
        // flow_id ["3","7"].
        if (energyType==0){

            for (int i = 0; i < selectedFlows.size(); i++) {
                flowIds.add(String.valueOf(selectedFlows.get(i).id));
            }
            for (int i = 0; i < selectedElecs.size(); i++) {
                eleIds.add(String.valueOf(selectedElecs.get(i).id));
            }
            String flows = JSON.toJSONString(flowIds);
            String elecs = JSON.toJSONString(eleIds);
            params.put("flow_id",flows);
            params.put("ele_id",elecs);

        }else   if (energyType==1){

            // Types 1 and 2 send only their one selected id under energy_id or mult_id; no device
            // lists are sent.
            params.put("energy_id",autoEnergyId);

        } else if (energyType==2){

            params.put("mult_id",systemEnergyId);

        }
        // Only edit mode adds id; without it the same endpoint receives a new record.
        if(!TextUtils.isEmpty(energyId)){
            params.put("id",energyId);
        }

        // The request is tagged "saveSystemEnergy" and uses request id 0, which the callbacks do
        // not read.
        HttpHelper.postRequestWithTag(getApplicationContext(),"saveSystemEnergy", ApiEndpoints.baseUrl + "measure/add?", params, 0, new HttpCallBackListener() {
            @Override
            public void success(int id, String response) {

                Log.d("tf123", "添加移动能效 "+response);

                AppUtils.setTextEnabled(AddMobileEnergyActivity.this, saveButton, true);
                progressBar.hideProgress();
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
                // Code 0 shows a toast, sends updateEnergyListAction as a broadcast and finishes;
                // any other code shows the server msg and leaves the form open for another try.
                if (respBean.code == 0) {
                    Toast.makeText(AddMobileEnergyActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BroadcastActions.updateEnergyListAction);
                    sendBroadcast(intent);
                    finish(); //保存成功时关闭此活动
                } else {
                    Toast.makeText(AddMobileEnergyActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int id) {
                // Error and failure both restore the button and hide the progress without a
                // message of their own.
                AppUtils.setTextEnabled(AddMobileEnergyActivity.this, saveButton, true);
                progressBar.hideProgress();
            }

            @Override
            public void failure() {
                AppUtils.setTextEnabled(AddMobileEnergyActivity.this, saveButton, true);
                progressBar.hideProgress();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key shows the dialog and is consumed; other keys go to the superclass.
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
            AppUtils.showFinishDialog(AddMobileEnergyActivity.this,getString(R.string.edit_tips));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
