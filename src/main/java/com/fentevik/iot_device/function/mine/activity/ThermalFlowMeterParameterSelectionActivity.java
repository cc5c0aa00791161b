/*
 * Thermal flowmeter parameter selection screen. When loadData runs, it creates three tab pages
 * (standard, extended and high speed); each is a fragment that receives its own serializable
 * parameter bean, and all are bound to a ViewPager and a TabLayout. It shares activity_thermal_tab
 * with the pressure screen, and only the title, the fragment class and the beans differ. Analytics
 * page tracking runs from resume to pause.
 */
package com.fentevik.iot_device.function.mine.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.mine.SectionsPagerAdapter;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.mine.bean.ThermalFlowMeterParameterBean;
import com.fentevik.iot_device.function.mine.fragment.TFlowMeterParameterSelectionItemFragment;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 热式流量计参数选型
 */

public class ThermalFlowMeterParameterSelectionActivity extends BaseActivity {
    private static final String TAG = ThermalFlowMeterParameterSelectionActivity.class.getSimpleName();
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    /**
     * Injected by xUtils but otherwise untouched here. The back icon is handled through the click
     * binding instead.
     */
    @ViewInject(R.id.iv_right)
    ImageView iv_right;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_thermal_tab;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title.setText(getString(R.string.thermal_flowmeter_parameter_selection));
    }

    @Override
    protected void loadData() {
        setViewPagerFragment();
    }

    @Override
    protected void initViewListener() {

    }

    @OnClick({R.id.iv_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    //设置fragment
    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<ThermalFlowMeterParameterBean> list = new ArrayList<ThermalFlowMeterParameterBean>();
        // Every bean holds the value "2" common to this screen (the pressure screen uses "3") and
        // a per-page value of "0", "1" or "2" that matches the tab position.
        list.add(new ThermalFlowMeterParameterBean(getString(R.string.tf_standard), "2", "0"));
        list.add(new ThermalFlowMeterParameterBean(getString(R.string.tf_extend), "2", "1"));
        list.add(new ThermalFlowMeterParameterBean(getString(R.string.tf_high_speed), "2", "2"));
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        for (ThermalFlowMeterParameterBean bean : list) {
            // A fresh Bundle per page keeps each fragment tied to its own bean, stored under
            // "bundleBean", in the same order as the list.
            Bundle args = new Bundle();
            args.putSerializable("bundleBean", bean);
            fragmentList.add(TFlowMeterParameterSelectionItemFragment.newInstance(args));
        }
        mSectionsPagerAdapter.setFragments(fragmentList);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive whichever tab is showing, so no
        // fragment is rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // The adapter must already be on the pager, as it is here, so that the tabs fill in with
        // one entry per fragment.
        mTabLayout.setupWithViewPager(mViewPager);
        // Registered after setupWithViewPager. All of its callbacks are empty, so tab changes come
        // only from the pager link.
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
}
