/*
 * Builds one DailyRemindItemFragment per device type inside a tabbed pager, on the electricity
 * meter list layout with its search bar and both icons hidden. Each fragment gets its title and
 * index in a serialized pager bean. Each fragment reports a count back through a callback, and the
 * activity shows that count in its title. All pages stay alive once created.
 */
package com.fentevik.iot_device.function.device.daily.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.daily.fragment.DailyRemindItemFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日提醒：流量计、电表、空压机三页，页序号即设备类型（p_type 0/1/2），从 daily_status 那一页开始。
 */
public class DailyRemindActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    @ViewInject(R.id.ll_search)
    LinearLayout ll_search;
    @ViewInject(R.id.iv_right)
    ImageView iv_right;
    @ViewInject(R.id.iv_screening)
    ImageView iv_screening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the electricity meter list layout, which is why the search bar and two icons are
        // hidden below.
        setContentView(R.layout.activity_electricitymeter_list);
        // Must run after setContentView so the annotated fields can be found in the inflated
        // layout.
        ViewUtils.inject(this);
        tv_title.setText(R.string.daily_remind);
        ll_search.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);
        iv_screening.setVisibility(View.GONE);

        String[] titles = {getString(R.string.flow_meter), getString(R.string.electricity_meter), getString(R.string.air)};
        List<BaseFragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            // The third bean argument is the loop index as text, so the pages get "0", "1" and "2"
            // in title order. The second argument is left empty.
            bundle.putSerializable("bundleBean", new ElectricityMeterSectionsPagerBean(titles[i], "", String.valueOf(i)));
            fragmentList.add(DailyRemindItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
                @Override
                public void onItemFragmentFinishLoadListener(int count) {
                    // Every page calls back with its own count, so the title shows the count of
                    // whichever page reported last, for example the daily remind string followed
                    // by "(3)".
                    tv_title.setText(getString(R.string.daily_remind) + "(" + count + ")");
                }
            }));
        }
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragmentList);
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 3 covers every other page from any position, so no page is
        // destroyed when tabs switch.
        mViewPager.setOffscreenPageLimit(titles.length);
        mTabLayout.setupWithViewPager(mViewPager);
        // With no daily_status extra the pager opens on page 0.
        mViewPager.setCurrentItem(getIntent().getIntExtra("daily_status", 0));
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        finish();
    }
}
