/*
 * Shows the pressure transmitter list as three tabbed pages (all, online, offline), each a
 * PressureTransmittersItemFragment held by a SectionsPagerAdapter in a ViewPager linked to a
 * TabLayout. onCreate binds views, registers a broadcast receiver and builds the pages; the
 * receiver stays active until onDestroy and refreshes every page, or removes one item, when update
 * or delete actions are broadcast. A popup filter keeps a pending follower choice that only its
 * confirm button copies into the committed userId, which is then passed to every page refresh.
 * String events from EventBus, received only between onStart and onStop, switch tabs, and page
 * loads write the item count into the title.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.activity;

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
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.function.device.pressuretransmitters.fragment.PressureTransmittersItemFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PressureTransmittersActivity extends AppCompatActivity implements View.OnClickListener{
    /**View*/
    @ViewInject(R.id.iv_back) ImageView iv_back;
    @ViewInject(R.id.iv_right) ImageView iv_right;
    /**
     * Not annotated, so only the findViewById call in onCreate sets it, and initData then hides
     * it.
     */
    private ImageView iv_screening;
    @ViewInject(R.id.tabs) TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container) ViewPager mViewPager;
    @ViewInject(R.id.tv_title) TextView tv_title;
    @ViewInject(R.id.ll_search) LinearLayout ll_search;
    /**
     * Filter popup content, inflated once in onCreate without a parent and reused as the content
     * of each new PopupWindow, so setScreening rebinds listeners on the same views every time the
     * popup opens.
     */
    private View air_sliding_menu;
    /** 适配器*/
    private SectionsPagerAdapter mSectionsPagerAdapter;
    //筛选弹出视图
    private PopupWindow window;
    /**跟踪人*/
    private TextView tv_customer;
    /**
     * userId and customerName hold the committed follower filter, and the _temp pair holds the
     * choice being edited in the popup; a userId of 0 means no filter and reaches
     * refreshAllFragment as the string "0".
     */
    private int userId, userId_temp;
    private String customerName, customerName_temp;
    private ImageView customer_del;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricitymeter_list);
        ViewUtils.inject(this);
        // The annotated views are looked up again by the same ids after injection, so both routes
        // leave each field on the same view.
        iv_right = (ImageView)findViewById(R.id.iv_right);
        iv_screening = (ImageView)findViewById(R.id.iv_screening);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        mTabLayout = (TabLayout)findViewById(R.id.tabs);
        mViewPager = (ViewPager)findViewById(R.id.viewPager_container);
        ll_search = (LinearLayout)findViewById(R.id.ll_search);
        air_sliding_menu = LayoutInflater.from(this).inflate(R.layout.air_sliding_menu, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updatePressureTransmittersListAction);
        intentFilter.addAction(BroadcastActions.deletePressureTransmittersItemAction);
        // Registered here and unregistered in onDestroy, so list broadcasts arrive even while the
        // activity is stopped, unlike EventBus events.
        registerReceiver(broadcastReceiver, intentFilter);

        initData();
    }

    private void initData() {
        iv_right.setVisibility(View.VISIBLE);
        iv_screening.setVisibility(View.GONE);
        iv_right.setOnClickListener(this);
        iv_screening.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        // This is the only place mSectionsPagerAdapter is assigned; until it runs, the null checks
        // in the receiver and the confirm button skip refreshing.
        setViewPagerFragment();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The page name must match the one passed in onPause so the analytics page visit is closed
        // under the same key.
        MobclickAgent.onPageStart("PressureTransmittersActivity");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("PressureTransmittersActivity");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * The annotation binds only the back and add buttons; ll_search reaches this method through
     * the listener set in initData.
     */
    @OnClick({R.id.iv_back,R.id.iv_right})
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(getApplicationContext(),AddPressureTransmittersActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_search:
                Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
                // The search screen receives search_type 116 as an int extra.
                searchIntent.putExtra("search_type", 116);
                startActivity(searchIntent);
                break;
        }
    }

    //筛选框视图
    private void showScreening() {
        // A new PopupWindow is created on each opening, filling the parent in both directions;
        // setScreening must run after this assignment because it attaches its dismiss listener to
        // this window.
        window = new PopupWindow(air_sliding_menu,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(false);
        // From API 24 the popup is placed with gravity 0 at a y equal to the tab layout's bottom;
        // on older versions it is anchored below the tab layout as a drop-down.
        if (Build.VERSION.SDK_INT >= 24) {
            window.showAtLocation(mTabLayout,0,0,mTabLayout.getBottom());
        }else {
            window.showAsDropDown(mTabLayout);
        }
        window.update();
        setScreening();
    }

    private void setScreening() {
        air_sliding_menu.findViewById(R.id.air_sliding_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()){
                    window.dismiss();
                }
            }
        });
        TextView cancel = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()){
                    window.dismiss();
                }
            }
        });
        tv_customer = (TextView)air_sliding_menu.findViewById(R.id.air_sliding_follower);
        TextView sel_customer = (TextView)air_sliding_menu.findViewById(R.id.air_sliding_sel_follower);
        customer_del = (ImageView) air_sliding_menu.findViewById(R.id.air_sliding_del);
        //处理筛选关键字显示
        if(userId != 0){
            userId_temp = userId;
            customerName_temp = customerName;
            tv_customer.setText(customerName);
            customer_del.setVisibility(View.VISIBLE);
        }else {
            tv_customer.setText("");
            customer_del.setVisibility(View.GONE);
        }
        sel_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserManageActivity2.class);
                // Request code 1 is not checked; onActivityResult reacts to result code 101 alone.
                startActivityForResult(intent, 1);
            }
        });
        customer_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId_temp = 0;
                customerName_temp = "";
                tv_customer.setText(customerName_temp);
                customer_del.setVisibility(View.GONE);
            }
        });
        TextView sure = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_sure);
        TextView reset = (TextView) air_sliding_menu.findViewById(R.id.air_sliding_reset);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits pending to committed before dismissing; the dismiss listener then clears
                // only the pending pair, so the confirmed filter survives.
                userId = userId_temp;
                customerName = customerName_temp;
                if(mSectionsPagerAdapter != null) mSectionsPagerAdapter.refreshAllFragment(String.valueOf(userId));
                if (window != null && window.isShowing()){
                    window.dismiss();
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetScreening();
            }
        });

        // Every dismissal, whether from the shadow, cancel or confirm, discards edits that were
        // not confirmed.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                resetScreening();
            }
        });
    }

    /**
     * Clears only the pending values and the popup display; userId and customerName keep the last
     * confirmed filter.
     */
    private void resetScreening() {
        userId_temp = 0;
        customerName_temp = "";
        tv_customer.setText(customerName_temp);
        customer_del.setVisibility(View.GONE);
    }

    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<ElectricityMeterSectionsPagerBean> sectionsPagerBeanList = new ArrayList<>();
        // Each bean carries a tab title and a third string, "2" for all, "1" for online and "0"
        // for offline; the order of adds fixes tab positions 0 to 2.
        sectionsPagerBeanList.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_all), "", "2"));
        sectionsPagerBeanList.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_online), "", "1"));
        sectionsPagerBeanList.add(new ElectricityMeterSectionsPagerBean(getResources().getString(R.string.home_offline), "", "0"));

        List<BaseFragment> fragments = new ArrayList();
        for (ElectricityMeterSectionsPagerBean electricityMeterSectionsPagerBean : sectionsPagerBeanList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBean",electricityMeterSectionsPagerBean);
            //请求的fragment数据
            BaseFragment itemdrymeterfragment = PressureTransmittersItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
                @Override
                public void onItemFragmentFinishLoadListener(int num) {
                    tv_title.setText(getResources().getString(R.string.pressure_transmitters) + "(" + num + ")");
                }
            });
            fragments.add(itemdrymeterfragment);
        }
        mSectionsPagerAdapter.init(fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages no page has more than two neighbours, so a limit of 3 keeps all three
        // fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // Tab labels are taken from the adapter once the pager is attached, so the adapter must be
        // set first.
        mTabLayout.setupWithViewPager(mViewPager);
        //添加tab点击事件
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if(position == 0){
                    //处理点击当前tab表
                }
            }
        });
    }

    /**
     * EventBus
     * */

    public void onEvent(String message){
        // Called by EventBus for posted String events while registered; "elec_all" selects tab 0,
        // "elec_online" selects tab 1, and any other string is ignored.
        switch (message){
            case "elec_all":
                mTabLayout.getTabAt(0).select();
                break;
            case "elec_online":
                mTabLayout.getTabAt(1).select();
                break;
            default:
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so tab-switch events arrive only while the
        // activity is visible.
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

        // Result code 101 marks a follower picked in UserManageActivity2; only the pending values
        // change, so nothing is applied to the pages until confirm.
        if (resultCode == 101 && data != null) {//选择跟踪人成功后返回的数据
            userId_temp = data.getIntExtra("select_user_id", 0);//id
            customerName_temp = data.getStringExtra("select_user_name");//name
            // An empty name leaves the previous text shown, while the delete icon follows the id
            // alone.
            if(!TextUtils.isEmpty(customerName_temp)) tv_customer.setText(customerName_temp);
            setFollowDelImg();
        }
    }

    private void setFollowDelImg() {
        if (userId_temp != 0) {
            customer_del.setVisibility(View.VISIBLE);
        } else {
            customer_del.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // An update broadcast refreshes all pages with the committed userId; a delete
                // broadcast passes the item id to the adapter only when the id extra is non-empty.
                if (intent.getAction().equals(BroadcastActions.updatePressureTransmittersListAction)) {
                    if (mSectionsPagerAdapter != null)
                        mSectionsPagerAdapter.refreshAllFragment(String.valueOf(userId));
                } else if (intent.getAction().equals(BroadcastActions.deletePressureTransmittersItemAction)) {
                    if (mSectionsPagerAdapter != null && intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))){
                        mSectionsPagerAdapter.deleteItemFragment(intent.getStringExtra("id"));
                    }
                }
            }
        }
    };

    /**
     * Overrides Activity.setTitle(int) to take a count rather than a resource id and show it in
     * brackets after the pressure transmitters label, the same format the page load callback uses.
     */
    @Override
    public void setTitle(int size) {
        tv_title.setText(getResources().getString(R.string.pressure_transmitters) + "(" + size + ")");
    }
}
