/*
 * Shows one station's details: a two-page header of eight icons, a full-screen menu popup, and a
 * frame container whose content `showTab` swaps. `onCreate` reads the intent extras and sets the
 * title, from the extra or from a `station/detail` request. It then builds the views and opens
 * either the real-time tab or the report tab. Clicks on header icons, text tabs and popup entries
 * all end in `showTab(index)`. That method also sets the action-bar buttons and
 * `alarmSettingMode`, and the edit button reads the flag to pick which screen to start. Each
 * content fragment is created on first use and kept in a field for later switches.
 */
package com.fentevik.iot_device.activity.station;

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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.flowmeter.AlarmSettingActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.StationMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.fragment.station.DeviceAlarmListFragment;
import com.fentevik.iot_device.fragment.station.StationAnalysisFragment;
import com.fentevik.iot_device.fragment.station.StationChartFragment;
import com.fentevik.iot_device.fragment.station.StationDetailLastFragment;
import com.fentevik.iot_device.fragment.station.StationDetailMsgFragment;
import com.fentevik.iot_device.fragment.station.StationDetailReportFragment;
import com.fentevik.iot_device.fragment.station.StationRealTimeFragment;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.DeviceHeadBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationDetailActivity extends AppCompatActivity {

    @ViewInject(R.id.horizontal_scroll)
    private HorizontalScrollView horizontalScroll;
    @ViewInject(R.id.indicator1)
    private View indicatorView1;
    @ViewInject(R.id.indicator2)
    private View indicatorView2;
    /**
     * Highlight state of the eight popup entries, indexed like `showTab` (0 to 7). `selectTab`
     * writes it and `setupPopupActions` reads it to colour the entries. All entries start false,
     * so before any popup choice none is highlighted.
     */
    private boolean[] tabSelected = new boolean[8];
    private View tabBar1, tabBar2, tabBar3, tabBar4, tabBar5, tabBar6, tabBar7, tabBar8;
    /**
     * The eight bar views from the layout, in the same order as the tab indexes, so position i in
     * this list is the bar for index i.
     */
    private List<View> barViews;
    private TextView tabText1, tabText2, tabText3, tabText4, tabText5, tabText6, tabText7, tabText8;
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;
    @ViewInject(R.id.station_detail_header_ll)
    private LinearLayout headerLayout;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDeviceButton;
    @ViewInject(R.id.station_detail_allstatus)
    private ImageView allStatusButton;
    @ViewInject(R.id.station_detail_head_vp)
    private ViewPager headViewPager;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    /**
     * Labels for the first four header items; `subTitleNames` holds the last four, so the two
     * arrays together give eight labels in the order of `showTab`'s cases.
     */
    private String[] titleNames;
    private String[] subTitleNames;
    private DeviceHeadBar headBar;
    /**
     * Inflated once in `initViews` and reused by every popup opened from the all-status button.
     * Its child views and their listeners persist between openings.
     */
    private View popupView;
    /**
     * Chooses the edit button's destination. When true, it starts the alarm settings screen. When
     * false, it starts the station edit screen.
     */
    private boolean alarmSettingMode;
    /**
     * The fragments below are created lazily by `showTab` and kept here, so switching back to a
     * tab reuses the same instance instead of building a new one.
     */
    private StationChartFragment chartFragment;
    private StationDetailReportFragment reportFragment;
    private StationDetailLastFragment lastFragment;
    private StationDetailMsgFragment msgFragment;
    private StationRealTimeFragment realTimeFragment;
    private StationAnalysisFragment analysisFragment;
    private DeviceAlarmListFragment alarmListFragment;
    private int fromMessage;
    private int fromSource;
    private int isDetect;
    /**
     * Station id from the `flow_detai_id` extra, or -1 when the extra is missing. It goes out as a
     * string in the detail request and in every intent this activity starts; a missing extra sends
     * "-1".
     */
    private int flowDetailId;
    /**
     * When true, the activity opens on the report tab (index 3) instead of the real-time tab
     * (index 1).
     */
    private boolean forReport;
    /**
     * Drawable ids for the eight header icons, in the same order as `titleNames` followed by
     * `subTitleNames`.
     */
    private Integer[] iconResIds;
    private View secondaryView;
    private View thirdView;
    /**
     * Title passed by the caller. When it is null or empty, the title is fetched from the server
     * instead.
     */
    private String deviceName;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);
        // Injection has to run after `setContentView` so the annotated fields find their views. It
        // also binds the annotated `onClick` method, and every injected field is used further down
        // this method.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        // Each integer extra falls back to -1 and `for_report` falls back to false, so a bare
        // intent opens the real-time tab with station id -1.
        fromMessage = getIntent().getIntExtra("from_message", -1);
        fromSource = getIntent().getIntExtra("from", -1);
        isDetect = getIntent().getIntExtra("is_detect", -1);
        flowDetailId = getIntent().getIntExtra("flow_detai_id", -1);
        forReport = getIntent().getBooleanExtra("for_report", false);
        deviceName = getIntent().getStringExtra("device_name");
        if (TextUtils.isEmpty(deviceName)) {
            // The request is asynchronous, so the title stays as `actionBar` left it until
            // `success` or `error` replaces it.
            loadStationName();
        } else {
            actionBar.updateActionBarTitle(deviceName);
        }
        // Has to run before the tab selection below, because `headBar` is only created inside
        // `initViews`.
        initViews();
        // The content and the header highlight are set separately. `showTab` fills the container
        // and `setSelectTab` marks the matching header item, so both calls must use the same
        // index.
        if (!forReport) {
            showTab(1);
            headBar.setSelectTab(1);
        } else {
            showTab(3);
            headBar.setSelectTab(3);
        }
    }

    /**
     * Posts the station id and sets the action-bar title from the reply. Every path that cannot
     * produce a name falls back to the `station_detail` string, so the title is always replaced
     * once the request ends.
     */
    private void loadStationName() {
        HashMap<String, String> storedPara = new HashMap<>();
        storedPara.put("id", String.valueOf(flowDetailId));
        HttpHelper.postRequestWithCallback2(this,
                ApiEndpoints.baseUrl + "station/detail?",
                storedPara, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int mode, String content) {
                        // The reply is parsed twice. First it is read as the common envelope to
                        // check `code`, and only on code 0 is it read again as the full station
                        // message.
                        CommonRespBean commonRespBean = JSON.parseObject(content,
                                CommonRespBean.class);
                        if (commonRespBean.code == 0) {
                            StationMsgBean stationMsgBean = JSON.parseObject(content,
                                    StationMsgBean.class);
                            // A reply with code 0 but an empty `p_name` still gets the generic
                            // title rather than a blank one.
                            if (stationMsgBean != null && !TextUtils.isEmpty(stationMsgBean.data
                                    .baseInfo
                                    .p_name)) {
                                actionBar.updateActionBarTitle(stationMsgBean.data.baseInfo
                                        .p_name);
                            } else {
                                actionBar.updateActionBarTitle(getResources().getString(R.string
                                        .station_detail));
                            }
                        } else {
                            actionBar.updateActionBarTitle(getResources().getString(R.string
                                    .station_detail));
                        }
                    }

                    @Override
                    public void error(HttpException error) {
                        actionBar.updateActionBarTitle(getResources().getString(R.string
                                .station_detail));
                    }
                });
    }

    /**
     * Builds the header labels and icons, finds the eight tab texts and bars, creates the
     * `DeviceHeadBar` over the pager, and wires header clicks and page changes. It has to run
     * after view injection, because it uses injected fields such as `indicatorView1` and
     * `headViewPager`.
     */
    private void initViews() {
        String bus = getString(R.string.business_tv6);
        String real = getString(R.string.real_time_monitoring);
        String topo = getString(R.string.topology_presentation);
        String log = getString(R.string.station_report);
        String anyl = getString(R.string.data_analysis);
        String diff = getString(R.string.comparison_chart);
        String diy = getString(R.string.custom_watch);
        String prev = getString(R.string.custom_warning_history);

        // Eight labels are split four per array. With the icons below, they line up with indexes 0
        // to 7 of `showTab`.
        titleNames = new String[]{bus, real, topo, log};
        subTitleNames = new String[]{anyl, diff, diy, prev};

        iconResIds = new Integer[]{
                R.drawable.device_head_msg_sel,
                R.drawable.device_head_real_sel,
                R.drawable.device_head_topo_sel,
                R.drawable.device_head_run_report_sel,
                R.drawable.device_head_analy_sel,
                R.drawable.device_head_chart_sel,
                R.drawable.device_head_diy_sel,
                R.drawable.device_head_prev_alarm_sel
        };
        // These starting colours match page 0 of the pager. `onPageSelected` swaps them when the
        // user moves to the other page.
        indicatorView1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicatorView2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
        backButton.setVisibility(View.VISIBLE);
        // Inflated with no parent, so its size comes from the `PopupWindow` it is placed in (match
        // parent, set in `onClick`).
        popupView = LayoutInflater.from(this).inflate(R.layout.pw_station_detail, null);
        // These text views are also click targets in the `@OnClick` list, which routes them to
        // `showTab(0)` through `showTab(7)`.
        tabText1 = (TextView) findViewById(R.id.tv1);
        tabText2 = (TextView) findViewById(R.id.tv2);
        tabText3 = (TextView) findViewById(R.id.tv3);
        tabText4 = (TextView) findViewById(R.id.tv4);
        tabText5 = (TextView) findViewById(R.id.tv5);
        tabText6 = (TextView) findViewById(R.id.tv6);
        tabText7 = (TextView) findViewById(R.id.tv7);
        tabText8 = (TextView) findViewById(R.id.tv8);
        tabBar1 = (View) findViewById(R.id.bar1);
        tabBar2 = (View) findViewById(R.id.bar2);
        tabBar3 = (View) findViewById(R.id.bar3);
        tabBar4 = (View) findViewById(R.id.bar4);
        tabBar5 = (View) findViewById(R.id.bar5);
        tabBar6 = (View) findViewById(R.id.bar6);
        tabBar7 = (View) findViewById(R.id.bar7);
        tabBar8 = (View) findViewById(R.id.bar8);
        barViews = new ArrayList<>();
        barViews.add(tabBar1);
        barViews.add(tabBar2);
        barViews.add(tabBar3);
        barViews.add(tabBar4);
        barViews.add(tabBar5);
        barViews.add(tabBar6);
        barViews.add(tabBar7);
        barViews.add(tabBar8);
        // The head bar receives the pager together with the three arrays; its clicks report an
        // index that is passed straight to `showTab`.
        headBar = new DeviceHeadBar(this, null, headViewPager, titleNames, subTitleNames,
                iconResIds);
        headBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int index) {
                showTab(index);
            }
        });
        // Only page selection matters here; scroll-state and scroll-offset events are ignored.
        headViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager
                .OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int mode) {

            }

            @Override
            public void onPageScrolled(int position, float
                    positionOffset, int
                                               positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Two indicators for a two-page pager. Position 0 gives `indicatorView1` the
                // highlight colour; any other position, for example 1, gives it to
                // `indicatorView2` instead.
                if (position == 0) {
                    indicatorView1.setBackgroundColor(getResources().getColor(R.color
                            .login_button_color));
                    indicatorView2.setBackgroundColor(getResources().getColor(R.color
                            .device_indicator));
                } else {
                    indicatorView1.setBackgroundColor(getResources().getColor(R.color
                            .device_indicator));
                    indicatorView2.setBackgroundColor(getResources().getColor(R.color
                            .login_button_color));
                }
            }
        });

    }

    /**
     * One handler for the eight text tabs, the back button, the two action-bar buttons and the
     * all-status button. The ids must stay in this annotation for the case labels below to be
     * reached.
     */
    @OnClick({R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8,
            R.id.actionbar_add_device1, R.id.actionbar_edit, R.id.station_detail_allstatus, R
            .id.actionbar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // `showTab` runs last in each tab case and sets the edit button, the add button and
            // `alarmSettingMode` again for its index. The values that remain are therefore the
            // ones in `showTab`, not the ones set just above it.
            case R.id.tv1:
                editButton.setText(getString(R.string.edit));
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(0);
                break;
            case R.id.tv2:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(1);
                break;
            case R.id.tv3:
                editButton.setText(getString(R.string.alarm_setting));
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(2);
                break;
            // For index 3, the flag set here to true is set back to false inside `showTab(3)`, and
            // the edit button ends up hidden.
            case R.id.tv4:
                editButton.setText(getString(R.string.alarm_setting));
                editButton.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = true;
                showTab(3);
                break;
            case R.id.tv5:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(4);
                break;
            case R.id.tv6:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.VISIBLE);
                alarmSettingMode = false;
                showTab(5);
                break;
            case R.id.tv7:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(6);
                break;
            case R.id.tv8:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(7);
                break;
            // The edit button is only visible when `showTab` shows it (index 0 or 7), and the flag
            // chooses the target. Index 7 opens the alarm settings with `from` = 3; index 0 opens
            // the station editor.
            case R.id.actionbar_edit:
                if (alarmSettingMode) {
                    Intent intent = new Intent(this, AlarmSettingActivity.class);
                    intent.putExtra("device_id", String.valueOf(flowDetailId));
                    intent.putExtra("from", 3);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AddStationActivity.class);
                    intent.putExtra("station_id", String.valueOf(flowDetailId));
                    startActivity(intent);
                }
                break;
            case R.id.actionbar_add_device1:
                // Started for a result with request code 1; only reachable while the add button is
                // visible, which `showTab` allows for index 5.
                Intent add = new Intent(this, AddStationChartActivity.class);
                add.putExtra("station_id", String.valueOf(flowDetailId));
                startActivityForResult(add, 1);
                break;
            case R.id.station_detail_allstatus:
                // A new window is built on every click around the same `popupView`, so the entry
                // listeners must be rebound to it each time (see `setupPopupActions`).
                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // The background must be set before the popup is shown. It lets the
                // outside-touchable flag and Back dismiss the popup on older platform versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // From API 24 the popup is placed at absolute coordinates rather than as a
                // drop-down. rect.top is the top of the visible window area, and the header's
                // bottom is added to it. For example, 72 + 300 puts the popup's top edge at y =
                // 372. Its height ends at the bottom of the visible area.
                if (Build.VERSION.SDK_INT >= 24) {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    popupWindow.setHeight(rect.bottom - rect.top - headerLayout.getBottom());
                    popupWindow.showAtLocation(headerLayout, Gravity.NO_GRAVITY, 0, rect.top +
                            headerLayout.getBottom());
                } else {
                    // Before API 24 the popup is anchored directly below the header, with no
                    // manual height or offset.
                    popupWindow.showAsDropDown(headerLayout);
                }
                // Applies the focus and touch flags set above to the window that is now showing.
                popupWindow.update();
                // Colours and listeners are refreshed after showing. Each listener closes over
                // this `popupWindow`, so tapping an entry dismisses the window currently on
                // screen.
                setupPopupActions(popupView, popupWindow);
                break;
        }
    }

    /**
     * Colours each popup entry from `tabSelected` (selected entries get the button colour, others
     * the item colour) and gives each entry a listener. Reassigning a listener replaces the one
     * left from the previous popup, so every entry always refers to `pop`.
     */
    private void setupPopupActions(View popView, final PopupWindow pop) {
        TextView t1 = (TextView) popView.findViewById(R.id.pp_station_tv1);
        TextView t2 = (TextView) popView.findViewById(R.id.pp_station_tv2);
        TextView t3 = (TextView) popView.findViewById(R.id.pp_station_tv3);
        TextView t4 = (TextView) popView.findViewById(R.id.pp_station_tv4);
        TextView t5 = (TextView) popView.findViewById(R.id.pp_station_tv5);
        TextView t6 = (TextView) popView.findViewById(R.id.pp_station_tv6);
        TextView t7 = (TextView) popView.findViewById(R.id.pp_station_tv7);
        TextView t8 = (TextView) popView.findViewById(R.id.pp_station_tv8);
        View transparent = popView.findViewById(R.id.pp_station_transparent);
        // `tabSelected[i]` drives entry i+1, so the entry picked last from the popup is
        // highlighted on the next opening.
        if (tabSelected[0]) {
            t1.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t1.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[1]) {
            t2.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t2.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[2]) {
            t3.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t3.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[3]) {
            t4.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t4.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[4]) {
            t5.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t5.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[5]) {
            t6.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t6.setTextColor(getResources().getColor(R.color.item_left));

        }
        if (tabSelected[6]) {
            t7.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t7.setTextColor(getResources().getColor(R.color.item_left));
        }
        if (tabSelected[7]) {
            t8.setTextColor(getResources().getColor(R.color.login_button_color));
        } else {
            t8.setTextColor(getResources().getColor(R.color.item_left));
        }

        // Each entry sets the action-bar state, calls `showTab` with its index, records that index
        // with `selectTab`, and closes the popup, in that order.
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setText(getString(R.string.edit));
                editButton.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(0);
                // Recorded after `showTab`, so the colour shown on the next opening reflects the
                // entry just tapped.
                selectTab(0);
                pop.dismiss();
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(1);
                selectTab(1);
                pop.dismiss();
            }
        });
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(2);
                selectTab(2);
                pop.dismiss();
            }
        });
        // As with the text tabs, `showTab(3)` then hides the edit button and sets the flag back to
        // false.
        t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setText(getString(R.string.alarm_setting));
                editButton.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = true;
                showTab(3);
                selectTab(3);
                pop.dismiss();
            }
        });
        t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(4);
                selectTab(4);
                pop.dismiss();
            }
        });
        t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.VISIBLE);
                alarmSettingMode = false;
                showTab(5);
                selectTab(5);
                pop.dismiss();
            }
        });
        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(6);
                selectTab(6);
                pop.dismiss();
            }
        });
        t8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                showTab(7);
                selectTab(7);
                pop.dismiss();
            }
        });
        // Tapping the transparent area only closes the popup; the tab and `tabSelected` stay
        // unchanged.
        transparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

    }

    private void resetTabStates() {
        tabText1.setSelected(false);
        tabText2.setSelected(false);
        tabText3.setSelected(false);
        tabText4.setSelected(false);
        tabText5.setSelected(false);
        tabText6.setSelected(false);
        tabText7.setSelected(false);
        tabText8.setSelected(false);
    }

    /**
     * Makes `position` the only true entry. For example, 3 gives [F,F,F,T,F,F,F,F], and a value
     * outside 0 to 7 leaves every entry false. Only the popup entries call it, so picking a tab
     * elsewhere does not change these flags.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabSelected.length; i++) {
            if (i == position) {
                tabSelected[i] = true;
            } else {
                tabSelected[i] = false;
            }
        }
    }

    /**
     * Central tab switch: for each index 0 to 7 it sets the edit button, the add button and
     * `alarmSettingMode`, then fills the container or starts a screen. An index outside 0 to 7
     * matches no case, and nothing is committed or changed.
     */
    public void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new transaction is started on every call and committed inside each fragment case.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                editButton.setText(getString(R.string.edit));
                editButton.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                // Created only when first needed. Later calls reuse the stored instance, and
                // `replace` removes whatever fragment the container held before.
                if (msgFragment == null) {
                    msgFragment = new StationDetailMsgFragment();
                }
                // Index 0 is one of the two cases that show the edit button; the other is index 7.
                fragmentTransaction.replace(R.id.station_detail_frameLayout, msgFragment);
                fragmentTransaction.commit();
                break;
            case 1:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (realTimeFragment == null) {
                    realTimeFragment = new StationRealTimeFragment();
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, realTimeFragment);
                fragmentTransaction.commit();
                break;
            // Index 2 starts the topology screen instead of filling the container. The transaction
            // begun above is never committed, so the previous fragment stays underneath.
            case 2:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                Intent intent1 = new Intent(this, StationTopologyActivity.class);
                intent1.putExtra("station_id", String.valueOf(flowDetailId));
                startActivity(intent1);
                break;
            // Index 3 is the tab opened at start when `for_report` is true; it shows the report
            // fragment with both action-bar buttons hidden.
            case 3:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (reportFragment == null) {
                    reportFragment = new StationDetailReportFragment();
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, reportFragment);
                fragmentTransaction.commit();
                break;
            case 4:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (analysisFragment == null) {
                    analysisFragment = new StationAnalysisFragment();
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, analysisFragment);
                fragmentTransaction.commit();
                break;
            // Index 5 is the only case that shows the add button, which leads to the chart-adding
            // screen.
            case 5:
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.VISIBLE);
                alarmSettingMode = false;
                if (chartFragment == null) {
                    chartFragment = new StationChartFragment();
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, chartFragment);
                fragmentTransaction.commit();
                break;
            case 6:
                editButton.setText(getString(R.string.alarm_setting));
                editButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = false;
                if (lastFragment == null) {
                    lastFragment = new StationDetailLastFragment();
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, lastFragment);
                fragmentTransaction.commit();
                break;
            // Index 7 shows the alarm list and sets the flag to true. It is the one case where the
            // visible edit button opens the alarm settings with `from` = 3.
            case 7:
                editButton.setText(getString(R.string.alarm_setting));
                editButton.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.GONE);
                alarmSettingMode = true;
                if (alarmListFragment == null) {
                    alarmListFragment = new DeviceAlarmListFragment();
                }
                fragmentTransaction.replace(R.id.station_detail_frameLayout, alarmListFragment);
                fragmentTransaction.commit();
                break;
        }

    }

    private void setceLayout(int index) {
        for (int i = 0; i < barViews.size(); i++) {
            if (index == i) {
                barViews.get(i).setVisibility(View.VISIBLE);
            } else {
                barViews.get(i).setVisibility(View.GONE);
            }
        }
    }
}
