/*
 * Screen that shows one dryer meter. It reads the meter's id, serial and name from the launching
 * intent, shows the name or fetches it from the server, builds the header bar and opens the
 * real-time page. Tapping a header image swaps one of three lazily created fragments into a single
 * frame. All three fragments capture the id and serial when they are first built, so loadData must
 * read the intent before the first selectPage call. The shared forAlarm flag decides whether the
 * right-hand title button opens alarm settings or the edit screen, and returning from the edit
 * screen reloads the info fragment.
 */
package com.fentevik.iot_device.function.device.drymeter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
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
import com.fentevik.iot_device.function.device.drymeter.fragment.DryerDetailHistoryFragment;
import com.fentevik.iot_device.function.device.drymeter.fragment.DryerDetailLastFragment;
import com.fentevik.iot_device.function.device.drymeter.fragment.DryerDetailMsgFragment;
import com.fentevik.iot_device.function.device.drymeter.adapter.SectionsPagerAdapter;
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

public class DryerDetailActivity extends BaseActivity {

    @ViewInject(R.id.viewPager_container)
    ViewPager mViewPager;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;

    @ViewInject(R.id.actionbar_edit)
    private TextView edit;
    @ViewInject(R.id.ele_detail_allstatus)
    ImageView ele_detail_allstatus;
    @ViewInject(R.id.indicator1)
    private View indicator1;
    @ViewInject(R.id.indicator2)
    private View indicator2;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private String[] head_name;
    private String[] head_name2;
    /**
     * When true, the right-hand title button opens AlarmSettingActivity; when false, it opens the
     * edit screen. Every branch of selectPage sets it to false, and only tab position 3 in the tab
     * listener sets it to true.
     */
    private boolean forAlarm;

    private int is_detect;
    /**
     * These three fragments are created on first use in selectPage and reused afterwards, so each
     * keeps the id and serial it was built with.
     */
    private BaseFragment dryerDetailMsgFragment;
    private BaseFragment dryerDetailLastFragment;
    private BaseFragment dryerDetailHistoryFragment;

    @ViewInject(R.id.station_detail_head_vp)
    private ViewPager viewPager_head;

    private View head1;
    private View head2;
    private Integer[] img;
    /**
     * Eight exclusive flags: selectStatus leaves at most one of them set.
     */
    private boolean[] which_part = new boolean[8];

    @ViewInject(R.id.tv_right)
    TextView tv_right;

    @ViewInject(R.id.tv_title)
    TextView tv_title;


