/*
 * Runs the screen for adding a new potential customer or editing an existing one; a zero
 * "potential_id" extra means add mode. On start it posts to the userMod endpoint, which returns
 * the industry and customer-value option lists and, in edit mode, the stored record; the screen
 * fills the form from that response. Each field is changed in a child screen (text input, local
 * contacts, map picker, employee selection) whose answer returns through onActivityResult, or in
 * one of two bottom-dialog pickers. Picking a location first passes a runtime permission check.
 * Saving posts only the non-empty fields, broadcasts a list refresh and closes. The pickers,
 * follower selection and save all depend on userMsgBean and the option lists set by the load step.
 */
package com.fentevik.iot_device.activity.potential;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LocalContactsActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForIndustry;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.SampleBean2;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.EmployeeSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.location.LocationDemo;
import com.fentevik.iot_device.location.helper.LocationHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.localContacts.ContactSortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the form state between the load response, the child screens and the save request; views
 * are bound by xUtils field injection in onCreate.
 */
public class AddPotentialActivity extends Activity{

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;

    @ViewInject(R.id.potential_add_name)
    private TextView customerNameView;

    @ViewInject(R.id.potential_add_industry)
    private TextView industryView;

    @ViewInject(R.id.potential_add_values)
    private TextView userValueView;

    @ViewInject(R.id.potential_add_map)
    private TextView cityView;

    @ViewInject(R.id.potential_add_address)
    private TextView addressView;

    @ViewInject(R.id.potential_add_name2)
    private TextView contactNameView;

    @ViewInject(R.id.potential_add_job)
    private TextView jobView;

    @ViewInject(R.id.potential_add_mobile)
    private EditText mobileEdit;

    @ViewInject(R.id.potential_rl8)
    private RelativeLayout followerLayout;

    @ViewInject(R.id.potential_add_follower)
    private TextView followerView;

    @ViewInject(R.id.potential_add_remark)
    private EditText remarkEdit;


    /**
     * Kept in a field so the item-click listener built in showIndustryPicker can dismiss the
     * dialog it belongs to; each opening of the picker replaces it.
     */
    private Dialog industryDialog;
    private Dialog userValueDialog;

    /**
     * Zero means no coordinate is known; saveCustomer leaves out "lat" and "lon" when the value is
     * zero, and the map picker returns zero when it sends no coordinate.
     */
    private double latitude;
    private double longitude;

    private String pendingMessage;

    /**
     * Both lists stay null until a successful load, so the picker rows do nothing before the
     * server has answered.
     */
    private List<SampleBean2> industryList;
    private List<SampleBean1> userValueList;
    /**
     * Follower entries shown on the form. They are filled from the loaded record or rebuilt from
     * the employee selection result, and are sent to EmployeeSelectActivity so it can preselect
     * them.
     */
    private ArrayList<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean> followList;
    /**
     * The whole parsed load response; refreshFollowers and the follower row read its data field,
     * so neither may run before a successful load.
     */
    private UserMsgBean userMsgBean;

    /**
     * Zero selects add mode: no "id" goes with the load or save request, and the title reads
     * "add".
     */
    private int potentialId;

    // 行业ID
    private int industryId;

    // 客户价值ID
    private int userValueId;

    // 跟进员工ID
    private String followStaffIds;

    // 定位权限申请
    public final int permissionRequestCode = 127;
    /**
     * Request code for the map picker screen; the same value also serves as a key in the
     * permission map built in onClick.
     */
    public static final int LOCATION_REQUEST_CODE = 2;

