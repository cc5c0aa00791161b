/*
 * Shows flow meters in three tabs (all, online and offline), each a fragment swapped into the
 * single container R.id.flow_frameLayout, and also opens a search screen or an add-meter screen.
 * initView reads the user id, binds the tab views and loads the all tab, while loadData sets up
 * the action bar. initViewListener uses the views found in initView, so it needs initView to have
 * run first. A search result with code 100 or 200 has its flow id and name passed back to this
 * screen's caller as result 100, and the screen then closes.
 */
package com.fentevik.iot_device.activity.energy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.flowmeter.AddFlowMeterActivity;
import com.fentevik.iot_device.fragment.flow.FLowOfflineFragment;
import com.fentevik.iot_device.fragment.flow.FlowAllFragment;
import com.fentevik.iot_device.fragment.flow.FlowOnlineFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FlowSelectActivity extends BaseActivity {
    /**
     * Read from the "user_id" intent extra, which is -1 when absent, and forwarded unchanged to
     * the search screen.
     */
    public int userId;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;
    /**
     * Index of the current tab: 0 all, 1 online, 2 offline. It starts at 0 to match the default
     * tab, is only changed by tab clicks, and is sent to the add screen as "flow_type".
     */
    private int selectedTab;
    /**
     * Each tab fragment is created on first use and then reused, so returning to a tab reattaches
     * the same instance through replace.
     */
    protected FlowOnlineFragment onlineFragment;
    protected FlowAllFragment allFragment;
    protected FLowOfflineFragment offlineFragment;
    private View allTabBar;
    private View onlineTabBar;
    private View offlineTabBar;
    private TextView allTabText;
    private TextView onlineTabText;
    private TextView offlineTabText;
    @ViewInject(R.id.flow_search)
    private LinearLayout searchLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flow_select;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        userId = getIntent().getIntExtra("user_id", -1);
        allTabText = (TextView) findViewById(R.id.tv1);
        onlineTabText = (TextView) findViewById(R.id.tv2);
        offlineTabText = (TextView) findViewById(R.id.tv3);
        allTabBar = findViewById(R.id.bar1);
        onlineTabBar = findViewById(R.id.bar2);
        offlineTabBar = findViewById(R.id.bar3);
        // Must come after the findViewById calls above, because selectTab(0) dereferences
        // allTabText.
        showDefaultFragment();
    }

    @Override
    protected void loadData() {
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.flow_meter));
        backButton.setVisibility(View.VISIBLE);
        addDeviceButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initViewListener() {
        allTabText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab handler does the same four steps: record the index, highlight the tab
                // text, show only its own underline bar, and replace the container with its
                // fragment.
                selectedTab = 0;
                selectTab(0);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // 开启事务
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                allTabBar.setVisibility(View.VISIBLE);
                onlineTabBar.setVisibility(View.GONE);
                offlineTabBar.setVisibility(View.GONE);

                // Normally already set by showDefaultFragment, so this branch only creates a
                // fragment if that field is still null.
                if (allFragment == null) {
                    allFragment = new FlowAllFragment();
                }

                // 替换并且提交
                transaction.replace(R.id.flow_frameLayout, allFragment);
                transaction.commit();

            }
        });
        onlineTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                selectTab(1);
                FragmentManager fragmentManager = getSupportFragmentManager();

                // 开启事务
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                allTabBar.setVisibility(View.GONE);
                onlineTabBar.setVisibility(View.VISIBLE);
                offlineTabBar.setVisibility(View.GONE);

                if (onlineFragment == null) {
                    onlineFragment = new FlowOnlineFragment();
                }

                // 替换并且提交
                transaction.replace(R.id.flow_frameLayout, onlineFragment);
                transaction.commit();

            }
        });
        offlineTabText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTab = 2;
                selectTab(2);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                allTabBar.setVisibility(View.GONE);
                onlineTabBar.setVisibility(View.GONE);
                offlineTabBar.setVisibility(View.VISIBLE);
                if (offlineFragment == null) {
                    offlineFragment = new FLowOfflineFragment();
                }

                // 替换并且提交
                transaction.replace(R.id.flow_frameLayout, offlineFragment);
                transaction.commit();

            }
        });

        // The search screen is opened for a result so that a flow chosen there can come back
        // through onActivityResult.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlowSelectActivity.this, SearchActivity.class);
                // Search type 101 and "for_sel" are passed through as given. The request code 1 is
                // never read back, because onActivityResult switches on the result code alone.
                intent.putExtra("search_type", 101);
                intent.putExtra("for_sel", true);
                intent.putExtra("user_id", userId);
                startActivityForResult(intent, 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlowSelectActivity.this, AddFlowMeterActivity.class);
                // Passes the current tab index, so an add started from the offline tab sends 2.
                intent.putExtra("flow_type", selectedTab);
                startActivity(intent);
            }
        });
    }


    /**
     * 清除掉所有的选中状态。
     */
    private void clearTabSelection() {
        allTabText.setSelected(false);
        onlineTabText.setSelected(false);
        offlineTabText.setSelected(false);
    }

    /**
     * Clears all three tabs first, so at most one is selected. An index outside 0 to 2 leaves none
     * selected.
     */
    public void selectTab(int index) {
        clearTabSelection();
        switch (index) {
            case 0:
                allTabText.setSelected(true);
                break;
            case 1:
                onlineTabText.setSelected(true);
                break;
            case 2:
                offlineTabText.setSelected(true);
                break;
        }

    }

    /**
     * 初始化时设置默认加载的fragment
     */
    private void showDefaultFragment() {
        selectTab(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Unlike the tab handlers, this always builds a new FlowAllFragment and overwrites the
        // field.
        allFragment = new FlowAllFragment();
        transaction.replace(R.id.flow_frameLayout, allFragment);
        transaction.commit();
    }

    //重写父类方法

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the superclass first, then handles the flow selection by result code.
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100 and 200 share one path and are both returned as 100. For example, if
        // search returns 200 with flow_id 7, this screen's caller gets 100 with flow_id 7 and the
        // same name. A missing flow_id becomes -1.
        switch (resultCode) {
            case 100:
            case 200:
                // With null data, nothing is returned and this screen stays open.
                if (data != null) {
                    int deviceId = data.getIntExtra("flow_id", -1);
                    String deviceName = data.getStringExtra("flow_name");
                    Intent resultData = new Intent();
                    resultData.putExtra("flow_id", deviceId);
                    resultData.putExtra("flow_name", deviceName);
                    // The result must be set before finish() so that it reaches the activity that
                    // started this screen.
                    setResult(100, resultData);
                    finish();
                }
                break;
        }
    }
}
