/*
 * Shows one air compressor's detail screen: a two-page header pager of tab icons above a content
 * frame, into which switchTab swaps one of seven fragments (basic info, real-time monitoring,
 * history, alarm records, service records, custom alarms, statistics report). Tab changes come
 * from the head-bar callback, the label click handlers and a full-screen popup menu. switchTab
 * also sets the action-bar edit button and the alarmSettingMode flag. onClick reads that flag to
 * decide whether the edit button opens alarm settings or the device editor. The title comes from
 * the device_name extra or, when that is empty, from a server request.
 */
package com.fentevik.iot_device.activity.compressor;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.flowmeter.AlarmSettingActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirDetialBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.fragment.air.detail.AirDetailAlarmFragment;
import com.fentevik.iot_device.fragment.air.detail.AirDetailControlFragment;
import com.fentevik.iot_device.fragment.air.detail.AirDetailCustomFragment;
import com.fentevik.iot_device.fragment.air.detail.AirDetailHistoryFragment;
import com.fentevik.iot_device.fragment.air.detail.AirDetailLastFragment;
import com.fentevik.iot_device.fragment.air.detail.AirDetailMsgFragment;
import com.fentevik.iot_device.fragment.air.detail.AirDetailServiceFragment;
import com.fentevik.iot_device.fragment.air.detail.AirReportStatisticsFragment;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.DeviceHeadBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 空压机详情的页面, 包括基本信息 实时监控，历史数据， 报警记录， 保养记录  自定义报警  统计报表
 *
 * **/
public class AirDetailActivity extends AppCompatActivity {
    /*基本信息的fragment*/
    private AirDetailMsgFragment deviceMsgFragment;
    /*实时监控的fragment*/
    private AirDetailLastFragment lastFragment;
    /*历史数据的fragment*/
    private AirDetailHistoryFragment historyFragment;
    /*报警记录的fragment*/
    private AirDetailAlarmFragment alarmFragment;
    /*保养记录的fragment*/
    private AirDetailServiceFragment serviceFragment;
    /*自定义报警的fragment*/
    private AirDetailCustomFragment customFragment;
    /*控制页的fragment*/
    private AirDetailControlFragment controlFragment;
    /*统计报表的fragment*/
    private AirReportStatisticsFragment statisticsFragment;
    // 空压机详情的actionbar
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    // actionbar上的返回按钮
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    /*标题栏右侧的编辑按钮*/
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;
    /*标题头ViewPager的页面指示器，第0页时左侧高亮，否则右侧高亮*/
    @ViewInject(R.id.indicator1)
    private View indicatorLeft;
    /**
     * Right half of the header page indicator; onPageSelected gives it the highlight colour on
     * every page other than 0.
     */
    @ViewInject(R.id.indicator2)
    private View indicatorRight;
    /*标题头的header*/
    @ViewInject(R.id.air_detail_head_vp)
    private ViewPager headViewPager;
    /*标题头head布局*/
    @ViewInject(R.id.air_detail_header_ll)
    private LinearLayout headerLayout;
    /*所有tab点中显示的控件*/
    private View tabBar1, tabBar2, tabBar3, tabBar4, tabBar5, tabBar6, tabBar7;
    /*所有tab点中显示的控件*/
    private List<View> tabBars;
    /**
     * Inflated once in initView and reused as the content of every PopupWindow built in onClick,
     * so initPopupView must rebind its listeners to each new window.
     */
    private View popupView;
    /*所有tab显示标签的控件*/
    private TextView tabLabel1, tabLabel2, tabLabel3, tabLabel4, tabLabel5, tabLabel6, tabLabel7;
    /*标记七个tab选中的位置*/
    private boolean[] tabSelected = new boolean[7];
    /*空压机的设备ID*/
    private int airId;
    /*报警入口进入空压机详情*/
    private int fromMessage;
    /*头部显示的tab*/
    private DeviceHeadBar headBar;
    /*空压机的名称及临时标题*/
    private String deviceName;
    /* forReport: 是否是报表统计中点击过来的; alarmSettingMode: 编辑按钮是否跳转报警设置*/
    private boolean forReport, alarmSettingMode;

