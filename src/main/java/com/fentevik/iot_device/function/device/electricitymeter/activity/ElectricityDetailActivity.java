/*
 * Shows one electricity meter's detail screen, switching a single fragment container among five
 * pages (device info, real-time monitoring, history, statistics report, alarm records) driven by
 * the header bar built in initViews. loadData reads the meter's id, sn and names from the
 * launching Intent, fetches a title from the server only when no device name was passed, then
 * opens page 1, or page 3 when "for_report" is set. selectPage is the one place that swaps
 * fragments, and it also sets forAlarm and the right-hand title button, which onClick then reads
 * to open either the alarm settings screen or the edit screen. Returning from the edit screen
 * reloads the info fragment.
 */
package com.fentevik.iot_device.function.device.electricitymeter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.flowmeter.AlarmSettingActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.drymeter.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityDetailRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.fragment.ElectricityAlarmFragment;
import com.fentevik.iot_device.function.device.electricitymeter.fragment.ElectricityDetailHistoryFragment;
import com.fentevik.iot_device.function.device.electricitymeter.fragment.ElectricityDetailLastFragment;
import com.fentevik.iot_device.function.device.electricitymeter.fragment.ElectricityDetailMsgFragment;
import com.fentevik.iot_device.function.device.electricitymeter.fragment.ElectricityReportFragment;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.DeviceHeadBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each selectPage case passes mId, sn, device_name and user_name from the Intent to its fragment
 * through an ElectricityDetailMsgPagerBean.
 */
