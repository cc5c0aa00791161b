/*
 * Shows one device's detail screen: a DeviceHeadBar of tab icons on a two-page ViewPager at the
 * top, and one of five fragments in flow_detail_frameLayout below. onCreate injects the views,
 * registers the activity with MyApplication3, and then runs initViews to read the intent extras
 * and build the head bar. initData then sets the title and the first fragment. Taps on head-bar
 * icons and on the tv1 to tv4 labels both end in showFragment, which also sets the edit button and
 * alarmMode. The edit button opens AlarmSettingActivity when alarmMode is true and
 * AddFlowMeterActivity otherwise.
 */
package com.fentevik.iot_device.activity.flowmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowDetailMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.fragment.flow.DeviceAlarmListFragment;
import com.fentevik.iot_device.fragment.flow.FlowDetailHistoryFragment;
import com.fentevik.iot_device.fragment.flow.FlowDetailLastFragment;
import com.fentevik.iot_device.fragment.flow.FlowDetailMsgFragment;
import com.fentevik.iot_device.fragment.flow.ReportStatisticsFragment;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.DeviceHeadBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class FlowDetailActivity extends AppCompatActivity {

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;

    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;

    @ViewInject(R.id.flow_detail_head_vp)
    private ViewPager headViewPager;

    @ViewInject(R.id.indicator1)
    private View indicatorView1;

    @ViewInject(R.id.indicator2)
    private View indicatorView2;

    /**
     * Decides where the edit button leads; it is written by showFragment and the tab clicks and
     * read only in onClick.
     */
    private boolean alarmMode;

    private DeviceHeadBar headBar;
    /**
     * Each fragment field starts null, is created the first time showFragment displays it, and is
     * reused after that.
     */
    private FlowDetailMsgFragment msgFragment;
    private FlowDetailLastFragment lastFragment;
    private FlowDetailHistoryFragment historyFragment;
    private DeviceAlarmListFragment alarmListFragment;//报警记录列表
    private ReportStatisticsFragment reportStatisticsFragment;//统计报表

    /**
     * Looked up by id in initViews; resetTabs clears the selected state of the four label views.
     */
    private View tabBar1, tabBar2, tabBar3, tabBar4;
    private TextView tab1Text, tab2Text, tab3Text, tab4Text;

    /**
     * Read from the "flow_detai_id" extra; it is sent as "id" for the title lookup and passed as
     * device_id or flow_meter_id to the edit screens.
     */
    private int flowDetailId;//设备id
    private String flowDetailSn;//设备的sn码，报警设置时需要
    private int from;//0 是流量计，1是能耗，2 压缩空气
    private String deviceName;

    private int fromMessage;//默认-1

    private int isDetect;//默认为-1

    /**
     * Read from the "for_report" extra; when true, the screen opens on the statistics report (flag
     * 3) instead of the real-time data (flag 1).
     */
    private boolean forReport;//设置是否为报表信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_detail);

        ViewUtils.inject(this);

        // Registers this activity with the application-wide instance.
        MyApplication3.getInstance().addActivity(this);

        actionBar.initialize(this);

        // initViews must run before initData, because it sets flowDetailId, which loadTitle sends,
        // and headBar, which initData selects.
        initViews();

        initData();

    }

    /**
     * A non-empty "device_name" extra becomes the title directly; otherwise the title is fetched
     * from the server. The starting fragment and head-bar tab are 1, or 3 when opened for a
     * report.
     */
    private void initData() {

        forReport = getIntent().getBooleanExtra("for_report", false);

        deviceName = getIntent().getStringExtra("device_name");
        if (TextUtils.isEmpty(deviceName)) {
            loadTitle();
        } else {
            actionBar.updateActionBarTitle(deviceName);
        }

        if (!forReport) {
            showFragment(1);
            // Keeps the head bar's highlighted tab in step with the fragment just shown.
            headBar.setSelectTab(1);
        } else {
            showFragment(3);
            headBar.setSelectTab(3);
        }
    }

    private void loadTitle() {

        // Posts the id to the flow detail endpoint and uses data.p_name as the title. A non-zero
        // code, an empty name or a network error each fall back to the flow_meter_detail string.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(flowDetailId));

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDetail, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int what, String response) {

                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);

                if (respBean.code == 0) {
                    FlowDetailMsgBean flowDetailMsgBean = JSON.parseObject(response, FlowDetailMsgBean.class);

                    if (flowDetailMsgBean != null && !TextUtils.isEmpty(flowDetailMsgBean.data.p_name)) {
                        actionBar.updateActionBarTitle(flowDetailMsgBean.data.p_name);
                    } else {
                        actionBar.updateActionBarTitle(getResources().getString(R.string.flow_meter_detail));
                    }
                } else {
                    actionBar.updateActionBarTitle(getResources().getString(R.string.flow_meter_detail));
                }
            }

            @Override
            public void error(HttpException exception) {
                actionBar.updateActionBarTitle(getResources().getString(R.string.flow_meter_detail));
            }
        });
    }


    private void initViews() {
        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        tab1Text = (TextView) findViewById(R.id.tv1);
        tab2Text = (TextView) findViewById(R.id.tv2);
        tab3Text = (TextView) findViewById(R.id.tv3);
        tab4Text = (TextView) findViewById(R.id.tv4);

        tabBar1 = findViewById(R.id.bar1);
        tabBar2 = findViewById(R.id.bar2);
        tabBar3 = findViewById(R.id.bar3);
        tabBar4 = findViewById(R.id.bar4);

        // Missing extras become -1 for the int values and null for the sn.
        flowDetailId = getIntent().getIntExtra("flow_detai_id", -1);
        fromMessage = getIntent().getIntExtra("from_message", -1);
        from = getIntent().getIntExtra("from", -1);
        isDetect = getIntent().getIntExtra("is_detect", -1);
        flowDetailSn = getIntent().getStringExtra("flow_detai_sn");

        String deviceMsg = getString(R.string.device_msg);//设备信息
        String realTimeMonitoring = getString(R.string.real_time_monitoring);//实时监控
        String historyData = getString(R.string.history_data);//历史数据
        String statisticsReport = getString(R.string.statistics_report);//统计报表
        String alarmRecord = getString(R.string.alarm_record2);//报警记录
        // Four labels go on the first head-bar page and the alarm-record label on the second;
        // icons lists five drawables to go with these five labels.
        String[] texts = {deviceMsg, realTimeMonitoring, historyData, statisticsReport};
        String[] texts2 = {alarmRecord};

        Integer[] icons = {R.drawable.device_head_device_msg_sel, R.drawable.device_head_real_sel, R.drawable.device_head_history_sel,
                R.drawable.device_head_statics_report_sel, R.drawable.device_head_prev_alarm_sel};
        // Page 0 is showing at start, so its indicator gets the highlight colour and the other
        // gets the plain one; onPageSelected swaps them later.
        indicatorView1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicatorView2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
        headBar = new DeviceHeadBar(this, null, headViewPager, texts, texts2, icons);


        // The head bar reports the tapped icon as a flag that is passed straight to showFragment;
        // the parameter named from hides the field of the same name.
        headBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int from) {
                showFragment(from);
            }
        });

        // Only onPageSelected acts: page 0 highlights indicatorView1, and any other page
        // highlights indicatorView2.
        headViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    indicatorView1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                    indicatorView2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                } else {
                    indicatorView1.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                    indicatorView2.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @OnClick({R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.actionbar_back, R.id.actionbar_edit})
    public void onClick(View view) {

        // The edit button sends the id as a string, with the sn and from, to AlarmSettingActivity
        // when alarmMode is true, and otherwise sends the int id to AddFlowMeterActivity. tv1 to
        // tv4 set the edit button and alarmMode, then show flags 0 to 3.
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_edit:

                if (alarmMode) {
                    Intent intent = new Intent(this, AlarmSettingActivity.class);
                    intent.putExtra("device_id", String.valueOf(flowDetailId));
                    intent.putExtra("device_sn", flowDetailSn);
                    intent.putExtra("from", from);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AddFlowMeterActivity.class);
                    intent.putExtra("flow_meter_id", flowDetailId);
                    startActivity(intent);
                }
                break;
            case R.id.tv1:
                editButton.setText(getResources().getString(R.string.edit));
                editButton.setVisibility(View.VISIBLE);
                alarmMode = false;
                showFragment(0);
                break;
            case R.id.tv2:
                editButton.setVisibility(View.GONE);
                alarmMode = false;
                showFragment(1);
                break;
            case R.id.tv3:

                editButton.setVisibility(View.GONE);
                alarmMode = false;
                showFragment(2);
                break;
            case R.id.tv4:
                editButton.setText(getResources().getString(R.string.alarm_setting));
                editButton.setVisibility(View.VISIBLE);
                alarmMode = true;

                showFragment(3);
                break;
        }

    }

    /**
     * Clears the selected state of all four tab labels.
     */
    private void resetTabs() {
        tab1Text.setSelected(false);
        tab2Text.setSelected(false);
        tab3Text.setSelected(false);
        tab4Text.setSelected(false);
    }

    /**
     * 显示fragment
     *
     * @param flag 0:设备信息 1：最新数据  2：历史数据  3：统计报表  4：报警记录
     */
    public void showFragment(int flag) {
        // Each flag from 0 to 4 sets the edit button and alarmMode, creates its fragment on first
        // use, and replaces the frame content in a new transaction. For example, flag 2 hides the
        // edit button, creates FlowDetailHistoryFragment once and shows it. Any other flag commits
        // nothing and leaves the screen unchanged.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (flag) {
            case 0:
                editButton.setText(getResources().getString(R.string.edit));
                editButton.setVisibility(View.VISIBLE);
                alarmMode = false;
                if (msgFragment == null) {
                    msgFragment = new FlowDetailMsgFragment();
                }
                // replace removes whatever fragment the container held, so a reused instance is
                // added again each time it is shown.
                transaction.replace(R.id.flow_detail_frameLayout, msgFragment);
                transaction.commit();
                break;
            case 1:
                editButton.setVisibility(View.GONE);
                alarmMode = false;
                if (lastFragment == null) {
                    lastFragment = new FlowDetailLastFragment();
                }
                transaction.replace(R.id.flow_detail_frameLayout, lastFragment);
                transaction.commit();
                break;
            case 2:
                editButton.setVisibility(View.GONE);
                alarmMode = false;
                if (historyFragment == null) {
                    historyFragment = new FlowDetailHistoryFragment();
                }
                transaction.replace(R.id.flow_detail_frameLayout, historyFragment);
                transaction.commit();
                break;
            case 3:
                editButton.setVisibility(View.GONE);
                alarmMode = false;
                if (reportStatisticsFragment == null) {
                    reportStatisticsFragment = new ReportStatisticsFragment();
                }
                transaction.replace(R.id.flow_detail_frameLayout, reportStatisticsFragment);
                transaction.commit();
                break;
            // Only this flag labels the edit button as alarm setting and turns alarmMode on.
            case 4:
                editButton.setText(getResources().getString(R.string.alarm_setting));
                editButton.setVisibility(View.VISIBLE);
                alarmMode = true;

                if (alarmListFragment == null) {
                    alarmListFragment = new DeviceAlarmListFragment();
                }
                transaction.replace(R.id.flow_detail_frameLayout, alarmListFragment);
                transaction.commit();
                break;
            default:
                break;
        }
    }
}
