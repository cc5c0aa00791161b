/*
 * Shows one contact's full record, fetched by the id passed in the contacts_id extra. onCreate
 * sets up the action bar and reads the extras and stored values. Each onResume then requests the
 * detail again while a network is available, so edits made in AddContactsActivity appear on
 * return. handleDetailResponse fills the text views, turns numeric flags into yes/no and
 * male/female labels, hides call buttons for empty numbers, and keeps the business id. The edit
 * button and the three call buttons then read back what it set: businessId and the numbers shown
 * in the phone views.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsDetailBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 
 * 文件名：ContactsDetailActivity
 * 描  述：联系人详情
 *
 */
public class ContactsDetailActivity extends Activity{
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;  //返回键
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;   //编辑
    @ViewInject(R.id.contacts_detail_tv1)
    private TextView nameView;     //姓名
    @ViewInject(R.id.contacts_detail_tv2)
    private TextView jobView;      //职位
    @ViewInject(R.id.contacts_detail_tv4)
    private TextView companyView;//公司
    @ViewInject(R.id.contacts_detail_tv5)
    private TextView workPhoneView;//工作手机
    @ViewInject(R.id.contacts_detail_tv6)
    private TextView privatePhoneView;//私人手机
    @ViewInject(R.id.contacts_detail_tv7)
    private TextView officePhoneView;//办公电话
    @ViewInject(R.id.contacts_detail_tv8)
    private TextView faxView;//传真号码
    @ViewInject(R.id.contacts_detail_tv9)
    private TextView emailView;//电子邮箱
    @ViewInject(R.id.contacts_detail_tv10)
    private TextView sexView;//性别
    @ViewInject(R.id.contacts_detail_tv11)
    private TextView birthPlaceView;//出生地点
    @ViewInject(R.id.contacts_detail_tv12)
    private TextView birthdayView;//出生日期
    @ViewInject(R.id.contacts_detail_tv13)
    private TextView interestView;//兴趣爱好
    @ViewInject(R.id.contacts_detail_tv14)
    private TextView characterView;//性格类型
    @ViewInject(R.id.contacts_detail_tv15)
    private TextView smokingView;//是否吸烟
    @ViewInject(R.id.contacts_detail_tv16)
    private TextView drinkView;//是否喝酒
    @ViewInject(R.id.contacts_detail_tv17)
    private TextView relationView;//与我关系
    @ViewInject(R.id.contacts_detail_et1)
    private TextView remarkView;//备注
    
    @ViewInject(R.id.contacts_detail_call1)
    private ImageView callWorkButton;   //拨工作手机
    @ViewInject(R.id.contacts_detail_call2)
    private ImageView callPrivateButton;  //拨私人手机
    @ViewInject(R.id.contacts_detail_call3)
    private ImageView callOfficeButton;  //拨办公电话
    private String token;
    /**
     * Taken from the contacts_id extra; it is 0 when the extra is absent and is passed unchanged
     * to the detail request and the edit screen.
     */
    private int contactsId;//联系ID
    private String userId;

