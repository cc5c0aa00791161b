/*
 * Shows dryers in three tabbed pages (all, online, offline), each a DryerMeterItemFragment held by
 * SectionsPagerAdapter, and keeps the title showing the count a page reports after it loads.
 * Broadcasts and the filter popup act on the pages through the adapter: a list-update broadcast or
 * a confirmed filter reloads every page with the applied user id, and a delete broadcast removes
 * one item id from every page. The filter keeps an applied user apart from a pending one that the
 * popup edits, and only the popup's confirm button copies pending into applied. String events from
 * EventBus, received between onStart and onStop, switch the selected tab.
 */
package com.fentevik.iot_device.function.device.drymeter.activity;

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
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.drymeter.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.device.drymeter.fragment.DryerMeterItemFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 干燥机列表
 */
public class DryerMeterActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    @ViewInject(R.id.iv_right)
    ImageView iv_right;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.ll_search)
    LinearLayout ll_search;

    /**
     * Popup content, inflated once in onCreate and reused by every PopupWindow that showScreening
     * builds, so its views keep their text and listeners between openings.
     */
    private View air_sliding_menu;
    private TextView tv_customer;
    private ImageView customer_del,iv_screening;
    /**
     * Applied filter user's display name, paired with userId.
     */
    private String customerName;
    /**
     * Pending name edited inside the popup; it reaches customerName only when confirm is pressed,
     * and it is cleared whenever the popup is dismissed.
     */
    private String customerName_temp;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * userId is the applied filter, where 0 means no user; pages receive it as a decimal string,
     * so no filter sends "0". userId_temp is the pending value the popup edits.
     */
    private int userId,userId_temp;
    private PopupWindow window;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricitymeter_list);
        ViewUtils.inject(this);
        // iv_screening has no @ViewInject field, so it is found here; the other lookups assign the
        // same views that injection has already set.
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_screening = (ImageView) findViewById(R.id.iv_screening);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager_container);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        air_sliding_menu = LayoutInflater.from(this).inflate(R.layout.air_sliding_menu, null);

        // Registered here and unregistered only in onDestroy, so the pages keep reacting to update
        // and delete broadcasts while the activity is stopped but not destroyed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateDryerListAction);
        filter.addAction(BroadcastActions.deleteDryerItemAction);
        registerReceiver(broadcastReceiver, filter);

        initData();

    }

    private void initData() {
        // The add and filter buttons are hidden; their listeners stay attached but cannot fire
        // while the views are GONE.
        iv_right.setVisibility(View.GONE);
        iv_screening.setVisibility(View.GONE);
        iv_right.setOnClickListener(this);
        iv_screening.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        setViewPagerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // counted once.
        MobclickAgent.onPageStart("DryerMeterActivity"); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DryerMeterActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update reloads every page with the applied userId, and a delete with a non-empty
            // "id" extra removes that item from every page. A delete with an empty or missing id
            // is ignored, and neither action does anything before the adapter exists.
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.updateDryerListAction)) {
                    if (mSectionsPagerAdapter != null) {
                        mSectionsPagerAdapter.refreshAllFragment(String.valueOf(userId));
                    }
                } else if (intent.getAction().equals(BroadcastActions.deleteDryerItemAction)) {
                    if (mSectionsPagerAdapter != null && intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))) {
                        mSectionsPagerAdapter.deleteItemFragment(intent.getStringExtra("id"));
                    }
                }
            }
        }
    };

    @Override
    @OnClick({R.id.iv_back, R.id.iv_right,R.id.ll_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(getApplicationContext(), AddDryerMeterActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_search:
                Intent search_intent = new Intent(getApplicationContext(), SearchActivity.class);
                search_intent.putExtra("search_type", 115);
                startActivity(search_intent);
                break;
        }
    }

    /**
     * 初始化左侧条件筛选
     */
    private void showScreening() {
        // A new PopupWindow is built over the same content view on each call; outside touches do
        // not dismiss it, so the shadow and cancel views wired in setScreening close it.
        window = new PopupWindow(air_sliding_menu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        window.setOutsideTouchable(false);
        // From API 24 the full-screen popup is placed by explicit coordinates at the tab bar's
        // bottom edge; below that it is shown as a drop-down anchored to the tab bar.
        if (Build.VERSION.SDK_INT >= 24) {
            window.showAtLocation(mTabLayout, Gravity.NO_GRAVITY, 0, mTabLayout.getBottom());
        } else {
            window.showAsDropDown(mTabLayout);
        }
        window.update();
        // Must run after the window is created because it attaches the dismiss listener to this
        // new window.
        setScreening();
    }

    private void setScreening() {
        air_sliding_menu.findViewById(R.id.air_sliding_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        air_sliding_menu.findViewById(R.id.air_sliding_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        tv_customer = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_follower);
        TextView tv_next = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sel_follower);
        customer_del = (ImageView) air_sliding_menu.findViewById(R.id.air_sliding_del);

        //当跟进人非空时
        if (userId != 0) {
            userId_temp = userId;
            customerName_temp = customerName;
            tv_customer.setText(customerName);
            customer_del.setVisibility(View.VISIBLE);
        } else {
            tv_customer.setText("");
            customer_del.setVisibility(View.GONE);
        }
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UserManageActivity2.class);
                // The picked user comes back through onActivityResult with result code 101; the
                // request code 1 is not checked there.
                startActivityForResult(intent, 1);
            }
        });

        customer_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the pending choice; the pages keep the applied filter until confirm
                // is pressed.
                userId_temp = 0;
                customerName_temp = "";
                tv_customer.setText(customerName_temp);
                customer_del.setVisibility(View.GONE);
            }
        });

        TextView tv_query = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sure);
        TextView tv_reset = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_reset);

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: picking user 42 and confirming sets userId to 42 and reloads every page
                // with "42". The dismiss that follows then clears only the pending values.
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
            public void onClick(View view) {
                resetScreening();
            }
        });
        // Every dismissal, whether by shadow, cancel or confirm, discards the pending choice, so a
        // user picked but not confirmed is lost while the applied userId stays.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetScreening();
            }
        });
    }

    /**
     * Touches only pending state and the popup views; the applied userId and customerName and the
     * loaded pages are left as they are.
     */
    private void resetScreening() {
        userId_temp = 0;
        customerName_temp = "";
        tv_customer.setText(customerName_temp);
        customer_del.setVisibility(View.GONE);

    }

    private void setViewPagerFragment() {

        // Pages are built in a fixed order: 0 all, 1 online, 2 offline. onEvent selects tabs by
        // these positions, and each bean carries its status key ("all", "onLine", "offLine").
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        List<ElectricityMeterSectionsPagerBean> item = new ArrayList<>();
        item.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_all), "","all"));
        item.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_online), "","onLine"));
        item.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_offline), "","offLine"));

        List<BaseFragment> fragmentList = new ArrayList<>();
        for (ElectricityMeterSectionsPagerBean data : item) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBean", data);
            // All pages write the same title view, so it shows the count from whichever page
            // finished loading last; a report of 12 gives the dryer label followed by "(12)".
            fragmentList.add(DryerMeterItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
                @Override
                public void onItemFragmentFinishLoadListener(int count) {
                    tv_title.setText(getResources().getString(R.string.drying_machine)+"(" + count + ")");
                }
            }));
        }

        mSectionsPagerAdapter.init(fragmentList);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // With three pages, a limit of 3 keeps every page alive once created, so
        // refreshAllFragment and deleteItemFragment reach fragments that still hold their views.
        mViewPager.setOffscreenPageLimit(3);

        // Tab labels come from SectionsPagerAdapter.getPageTitle, which reads each fragment's
        // getTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                }
            }
        });

    }


    /**
     * EventBus delivers posted String events here only while this activity is registered, between
     * onStart and onStop. "elec_all" selects tab 0, "elec_online" selects tab 1, and any other
     * string is ignored.
     */
    public void onEvent(String action) {
        switch (action) {
            case "elec_all":
                TabLayout.Tab tab0 = mTabLayout.getTabAt(0);
                tab0.select();
                break;
            case "elec_online":
                TabLayout.Tab tab1 = mTabLayout.getTabAt(1);
                tab1.select();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. A missing select_user_id extra yields 0, which hides
        // the delete icon. An empty name leaves the old text in the field while still replacing
        // the pending name.
        switch (resultCode) {
            case 101:
                if (data != null) {
                    userId_temp = data.getIntExtra("select_user_id", 0);
                    customerName_temp = data.getStringExtra("select_user_name");
                    if (!TextUtils.isEmpty(customerName_temp)) {
                        tv_customer.setText(customerName_temp);
                    }
                    setFollowDelImg();
                }
                break;
        }
    }

    private void setFollowDelImg() {
        if (userId_temp != 0) {
            customer_del.setVisibility(View.VISIBLE);
        } else {
            customer_del.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(int count) {
        tv_title.setText(getResources().getString(R.string.drying_machine)+"(" + count + ")");
    }
}