    private int from;
    private int from_message;
    private int dryer_meter_id;
    private String dryer_meter_sn;
    private String device_name;
    /**
     * Request code that lets onActivityResult tell a return from AddDryerMeterActivity apart from
     * other results.
     */
    private static final int EDIT_REQUEST_CODE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electricity_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    private void initViews() {
        // The titles and images are given in page order (info, real-time, history), and these
        // indices are the positions that DeviceHeadBar passes back to selectPage.
        head_name = new String[]{getString(R.string.device_msg), getString(R.string.real_time_monitoring), getString(R.string.history_data)};
        img = new Integer[]{R.drawable.device_head_device_msg_sel, R.drawable.device_head_real_sel, R.drawable.device_head_history_sel};
        // Indicator 1 starts in the highlight colour, which matches what onPageSelected does for
        // page 0. Both indicators are then hidden, but their colours still switch when the header
        // page changes.
        indicator1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicator2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
        indicator1.setVisibility(View.GONE);
        indicator2.setVisibility(View.GONE);

        DeviceHeadBar bar = new DeviceHeadBar(this, null, viewPager_head, head_name, head_name2, img);
        bar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int position) {
                selectPage(position);
            }
        });

        // Starts the header on index 1, which matches the selectPage(1) call at the end of
        // loadData, so the highlighted image and the shown fragment agree.
        bar.setSelectTab(1);
        viewPager_head.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the first indicator; any other page highlights the second one
                // instead.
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
     * Sets the flag at index part and clears all the others. For example, part 2 gives only
     * which_part[2] as true, and a value outside 0 to 7 clears every flag.
     */
    private void selectStatus(int part) {
        for (int i = 0; i < which_part.length; i++) {
            if (i == part) {
                which_part[i] = true;
            } else {
                which_part[i] = false;
            }
        }
    }

    /**
     * 选择页卡
     */
    public void selectPage(int position) {
        // A new transaction is begun on every call. Only positions 0 to 2 commit one; any other
        // position leaves the current fragment in place.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (position) {
            case 0:
                // Only the info page shows the right-hand button, labelled edit. This is the only
                // path that makes the button visible, and it builds dryerDetailMsgFragment first,
                // which the edit branch of onClick casts and reads.
                forAlarm = false;
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(getResources().getString(R.string.edit));
                // The bean is built only on the first visit. Later visits reuse the cached
                // fragment, and replace detaches whichever fragment is currently in the frame.
                if (dryerDetailMsgFragment == null) {
                    Bundle bundle = new Bundle();
                    // The id is passed as a string; with the default of -1 from loadData, the
                    // fragment receives "-1".
                    ElectricityDetailMsgPagerBean electricityDetailMsgBean = new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn);
                    bundle.putSerializable("bundleBean", electricityDetailMsgBean);
                    dryerDetailMsgFragment = DryerDetailMsgFragment.newInstance(bundle);
                }
                transaction.replace(R.id.station_detail_frameLayout, dryerDetailMsgFragment);
                transaction.commit();
                break;
            case 1:
                // The real-time and history pages hide the right-hand button.
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (dryerDetailLastFragment == null) {
                    Bundle bundle = new Bundle();
                    ElectricityDetailMsgPagerBean electricityDetailMsgBean = new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn);
                    bundle.putSerializable("bundleBean", electricityDetailMsgBean);
                    dryerDetailLastFragment = DryerDetailLastFragment.newInstance(bundle);
                }
                transaction.replace(R.id.station_detail_frameLayout, dryerDetailLastFragment);
                transaction.commit();
                break;
            case 2:
                forAlarm = false;
                tv_right.setVisibility(View.GONE);
                if (dryerDetailHistoryFragment == null) {
                    Bundle bundle = new Bundle();
                    ElectricityDetailMsgPagerBean electricityDetailMsgBean = new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn);
                    bundle.putSerializable("bundleBean", electricityDetailMsgBean);
                    dryerDetailHistoryFragment = DryerDetailHistoryFragment.newInstance(bundle);
                }
                transaction.replace(R.id.station_detail_frameLayout, dryerDetailHistoryFragment);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // Each numeric extra falls back to -1 when it is absent. The string extras are null when
        // absent, which sends a missing device_name to the server lookup.
        dryer_meter_id = intent.getIntExtra("id", -1);
        from_message = intent.getIntExtra("from_message", -1);
        from = intent.getIntExtra("from", -1);
        is_detect = intent.getIntExtra("is_detect", -1);
        dryer_meter_sn = intent.getStringExtra("sn");
        device_name = intent.getStringExtra("device_name");
        // TextUtils.isEmpty treats both null and "" as empty, so either case triggers the network
        // fetch of the name.
        if (TextUtils.isEmpty(device_name)) {
            getName();
        } else {
            tv_title.setText(device_name);
        }
        tv_right.setText(getString(R.string.edit));
        ele_detail_allstatus.setVisibility(View.GONE);

        // initViews must run before selectPage, because the header bar it builds starts on index
        // 1, the same page that selectPage(1) then commits.
        initViews();
        selectPage(1);
    }


    /**
     * Asks the server for the device record by id, using device_type "6", and sets the title from
     * the result. Until the callback arrives, the title keeps whatever text the layout gives it.
     */
    private void getName() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dryer_meter_id));
        params.put("device_type", "6");
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDetail, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int whichRequest, String resp) {
                // The response is parsed twice. The first parse only checks the common code field,
                // and only code 0 goes on to the full typed parse.
                CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
                if (commonRespBean.code == 0) {

                    AirDetialBean bean = JSON.parseObject(resp, AirDetialBean.class);
                    // The title comes from the server name only when one is present; otherwise it
                    // falls back to the generic dryer meter detail string.
                    if (bean != null && !TextUtils.isEmpty(bean.data.pName)) {
                        tv_title.setText(bean.data.pName);
                    } else {
                        tv_title.setText(getString(R.string.dryer_meter_detail));
                    }

                } else {
                    tv_title.setText(getString(R.string.dryer_meter_detail));
                }
            }

            @Override
            public void error(HttpException exception) {
                // A network failure leaves the same fallback title as an empty name or a non-zero
                // code.
                tv_title.setText(getString(R.string.dryer_meter_detail));
            }
        });
    }


    @Override
    protected void initViewListener() {

    }

    /**
     * Builds a swipeable tab set of fresh info, real-time and history fragments. Unlike
     * selectPage, these use their own instances, each bundle carries its page's own title, and the
     * fragments are not stored in the cached fields.
     */
    private void setViewPagerFragment() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        List<BaseFragment> fragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        ElectricityDetailMsgPagerBean detailBean = new ElectricityDetailMsgPagerBean(getString(R.string.device_msg), String.valueOf(dryer_meter_id), dryer_meter_sn);
        bundle.putSerializable("bundleBean", detailBean);
        fragments.add(DryerDetailMsgFragment.newInstance(bundle));

        Bundle bundle2 = new Bundle();
        ElectricityDetailMsgPagerBean detailBean2 = new ElectricityDetailMsgPagerBean(getString(R.string.real_time_monitoring), String.valueOf(dryer_meter_id), dryer_meter_sn);
        bundle2.putSerializable("bundleBean", detailBean2);
        fragments.add(DryerDetailLastFragment.newInstance(bundle2));

        Bundle bundle3 = new Bundle();
        ElectricityDetailMsgPagerBean detailBean3 = new ElectricityDetailMsgPagerBean(getString(R.string.history_data), String.valueOf(dryer_meter_id), dryer_meter_sn);
        bundle3.putSerializable("bundleBean", detailBean3);
        fragments.add(DryerDetailHistoryFragment.newInstance(bundle3));

        mSectionsPagerAdapter.init(fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With a limit of 3, every one of the three pages stays alive off-screen, so switching
        // tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        tv_right.setVisibility(View.GONE);

        // Opens on the real-time tab, index 1, to match the header default used elsewhere in this
        // class.
        mViewPager.setCurrentItem(1);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the edit button, tab position 3 switches the button to alarm
                // settings, and every other position hides it.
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

    @OnClick({R.id.iv_back,R.id.tv_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // In alarm mode, the id, serial and origin code are forwarded to
                // AlarmSettingActivity, and no result is expected back.
                if (forAlarm) {
                    Intent intent = new Intent(this, AlarmSettingActivity.class);
                    intent.putExtra("device_id", dryer_meter_id);
                    intent.putExtra("device_sn", dryer_meter_sn);
                    intent.putExtra("from", from);
                    startActivity(intent);
                } else {
                    // Editing is refused until the info fragment has loaded device details. A null
                    // result shows a toast and stops before the edit screen is opened.
                    if (((DryerDetailMsgFragment) dryerDetailMsgFragment).getDryerDetailMsg() == null) {
                        Toast.makeText(getApplicationContext(), R.string.device_msg_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent1 = new Intent(getApplicationContext(), AddDryerMeterActivity.class);
                    // The edit screen receives the id as a string, not as an int extra.
                    intent1.putExtra("id", String.valueOf(dryer_meter_id));
                    // The screen is started for a result so that onActivityResult can reload the
                    // info fragment when it closes.
                    startActivityForResult(intent1, EDIT_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EDIT_REQUEST_CODE:
                // The fragment is refreshed whatever the resultCode is, so cancelling the edit
                // screen also triggers a reload. The edit screen can only be reached once
                // dryerDetailMsgFragment exists, so the reference has been set at this point.
                dryerDetailMsgFragment.refreshFragment();
                break;
            default:
                break;
        }
    }
}