    /**
     * Stays 0 until a reply carries a non-zero bid; a later reply with bid 0 keeps the earlier
     * value.
     */
    private int businessId;//生意ID
    private int fromBusiness;//判断是否由生意详情跳转过来
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        // Binds the @ViewInject fields and the @OnClick handler from the layout just set, so it
        // must come before any use of those fields below.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.connect_people));
        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE); 
        
        // Runs in onCreate so contactsId is set before the first onResume sends the detail
        // request.
        readIntentArgs();
        
      
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The detail is reloaded on every resume, not only once; offline, a toast appears and the
        // views keep whatever they showed before.
        if(NetworkUtils.isNetworkAvailable(this)){
            //加载详情数据
            loadDetail();
        }else {
            Toast.makeText(this,R.string.net_unconnect,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载详情
     */
    private void loadDetail(){
        HashMap<String,String> params =new HashMap<String,String>();
        // Only the contact id is posted, and an id of 0 from a missing extra is sent as it is.
        params.put("id",String.valueOf(contactsId));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+ApiEndpoints.contactsDetail, params, 0, new HttpCallBackListener2(){

            @Override
            public void success(int statusCode, String response) {
                handleDetailResponse(response);
            }

            @Override
            public void error(HttpException error) {
                // Every request error gives the same toast and leaves the fields unchanged.
                Toast.makeText(ContactsDetailActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 处理详情数据
     * @param response
     */
    private void handleDetailResponse(String response) {
        // Parsed first as CommonRespBean for code and msg; the full ContactsDetailBean is parsed
        // only when code is 0.
        CommonRespBean comBean = JSON.parseObject(response,CommonRespBean.class);
        if(comBean.code==0){
            ContactsDetailBean detailBean = JSON.parseObject(response,ContactsDetailBean.class);
            
            // A non-zero bid is stored here, which later makes the edit button pass from=100 and
            // mod_business_id.
            if(detailBean.data.bid != 0){
                businessId = detailBean.data.bid;
            }
            

            // Flags map 0 to the no string and any other value, not only 1, to yes; for example
            // drink=2 shows yes.
            if(detailBean.data.drink==0){
                drinkView.setText(getResources().getString(R.string.no));
            }else{
                drinkView.setText(getResources().getString(R.string.yes));
            }
            if(detailBean.data.smoking==0){
                smokingView.setText(getResources().getString(R.string.no));
            }else{
                smokingView.setText(getResources().getString(R.string.yes));
            }
            nameView.setText(detailBean.data.name);
            jobView.setText(detailBean.data.job);
            companyView.setText(detailBean.data.company);
            workPhoneView.setText(detailBean.data.workPhone);
            // INVISIBLE hides the call icon but keeps its space in the row; TextUtils.isEmpty
            // treats both null and zero-length numbers as empty.
            if(TextUtils.isEmpty(detailBean.data.workPhone)){
                callWorkButton.setVisibility(View.INVISIBLE);
            }else{
                callWorkButton.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(detailBean.data.privatePhone)){
                callPrivateButton.setVisibility(View.INVISIBLE);
            }else{
                callPrivateButton.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(detailBean.data.officePhone)){
                callOfficeButton.setVisibility(View.INVISIBLE);
            }else{
                callOfficeButton.setVisibility(View.VISIBLE);
            }
            privatePhoneView.setText(detailBean.data.privatePhone);
            officePhoneView.setText(detailBean.data.officePhone);
            faxView.setText(detailBean.data.fax);
            emailView.setText(detailBean.data.email);
            // sex 0 shows the male label and any other value the female label.
            if(detailBean.data.sex==0){
                sexView.setText(getResources().getString(R.string.male));
            }else{
                sexView.setText(getResources().getString(R.string.female));
            }
            birthPlaceView.setText(detailBean.data.birthPlace);
            birthdayView.setText(detailBean.data.birthday);
            interestView.setText(detailBean.data.interest);
            characterView.setText(detailBean.data.character);
            relationView.setText(detailBean.data.relation);
            remarkView.setText(detailBean.data.remark);

        }else if(comBean.code==404){
            Toast.makeText(ContactsDetailActivity.this,comBean.msg,Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(ContactsDetailActivity.this,"mobile","");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);

            finish();
        }else{
            Toast.makeText(ContactsDetailActivity.this,comBean.msg,Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 读取用户信息及contacts_id
     */
    private void readIntentArgs(){
        // uid and token are read from stored preferences with empty-string defaults, and the casts
        // assume PrefsUtils returns them as Strings.
        userId = (String)PrefsUtils.getValue(this,"uid","");
        token = (String)PrefsUtils.getValue(this,"token","");
        // Missing extras fall back to 0.
        contactsId = getIntent().getIntExtra("contacts_id", 0);
        fromBusiness = getIntent().getIntExtra("from_business", 0);
    }

    @OnClick({R.id.actionbar_back,R.id.actionbar_edit,R.id.contacts_detail_call1,R.id.contacts_detail_call2,R.id.contacts_detail_call3})
    public void onClick(View v) {
        
        switch (v.getId()) {
        /**返回**/
            case R.id.actionbar_back:
                finish();
                break;
        /**修改**/
            case R.id.actionbar_edit:
                // The edit screen always gets the contact id, and gets from=100 and
                // mod_business_id only once a non-zero business id has been loaded.
                Intent intent1 = new Intent(this,AddContactsActivity.class);
                intent1.putExtra("contacts_id",contactsId);
                if(businessId != 0){
                    intent1.putExtra("from", 100);
                    intent1.putExtra("mod_business_id", businessId);
                }
                startActivity(intent1);
                break;
            case R.id.contacts_detail_call1:
                // Each call button checks the trimmed text of its number view, so a number made
                // only of spaces opens no dialog even though its button is visible.
                if(!TextUtils.isEmpty(workPhoneView.getText().toString().trim())){
                    confirmCall(workPhoneView);
                }
                break;
            case R.id.contacts_detail_call2:
                if(!TextUtils.isEmpty(privatePhoneView.getText().toString().trim())){
                    confirmCall(privatePhoneView);
                }
                break;
            case R.id.contacts_detail_call3:
                if(!TextUtils.isEmpty(officePhoneView.getText().toString().trim())){
                    confirmCall(officePhoneView);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 确认拨打电话
     */
    private void confirmCall(final TextView phoneView){
        // Both the dialog message and the dialed URI read the view's trimmed text, so the number
        // dialed is the one the view shows when the button is tapped.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getResources().getString(R.string.confirm_call) + phoneView.getText().toString().trim() + "?");
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the tel: number filled in and leaves placing
                // the call to the user.
                Intent intent1 = new Intent(Intent.ACTION_DIAL,  
                        Uri.parse("tel:"+phoneView.getText().toString().trim()));   
                // Starts the dialer activity in a new task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * UMeng统计End
     */
    @Override
    protected void onPause() {
        // Pairs with the MobclickAgent.onResume call in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
