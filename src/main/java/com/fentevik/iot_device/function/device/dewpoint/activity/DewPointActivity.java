/*
 * Shows the dew-point meter list as three swipeable tabs (all, online, offline), each a
 * DewMeterItemFragment held by a SectionsPagerAdapter. Two broadcasts keep the tabs in step with
 * the rest of the app: one reloads every tab with the current follower filter, and the other
 * removes one item by id. A popup filter lets the user pick a follower. Choices go into the _temp
 * fields first and are copied into userId and customerName only when the confirm button is
 * pressed, which then reloads every tab with that user id. The title shows the meter label
 * followed by the count a tab reports after loading, and the header buttons go back, open the add
 * screen or open the search screen.
 */
package com.fentevik.iot_device.function.device.dewpoint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.dewpoint.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewMeterItemFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DewPointActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_right)
    ImageView iv_right;
    /**
     * Has no ViewInject annotation, so it is set only by the findViewById call in onCreate. It is
     * hidden, and its clicks reach onClick without a matching case.
     */
    private ImageView iv_screening;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;


    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    @ViewInject(R.id.ll_search)
    LinearLayout ll_search;

    /**
     * Rebuilt on each showScreening call, and the popup listeners check it for null before
     * dismissing.
     */
    private PopupWindow window;
    private View air_sliding_menu;
    private TextView tv_customer; // 跟进人
    private ImageView customer_del; // 跟进人 删除
    /**
     * userId and customerName hold the applied filter, where 0 means no follower and is sent to
     * the tabs as "0". The _temp pair holds the pending choice while the popup is open and is
     * cleared on reset or dismiss.
     */
    private String customerName;
    private String customerName_temp;
    private int userId;
    private int userId_temp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricitymeter_list);
        // Injection fills the annotated fields. The lookups below assign the same ids again and
        // also fill iv_screening, which is not annotated.
        ViewUtils.inject(this);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_screening = (ImageView) findViewById(R.id.iv_screening);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager_container);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        // Inflated once with no parent and reused as the content of every popup. Because
        // setOnClickListener replaces the listener, each setScreening call replaces the previous
        // listeners instead of adding more.
        air_sliding_menu = LayoutInflater.from(this).inflate(R.layout.air_sliding_menu, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateDewListAction);
        intentFilter.addAction(BroadcastActions.deleteDewItemAction);
        // The receiver field is set by its initializer when the activity object is built, so it is
        // ready here. It stays registered until onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);
        initData();
    }

    private void initData() {
        iv_right.setVisibility(View.VISIBLE);
        iv_screening.setVisibility(View.GONE);
        iv_right.setOnClickListener(this);
        iv_screening.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        setViewPagerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing is paired: it starts here and ends in onPause.
        MobclickAgent.onPageStart("DewPointActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DewPointActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    // 定义一个广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Reloads every tab with the filter already applied, so an update keeps the chosen
                // follower. Before any filter is applied, userId is 0 and the tabs get "0".
                if (intent.getAction().equals(BroadcastActions.updateDewListAction)) {
                    if (mSectionsPagerAdapter != null) {
                        mSectionsPagerAdapter.refreshAllFragment(String.valueOf(userId));
                    }
                } else if (intent.getAction().equals(BroadcastActions.deleteDewItemAction)) {
                    if (mSectionsPagerAdapter != null) {
                        // Nothing is removed when the id extra is missing or empty.
                        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))) {
                            mSectionsPagerAdapter.deleteItemFragment(intent.getStringExtra("id"));
                        }
                    }
                }
            }
        }
    };

    /**
     * The annotation binds only back and add, while the search layout and iv_right also get this
     * listener by hand in initData, so the search case is reached through that wiring.
     */
    @Override
    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                startActivity(new Intent(getApplicationContext(), AddDewPointActivity.class));
                break;

            case R.id.ll_search:
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("search_type", 117);
                startActivity(intent);
                break;
        }
    }

    /**
     * On API 24 and above the popup is placed at an absolute y equal to the tab bar's bottom edge,
     * and lower versions anchor it directly below the tab bar. The filter views are wired after it
     * is shown, and the dismiss listener is attached last.
     */
    private void showScreening() {
        window = new PopupWindow(air_sliding_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        window.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT >= 24) {
            window.showAtLocation(mTabLayout, Gravity.NO_GRAVITY, 0, mTabLayout.getBottom());
        } else {
            window.showAsDropDown(mTabLayout);
        }
        window.update();
        setScreening();
    }

    /**
     * 筛选
     */
    private void setScreening() {
        air_sliding_menu.findViewById(R.id.air_sliding_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        TextView cancelTv = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });


        tv_customer = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_follower);
        TextView sel_customer = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sel_follower);
        customer_del = (ImageView) air_sliding_menu.findViewById(R.id.air_sliding_del);
        // Reopening with a filter applied, for example userId 12, copies it into the pending
        // fields and shows the name and its delete icon. Confirming again without changes
        // therefore keeps user 12.
        if (userId != 0) {
            userId_temp = userId;
            customerName_temp = customerName;
            tv_customer.setText(customerName);
            customer_del.setVisibility(View.VISIBLE);
        } else {
            tv_customer.setText("");
            customer_del.setVisibility(View.GONE);
        }
        sel_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserManageActivity2.class);
                // The picked user comes back through onActivityResult, which fills only the
                // pending fields.
                startActivityForResult(intent, 0x01);
            }
        });
        customer_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the pending choice. The applied filter changes only when confirm is
                // pressed.
                userId_temp = 0;
                customerName_temp = "";
                tv_customer.setText(customerName_temp);
                customer_del.setVisibility(View.GONE);
            }
        });

        TextView tv_sure = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sure);
        TextView tv_reset = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_reset);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the pending choice and reloads every tab with it. The dismiss that
                // follows runs resetScreening, which clears only the _temp fields, so userId keeps
                // the committed value.
                userId = userId_temp;
                customerName = customerName_temp;
                if (mSectionsPagerAdapter != null) {
                    mSectionsPagerAdapter.refreshAllFragment(String.valueOf(userId));
                }
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetScreening();
            }
        });
        // Every way of closing the popup, including confirm, ends in resetScreening, so any
        // unconfirmed choice is dropped.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetScreening();
            }
        });
    }

    /**
     * 重置筛选
     */
    private void resetScreening() {
        // Resets only the pending fields and the popup views. userId and customerName keep the
        // applied filter unless confirm later copies these cleared values over them.
        userId_temp = 0;
        customerName_temp = "";
        tv_customer.setText(customerName_temp);
        customer_del.setVisibility(View.GONE);
    }

    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<ElectricityMeterSectionsPagerBean> mList = new ArrayList<>();
        // Each tab bean carries its title, an empty second value and a status key: "all", "onLine"
        // or "offLine".
        mList.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_all), "", "all"));
        mList.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_online), "",
                "onLine"));
        mList.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_offline), "",
                "offLine"));
        List<BaseFragment> fragments = new ArrayList<>();
        for (ElectricityMeterSectionsPagerBean bean : mList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBean", bean);
            // Every tab reports its count through the same callback, so the title shows the count
            // from whichever tab finished loading last.
            fragments.add(DewMeterItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
                @Override
                public void onItemFragmentFinishLoadListener(int count) {
                    tv_title.setText(getResources().getString(R.string.dew_point_meter) + "(" + count + ")");
                }
            }));
        }
        mSectionsPagerAdapter.init(fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 covers all three pages, so no page is destroyed while swiping and each
        // keeps its loaded list.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code 0x01 used to open the user picker.
        // A result with select_user_id 12 and a name fills the pending fields, shows the name and
        // reveals the delete icon. A missing id falls back to 0 and hides the icon, and an empty
        // name leaves the text unchanged.
        if (0x65 == resultCode && null != data) { // 账户管理返回
            userId_temp = data.getIntExtra("select_user_id", 0); // 跟进人
            customerName_temp = data.getStringExtra("select_user_name");
            if (!TextUtils.isEmpty(customerName_temp)) {
                tv_customer.setText(customerName_temp);
            }
            setFollowDelImg();
        }
    }


    /**
     * 设置跟进人 删除按钮 是否显示
     */
    private void setFollowDelImg() {
        // A pending id of 0 means no follower is chosen, so there is nothing to delete and the
        // icon is hidden.
        if (userId_temp != 0) {
            customer_del.setVisibility(View.VISIBLE);
        } else {
            customer_del.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the framework setTitle(int), so any caller passing an int such as 5 gets the
     * dew-point meter label followed by "(5)" instead of a resource lookup.
     */
    @Override
    public void setTitle(int count) {
        tv_title.setText(getResources().getString(R.string.dew_point_meter) + "(" + count + ")");
    }

}
