/*
 * Shows six air-compressor status pages in a ViewPager linked to a TabLayout. initView copies the
 * Intent extras into the public fields and trims the shared layout. loadData builds the pages and
 * their tab titles. The only click handled is back, which closes the screen.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.fragment.air.AirAlarmFragment;
import com.fentevik.iot_device.fragment.air.AirAllFragment;
import com.fentevik.iot_device.fragment.air.AirLowFragment;
import com.fentevik.iot_device.fragment.air.AirOfflineFragment;
import com.fentevik.iot_device.fragment.air.AirOnlineFragment;
import com.fentevik.iot_device.fragment.air.AirServiceFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择空压机：一页一个状态（全部、在线、离线、报警、低效、保养）。各页读取 cid（只列这个客户的空压机）
 * 和 from_customer（从客户详情进入时点击打开详情）；否则点击一台，以 RESULT_OK 返回 device_id、device_name。
 */
public class AirCompressorSelectActivity extends BaseActivity {

    /**
     * Public so the status pages can read it. It comes from the extra "user_id", not "cid", and is
     * 0 when that extra is absent.
     */
    public int cid;
    public boolean from_customer;

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;
    @ViewInject(R.id.viewPager_container)
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_airmeter_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        cid = getIntent().getIntExtra("user_id", 0);
        from_customer = getIntent().getBooleanExtra("from_customer", false);
        titleView.setText(R.string.air);
        // The layout is shared with a list screen, so its right icon, search bar, status header
        // and filter button are hidden here.
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        findViewById(R.id.ll_search).setVisibility(View.GONE);
        findViewById(R.id.air_header_allstatus).setVisibility(View.GONE);
        findViewById(R.id.iv_screening).setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // pages and titles are parallel arrays: the tab at position i shows titles[i] over
        // pages[i], so both must keep the same length and order.
        final Fragment[] pages = {new AirAllFragment(), new AirOnlineFragment(), new AirOfflineFragment(),
                new AirAlarmFragment(), new AirLowFragment(), new AirServiceFragment()};
        final int[] titles = {R.string.home_all, R.string.home_online, R.string.home_offline,
                R.string.home_warn, R.string.home_low_rate, R.string.home_maintain};
        // FragmentPagerAdapter calls getItem only for a position whose fragment is not already in
        // the fragment manager, so after the activity is recreated the restored pages are used
        // instead of the new ones in this array.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initViewListener() {
        // BaseActivity acts as the click listener, so the back tap arrives in onClick below.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
