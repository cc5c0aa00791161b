/*
 * Shows one potential customer as four selectable tabs whose content goes into a single frame,
 * with action-bar buttons that change per tab. onCreate reads the customer id, name and a
 * from_message flag from the launching Intent, then opens either the first tab or, when the flag
 * is 1, the fourth tab with editing hidden. Tab clicks go through onClick to showTab, which clears
 * every tab's selected state, marks one and swaps in a lazily created fragment. The stored id and
 * name are forwarded to the picture, edit and add-contact screens.
 */
package com.fentevik.iot_device.activity.potential;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.AddContactsActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.fragment.potential.PotentialActionFragment;
import com.fentevik.iot_device.fragment.potential.PotentialContactsFragment;
import com.fentevik.iot_device.fragment.potential.PotentialMsgFragment;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 潜在客户详情
 */
public class PotentialDetailActivity extends Activity {

    @ViewInject(R.id.customer_detail_rl1)
    private RelativeLayout tabInfoLayout;
    @ViewInject(R.id.customer_detail_rl2)
    private RelativeLayout tabPicLayout;
    @ViewInject(R.id.customer_detail_rl3)
    private RelativeLayout tabFollowLayout;
    @ViewInject(R.id.customer_detail_rl4)
    private RelativeLayout tabOrderLayout;

    @ViewInject(R.id.customer_detail_no_data)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.customer_detail_content_ll)
    private LinearLayout contentLayout;


    /**
     * Each fragment is created on the first showTab call for its tab and kept in these fields, so
     * later tab switches reuse the same instance instead of building a new one.
     */
    private PotentialMsgFragment infoFragment;
    private PotentialContactsFragment followFragment;
    private PotentialActionFragment orderFragment;

    /**
     * Read once in onCreate and set to 0 when the launching Intent carries no potential_id; it is
     * then forwarded as potential_id or user_id to the screens this activity opens.
     */
    private int potentialId;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;

    private String potentialName;

    //消息列表跳转过来:1
    private int fromMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potential_detail);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(PotentialDetailActivity.this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.potential_customer_detail));

        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);

        //从列表过来的id和姓名
        potentialId = getIntent().getIntExtra("potential_id", 0);
        potentialName = getIntent().getStringExtra("potential_name");
        fromMessage = getIntent().getIntExtra("from_message", 0);

        // Any value other than 1, including the 0 default when the extra is absent, opens the
        // basic info tab; a value of 1 opens tab 3 and hides the edit button, which stays visible
        // otherwise.
        if (fromMessage != 1) {
            loadDefaultTab();
        } else {
            editButton.setVisibility(View.GONE);
            showTab(3);
        }

    }

    //默认显示第一个基本信息tab
    private void loadDefaultTab() {
        showTab(0);
    }

    @OnClick({R.id.customer_detail_rl1, R.id.customer_detail_rl2, R.id.customer_detail_rl3,
            R.id.customer_detail_rl4, R.id.actionbar_back, R.id.actionbar_edit, R.id.actionbar_add_device1,
            2131231968})
    public void onClick(View v) {
        // Each tab case also sets which action-bar button is visible: only the first tab shows
        // edit and only the third shows the add button, so a new tab needs its own visibility pair
        // here.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.customer_detail_rl1:
                editButton.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.GONE);
                showTab(0);
                break;
            case R.id.customer_detail_rl2:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                // Index 1 only marks the picture tab as selected and does not replace the frame's
                // fragment, so the previous tab's content stays in the frame while
                // PotentialPicActivity, started next, shows the pictures.
                showTab(1);
                Intent intent = new Intent(this, PotentialPicActivity.class);
                intent.putExtra("potential_id", potentialId);
                startActivity(intent);
                break;
            case R.id.customer_detail_rl3:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.VISIBLE);
                showTab(2);
                break;
            case R.id.customer_detail_rl4:
                showTab(3);
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                break;
            case R.id.actionbar_edit:
                Intent intent1 = new Intent(this, AddPotentialActivity.class);
                intent1.putExtra("potential_id", potentialId);
                startActivity(intent1);
                break;
            case R.id.actionbar_add_device1:
                Intent i = new Intent(this, AddContactsActivity.class);
                // The add-contact screen receives the same customer id and name under the user_id
                // and user_name keys.
                i.putExtra("user_id", potentialId);
                i.putExtra("user_name", potentialName);
                startActivity(i);
                break;
        }
    }

    /**
     * Callers pass 0 to 3. resetTabs runs first so exactly one tab layout ends up selected, and
     * any other index leaves all four unselected with the frame unchanged. Indexes 0, 2 and 3
     * commit a replace into customer_detail_frame, while index 1 commits nothing.
     */
    public void showTab(int idx) {
        resetTabs();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (idx) {
            case 0:
                tabInfoLayout.setSelected(true);
                if (infoFragment == null) {
                    infoFragment = new PotentialMsgFragment();
                }
                ft.replace(R.id.customer_detail_frame, infoFragment);
                ft.commit();
                break;
            case 1:
                tabPicLayout.setSelected(true);
                break;
            case 2:
                tabFollowLayout.setSelected(true);
                if (followFragment == null) {
                    followFragment = new PotentialContactsFragment();
                }
                ft.replace(R.id.customer_detail_frame, followFragment);
                ft.commit();
                break;
            case 3:
                tabOrderLayout.setSelected(true);
                if (orderFragment == null) {
                    orderFragment = new PotentialActionFragment();
                }
                ft.replace(R.id.customer_detail_frame, orderFragment);
                ft.commit();
                break;
        }
    }

    private void resetTabs() {
        tabInfoLayout.setSelected(false);
        tabPicLayout.setSelected(false);
        tabFollowLayout.setSelected(false);
        tabOrderLayout.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call below so the Umeng analytics agent sees both the resume and
        // the pause of this screen; removing either call leaves the two unbalanced.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
