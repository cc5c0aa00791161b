/*
 * Hosts the user-management screen and picks its layout from the "level" preference stored on the
 * device. Level 1 gets a two-tab strip that swaps a SuperUserFragment2 or a NormalUserFragment2
 * into frameLayout1. Level 2 gets only the normal-user fragment, under a title that a background
 * request fills with the user total. currentTab records which tab is showing and is passed on to
 * the add-user and search screens. A RESULT_OK return rebuilds the fragment that matches the
 * returned user type.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.fragment.NormalUserFragment2;
import com.fentevik.iot_device.fragment.SuperUserFragment2;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserManageActivity extends Activity {
    @ViewInject(R.id.user_manager_title)
    private TextView titleView;
    @ViewInject(R.id.user_manager_tab)
    private LinearLayout tabLayout;
    @ViewInject(R.id.user_manage_left)
    private TextView leftTabView;
    @ViewInject(R.id.user_manage_right)
    private TextView rightTabView;

    /**
     * currentTab is 1 for the super-user tab and 2 for the normal-user tab. It stays 0 when the
     * stored level is neither 1 nor 2, because setupTabs then takes neither branch.
     */
    private int currentTab, userLevel;
    /**
     * Cached so that tab clicks reuse one instance; onActivityResult replaces both with new
     * instances.
     */
    private SuperUserFragment2 leftFragment;
    private NormalUserFragment2 rightFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);

        // Must run before setupTabs, which reads and changes the injected views.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        // Defaults to 0 when no level is stored, which leaves both branches of setupTabs untaken
        // and frameLayout1 empty.
        userLevel = (int) PrefsUtils.getValue(this, "level", 0);
        setupTabs();
    }

    @OnClick({R.id.user_manage_back, R.id.user_manage_left, R.id.user_manage_right, R.id.iv_add_user, R.id.customer_search})
    public void onClick(View v) {
        // A transaction is opened for every click but committed only in the two tab cases.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.user_manage_back:
                finish();
                break;
            case R.id.user_manage_left:
                // currentTab is set before the level check, so it becomes 1 even when the
                // no-permission toast is shown instead.
                currentTab = 1;
                // Only level 1 may open the super-user tab; setupTabs shows the tab strip only for
                // that level.
                if (userLevel == 1) {
                    leftTabView.setTextColor(getResources().getColor(R.color.login_button_color));
                    leftTabView.setBackground(getResources().getDrawable(R.drawable.bg_white_left));
                    rightTabView.setTextColor(getResources().getColor(R.color.white));
                    rightTabView.setBackgroundResource(0);
                    // Created on the first click and then kept, so switching back and forth reuses
                    // the same fragment.
                    if (leftFragment == null) {
                        leftFragment = new SuperUserFragment2();
                    }
                    fragmentTransaction.replace(R.id.frameLayout1, leftFragment);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_manage_right:
                currentTab = 2;
                leftTabView.setTextColor(getResources().getColor(R.color.white));
                leftTabView.setBackgroundResource(0);
                rightTabView.setTextColor(getResources().getColor(R.color.login_button_color));
                rightTabView.setBackground(getResources().getDrawable(R.drawable.bg_white_right));
                if (rightFragment == null) {
                    rightFragment = new NormalUserFragment2();
                }
                fragmentTransaction.replace(R.id.frameLayout1, rightFragment);
                fragmentTransaction.commit();
                break;
            case R.id.iv_add_user:
                Intent addIntent = new Intent(UserManageActivity.this,
                        UserMessageModActivity.class);
                Bundle bundle = new Bundle();
                // to_save_id 0 and add_user_type equal to currentTab go to UserMessageModActivity;
                // onActivityResult does not check request code 400 and acts on any RESULT_OK.
                bundle.putInt("to_save_id", 0);
                bundle.putInt("add_user_type", currentTab);
                addIntent.putExtras(bundle);
                startActivityForResult(addIntent, 400);
                break;
            case R.id.customer_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                // search_type 105 is passed as is, together with the tab now shown.
                searchIntent.putExtra("search_type", 105);
                searchIntent.putExtra("add_user_type", currentTab);
                startActivity(searchIntent);
                break;
        }
    }

    private void setupTabs() {
        // Level 1 starts on the super-user tab with the strip shown and the title hidden. Level 2
        // starts on the normal-user tab with the strip hidden and the title shown, so only level 2
        // can get the count from loadUserCount.
        if (userLevel == 1) {
            currentTab = 1;
            tabLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
            leftFragment = new SuperUserFragment2();
            fragmentTransaction1.replace(R.id.frameLayout1, leftFragment);
            fragmentTransaction1.commit();
        } else if (userLevel == 2) {
            // Asks for level-3 users, page 1, only to read the total for the title.
            loadUserCount(3);
            currentTab = 2;
            tabLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);

            leftTabView.setTextColor(getResources().getColor(R.color.white));
            leftTabView.setBackgroundResource(0);
            rightTabView.setTextColor(getResources().getColor(R.color.login_button_color));
            rightTabView.setBackground(getResources().getDrawable(R.drawable.bg_white_right));
            FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
            rightFragment = new NormalUserFragment2();
            fragmentTransaction1.replace(R.id.frameLayout1, rightFragment);
            fragmentTransaction1.commit();
        }
    }

    /**
     * The parameter shadows the userLevel field, so the value sent as userlevel is the argument,
     * which setupTabs passes as 3. Error and failure are ignored, leaving the title without a
     * count.
     */
    private void loadUserCount(int userLevel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userlevel", String.valueOf(userLevel));
        map.put("currentPage", String.valueOf(1));
        HttpHelper.postRequest(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userList, map, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String result) {
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                // The body is parsed twice: first as CommonRespBean to read code, and then as
                // UserListBean only when code is 0.
                if (bean.code == 0) {
                    UserListBean userListBean = JSON.parseObject(result, UserListBean.class);
                    if (titleView.getVisibility() == View.VISIBLE) {
                        // Written only if titleView is visible when the reply is handled; with a
                        // total of 12 the title reads the kehu string followed by (12).
                        titleView.setText(getResources().getString(R.string.kehu) + "(" + String.valueOf(userListBean.data.total) + ")");
                    }
                }
            }

            @Override
            public void error(int errorCode) {

            }

            @Override
            public void failure() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and data must then be non-null because its extra is read
        // directly.
        switch (resultCode) {
            case RESULT_OK:
                // A returned user_type of 2 selects tab 1, the super-user tab. Any other value,
                // including a missing extra read as 0, selects tab 2. Both branches build a fresh
                // fragment in place of the cached one.
                if (data.getIntExtra("user_type", 0) == 2) {
                    currentTab = 1;
                    leftTabView.setTextColor(getResources().getColor(R.color.login_button_color));
                    leftTabView.setBackground(getResources().getDrawable(R.drawable.bg_white_left));
                    rightTabView.setTextColor(getResources().getColor(R.color.white));
                    rightTabView.setBackgroundResource(0);
                    FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
                    leftFragment = new SuperUserFragment2();
                    fragmentTransaction1.replace(R.id.frameLayout1, leftFragment);
                    fragmentTransaction1.commit();
                } else {
                    currentTab = 2;
                    leftTabView.setTextColor(getResources().getColor(R.color.white));
                    leftTabView.setBackgroundResource(0);
                    rightTabView.setTextColor(getResources().getColor(R.color.login_button_color));
                    rightTabView.setBackground(getResources().getDrawable(R.drawable.bg_white_right));
                    FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
                    rightFragment = new NormalUserFragment2();
                    fragmentTransaction1.replace(R.id.frameLayout1, rightFragment);
                    fragmentTransaction1.commit();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below for Umeng session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
