/*
 * Shows one dew-point meter's detail. A header bar of three icons switches a single frame between
 * the device-info, real-time and history fragments, each created on first use and reused
 * afterwards, with the real-time page shown first. The meter's id, serial number and optional name
 * come from the launching intent. When no name is passed, it is fetched from the server, and the
 * title falls back to a fixed string on failure. The right header button opens either the edit
 * screen or alarm settings depending on forAlarm, and returning from edit refreshes the
 * device-info fragment.
 */
package com.fentevik.iot_device.function.device.dewpoint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.flowmeter.AlarmSettingActivity;
import com.fentevik.iot_device.bean.AddAirDeviceBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.dewpoint.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewDetailHistoryFragment;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewDetailLastFragment;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewDetailMsgFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.DeviceHeadBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DewPointDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.indicator1)
    private View indicator1;
    @ViewInject(R.id.indicator2)
    private View indicator2;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    @ViewInject(R.id.station_detail_head_vp)
    private ViewPager viewPager_head;
    @ViewInject(R.id.ele_detail_allstatus)
    ImageView ele_detail_allstatus;
    @ViewInject(R.id.actionbar_edit)
    private TextView edit;

    /**
     * Request code for the edit screen. onActivityResult refreshes device info only for this code.
     */
    private static final int EDIT_REQUEST_CODE = 1;
    private String[] head_name;
    private Integer[] img;
    /**
     * Read from the launching intent in loadData. A missing id stays -1 and reaches the fragments
     * and requests as the string "-1".
     */
    private String dryer_meter_sn;
    private String device_name;
    private int dryer_meter_id;


    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Created lazily by selectPage and then kept, so switching pages reuses the same instance.
     */
    private BaseFragment dryerDetailMsgFragment;
    private BaseFragment dryerDetailLastFragment;
    private BaseFragment dryerDetailHistoryFragment;
    private int from_message, from;
    /**
     * Chooses what the right button opens. Every selectPage branch sets it to false, and only the
     * tab listener in setViewPagerFragment sets it to true.
     */
    private boolean forAlarm; // 是否设置告警
    private int is_detect;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electricity_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
        // Intent extras default to -1 when absent. from is forwarded to alarm settings, while
        // from_message and is_detect are only stored.
        dryer_meter_id = getIntent().getIntExtra("id", -1);
        from_message = getIntent().getIntExtra("from_message", -1);
        from = getIntent().getIntExtra("from", -1);
        is_detect = getIntent().getIntExtra("is_detect", -1);
        dryer_meter_sn = getIntent().getStringExtra("sn");
        device_name = getIntent().getStringExtra("device_name");
        // Without a passed name, the title is loaded from the server, and until the response
        // arrives the title keeps its layout text.
        if (TextUtils.isEmpty(device_name)) {
            getName();
        } else {
            tv_title.setText(device_name);
        }
        tv_right.setText(getString(R.string.edit));
        ele_detail_allstatus.setVisibility(View.GONE);
        initViews();
        // Opens on the real-time page, matching the tab the header bar selects in initViews.
        selectPage(1);
    }

    private void initViews() {
        head_name = new String[]{getString(R.string.device_msg),
                getString(R.string.real_time_monitoring),
                getString(R.string.history_data)};
        img = new Integer[]{
                R.drawable.device_head_device_msg_sel,
                R.drawable.device_head_real_sel,
                R.drawable.device_head_history_sel
        };
        indicator1.setVisibility(View.GONE);
        indicator2.setVisibility(View.GONE);
        // The header bar gets three titles and icons in the same order as selectPage's indices: 0
        // for info, 1 for real-time and 2 for history.
        DeviceHeadBar deviceHeadBar = new DeviceHeadBar(this, null, viewPager_head, head_name, null, img);
        deviceHeadBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int index) {
                selectPage(index);
            }
        });
        deviceHeadBar.setSelectTab(1);
    }

    /**
     * Replaces the frame's content with the fragment for the given index, creating it on first
     * visit. Indices outside 0 to 2 change nothing on screen.
     */
    public void selectPage(int index) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 0: {
                forAlarm = false;
                // Only the info page shows the edit button, and its fragment is created just below
                // before the commit. So when the button is reached from here, the cast in onClick
                // finds the field set.
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(getResources().getString(R.string.edit));
                if (dryerDetailMsgFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R
                            .string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn));
                    dryerDetailMsgFragment = DewDetailMsgFragment.newInstance(bundle);
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, dryerDetailMsgFragment);
                fragmentTransaction.commit();
                break;
            }
            case 1: {
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (dryerDetailLastFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string
                            .device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn));
                    dryerDetailLastFragment = DewDetailLastFragment.newInstance(bundle);
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, dryerDetailLastFragment);
                fragmentTransaction.commit();
                break;
            }
            case 2: {
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (dryerDetailHistoryFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string
                            .device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn));
                    dryerDetailHistoryFragment = DewDetailHistoryFragment.newInstance(bundle);
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, dryerDetailHistoryFragment);
                fragmentTransaction.commit();
                break;
            }
        }

    }

    /**
     * 得到设备名称
     */
    private void getName() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dryer_meter_id));
        // Requests the device with type "7". A response code of 0 is parsed again as
        // AddAirDeviceBean to read the name, while any other code or a network error sets the
        // generic detail title.
        params.put("device_type", "7");

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorMod, params,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int tag, String data) {
                        CommonRespBean commonRespBean = JSON.parseObject(data, CommonRespBean.class);
                        if (commonRespBean.code == 0) {
                            AddAirDeviceBean addAirDeviceBean = JSON.parseObject(data, AddAirDeviceBean.class);
                            tv_title.setText(addAirDeviceBean.data.info.pName);
                        } else {
                            tv_title.setText(getString(R.string.dew_point_meter_detail));
                        }
                    }

                    @Override
                    public void error(HttpException exception) {
                        tv_title.setText(getString(R.string.dew_point_meter_detail));
                    }
                });
    }

    @Override
    protected void initViewListener() {
    }

    /**
     * Builds a tabbed layout of all three fragments in a ViewPager, starting on page 1. The
     * fragments made here are not stored in the fields that selectPage and onClick use.
     */
    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<BaseFragment> baseFragmentList = new ArrayList<>();
        Bundle bundle0 = new Bundle();
        bundle0.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string.device_msg),
                String.valueOf(dryer_meter_id), dryer_meter_sn));
        baseFragmentList.add(DewDetailMsgFragment.newInstance(bundle0));
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string
                .real_time_monitoring), String.valueOf(dryer_meter_id), dryer_meter_sn));
        baseFragmentList.add(DewDetailLastFragment.newInstance(bundle1));
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("bundleBean", new ElectricityDetailMsgPagerBean(getString(R.string
                .history_data), String.valueOf(dryer_meter_id), dryer_meter_sn));
        baseFragmentList.add(DewDetailHistoryFragment.newInstance(bundle2));

        mSectionsPagerAdapter.init(baseFragmentList);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        tv_right.setVisibility(View.GONE);
        mViewPager.setCurrentItem(1);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows edit, position 3 switches the button to alarm settings with
                // forAlarm true, and any other position hides the button and clears forAlarm.
                if (tab.getPosition() == 0) { // 设备
                    forAlarm = false;
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText(getResources().getString(R.string.edit));
                } else if (tab.getPosition() == 3) { // 告警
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
    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // When forAlarm is true, this opens alarm settings with the id, the serial number
                // and the from extra.
                if (forAlarm) {
                    Intent alarmIntent = new Intent(this, AlarmSettingActivity.class);
                    alarmIntent.putExtra("device_id", dryer_meter_id);
                    alarmIntent.putExtra("device_sn", dryer_meter_sn);
                    alarmIntent.putExtra("from", from);
                    startActivity(alarmIntent);
                } else {
                    // Edit opens only after the info fragment has loaded its detail; otherwise a
                    // toast says the info is empty. The id is sent as a string, so 42 becomes
                    // "42".
                    if (((DewDetailMsgFragment) dryerDetailMsgFragment).getDryerDetailMsg() != null) {
                        Intent intent = new Intent(getApplicationContext(), AddDewPointActivity.class);
                        intent.putExtra("id", String.valueOf(dryer_meter_id));
                        startActivityForResult(intent, EDIT_REQUEST_CODE);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.device_msg_empty, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result code, so cancelling the edit screen also reloads device info.
        if (requestCode == EDIT_REQUEST_CODE) {
            dryerDetailMsgFragment.refreshFragment();
        }
    }
}
