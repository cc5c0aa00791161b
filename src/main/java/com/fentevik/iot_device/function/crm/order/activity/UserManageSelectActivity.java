/*
 * Shows the user-management screen and chooses between a super-user list and a normal-user list
 * using the "level" preference read in onCreate. setDefaultFragment picks the first list. The tab
 * clicks in onClick swap the fragment in frameLayout1 and restyle the two tab labels.
 * add_user_type follows whichever list is showing and is sent to UserMessageModActivity when
 * adding a user. onActivityResult reads the user_type returned from there to pick which list to
 * rebuild, and it passes search results on to this screen's caller.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.UserMessageModActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.function.crm.order.fragment.NormalUserFragment;
import com.fentevik.iot_device.function.crm.order.fragment.SuperUserFragment;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户管理的选择页面
 */

public class UserManageSelectActivity extends Activity {
    /**
     * Tab bar holding the two list labels; setDefaultFragment shows it only for level 1, while
     * level 2 sees the plain title instead.
     */
    @ViewInject(R.id.user_manager_tab)
    private LinearLayout tab;
    @ViewInject(R.id.user_manage_left)
    private TextView user_manage_left;
    @ViewInject(R.id.user_manage_right)
    private TextView user_manage_right;
    @ViewInject(R.id.user_manager_title)
    private TextView title;
    /**
     * Cached fragment instances reused by the tab clicks; setDefaultFragment and onActivityResult
     * overwrite them with new instances.
     */
    private NormalUserFragment normalUser;
    private SuperUserFragment superUser;
    /**
     * User type sent with the add-user request; it stays 0 if level is neither 1 nor 2 and no tab
     * has been clicked.
     */
    private int add_user_type;
    /**
     * Permission level from preferences, 0 when absent; 1 allows the super-user list, 2 shows only
     * the normal-user list.
     */
    private int level;
    @ViewInject(R.id.customer_search)
    LinearLayout search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        level = (int) PrefsUtils.getValue(this, "level", 0);
        // Must run after ViewUtils.inject and after level is read, because it touches the injected
        // views and branches on level.
        setDefaultFragment();
    }

    @OnClick({R.id.user_manage_right, R.id.user_manage_left, R.id.user_manage_back, R.id.iv_add_user, R.id.customer_search})
    public void onClick(View view) {
        // The transaction is begun for every click but committed only in the two tab branches.
        FragmentManager fManager = getFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        switch (view.getId()) {
            case R.id.customer_search:
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("search_type", 105);
                // The is_to_select flag from this screen's own intent is passed on unchanged,
                // defaulting to false when absent.
                intent.putExtra("is_to_select", getIntent().getBooleanExtra("is_to_select", false));
                // Launched with request code 100, but onActivityResult switches on the result
                // code, not on this request code.
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_add_user:
                Intent intent1 = new Intent(this, UserMessageModActivity.class);
                Bundle bundle = new Bundle();
                // Passes 0 as to_save_id together with add_user_type, the type of the list
                // currently showing.
                bundle.putInt("to_save_id", 0);
                bundle.putInt("add_user_type", add_user_type);//添加用户的类型 1：超级用户；2：普通用户
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 400);
                break;
            case R.id.user_manage_back:
                finish();
                break;
            case R.id.user_manage_left:
                add_user_type = 1;//超级用户
                // Only level 1 may open the super-user list; other levels get a no-permission
                // toast and the fragment stays as it was.
                if (level == 1) {
                    user_manage_left.setTextColor(getResources().getColor(R.color.login_button_color));
                    user_manage_left.setBackground(getResources().getDrawable(R.drawable.bg_white_left));
                    user_manage_right.setTextColor(getResources().getColor(R.color.white));
                    user_manage_right.setBackgroundResource(R.color.translucent);
                    // Creates the fragment on first use and reuses it on later clicks, so
                    // switching back keeps the same instance.
                    if (superUser == null) {
                        superUser = new SuperUserFragment();
                    }
                    fTransaction.replace(R.id.frameLayout1, superUser);
                    fTransaction.commit();
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_manage_right:
                add_user_type = 2;//普通
                user_manage_left.setTextColor(getResources().getColor(R.color.white));
                user_manage_left.setBackgroundResource(R.color.translucent);
                user_manage_right.setTextColor(getResources().getColor(R.color.login_button_color));
                user_manage_right.setBackground(getResources().getDrawable(R.drawable.bg_white_right));
                // Same reuse as the super-user branch: one instance, created on the first click.
                if (normalUser == null) {
                    normalUser = new NormalUserFragment();
                }
                fTransaction.replace(R.id.frameLayout1, normalUser);
                fTransaction.commit();
                break;
        }
    }

    /**
     * 设置默认
     */
    private void setDefaultFragment() {
        // Level 1 starts on the super-user list with the tab bar visible. Level 2 starts on the
        // normal-user list with the tab bar hidden and its labels styled as if the right tab were
        // selected. Any other level leaves frameLayout1 empty.
        if (level == 1) {
            add_user_type = 1;//超级用户
            tab.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            superUser = new SuperUserFragment();
            transaction.replace(R.id.frameLayout1, superUser);
            transaction.commit();
        } else if (level == 2) {
            add_user_type = 2;//普通
            tab.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            user_manage_left.setTextColor(getResources().getColor(R.color.white));
            user_manage_left.setBackgroundResource(R.color.translucent);
            user_manage_right.setTextColor(getResources().getColor(R.color.login_button_color));
            user_manage_right.setBackground(getResources().getDrawable(R.drawable.bg_white_right));
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            normalUser = new NormalUserFragment();
            transaction.replace(R.id.frameLayout1, normalUser);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager manager = getFragmentManager();
        switch (resultCode) {
            // -1 is Activity.RESULT_OK; data is read here without a null check, so an OK result
            // must carry an intent.
            case -1:

                // A returned user_type of 2 switches to the left super-user tab; any other value,
                // including a missing extra read as 0, switches to the right normal-user tab.
                int user_type = data.getIntExtra("user_type", 0);
                if (user_type == 2) {
                    add_user_type = 1;//超级用户
                    user_manage_left.setTextColor(getResources().getColor(R.color.login_button_color));
                    user_manage_left.setBackground(getResources().getDrawable(R.drawable.bg_white_left));
                    user_manage_right.setTextColor(getResources().getColor(R.color.white));
                    user_manage_right.setBackgroundResource(R.color.translucent);
                    FragmentTransaction transaction = manager.beginTransaction();
                    // A new fragment instance replaces the cached one here instead of reusing it,
                    // unlike the tab clicks.
                    superUser = new SuperUserFragment();
                    transaction.replace(R.id.frameLayout1, superUser);
                    transaction.commit();
                } else {
                    add_user_type = 2;//普通
                    user_manage_left.setTextColor(getResources().getColor(R.color.white));
                    user_manage_left.setBackgroundResource(R.color.translucent);
                    user_manage_right.setTextColor(getResources().getColor(R.color.login_button_color));
                    user_manage_right.setBackground(getResources().getDrawable(R.drawable.bg_white_right));
                    FragmentTransaction transaction = manager.beginTransaction();
                    normalUser = new NormalUserFragment();
                    transaction.replace(R.id.frameLayout1, normalUser);
                    transaction.commit();
                }
                break;
            // Result code 100 hands the returned intent up to this screen's caller as result code
            // 3 and closes this screen.
            case 100:
                setResult(3, data);
                finish();
                break;
        }
    }
}