    /**
     * The order of steps matters: the layout and injection come first so the injected fields
     * exist, then initView fills airId and forReport, which loadDeviceName and the starting-tab
     * branch below both read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_detail_backup);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        initView();
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        // A missing or empty device_name extra falls back to loadDeviceName, which fetches the
        // title from the server.
        deviceName = getIntent().getStringExtra("device_name");
        if (TextUtils.isEmpty(deviceName)) {
            loadDeviceName();
        } else {
            actionBar.updateActionBarTitle(deviceName);
        }

        // switchTab only swaps the fragment, so the head bar's highlighted tab and the pager page
        // are set separately to match: tab 1 on page 0 normally, tab 6 on the second page when
        // opened from the report statistics.
        if (!forReport) {
            switchTab(1);
            headBar.setSelectTab(1);
            headViewPager.setCurrentItem(0);
        } else {
            switchTab(6);
            headBar.setSelectTab(6);
            headViewPager.setCurrentItem(1);
        }
    }

    /**
     * 设置标题栏的名称
     * */
    private void loadDeviceName() {
        // Posts the device id to the compressor detail endpoint; airId comes from initView and is
        // 0 when the air_id extra was absent.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("id", String.valueOf(airId));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDetail, paramMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String content) {
                // Every outcome sets a title: the server's pName when the code is 0 and the name
                // is non-empty, otherwise the generic air_detail string, also on a network error.
                // The body is parsed twice, first as CommonRespBean only to read code, then as
                // AirDetialBean for the data. The fetched name is not copied into deviceName.
                CommonRespBean commonRespBean = JSON.parseObject(content, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    AirDetialBean bean = JSON.parseObject(content, AirDetialBean.class);
                    if (null != bean && !TextUtils.isEmpty(bean.data.pName)) {
                        actionBar.updateActionBarTitle(bean.data.pName);
                    } else {
                        actionBar.updateActionBarTitle(getResources().getString(R.string.air_detail));
                    }
                } else {
                    actionBar.updateActionBarTitle(getResources().getString(R.string.air_detail));
                }
            }

