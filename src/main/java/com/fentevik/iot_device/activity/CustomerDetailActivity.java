/*
 * Shows one customer's details under a row of five tabs. The first three tabs swap a fragment into
 * the customer_detail_frame container; the last two only highlight their tab and open the
 * customer's order list or compressor selection as a separate screen. onCreate reads the customer
 * id from the launching intent, starts loadCustomerInfo and picks the opening tab: index 1 with
 * the edit action hidden when from_message is 1, otherwise index 0. The server reply fills
 * loginStatus and customerName, which the edit and add-contact actions pass on, so before it
 * arrives those actions send 0 and null. A 404 in the reply body or as an HTTP error clears the
 * saved mobile and opens LoginActivity.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.fragment.customer.CustomerActionFragment;
import com.fentevik.iot_device.fragment.customer.CustomerContactsFragment;
import com.fentevik.iot_device.fragment.customer.CustomerMsgFragment;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderListActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CustomerDetailActivity extends Activity {
    @ViewInject(R.id.customer_detail_rl1)
    private RelativeLayout infoTabLayout;
    @ViewInject(R.id.customer_detail_rl2)
    private RelativeLayout contactTabLayout;
    @ViewInject(R.id.customer_detail_rl3)
    private RelativeLayout deviceTabLayout;
    @ViewInject(R.id.customer_detail_rl4)
    private RelativeLayout orderTabLayout;
    @ViewInject(R.id.customer_detail_rl5)
    private RelativeLayout compressorTabLayout;

    @ViewInject(R.id.customer_detail_no_data)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.customer_detail_content_ll)
    private LinearLayout contentLayout;

    /**
     * Each fragment is created the first time selectTab needs it and then reused, so returning to
     * a tab puts the same instance back into the frame instead of a new one.
     */
    private CustomerMsgFragment infoFragment;
    private CustomerActionFragment contactFragment;
    private CustomerContactsFragment deviceFragment;
    /**
     * Comes from the "user_id" extra and is 0 when that extra is absent; it is sent to the server
     * and forwarded to every screen opened from here.
     */
    private int customerId;
    /**
     * A value of 1 means the screen was opened from a message, which starts on tab index 1 with
     * the edit action hidden; any other value starts on index 0.
     */
    private int fromMessage;

    /**
     * Status field of the loaded customer record, forwarded as "mod_login_status" to the edit
     * screen; it stays 0 until loadCustomerInfo succeeds.
     */
    private int loginStatus;
    private String userId;
    private String token;

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView back;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDevice;
    @ViewInject(R.id.actionbar_edit)
    private TextView editTextView;

    private String passedUserName;
    private String customerName;//添加联系人时传递的客户名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        // Injection must run before the action bar and buttons below are touched, since the
        // @ViewInject fields are null until it fills them.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.customer_detail));

        back.setVisibility(View.VISIBLE);
        editTextView.setVisibility(View.VISIBLE);

        customerId = getIntent().getIntExtra("user_id",0);
        passedUserName = getIntent().getStringExtra("user_name");
        fromMessage = getIntent().getIntExtra("from_message",0);
        userId = (String) PrefsUtils.getValue(this,"uid","");
        token = (String) PrefsUtils.getValue(this, "token", "");

        // The request is asynchronous, so the opening tab is shown at once and the reply updates
        // the fields and layouts later.
        loadCustomerInfo();
        if (fromMessage != 1) {
            selectDefaultTab();
        } else {
            editTextView.setVisibility(View.GONE);
            selectTab(1);
        }
    }

    private void selectDefaultTab() {
        selectTab(0);
    }

    /**
     * Besides switching tabs, these clicks choose the visible action-bar button: the first tab
     * shows edit, the second shows neither, and the third shows the add button, which opens
     * AddContactsActivity.
     */
    @OnClick({R.id.customer_detail_rl1, R.id.customer_detail_rl2, R.id.customer_detail_rl3, R.id.customer_detail_rl4,
            R.id.actionbar_back,R.id.actionbar_edit,R.id.customer_detail_rl5,R.id.customer_detail_rl6,R.id.actionbar_add_device1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_detail_rl1:
                editTextView.setVisibility(View.VISIBLE);
                addDevice.setVisibility(View.GONE);
                selectTab(0);
                break;
            case R.id.customer_detail_rl2:
                editTextView.setVisibility(View.GONE);
                addDevice.setVisibility(View.GONE);
                selectTab(1);
                break;
            case R.id.customer_detail_rl3:
                editTextView.setVisibility(View.GONE);
                addDevice.setVisibility(View.VISIBLE);
                selectTab(2);
                break;
            // Indexes 3 and 4 hold no fragment, so selecting them only highlights the tab while
            // the fragment already in the frame stays behind the newly started activity.
            case R.id.customer_detail_rl4:
                selectTab(3);
                Intent intent= new Intent(CustomerDetailActivity.this,OrderListActivity.class);
                intent.putExtra("cid", customerId);
                startActivity(intent);
                break;
            case R.id.customer_detail_rl5:
                selectTab(4);
                Intent intent2= new Intent(CustomerDetailActivity.this,AirCompressorSelectActivity.class);
                // The two targets receive the customer id under different keys: "cid" for the
                // order list and "user_id" here.
                intent2.putExtra("user_id", customerId);
                intent2.putExtra("from_customer", true);
                startActivity(intent2);
                break;
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_edit:
                Intent userMsgModIntent = new Intent(this,UserMessageModActivity.class);
                userMsgModIntent.putExtra("to_save_id", customerId);
                userMsgModIntent.putExtra("mod_login_status", loginStatus);
                startActivity(userMsgModIntent);
                break;
            case R.id.actionbar_add_device1:
                Intent addContactsIntent = new Intent(this, AddContactsActivity.class);
                addContactsIntent.putExtra("user_id", customerId);
                addContactsIntent.putExtra("user_name", customerName);
                startActivity(addContactsIntent);
                break;
        }
    }

    /**
     * 从服务器获取顾客的相关信息
     */
    private void loadCustomerInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as text, so a screen opened without a "user_id" extra asks for id "0".
        params.put("id", String.valueOf(customerId));

        // Posts to backupBaseUrl, which DomainChangeActivity points at the chosen company's
        // server. The request code 0 is passed in but the callback never checks it.
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userMod, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                // The reply is parsed twice: first as CommonRespBean for code and msg, then, only
                // when the code is 0, as UserMsgBean for the nested customer info. If the first
                // parse returns null, nothing happens.
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);

                if (respBean != null) {
                    if (respBean.code == 0) {
                        UserMsgBean userMsgBean = JSON.parseObject(response, UserMsgBean.class);
                        loginStatus = userMsgBean.data.info.status;
                        customerName = userMsgBean.data.info.username;
                    } else if (respBean.code == 3232) {
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        AppUtils.setTextEnabled(CustomerDetailActivity.this, editTextView, false);
                    } else if (respBean.code == 404) {
                        Toast.makeText(CustomerDetailActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(CustomerDetailActivity.this, "mobile", "");
                        Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    } else {
                        Toast.makeText(CustomerDetailActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure() {
                Toast.makeText(CustomerDetailActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(int code) {
                // Any other HTTP error code is ignored without a message.
                if (code == 404) {
                    PrefsUtils.putValue(CustomerDetailActivity.this, "mobile", "");
                    Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Clears every tab first so that at most one stays highlighted. Indexes 0 to 2 then replace
     * the frame's fragment and commit; 3 and 4 only highlight. Any other index leaves all tabs
     * unselected and commits nothing.
     */
    public void selectTab(int index) {
        clearTabSelection();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        switch (index) {
            case 0:
                infoTabLayout.setSelected(true);

                if (infoFragment == null) {
                    infoFragment = new CustomerMsgFragment();
                }

                transaction.replace(R.id.customer_detail_frame,infoFragment);
                transaction.commit();
                break;
            case 1:
                contactTabLayout.setSelected(true);

                if (contactFragment == null) {
                    contactFragment = new CustomerActionFragment();
                }

                transaction.replace(R.id.customer_detail_frame,contactFragment);
                transaction.commit();
                break;
            case 2:
                deviceTabLayout.setSelected(true);

                if (deviceFragment == null){
                    deviceFragment = new CustomerContactsFragment();
                }

                transaction.replace(R.id.customer_detail_frame,deviceFragment);
                transaction.commit();
                break;
            case 3:
                orderTabLayout.setSelected(true);
                break;
            case 4:
                compressorTabLayout.setSelected(true);
                break;
            default:
                break;
        }
    }


    /**
     * Must cover all five tab layouts, because a tab left out here would stay highlighted
     * alongside the newly selected one.
     */
    private void clearTabSelection() {
        infoTabLayout.setSelected(false);
        contactTabLayout.setSelected(false);
        deviceTabLayout.setSelected(false);
        orderTabLayout.setSelected(false);
        compressorTabLayout.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
