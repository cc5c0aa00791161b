/*
 * Shows the detail screen for one pressure transmitter: loadData reads the device id, serial
 * number and optional name from the launching Intent, sets the title, builds the header bar and
 * opens the real-time page. selectPage swaps one of three fragments (device info, real-time
 * monitoring, history) into a single frame container, creating each on first use and reusing it
 * afterwards. When no name was passed, getName fetches one over HTTP. The right-hand text button
 * appears only on the device-info page and opens the edit screen, and onActivityResult refreshes
 * the device-info fragment when that screen returns.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.activity;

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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirDetialBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.drymeter.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.function.device.pressuretransmitters.fragment.PressureTransmittersDetailHistoryFragment;
import com.fentevik.iot_device.function.device.pressuretransmitters.fragment.PressureTransmittersDetailLastFragment;
import com.fentevik.iot_device.function.device.pressuretransmitters.fragment.PressureTransmittersDetailMsgFragment;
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
 * 压力传感器的详情界面
 */
public class PressureTransmittersDetailActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult in onClick and matched again in onActivityResult, so the
     * two places must use the same value.
     */
    private static final int EDIT_REQUEST_CODE = 1;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    @ViewInject(R.id.ele_detail_allstatus)
    ImageView ele_detail_allstatus;
    @ViewInject(R.id.station_detail_head_vp)
    private ViewPager viewPager_head;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Each field starts null and is filled the first time selectPage shows its page, so later
     * switches reuse the same fragment instance.
     */
    private BaseFragment pressureTransmittersDetailLastFragment, pressureTransmittersDetailMsgFragment, pressureTransmittersDetailHistoryFragment;
    /**
     * Filled from Intent extras in loadData; each holds -1 when the launching Intent did not
     * supply that extra.
     */
    private int dryer_meter_id,from_message,from,is_detect;
    private View head1, head2;
    private String[] head_name, head_name2;
    private Integer[] img;
    private boolean[] which_part = new boolean[8];
    private String dryer_meter_sn, device_name;
    @ViewInject(R.id.actionbar_edit)
    private TextView edit;
    @ViewInject(R.id.indicator1)
    private View indicator1;
    @ViewInject(R.id.indicator2)
    private View indicator2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electricity_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // A missing "id" extra gives -1, which is still turned into the string "-1" for the
        // fragments and for the name request.
        dryer_meter_id = getIntent().getIntExtra("id", -1);
        from_message = getIntent().getIntExtra("from_message", -1);
        from = getIntent().getIntExtra("from", -1);
        is_detect = getIntent().getIntExtra("is_detect", -1);
        dryer_meter_sn = getIntent().getStringExtra("sn");
        device_name = getIntent().getStringExtra("device_name");
        // A non-empty name from the Intent is used directly; otherwise the title stays unset until
        // the getName request answers.
        if(!TextUtils.isEmpty(device_name)) {
            tv_title.setText(device_name);
        }else {
            getName();
        }
        // The text is set here, but selectPage(1) below hides the button, so it only shows once
        // the device-info page is chosen.
        tv_right.setText(getString(R.string.edit));
        ele_detail_allstatus.setVisibility(View.GONE);
        initViews();
        // Page 1 is the real-time page, matching the header bar's setSelectTab(1) in initViews.
        selectPage(1);
    }

    /**
     * Builds the three-entry header bar whose click positions 0, 1 and 2 map straight onto the
     * cases in selectPage, and colours the two indicator views.
     */
    private void initViews() {
        head_name = new String[]{getString(R.string.device_msg),
                getString(R.string.real_time_monitoring),
                getString(R.string.history_data)};
        img = new Integer[]{R.drawable.device_head_device_msg_sel,
                R.drawable.device_head_real_sel,
                R.drawable.device_head_history_sel};
        indicator1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicator2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
        // Both indicators are hidden, so the colour changes in the page listener below have no
        // visible effect while they stay gone.
        indicator1.setVisibility(View.GONE);
        indicator2.setVisibility(View.GONE);
        DeviceHeadBar bar = new DeviceHeadBar(this, null, viewPager_head, head_name, head_name2, img);
        bar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int position) {
                // The bar passes its tapped position, which must stay within 0 to 2 to match a
                // case in selectPage.
                selectPage(position);
            }
        });
        bar.setSelectTab(1);
        viewPager_head.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first indicator; any other position highlights the
                // second one.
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

    /*
      选中切换页卡
       */
    public void selectPage(int pageIndex) {
        FragmentTransaction fragmentTransction = getSupportFragmentManager().beginTransaction();
        // An index outside 0 to 2 matches no case, so the transaction is never committed and the
        // visible page stays as it was.
        switch (pageIndex){
            case 0:
                // forAlarm is cleared on every page here, so a tap on the right-hand button from
                // this screen always goes to the edit path in onClick.
                forAlarm = false;
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(getResources().getString(R.string.edit));
                if (pressureTransmittersDetailMsgFragment == null) {
                    Bundle bundleMsg = new Bundle();
                    // The bean carries the page title, the id as a string and the serial number;
                    // for example id 57 becomes "57", and a missing id becomes "-1".
                    ElectricityDetailMsgPagerBean electricityDetailMsgBean = new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn);
                    bundleMsg.putSerializable("bundleBean", electricityDetailMsgBean);
                    pressureTransmittersDetailMsgFragment = PressureTransmittersDetailMsgFragment.newInstance(bundleMsg);
                }
                // replace removes whatever fragment currently fills the container, so only one of
                // the three pages is attached at a time.
                fragmentTransction.replace(R.id.station_detail_frameLayout,
                        pressureTransmittersDetailMsgFragment);
                fragmentTransction.commit();
                break;
            case 1:
                forAlarm = false;
                // The right-hand button is hidden on the real-time and history pages, so onClick
                // can only be reached from the device-info page.
                tv_right.setVisibility(View.GONE);
                if (pressureTransmittersDetailLastFragment == null) {
                    Bundle bundleMsg = new Bundle();
                    ElectricityDetailMsgPagerBean electricityDetailBean = new ElectricityDetailMsgPagerBean(getString(R.string.real_time_monitoring), String.valueOf(dryer_meter_id), dryer_meter_sn);
                    bundleMsg.putSerializable("bundleBean", electricityDetailBean);
                    pressureTransmittersDetailLastFragment = PressureTransmittersDetailLastFragment.newInstance(bundleMsg);
                }
                fragmentTransction.replace(R.id.station_detail_frameLayout,
                        pressureTransmittersDetailLastFragment);
                fragmentTransction.commit();
                break;
            case 2:
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (pressureTransmittersDetailHistoryFragment == null) {
                    Bundle bundleMsg = new Bundle();
                    ElectricityDetailMsgPagerBean electricityDetailBean = new ElectricityDetailMsgPagerBean(getString(R.string.history_data), String.valueOf(dryer_meter_id), dryer_meter_sn);
                    bundleMsg.putSerializable("bundleBean", electricityDetailBean);
                    pressureTransmittersDetailHistoryFragment = PressureTransmittersDetailHistoryFragment.newInstance(bundleMsg);
                }
                fragmentTransction.replace(R.id.station_detail_frameLayout,
                        pressureTransmittersDetailHistoryFragment);
                fragmentTransction.commit();
                break;
        }
    }
    /**
     * Posts the device id with device_type "31" to the detail endpoint and sets the title from the
     * reply, using the generic pressure-transmitter title whenever no usable name comes back.
     */
    private void getName() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dryer_meter_id));
        params.put("device_type", "31");
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.compressorDetail, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String res) {
                // The reply is parsed twice: first only to read its status code, then in full to
                // reach the name inside data.
                CommonRespBean commonRespBean = JSON.parseObject(res,CommonRespBean.class);
                // Only code 0 counts as success; any other code falls back to the generic title.
                if(commonRespBean.code==0){
                    AirDetialBean airDetialBean = JSON.parseObject(res, AirDetialBean.class);
                    // A null parse result or an empty pName both lead to the generic title.
                    if (airDetialBean != null&&!TextUtils.isEmpty(airDetialBean.data.pName)) {
                        tv_title.setText(airDetialBean.data.pName);
                    }else {
                        tv_title.setText(PressureTransmittersDetailActivity.this.getString(R.string.pressure_transmitters_detail));
                    }
                }else {
                    tv_title.setText(PressureTransmittersDetailActivity.this.getString(R.string.pressure_transmitters_detail));
                }
            }

            @Override
            public void error(HttpException error) {
                // Network failures also fall back to the generic title, so the title is set on
                // every path this callback takes.
                tv_title.setText(PressureTransmittersDetailActivity.this.getString(R.string.pressure_transmitters_detail));
            }
        });
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Builds a tabbed layout as an alternative to selectPage: three new fragments with the same
     * beans go into a pager adapter, the TabLayout is tied to the pager, and the real-time tab is
     * opened first.
     */
    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<BaseFragment> fragmentList = new ArrayList<>();

        Bundle bundleMsg = new Bundle();
        ElectricityDetailMsgPagerBean electricityDetailMsgBean = new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn);
        bundleMsg.putSerializable("bundleBean", electricityDetailMsgBean);
        fragmentList.add(PressureTransmittersDetailMsgFragment.newInstance(bundleMsg));

        Bundle bundle1 = new Bundle();
        ElectricityDetailMsgPagerBean electricityDetailBean = new ElectricityDetailMsgPagerBean(getString(R.string.real_time_monitoring), String.valueOf(dryer_meter_id), dryer_meter_sn);
        bundle1.putSerializable("bundleBean", electricityDetailBean);
        fragmentList.add(PressureTransmittersDetailLastFragment.newInstance(bundle1));

        Bundle bundle2 = new Bundle();
        ElectricityDetailMsgPagerBean electricityDetailHistoryBean = new ElectricityDetailMsgPagerBean(getString(R.string.history_data), String.valueOf(dryer_meter_id), dryer_meter_sn);
        bundle2.putSerializable("bundleBean", electricityDetailHistoryBean);
        fragmentList.add(PressureTransmittersDetailHistoryFragment.newInstance(bundle2));
        mSectionsPagerAdapter.init(fragmentList);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        //设置ViewPager缓存的页面数
        mViewPager.setOffscreenPageLimit(3);
        //mTabLayout与ViewPager进行关联
        mTabLayout.setupWithViewPager(mViewPager);
        tv_right.setVisibility(View.GONE);
        // Item 1 is the real-time tab, where the right-hand button is hidden, which matches the
        // setVisibility call just above.
        mViewPager.setCurrentItem(1);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the edit button, tab 3 switches the button to alarm settings by
                // setting forAlarm, and every other tab hides it.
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

    /**
     * Chooses what the right-hand button does in onClick: true opens alarm settings, false opens
     * the edit screen.
     */
    private boolean forAlarm;

    @OnClick({R.id.iv_back, R.id.tv_right})
    @Override
    public void onClick(View view) {
        // Click handler bound by the xUtils @OnClick annotation for the back icon and the
        // right-hand text button.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right://编辑
                if (forAlarm) {
                    // Passes the device id, serial number and the "from" extra received by this
                    // screen on to the alarm settings screen.
                    Intent intent_alarm_setting = new Intent(this, AlarmSettingActivity.class);
                    intent_alarm_setting.putExtra("device_id", dryer_meter_id);
                    intent_alarm_setting.putExtra("device_sn", dryer_meter_sn);
                    intent_alarm_setting.putExtra("from", from);
                    startActivity(intent_alarm_setting);
                } else {
                    // The button is only visible after selectPage(0) has created this fragment, so
                    // the cast target exists; the check stops editing while the fragment has no
                    // device data yet and shows a toast instead.
                    if (((PressureTransmittersDetailMsgFragment) pressureTransmittersDetailMsgFragment).getPressureTransmittersDetailMsg() == null) {
                        Toast.makeText(getApplicationContext(), R.string.device_msg_empty, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(this, AddPressureTransmittersActivity.class);
                    // The id goes under the key "flow_meter_id", which is the key the edit screen
                    // is given here.
                    intent.putExtra("flow_meter_id", dryer_meter_id);
                    // Started for a result so that onActivityResult can reload the device data
                    // after editing.
                    startActivityForResult(intent, EDIT_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the edit screen refreshes the device-info fragment, whatever the result
        // code; the fragment exists because editing is only reachable from that page.
        if (requestCode == EDIT_REQUEST_CODE) {//编辑返回后刷新设备信息
            pressureTransmittersDetailMsgFragment.refreshFragment();
        }
    }
    }