public class ElectricityDetailActivity extends BaseActivity {
    private String sn;
    /**
     * Taken from the "from" extra, -1 when absent, and handed unchanged to AlarmSettingActivity.
     */
    private int from;
    private String device_name;
    private String user_name;
    /**
     * True only while the alarm page is shown, so that tv_right opens alarm settings there and the
     * edit screen everywhere else.
     */
    private boolean forAlarm;//是否是报警设置
    private String[] head_name;
    private String[] head_name2;
    private Integer[] img;
    private View head1;
    private View head2;
    private DeviceHeadBar headBar;
    /**
     * Eight flags, of which selectStatus leaves exactly one true when its index is between 0 and
     * 7.
     */
    private boolean which_part[] = new boolean[8];
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * These stay null until selectPage first shows their page, and after that the same instances
     * are reused.
     */
    private BaseFragment electricityDetailMsgFragment, electricityDetailLastFragment, electricityDetailHistoryFragment, electricityAlarmFragment, electricityReportFragment;
    private String mId;
    @ViewInject(R.id.station_detail_head_vp)
    private ViewPager viewPager_head;
    @ViewInject(R.id.indicator1)
    private View indicator1;
    @ViewInject(R.id.indicator2)
    private View indicator2;
    /**
     * onActivityResult matches this code to tell that the edit screen was the one that returned.
     */
    public static final int EDIT_REQUEST_CODE = 0x01;
    /**
     * Intent extra key under which the info fragment's loaded data goes to
     * AddElectricityMeterActivity.
     */
    public static final String ELECTRICITY_BEAN = "electricityBean";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electricity_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
        // All extras must be read before initViews and selectPage run, because the fragment beans
        // are built from these fields.
        mId = getIntent().getStringExtra("id");
        sn = getIntent().getStringExtra("sn");
        from = getIntent().getIntExtra("from", -1);
        device_name = getIntent().getStringExtra("device_name");
        user_name = getIntent().getStringExtra("user_name");
        boolean for_report = getIntent().getBooleanExtra("for_report", false);
        tv_right.setText(getString(R.string.edit));
        // The edit button starts hidden, and selectPage shows it again only on pages 0 and 4.
        tv_right.setVisibility(View.GONE);
        if (TextUtils.isEmpty(device_name))
            getName();
        else
            tv_title.setText(device_name);
        // initViews creates headBar, so it has to run before headBar.setSelectTab below, or that
        // call would hit a null field.
        initViews();
        // A normal launch opens real-time monitoring (index 1), and a report launch opens
        // statistics report (index 3). The header highlight is set to the same index so that bar
        // and content agree.
        if (!for_report) {
            selectPage(1);
            headBar.setSelectTab(1);
        } else {
            selectPage(3);
            headBar.setSelectTab(3);
        }

    }

    /**
     * Sets the title asynchronously from the meter's server record when no device name came with
     * the Intent. Each failure path falls back to the generic ele_detail title: an HTTP error, a
     * nonzero response code, a null parse or an empty p_name.
     */
    private void getName() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mId);

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "electricity/detail?", params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String responseStr) {
                // The response is parsed twice: first as the common envelope, to check code, and
                // then as the typed detail bean once code is 0.
                CommonRespBean commonRespBean = JSON.parseObject(responseStr, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    ElectricityDetailRespBean electricityDetailRespBean = JSON.parseObject(responseStr, ElectricityDetailRespBean.class);
                    if (electricityDetailRespBean == null || TextUtils.isEmpty(electricityDetailRespBean.data.p_name)) {
                        tv_title.setText(getResources().getString(R.string.ele_detail));
                    } else {
                        tv_title.setText(electricityDetailRespBean.data.p_name);
                    }
                } else {
                    tv_title.setText(getResources().getString(R.string.ele_detail));
                }
            }

            @Override
            public void error(HttpException error) {
                tv_title.setText(getResources().getString(R.string.ele_detail));
            }
        });
    }

    /**
     * Builds the header from four labels in head_name, one in head_name2 and five icons in img.
     * The five entries in all line up with selectPage's indices 0 to 4.
     */
    private void initViews() {
        String device_msg = getString(R.string.device_msg);
        String real_time_monitoring = getString(R.string.real_time_monitoring);
        String history_data = getString(R.string.history_data);
        String statistics_report = getString(R.string.statistics_report);
        String alarm_record2 = getString(R.string.alarm_record2);
        head_name = new String[]{device_msg, real_time_monitoring, history_data, statistics_report};
        head_name2 = new String[]{alarm_record2};
        img = new Integer[]{R.drawable.device_head_device_msg_sel, R.drawable.device_head_real_sel, R.drawable.device_head_history_sel,
                R.drawable.device_head_statics_report_sel, R.drawable.device_head_prev_alarm_sel};

        // These colors match what onPageSelected sets for position 0, so the indicators are right
        // before any swipe happens.
        indicator1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicator2.setBackgroundColor(getResources().getColor(R.color.device_indicator));

        // The header bar reports taps through onImageViewClick, and that index goes straight to
        // selectPage.
        headBar = new DeviceHeadBar(this, null, viewPager_head, head_name, head_name2, img);
        headBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int index) {
                selectPage(index);
            }
        });
        viewPager_head.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights indicator1, and any other position highlights indicator2.
                if (position == 0) {
                    indicator1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                    indicator2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                } else {
                    indicator1.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                    indicator2.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Sets which_part[checkedId] and clears every other slot. For example, checkedId 2 gives only
     * index 2 true, and an index outside 0 to 7 leaves every flag false.
     */
    private void selectStatus(int checkedId) {
        for (int i = 0; i < which_part.length; i++) {
            if (i == checkedId) {
                which_part[i] = true;
            } else {
                which_part[i] = false;
            }
        }
    }

    /**
     * Each fragment is created on its first selection and kept in a field, so a later visit reuses
     * the same instance. replace swaps out whatever the container held. An index outside 0-4
     * begins a transaction that is never committed and changes nothing. tv_right is shown on pages
     * 0 and 4, and forAlarm tells onClick which action it triggers.
     */
    public void selectPage(int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Only indices 0 to 4 commit a transaction, and each case also resets forAlarm and
        // tv_right for its page.
        switch (checkedId) {

            case 0:
                forAlarm = false;
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(getResources().getString(R.string.edit));
                if (electricityDetailMsgFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), mId, sn, device_name, user_name, 1));
                    electricityDetailMsgFragment = ElectricityDetailMsgFragment.newInstance(bundle);
                }
                ft.replace(R.id.station_detail_frameLayout, electricityDetailMsgFragment);
                ft.commit();
                break;
            case 1:
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (electricityDetailLastFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.real_time_monitoring), mId, sn, device_name, user_name, 1));
                    electricityDetailLastFragment = ElectricityDetailLastFragment.newInstance(bundle);
                }
                ft.replace(R.id.station_detail_frameLayout, electricityDetailLastFragment);
                ft.commit();
                break;
            case 2:
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (electricityDetailHistoryFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.history_data), mId, sn, device_name, user_name, 1));
                    electricityDetailHistoryFragment = ElectricityDetailHistoryFragment.newInstance(bundle);
                }
                ft.replace(R.id.station_detail_frameLayout, electricityDetailHistoryFragment);
                ft.commit();
                break;
            case 3:
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (electricityReportFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.statistics_report), mId, sn, device_name, user_name, 1));
                    electricityReportFragment = ElectricityReportFragment.newInstance(bundle);
                }
                ft.replace(R.id.station_detail_frameLayout, electricityReportFragment);
                ft.commit();
                break;
            case 4:
                forAlarm = true;
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(getResources().getString(R.string.alarm_setting));
                if (electricityAlarmFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.alarm_record2), mId, sn, device_name, user_name, 1));
                    electricityAlarmFragment = ElectricityAlarmFragment.newInstance(bundle);
                }
                ft.replace(R.id.station_detail_frameLayout, electricityAlarmFragment);
                ft.commit();
                break;
        }
    }

    @Override
    protected void initViewListener() {
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // forAlarm reflects the page last chosen in selectPage (or in a tab listener), so
                // the same button serves two screens.
                if (forAlarm) {
                    Intent intent = new Intent(this, AlarmSettingActivity.class);
                    intent.putExtra("device_id", mId);
                    intent.putExtra("device_sn", sn);
                    intent.putExtra("from", from);
                    startActivity(intent);
                } else {
                    // The edit screen opens only after the info fragment has loaded its detail
                    // response with non-null data. Before that, a toast asks the user to wait for
                    // the device info. This branch is reached only while the info page is active,
                    // so electricityDetailMsgFragment has already been created by selectPage(0).
                    if (((ElectricityDetailMsgFragment) electricityDetailMsgFragment).getElectricityDetailMsg() != null && ((ElectricityDetailMsgFragment) electricityDetailMsgFragment).getElectricityDetailMsg().data != null) {
                        Intent intent = new Intent(getApplicationContext(), AddElectricityMeterActivity.class);
                        intent.putExtra(ELECTRICITY_BEAN, ((ElectricityDetailMsgFragment) electricityDetailMsgFragment).getElectricityDetailMsg().data);
                        // Uses startActivityForResult, so that onActivityResult can refresh the
                        // info page once editing ends.
                        startActivityForResult(intent, EDIT_REQUEST_CODE);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.device_msg_empty, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a four-tab ViewPager layout as an alternative to selectPage. It takes the same Intent
     * fields, but the alarm records page is tab 3 here, while it is index 4 in selectPage.
     */
    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<BaseFragment> fragments = new ArrayList<>();

        List<ElectricityDetailMsgPagerBean> electricityDetailMsgPagerBeans = new ArrayList<>();
        electricityDetailMsgPagerBeans.add(new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), mId, sn, device_name, user_name, 1));
        electricityDetailMsgPagerBeans.add(new ElectricityDetailMsgPagerBean(getString(R.string.real_time_monitoring), "", sn, device_name, user_name, 1));
        electricityDetailMsgPagerBeans.add(new ElectricityDetailMsgPagerBean(getString(R.string.history_data), "", sn, device_name, user_name, 1));
        electricityDetailMsgPagerBeans.add(new ElectricityDetailMsgPagerBean(getString(R.string.alarm_record2), "", sn, device_name, user_name, 1));
        Bundle valve_bundle = new Bundle();
        valve_bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), mId, sn, device_name, user_name, 1));
        fragments.add(ElectricityDetailMsgFragment.newInstance(valve_bundle));
        Bundle real_bundle = new Bundle();
        real_bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.real_time_monitoring), mId, sn, device_name, user_name, 1));
        fragments.add(ElectricityDetailLastFragment.newInstance(real_bundle));
        Bundle history_bundle = new Bundle();
        history_bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.history_data), mId, sn, device_name, user_name, 1));
        fragments.add(ElectricityDetailHistoryFragment.newInstance(history_bundle));
        Bundle alarm_bundle = new Bundle();
        alarm_bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.alarm_record2), mId, sn, device_name, user_name, 1));
        fragments.add(ElectricityAlarmFragment.newInstance(alarm_bundle));
        mSectionsPagerAdapter.init(fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With four pages, a limit of 3 keeps every page alive next to the current one, so
        // switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        // The current item is set before the tab listener is added, so the initial tab 1 does not
        // run onTabSelected, and tv_right keeps the state loadData gave it.
        mViewPager.setCurrentItem(1);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab 0 shows the edit button, tab 3 shows alarm settings, and tabs 1 and 2 hide
                // the button.
                if (tab.getPosition() == 0) {
                    forAlarm = false;
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText(getResources().getString(R.string.edit));
                } else if (tab.getPosition() == 3) {
                    forAlarm = true;
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText(getResources().getString(R.string.alarm_setting));
                } else {
                    forAlarm = false;
                    tv_right.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs whatever resultCode comes back, so cancelling an edit also reloads the
        // info fragment.
        if (requestCode == EDIT_REQUEST_CODE) {
            electricityDetailMsgFragment.refreshFragment();
        }
    }
}