            @Override
            public void error(HttpException error) {
                actionBar.updateActionBarTitle(getResources().getString(R.string.air_detail));
            }
        });
    }

    private void initView() {
        // air_id and from_message default to 0 and for_report to false when the launching intent
        // omits them.
        airId = getIntent().getIntExtra("air_id", 0);
        fromMessage = getIntent().getIntExtra("from_message", 0);
        forReport = getIntent().getBooleanExtra("for_report", false);
        // Six labels and six bars are looked up here; clearTabSelection and showTabBar work over
        // these six.
        tabLabel1 = (TextView) findViewById(R.id.tv1);
        tabLabel2 = (TextView) findViewById(R.id.tv2);
        tabLabel3 = (TextView) findViewById(R.id.tv3);
        tabLabel4 = (TextView) findViewById(R.id.tv4);
        tabLabel5 = (TextView) findViewById(R.id.tv5);
        tabLabel6 = (TextView) findViewById(R.id.tv6);


        tabBar1 = findViewById(R.id.bar1);
        tabBar2 = findViewById(R.id.bar2);
        tabBar3 = findViewById(R.id.bar3);
        tabBar4 = findViewById(R.id.bar4);
        tabBar5 = findViewById(R.id.bar5);
        tabBar6 = findViewById(R.id.bar6);
        LayoutInflater inflater = LayoutInflater.from(this);
        popupView = inflater.inflate(R.layout.pw_air_device_detail, null);

        // tabBars keeps the bars in tab order so showTabBar can match list position to tab index.
        tabBars = new ArrayList<>();
        tabBars.add(tabBar1);
        tabBars.add(tabBar2);
        tabBars.add(tabBar3);
        tabBars.add(tabBar4);
        tabBars.add(tabBar5);
        tabBars.add(tabBar6);

        String deviceMsg = getString(R.string.device_msg);
        String realTime = getString(R.string.real_time_monitoring);
        String historyData = getString(R.string.history_data);
        String alarmRecord = getString(R.string.alarm_record);
        String serviceRecord = getString(R.string.service_record);
        String customAlarm = getString(R.string.custom_warning);
        String staticsReport = getString(R.string.statistics_report);

        // The seven tab names go to the header bar as a top group of four and a bottom group of
        // three, and the seven icon selectors follow the same overall order, matching switchTab's
        // indices from 0 (basic info) to 6 (statistics report).
        String[] topLabels = new String[4];
        topLabels[0] = deviceMsg;
        topLabels[1] = realTime;
        topLabels[2] = historyData;
        topLabels[3] = alarmRecord;

        String[] bottomLabels = new String[3];
        bottomLabels[0] = serviceRecord;
        bottomLabels[1] = customAlarm;
        bottomLabels[2] = staticsReport;

        Integer[] drawables = new Integer[7];
        drawables[0] = R.drawable.device_head_device_msg_sel;
        drawables[1] = R.drawable.device_head_real_sel;
        drawables[2] = R.drawable.device_head_history_sel;
        drawables[3] = R.drawable.device_head_alarm_sel;
        drawables[4] = R.drawable.device_head_service_sel;
        drawables[5] = R.drawable.device_head_diy_alarm_sel;
        drawables[6] = R.drawable.device_head_statics_report_sel;

        // Starts with the left indicator highlighted to match page 0; onPageSelected keeps the
        // pair in step when the pager moves.
        indicatorLeft.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicatorRight.setBackgroundColor(getResources().getColor(R.color.device_indicator));
        headBar = new DeviceHeadBar(this, null, headViewPager, topLabels, bottomLabels, drawables);
        // Icon taps arrive with a tab index that goes straight to switchTab, so the bar's
        // numbering must match switchTab's 0 to 6.
        headBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int tab) {
                switchTab(tab);
            }
        });
        //设置viewPager的滑动监听
        headViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the left indicator and any other page the right one, so the
                // two colours swap between the two states.
                if (position == 0) {
                    indicatorLeft.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                    indicatorRight.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                } else {
                    indicatorLeft.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                    indicatorRight.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /*记录当前所在的tab*/
    private void recordSelectedTab(int tab) {
        // Marks only the given index true; an index outside 0 to 6 leaves all seven false. Only
        // the popup's click handlers call this, so a tab chosen through the head bar or onClick
        // leaves tabSelected as it was, and the popup highlights the last entry picked in it.
        for (int i = 0; i < tabSelected.length; i++) {
            if (i == tab) {
                tabSelected[i] = true;
            } else {
                tabSelected[i] = false;
            }
        }
    }

    /**
     * Binds the popup's entries to the given window: each is coloured by tabSelected and gets a
     * click handler that switches the tab, records it and dismisses that window.
     */
    private void initPopupView(View view, final PopupWindow window) {
        TextView tv1 = (TextView) view.findViewById(R.id.pp_air_tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.pp_air_tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.pp_air_tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.pp_air_tv4);
        TextView tv5 = (TextView) view.findViewById(R.id.pp_air_tv5);
        TextView tv6 = (TextView) view.findViewById(R.id.pp_air_tv6);
        TextView tv7 = (TextView) view.findViewById(R.id.pp_air_tv7);
        // The seventh entry, which leads to tab 6 (statistics report), is hidden, so the popup
        // offers only tabs 0 to 5.
        tv7.setVisibility(View.GONE);

        View pp_transparentV = view.findViewById(R.id.pp_air_transparent);
        // The recorded tab's entry gets login_button_color and the rest item_left; before any
        // popup choice, as on the first open, every entry uses item_left.
        if (tabSelected[0]) {
            tv1.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv1.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[1]) {
            tv2.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv2.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[2]) {
            tv3.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv3.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[3]) {
            tv4.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv4.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[4]) {
            tv5.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv5.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[5]) {
            tv6.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv6.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[6]) {
            tv7.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            tv7.setTextColor(getResources().getColor(R.color.item_left));
        }

        // Each handler sets the edit button and alarmSettingMode before switchTab, which sets the
        // same values again for that index. Only the basic-info and custom-alarm entries leave the
        // button visible, with the texts edit and alarm_setting respectively.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setText(getString(R.string.edit));
                editButton.setVisibility(View.VISIBLE);
                alarmSettingMode = false;
                switchTab(0);
                recordSelectedTab(0);
                window.dismiss();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                switchTab(1);
                recordSelectedTab(1);
                window.dismiss();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                switchTab(2);
                recordSelectedTab(2);
                window.dismiss();
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                switchTab(3);
                recordSelectedTab(3);
                window.dismiss();
            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                switchTab(4);
                recordSelectedTab(4);
                window.dismiss();
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setText(getString(R.string.alarm_setting));
                alarmSettingMode = true;
                switchTab(5);
                recordSelectedTab(5);
                window.dismiss();
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                switchTab(6);
                recordSelectedTab(6);
                window.dismiss();
            }
        });

        // The transparent area of the full-screen popup closes it without changing the tab.
        pp_transparentV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

    }

    /**
     * Shows the fragment for index 0 to 6 in air_detail_frameLayout. Each fragment is created on
     * first use and kept in its field, so returning to a tab reuses that instance. The edit button
     * is visible only for 0 (as edit) and 5 (as alarm setting), and alarmSettingMode is true only
     * for 5. Any other index reaches default, where the begun transaction is never committed and
     * only the labels change.
     */
    public void switchTab(int index) {
        // Clears the selected state of the six tab labels; no branch below selects one again.
        clearTabSelection();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (index) {
            // 基本信息
            case 0:
                editButton.setText(getString(R.string.edit));
                editButton.setVisibility(View.VISIBLE);
                alarmSettingMode = false;
                if (null == deviceMsgFragment) {
                    deviceMsgFragment = new AirDetailMsgFragment();
                }
                // replace removes whatever fragment the frame held, so only one tab's fragment is
                // attached at a time.
                ft.replace(R.id.air_detail_frameLayout, deviceMsgFragment);
                ft.commit();
                break;
            // 实时监控
            case 1:
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (null == lastFragment) {
                    lastFragment = new AirDetailLastFragment();
                }
                ft.replace(R.id.air_detail_frameLayout, lastFragment);
                ft.commit();
                break;
            // 历史记录
            case 2:
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (null == historyFragment) {
                    historyFragment = new AirDetailHistoryFragment();
                }
                ft.replace(R.id.air_detail_frameLayout, historyFragment);
                ft.commit();
                break;
            // 报警记录
            case 3:
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (null == alarmFragment) {
                    alarmFragment = new AirDetailAlarmFragment();
                }
                ft.replace(R.id.air_detail_frameLayout, alarmFragment);
                ft.commit();
                break;
            // 保养记录
            case 4:
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (null == serviceFragment) {
                    serviceFragment = new AirDetailServiceFragment();
                }
                ft.replace(R.id.air_detail_frameLayout, serviceFragment);
                ft.commit();
                break;
            // 自定义报警
            case 5:
                editButton.setVisibility(View.VISIBLE);
                editButton.setText(getString(R.string.alarm_setting));
                alarmSettingMode = true;
                if (null == customFragment) {
                    customFragment = new AirDetailCustomFragment();
                }
                ft.replace(R.id.air_detail_frameLayout, customFragment);
                ft.commit();
                break;
            // 统计报表
            case 6:
                editButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (null == statisticsFragment) {
                    statisticsFragment = new AirReportStatisticsFragment();
                }
                ft.replace(R.id.air_detail_frameLayout, statisticsFragment);
                ft.commit();
                break;
            default:
                break;
        }
    }

    private void clearTabSelection() {
        tabLabel1.setSelected(false);
        tabLabel2.setSelected(false);
        tabLabel3.setSelected(false);
        tabLabel4.setSelected(false);
        tabLabel5.setSelected(false);
        tabLabel6.setSelected(false);

    }

    /**
     * Makes the bar at index visible and hides the rest; a negative index or one of 6 or more
     * hides all six.
     */
    private void showTabBar(int index) {
        for (int i = 0; i < tabBars.size(); i++) {
            if (index == i) {
                tabBars.get(i).setVisibility(View.VISIBLE);
            } else {
                tabBars.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the two action-bar buttons, the labels tv1 to tv7 (mapped to tabs 0 to 6) and the
     * all-status button that opens the tab popup.
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_edit, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.air_detail_allstatus})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1:
                switchTab(0);
                break;
            case R.id.tv2:
                switchTab(1);
                break;
            case R.id.tv3:
                switchTab(2);
                break;
            case R.id.tv4:
                switchTab(3);
                break;
            case R.id.tv5:
                switchTab(4);
                break;
            case R.id.tv6:
                switchTab(5);
                break;
            case R.id.tv7:
                switchTab(6);
                break;
            case R.id.air_detail_allstatus:
                // A new window is built on every tap, always around the same popupView and sized
                // to fill the parent; being focusable and outside-touchable lets a touch outside
                // it or the back key dismiss it.
                final PopupWindow popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                //设置弹窗背景
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // From API 24 the popup is placed with showAtLocation just below headerLayout and
                // sized to end at the bottom of the visible display frame. On older versions it
                // is anchored under headerLayout.
                if (Build.VERSION.SDK_INT >= 24) {
                    Rect visibleFrame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                    int[] headerLocation = new int[2];
                    headerLayout.getLocationOnScreen(headerLocation);
                    // Example: a header at screen y 200 and 150 pixels tall gives popupTop 350;
                    // with the visible frame ending at 1920, the popup is 1570 pixels high.
                    int popupTop = headerLocation[1] + headerLayout.getHeight();
                    popupWindow.setHeight(visibleFrame.bottom - popupTop);
                    // 第一个参数指定弹出窗口相对哪一个组件，此处用标题头布局
                    popupWindow.showAtLocation(headerLayout,
                            Gravity.NO_GRAVITY, 0, popupTop);
                } else {
                    popupWindow.showAsDropDown(headerLayout);
                }
                //更新弹窗状态
                popupWindow.update();
                // Colours and listeners are bound after showing; the click handlers keep this
                // window so they can dismiss it.
                initPopupView(popupView, popupWindow);
                break;
            // actionbar上的返回按钮
            case R.id.actionbar_back:
                finish();
                break;
            // 编辑空压机的按钮
            case R.id.actionbar_edit:
                // The device id goes to AlarmSettingActivity as a String with from set to 2; the
                // editor instead gets is_edit 1 and the id as an int.
                if (alarmSettingMode) {
                    Intent toAlarmSetting = new Intent(this, AlarmSettingActivity.class);
                    toAlarmSetting.putExtra("device_id", String.valueOf(airId));
                    toAlarmSetting.putExtra("from", 2);
                    startActivity(toAlarmSetting);
                } else {
                    Intent intent = new Intent(this, AddAirDeviceActivity.class);
                    intent.putExtra("is_edit", 1);
                    intent.putExtra("air_edit_id", airId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 友盟统计时需要
     **/
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(AirDetailActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to MobclickAgent, matching the onResume call above.
        MobclickAgent.onPause(AirDetailActivity.this);
    }

}
