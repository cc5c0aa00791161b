/*
 * Lets the user pick an electricity meter from three tabbed lists (all, online, offline) or
 * through a search screen, and returns the choice to the caller. BaseActivity's layout and setup
 * hooks build the screen: initView looks up the tabs and shows the "all" fragment, loadData sets
 * up the action bar, and initViewListener wires the clicks. Each tab marks itself selected, shows
 * its indicator bar and swaps its fragment into the same container. A result of 108 or 200 from a
 * child screen is relayed as 200 with "ele_id" and "ele_name", and this activity then finishes.
 */
package com.fentevik.iot_device.activity.energy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.fragment.electric.EleAllFragmentForSelect;
import com.fentevik.iot_device.fragment.electric.EleOfflineFragmentForSelect;
import com.fentevik.iot_device.fragment.electric.EleOnlineFragmentForSelect;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.AddElectricityMeterActivity;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ElectricSelectActivity extends BaseActivity {

    /**
     * Bars under the tabs; the click handlers make exactly one of them visible.
     */
    private View allIndicator;
    private View onlineIndicator;
    private View offlineIndicator;
    private int selectedTab;

    /**
     * Read from the "user_id" extra (-1 when absent) and forwarded to the search screen.
     */
    public int userId;

    private TextView allTab;
    private TextView onlineTab;
    private TextView offlineTab;

    /**
     * One instance per tab, kept so switching back to a tab reuses the same fragment rather than
     * creating a new one.
     */
    protected EleAllFragmentForSelect allFragment;
    protected EleOnlineFragmentForSelect onlineFragment;
    protected EleOfflineFragmentForSelect offlineFragment;

    @ViewInject(R.id.flow_search)
    private LinearLayout searchLayout;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;

    @Override
    protected int getLayoutId() {
        return R.layout.ele_select_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Injection fills the annotated fields; the tab and indicator views are then looked up by
        // id.
        ViewUtils.inject(this);
        userId = getIntent().getIntExtra("user_id", -1);
        allTab = (TextView) findViewById(R.id.tv1);
        onlineTab = (TextView) findViewById(R.id.tv2);
        offlineTab = (TextView) findViewById(R.id.tv3);
        allIndicator = findViewById(R.id.bar1);
        onlineIndicator = findViewById(R.id.bar2);
        offlineIndicator = findViewById(R.id.bar3);
        // The "all" tab is selected first, but its indicator is not changed here, so which bar
        // shows at start depends on the layout.
        showDefaultFragment();
    }

    @Override
    protected void loadData() {
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.electricity_meter));
        backButton.setVisibility(View.VISIBLE);
        addDeviceButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViewListener() {
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab state, indicator and fragment are updated together; each of the three
                // handlers repeats this pattern for its own index.
                selectTab(0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                allIndicator.setVisibility(View.VISIBLE);
                onlineIndicator.setVisibility(View.GONE);
                offlineIndicator.setVisibility(View.GONE);
                if (allFragment == null) {
                    allFragment = new EleAllFragmentForSelect();
                }
                // replace removes whatever fragment is in the container, so only one list is
                // attached at a time.
                transaction.replace(R.id.flow_frameLayout, allFragment);
                transaction.commit();
            }
        });
        onlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                allIndicator.setVisibility(View.GONE);
                onlineIndicator.setVisibility(View.VISIBLE);
                offlineIndicator.setVisibility(View.GONE);
                if (onlineFragment == null) {
                    onlineFragment = new EleOnlineFragmentForSelect();
                }
                transaction.replace(R.id.flow_frameLayout, onlineFragment);
                transaction.commit();
            }
        });
        offlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 2;
                selectTab(2);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                allIndicator.setVisibility(View.GONE);
                onlineIndicator.setVisibility(View.GONE);
                offlineIndicator.setVisibility(View.VISIBLE);
                if (offlineFragment == null) {
                    offlineFragment = new EleOfflineFragmentForSelect();
                }
                transaction.replace(R.id.flow_frameLayout, offlineFragment);
                transaction.commit();

            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElectricSelectActivity.this, SearchActivity.class);
                // Search type 108 and "for_sel" ask the search screen for selection mode; its
                // reply comes back through onActivityResult.
                intent.putExtra("search_type", 108);
                intent.putExtra("user_id", ElectricSelectActivity.this.userId);
                intent.putExtra("for_sel",true);
                // The request code is not checked on return; only resultCode decides what happens.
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
                Intent intent = new Intent(ElectricSelectActivity.this, AddElectricityMeterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Clears the selected state on all three tabs so selectTab can then mark one.
     */
    private void resetTabs() {
        allTab.setSelected(false);
        onlineTab.setSelected(false);
        offlineTab.setSelected(false);
    }

    /**
     * Index 0, 1 or 2 selects all, online or offline; any other index leaves no tab selected.
     */
    public void selectTab(int index) {
        resetTabs();
        switch (index) {
            case 0:
                allTab.setSelected(true);
                break;
            case 1:
                onlineTab.setSelected(true);
                break;
            case 2:
                offlineTab.setSelected(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both 108 and 200 are treated as a finished pick; data without the extras is relayed as
        // null strings.
        switch (resultCode)
        {
            case 108:
            case 200:
                if (data != null) {
                    String returnValue = data.getStringExtra("ele_id");
                    String returnName = data.getStringExtra("ele_name");
                    Intent intent2 = new Intent();
                    intent2.putExtra("ele_id", returnValue);
                    intent2.putExtra("ele_name", returnName);
                    setResult(200, intent2);
                    finish();
                }
                break;
        }
    }

    /**
     * Creates a new "all" fragment each time it runs, replacing any instance kept in allFragment.
     */
    private void showDefaultFragment() {
        selectTab(0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        allFragment = new EleAllFragmentForSelect();
        transaction.replace(R.id.flow_frameLayout, allFragment);
        transaction.commit();
    }
}