    /**
     * Binds the injected views, registers the activity with the application object and shows the
     * back and save buttons before any request is made. The detail load only starts when a network
     * is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potential_add);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        setupTitle();
        if (NetworkUtils.isNetworkAvailable(this)){
            loadCustomerDetail();
        }
        else{
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the customer id from the launching intent. setupTitle must run before any load or save
     * because both use potentialId to choose add or edit mode.
     */
    private void setupTitle(){
        potentialId=getIntent().getIntExtra("potential_id",0);
        if (potentialId == 0){
            actionBar.updateActionBarTitle(getResources().getString(R.string.add_potential_customer));
        }
        else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.edit_potential_customer));
            loadCustomerDetail();
        }
    }

    /**
     * Posts the optional id and parses the response twice: first as CommonRespBean to read the
     * status code, then as UserMsgBean for the data. Code 0 fills the form, code 404 sends the
     * user back to login, and any other code shows the server message.
     */
    private void loadCustomerDetail() {
        Map<String, String> map = new HashMap<>();
        if (potentialId != 0){
            map.put("id", String.valueOf(potentialId));
        }

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.userMod, map, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestPosition, String response) {
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    userMsgBean = JSON.parseObject(response, UserMsgBean.class);
                    industryList = new ArrayList<>();
                    userValueList = new ArrayList<>();
                    industryList.addAll(userMsgBean.data.industryList);
                    userValueList.addAll(userMsgBean.data.userValueList);

                    // 行业 客户价值默认值都是第一个
                    industryView.setText(industryList.get(0).industry);
                    industryId = industryList.get(0).id;
                    userValueView.setText(userValueList.get(0).name);
                    userValueId = userValueList.get(0).id;

                    // The coordinates arrive as strings; an empty string becomes 0, which later
                    // counts as "no location". For example, lat "" with lon "120.5" gives latitude
                    // 0 and longitude 120.5.
                    latitude = TextUtils.isEmpty(userMsgBean.data.info.lat)? 0:Double.valueOf(userMsgBean.data.info.lat);
                    longitude = TextUtils.isEmpty(userMsgBean.data.info.lon)? 0:Double.valueOf(userMsgBean.data.info.lon);
                    // In edit mode the stored industry and value replace the first-item defaults
                    // set just above, so the record's own choice wins.
                    if(potentialId!=0){
                        customerNameView.setText(userMsgBean.data.info.username);
                        industryView.setText(userMsgBean.data.info.industry);
                        industryId = userMsgBean.data.info.industryID;
                        userValueView.setText(userMsgBean.data.info.userValue);
                        userValueId = userMsgBean.data.info.userValueID;
                        cityView.setText(userMsgBean.data.info.city);
                        addressView.setText(userMsgBean.data.info.address);
                        jobView.setText(userMsgBean.data.info.job);
                        contactNameView.setText(userMsgBean.data.info.name);
                        mobileEdit.setText(userMsgBean.data.info.mobile);
                        // 跟进员工
                        followList = new ArrayList<>();
                        followList.addAll(userMsgBean.data.info.follows);
                        refreshFollowers();
                        remarkEdit.setText(userMsgBean.data.info.remark);
                    }
                } else if (commonRespBean.code == 404) {
                    AppUtils.showToast(AddPotentialActivity.this, commonRespBean.msg, -1);
                    // 这里清除sharePref中存储的mobile记录
                    PrefsUtils.putValue(AddPotentialActivity.this, "mobile", "");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    AppUtils.showToast(AddPotentialActivity.this, commonRespBean.msg, -1);
                }
            }

            // A failed load is ignored, which leaves the lists null; the pickers then stay inert,
            // and in edit mode saving is refused.
            @Override
            public void error(HttpException error) {
            }
        });
    }

    /**
     * Routes every tap on the action bar and form rows. Text fields open SingleInputActivity with
     * an input_type and the current value, and their answers come back through onActivityResult.
     */
    @OnClick({2131230753, 2131230759, 2131232328, 2131232329, 2131232330, 2131232331, 2131232332, 2131232333,
            2131232306, 2131232335, 2131232336})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                AppUtils.showFinishDialog(this, getResources().getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:
                // In edit mode saving needs the loaded record, so an edit made before or without a
                // successful load can't be posted as a new customer.
                if (potentialId != 0){
                    if (userMsgBean == null || userMsgBean.data == null){
                        Toast.makeText(this, R.string.customer_not_exist, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The customer name is the only required field; every other field is optional and
                // is simply left out of the request when empty.
                String nameStr = customerNameView.getText().toString().trim();
                if (TextUtils.isEmpty(nameStr)) {
                    AppUtils.showToast(this, null, R.string.input_customer_name);
                    return;
                }
                saveCustomer();
                break;
            case R.id.potential_add_local_contacts:
                // 选择本地通讯录
                startActivityForResult(new Intent(AddPotentialActivity.this, LocalContactsActivity.class),5);
                break;
            case R.id.potential_rl1:
                // 客户名称
                Intent intent1 = new Intent(AddPotentialActivity.this, SingleInputActivity.class);
                // input_type chooses which kind of input SingleInputActivity shows; the current
                // text is passed so it opens pre-filled.
                intent1.putExtra("input_type", 2);
                intent1.putExtra("input_content", customerNameView.getText().toString().trim());
                startActivityForResult(intent1, 1);
                break;
            case R.id.potential_rl2:
                // 所属行业
                if (industryList != null) {
                    showIndustryPicker(industryList);
                }
                break;
            case R.id.potential_rl_values:
                // 客户价值
                if (userValueList != null) {
                    showUserValuePicker(userValueList);
                }
                break;
            case R.id.potential_rl3:
                // 所在地区
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the permission strings in this map are read by requestPermissions; the
                    // integer keys just hold the two entries.
                    Map<Integer, String> permissionMap=new HashMap<>();
                    permissionMap.put( LOCATION_REQUEST_CODE,Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionMap.put( 3,Manifest.permission.ACCESS_COARSE_LOCATION);
                    requestPermissions(permissionMap);
                }
                break;
            case R.id.potential_rl5:
                // 客户职务
                Intent intent2 = new Intent(AddPotentialActivity.this, SingleInputActivity.class);
                intent2.putExtra("input_type", 10);
                intent2.putExtra("input_content", jobView.getText().toString().trim());
                startActivityForResult(intent2, 3);
                break;
            case R.id.potential_rl6:
                // 客户联系人
                Intent intent3 = new Intent(AddPotentialActivity.this, SingleInputActivity.class);
                intent3.putExtra("input_type", 20);
                intent3.putExtra("input_content", contactNameView.getText().toString().trim());
                startActivityForResult(intent3, 4);
                break;
            case R.id.potential_rl8:
                // 跟进员工
                Intent intent4 = new Intent(getApplicationContext(), EmployeeSelectActivity.class);
                intent4.putExtra("from", 5);
                intent4.putExtra("followsBeanList", followList);
                intent4.putExtra("followsLimit",userMsgBean.data.followsLimit);
                startActivityForResult(intent4, 6);
                break;
        }
    }

    /**
     * Gathers the form into a POST to userSave. The save button stays disabled until success or
     * error returns, so repeated taps can't send duplicate requests.
     */
    private void saveCustomer() {
        AppUtils.setTextEnabled(AddPotentialActivity.this, saveButton, false);
        // 组装数据
        Map<String, String> map = new HashMap<>();
        if (potentialId != 0){
            map.put("id",String.valueOf(potentialId));
        }
        // The level is always sent as "4"; no field in the form changes it.
        map.put("level", String.valueOf(4));
        map.put("username", customerNameView.getText().toString().trim());
        if (!TextUtils.isEmpty(cityView.getText().toString().trim())) {
            map.put("city", cityView.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(addressView.getText().toString().trim())) {
            map.put("address", addressView.getText().toString().trim());
        }

        // Zero is treated as "no coordinate", so a position exactly on the equator or prime
        // meridian would also be left out.
        if (longitude != 0) {
            map.put("lon", String.valueOf(longitude));
        }
        if (latitude != 0) {
            map.put("lat", String.valueOf(latitude));
        }
        // An id of zero means nothing was chosen, so the key is omitted rather than sent as "0".
        if (industryId != 0) {
            map.put("industry", String.valueOf(industryId));
        }
        if (userValueId != 0){
            map.put("userValue", String.valueOf(userValueId));
        }
        if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            map.put("mobile", mobileEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(contactNameView.getText().toString().trim())) {
            map.put("m_name", contactNameView.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(jobView.getText().toString().trim())) {
            map.put("m_job", jobView.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(remarkEdit.getText().toString().trim())){
            map.put("remark",remarkEdit.getText().toString().trim());
        }
        // Holds the comma-joined ids from refreshFollowers; it stays empty when followers are
        // hidden or none are chosen, so no "follow_staffs" key is sent then.
        if (!TextUtils.isEmpty(followStaffIds)){
            map.put("follow_staffs",followStaffIds);
        }

        // 提交POST请求
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.userSave,
                map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestPosition, String response) {
                // Re-enabled before parsing so the user can retry after a server-side rejection.
                AppUtils.setTextEnabled(AddPotentialActivity.this, saveButton, true);
                CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    AppUtils.showToast(getApplicationContext(), null, R.string.save_success);
                    // On success a refresh broadcast goes out for the list screen before
                    // finishing, so the list shows the new or changed customer.
                    Intent intent = new Intent(BroadcastActions.REFRESH_POTENTIAL_LIST);
                    sendBroadcast(intent);
                    finish();
                } else {
                    AppUtils.showToast(getApplicationContext(), commonRespBean.msg, -1);
                }
            }

            @Override
            public void error(HttpException error) {
                AppUtils.setTextEnabled(AddPotentialActivity.this, saveButton, true);
                AppUtils.showToast(getApplicationContext(), null, R.string.net_wrong);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code set by each child screen rather than on the request code;
        // only code 2010 also reads requestCode, because two screens return it.
        switch (resultCode) {
            case 2002:
                // 客户名称
                if (data != null) {
                    String completeContent = data.getStringExtra("complete_content");
                    if (!TextUtils.isEmpty(completeContent))
                        customerNameView.setText(completeContent);
                }
                break;
            case 2020:
                // 客户联系人
                if (data != null) {
                    String completeContent = data.getStringExtra("complete_content");
                    if (!TextUtils.isEmpty(completeContent))
                        contactNameView.setText(completeContent);
                }
                break;
            // The contact comes back as a Parcelable under "local_contacts" and fills both the
            // mobile and contact-name fields at once.
            case 233:
                // 添加本地通讯录好友
                if (data != null) {
                    ContactSortModel contactSortModel = data.getExtras().getParcelable("local_contacts");
                    if (contactSortModel != null) {
                        mobileEdit.setText(contactSortModel.getPhone());
                        contactNameView.setText(contactSortModel.getName());
                    }
                }
                break;
            // Map picker result: city and address change only when non-empty, but the coordinates
            // are always overwritten, falling back to 0 when they are absent.
            case 2009:

                if (null != data) {
                    if (!TextUtils.isEmpty(data.getStringExtra("city_name"))) {
                        cityView.setText(data.getStringExtra("city_name"));
                    }

                    if (!TextUtils.isEmpty(data.getStringExtra("address_detail"))) {
                        addressView.setText(data.getStringExtra("address_detail"));
                    }

                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                }
                break;
            case 2010:
                // Request code 6 is the employee selector; any other request returning 2010 is
                // read as the job-title input.
                if (requestCode==6){
                    if (data!=null){
                        // The selector returns staff beans. Each one is copied into a FollowsBean
                        // with only its id and name, so followList keeps one element type however
                        // it was filled.
                        List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> profilesByKeywords = (List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>) data.getSerializableExtra("followsBeanList");
                        if (followList==null){
                            followList=new ArrayList<>();
                        }
                        // Cleared before refilling, so the selection replaces the earlier
                        // followers instead of adding to them.
                        followList.clear();
                        for (int i=0;i<profilesByKeywords.size();i++) {
                            UserMsgBean.UserMsgDetail.UserMsg.FollowsBean followsBean=new UserMsgBean.UserMsgDetail.UserMsg.FollowsBean();
                            followsBean.id=profilesByKeywords.get(i).id;
                            followsBean.name=profilesByKeywords.get(i).name;
                            followList.add(followsBean);
                        }
                        refreshFollowers();
                    }
                }
                else {
                    // 客户职务
                    if (data!=null){
                        String completeContent=data.getStringExtra("complete_content");
                        if (!TextUtils.isEmpty(completeContent)){
                            jobView.setText(completeContent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a fresh bottom dialog each time it opens. A tap stores both the shown text and the id
     * sent on save, then closes the dialog.
     */
    private void showIndustryPicker(final List<SampleBean2> sampleBeans) {
        View industrySelectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        industryDialog = AppUtils.createBottomDialog(this, industrySelectView);
        final ListView industryLv = (ListView) industrySelectView.findViewById(R.id.single_lv);
        SingleSelectAdapterForIndustry adapterForIndie = new SingleSelectAdapterForIndustry(this, sampleBeans);
        industryLv.setAdapter(adapterForIndie);

        // The list position indexes sampleBeans directly, so the adapter must show the list in its
        // original order.
        industryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                industryView.setText(sampleBeans.get(position).industry);
                industryId = sampleBeans.get(position).id;
                industryDialog.dismiss();
            }
        });
        industryDialog.show();
    }

    /**
     * Same pattern as the industry picker, for customer value: the chosen position sets both
     * userValueView and userValueId.
     */
    private void showUserValuePicker(final List<SampleBean1> sampleBean1s) {
        View userValueSelectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        userValueDialog = AppUtils.createBottomDialog(this, userValueSelectView);
        final ListView userValueLv = (ListView) userValueSelectView.findViewById(R.id.single_lv);
        SingleSelectAdapter adapterForUserValue = new SingleSelectAdapter(this, sampleBean1s);
        userValueLv.setAdapter(adapterForUserValue);

        userValueLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                userValueView.setText(sampleBean1s.get(position).name);
                userValueId = sampleBean1s.get(position).id;
                userValueDialog.dismiss();
            }
        });
        userValueDialog.show();
    }

    /**
     * 申请定位权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(Map<Integer, String> permissionMap) {

        // Collects only the permissions not yet granted and requests them under
        // permissionRequestCode; the answer arrives in onRequestPermissionsResult. When all are
        // already granted, or below Android 6.0 where permissions are granted at install, the map
        // picker opens at once.
        if (permissionMap!=null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ArrayList<String> denyList = new ArrayList<>();

                for(Map.Entry<Integer,String> entry:permissionMap.entrySet()) {

                    if (ActivityCompat.checkSelfPermission(this, entry.getValue())
                            != PackageManager.PERMISSION_GRANTED) {
                        denyList.add(entry.getValue());
                    }
                }

                if (denyList.size() > 0) {
                    // 尚未授权，进行申请
                    ActivityCompat.requestPermissions(this,
                            denyList.toArray(new String[denyList.size()]),
                            permissionRequestCode);

                } else {
                    // 已全部授权
                    openMapPicker(1);
                }
            } else {
                // Android版本小于6.0
                openMapPicker(1);
            }
        }


    }

    /**
     * Adds the permission to the list when it is not granted and no rationale should be shown.
     * @return false if the permission was added, true otherwise
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addDeniedPermission(ArrayList<String> deniedPermissions, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            } else {
                deniedPermissions.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 系统申请权限回调
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked. If it was granted, fetchLocation decides whether a
        // location fix is needed before the map opens; otherwise a toast asks the user to enable
        // location.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.pls_open_location_permissions, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }

    }


    /**
     * Reads the cached coordinates, stored as strings in preferences with a default of "0". When
     * both are 0 no position is cached, so a one-off location request runs first and its callback
     * opens the map screen.
     */
    private void fetchLocation() {

        double latitude = Double.valueOf((String)PrefsUtils.getValue(getApplicationContext(), "location_latitude", "0"));
        double longitude = Double.valueOf((String) PrefsUtils.getValue(getApplicationContext(), "location_longitude", "0"));
        if (latitude == 0 && longitude == 0) {
            // The LocationHelper is created and started on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 没有缓存的经纬度时先定位一次，定位回调后再打开地图选点
                    LocationHelper locationHelper = new LocationHelper(getApplicationContext(), new LocationHelper.OnLocationListener() {
                        @Override
                        public void onLocationListener(String locationStr) {

                        }
                        @Override
                        public void onAddressListener(String addressStr) {

                        }

                        // The map screen opens with the activity's own latitude and longitude
                        // fields; the callback parameters are not used.
                        @Override
                        public void onLatitudeListener(double latitude, double longitude) {
                            Intent intent = new Intent(AddPotentialActivity.this, LocationDemo.class);
                            intent.putExtra("lat", Double.valueOf(AddPotentialActivity.this.latitude));
                            intent.putExtra("lon", Double.valueOf(AddPotentialActivity.this.longitude));
                            intent.putExtra("user_name", customerNameView.getText().toString().trim());
                            startActivityForResult(intent, LOCATION_REQUEST_CODE);
                        }
                    });
                    locationHelper.setIsFirstSet(true);
                    locationHelper.startLocation();
                }
            });
        } else {
            // A cached coordinate exists, so the map picker opens without waiting for a new fix.
            openMapPicker(1);
        }
    }

    /**
     * 打开地图选点界面
     */
    private void openMapPicker(int requestType) {
        // Opens the map screen with the current coordinates and the customer name; its answer
        // returns with result code 2009.
        Intent intent = new Intent(AddPotentialActivity.this, LocationDemo.class);
        intent.putExtra("lat", Double.valueOf(latitude));
        intent.putExtra("lon", Double.valueOf(longitude));
        intent.putExtra("user_name", customerNameView.getText().toString().trim());
        startActivityForResult(intent, LOCATION_REQUEST_CODE);
    }

    /**
     * Rebuilds followStaffIds and the shown names from followList, and hides the row when the
     * server's isShowFollows is not 1. userMsgBean must already be loaded.
     */
    private void refreshFollowers(){
        // Reset first so ids from an earlier call never stay in the string sent on save.
        followStaffIds="";
        if (userMsgBean.data.isShowFollows==1){
            followerLayout.setVisibility(View.VISIBLE);
            if (followList==null || followList.size()==0){
                followerView.setText(getResources().getString(R.string.empty));
            }
            else{
                // Each name and id gets a trailing comma, and the last comma is then cut off. For
                // followers with ids 7 and 9 this gives "7,9".
                String followStaffNames="";
                for (UserMsgBean.UserMsgDetail.UserMsg.FollowsBean followsBean:followList){
                    followStaffNames += (followsBean.name+",");
                    followStaffIds += (followsBean.id+",");
                }
                followStaffIds=followStaffIds.substring(0,followStaffIds.length()-1);
                followerView.setText(followStaffNames.substring(0,followStaffNames.length()-1));
            }
        }
        else{
            followerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Consumes the back key and asks for confirmation through the same dialog as the action-bar
     * back button; returning true stops the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键时弹出编辑提示
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
