/*
 * Hosts the detail screen of one system energy-efficiency test, identified by the "energy_id"
 * extra. A header bar over a two-page ViewPager offers five tabs, and each tab swaps a lazily
 * created fragment into one frame. The action bar shows the edit button only on tab 0 and the calc
 * button only on tab 4. The calc button opens a dialog where the user picks start and end times.
 * The activity itself is the HTTP callback: tag 0 posts to multCalUnitConsumption and shows the
 * result while remembering its inputs, and tag 1 posts those remembered values to multSaveEncon,
 * broadcasts an update and closes the dialog. The title comes from the "energy_name" extra, or
 * from Energyefficiency/detail when that extra is empty.
 */
package com.fentevik.iot_device.activity.energy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergyCalcBean;
import com.fentevik.iot_device.bean.energy.EnergyDetailMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.fragment.energy.EnergySysHistoricalFragment;
import com.fentevik.iot_device.fragment.energy.EnergySystemDetailLastFragment;
import com.fentevik.iot_device.fragment.energy.EnergySystemDetailLoseFragment;
import com.fentevik.iot_device.fragment.energy.EnergySystemDetailMsgFragment;
import com.fentevik.iot_device.fragment.energy.EnergySystemReportFragment;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.DeviceHeadBar;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 能效管理 系统节能测试-列表-详情
 */
public class EnergySystemDetailActivity extends AppCompatActivity implements HttpCallBackListener2 {
    /**
     * Initialized in onCreate before any updateActionBarTitle call, including the asynchronous one
     * in loadEnergyName.
     */
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;
    @ViewInject(R.id.actionbar_energy_calc)
    private RelativeLayout energyCalcButton;

    /**
     * Holds the header pages: tabs 0 to 3 sit on page 0 and tab 4 on page 1, which is why onCreate
     * selects page switchPosition / 4.
     */
    @ViewInject(R.id.energy_detail_head_vp)
    private ViewPager headPager;

    /**
     * Two page dots: the one for the current pager page gets login_button_color and the other gets
     * device_indicator.
     */
    @ViewInject(R.id.indicator1)
    private View indicator1;
    @ViewInject(R.id.indicator2)
    private View indicator2;
    private View bar1;
    private View bar2;
    private View bar3;
    private View bar4;
    private View bar5;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    private TextView tabText4;
    private TextView tabText5;
    private DeviceHeadBar headBar;

    //分片
    private EnergySystemDetailMsgFragment msgFragment;
    /**
     * Each fragment is created on its first selection and reused afterwards, so switching tabs
     * replaces the frame with the same instance.
     */
    private EnergySystemDetailLastFragment lastFragment;
    private EnergySysHistoricalFragment historicalFragment;
    private EnergySystemDetailLoseFragment loseFragment;
    private EnergySystemReportFragment reportFragment;

    //能效ID
    private String energyId;

    /**
     * When this extra is null or empty, the title is fetched from the server instead.
     */
    private String energyName;
    //是否用于生成报告
    private boolean forReport;

    //能耗计算dialog
    private Dialog calcDialog;
    /**
     * These dialog views are reassigned every time showCalcDialog runs; success() null-checks them
     * because they stay null until a dialog has been built.
     */
    private LinearLayout resultLayout;//计算结果布局
    private LinearLayout saveLayout;
    private TextView calcResultText;//计算结果文本
    private TextView calcButton;//计算按钮
    private TextView recalcButton;
    private TextView saveCalcButton;

    /**
     * Set by the time picker as DateUtils.formatMillisShort strings. As activity fields they keep
     * their values after the dialog closes, and calcUnitConsumption sends them as they are.
     */
    private String startTime;
    private String endTime;

    /**
     * Snapshot taken on a successful calculation. saveCalc sends these values rather than the
     * current picker values, so a time changed after calculating is saved only after a
     * recalculation.
     */
    private String savedStartTime;
    private String savedEndTime;
    private String savedEncon;
    private String savedUnit;
    private TimePickerDialog timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_detail);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        Intent intent = getIntent();
        energyId = intent.getStringExtra("energy_id");

        energyName = intent.getStringExtra("energy_name");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(energyName)) {
            loadEnergyName();
        } else {
            actionBar.updateActionBarTitle(energyName);
        }

        forReport = intent.getBooleanExtra("for_report", false);
        // Must run before the tab selection below, because headBar is created inside initViews.
        initViews();

        // -1 means the extra is absent: tab 1 opens by default, or tab 2 when for_report is set.
        // Otherwise that tab opens directly; for example, 4 selects fragment 4 and pager page 4 /
        // 4 = 1.
        int switchPosition = intent.getIntExtra("switch_position", -1);
        if (switchPosition == -1) {
            if (!forReport) {
                switchFragment(1);
                headBar.setSelectTab(1);
            } else {
                switchFragment(2);
                headBar.setSelectTab(2);
            }
        } else {
            switchFragment(switchPosition);
            headBar.setSelectTab(switchPosition);
            headPager.setCurrentItem(switchPosition / 4);
        }
    }

    private void initViews() {
        backButton.setVisibility(View.VISIBLE);

        tabText1 = (TextView) findViewById(R.id.tv1);
        tabText2 = (TextView) findViewById(R.id.tv2);
        tabText3 = (TextView) findViewById(R.id.tv3);
        tabText4 = (TextView) findViewById(R.id.tv4);
        tabText5 = (TextView) findViewById(R.id.tv5);

        bar1 = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3);
        bar4 = findViewById(R.id.bar4);
        bar5 = findViewById(R.id.bar5);

        String bussinessAnalyse = getString(R.string.business_tv6);
        String realTimeMonitor = getString(R.string.real_time_monitoring);
        String graphicData = getString(R.string.historical_data);
        String historicalData = getString(R.string.statistics_report);
        String functionTitle = getString(R.string.energy_title);
        // Four titles go to the left header page and one to the right; headImgId lists the five
        // icons in the same tab order.
        String[] headTitlesLeft = {bussinessAnalyse, realTimeMonitor, graphicData, historicalData};
        String[] headTitlesRight = {functionTitle};

        Integer[] headImgId = {R.drawable.device_head_msg_sel, R.drawable.device_head_real_sel, R.drawable.device_head_energy_sel, R.drawable.device_head_statics_report_sel, R.drawable.device_head_energy_sel};

        indicator1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicator2.setBackgroundColor(getResources().getColor(R.color.device_indicator));

        headBar = new DeviceHeadBar(this, null, headPager, headTitlesLeft, headTitlesRight, headImgId);
        // Tapping a header icon passes its index straight to switchFragment, which also sets the
        // action-bar buttons for that tab.
        headBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int index) {
                switchFragment(index);
            }
        });

        headPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 highlights indicator1; any other page highlights indicator2.
                if (i == 0) {
                    indicator1.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                    indicator2.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                } else {
                    indicator1.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                    indicator2.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void loadEnergyName() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", energyId);
        // On code 0 the title becomes data.baseInfo.p_name. Any other code, and a network error,
        // fall back to the generic energy_detail string.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+"Energyefficiency/detail?", params, 0, new HttpCallBackListener2() {

            @Override
            public void success(int tag, String result) {
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    EnergyDetailMsgBean msgBean = JSON.parseObject(result, EnergyDetailMsgBean.class);
                    actionBar.updateActionBarTitle(msgBean.data.baseInfo.p_name);
                } else {
                    actionBar.updateActionBarTitle(getResources().getString(R.string.energy_detail));
                }
            }

            @Override
            public void error(HttpException exception) {
                actionBar.updateActionBarTitle(getResources().getString(R.string.energy_detail));
            }
        });
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_edit, R.id.actionbar_energy_calc, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // tv1 to tv5 map to fragments 0 to 4 and set the same button visibilities that
            // switchFragment sets again.
            case R.id.tv1:
                energyCalcButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                switchFragment(0);
                break;
            case R.id.tv2:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                switchFragment(1);
                break;
            case R.id.tv3:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                switchFragment(2);
                break;
            case R.id.tv4:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                switchFragment(3);
                break;
            case R.id.tv5:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.VISIBLE);
                switchFragment(4);
                break;
            case R.id.actionbar_edit://编辑
                // The flag defaults to 1 when unset; a value of 0 shows a tip and returns before
                // the edit screen opens.
                int isExperienceUser = (int) PrefsUtils.getValue(getApplicationContext(), "is_experience_user", 1);
                if (isExperienceUser == 0) {
                    Toast.makeText(getApplicationContext(), R.string.experience_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opens AddEnergyActivity in mode 1 with this record's id.
                Intent intent = new Intent(this, AddEnergyActivity.class);
                intent.putExtra("energy_id", energyId);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.actionbar_energy_calc:// 计算
                showCalcDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on every call. Its width is two thirds of the screen width, so 1080 px
     * gives 720 px. The content view is set on the window after show(), and the child views are
     * then looked up from that window.
     */
    private void showCalcDialog() {
        calcDialog = new Dialog(this,
                R.style.common_dialog_style);
        calcDialog.show();
        Window window = calcDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels * 2 / 3;
        window.setAttributes(params);
        window.setContentView(R.layout.dialog_energy_calc);
        calcDialog.setCanceledOnTouchOutside(true);

        final TextView startTimeView = (TextView) window.findViewById(R.id.start_time);
        final TextView endTimeView = (TextView) window.findViewById(R.id.end_time);
        resultLayout = (LinearLayout) window.findViewById(R.id.energy_lose_result_ll);
        saveLayout = (LinearLayout) window.findViewById(R.id.save_ll);
        // INVISIBLE rather than GONE keeps the result area's space, so the dialog does not resize
        // when the result appears.
        resultLayout.setVisibility(View.INVISIBLE);
        calcResultText = (TextView) window.findViewById(R.id.calc_result);

        calcButton = (TextView) window.findViewById(R.id.tv_calc);
        recalcButton = (TextView) window.findViewById(R.id.tv_re_calc);
        saveCalcButton = (TextView) window.findViewById(R.id.tv_save_calc);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(startTimeView, 0);
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(endTimeView, 1);
            }
        });
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the dialog's time labels, so each newly opened dialog needs both
                // times picked again before the first calculation.
                if (TextUtils.isEmpty(startTimeView.getText().toString())
                        || TextUtils.isEmpty(endTimeView.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.title, Toast.LENGTH_SHORT).show();
                    return;
                }

                calcUnitConsumption();
            }
        });
        recalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recalculation skips the empty check and sends the current startTime and endTime
                // fields.
                calcUnitConsumption();
            }
        });
        saveCalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCalc();
            }
        });
    }

    private void saveCalc() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", energyId);
        params.put("starttime", savedStartTime);
        params.put("endtime", savedEndTime);
        params.put("encon", savedEncon);
        params.put("unit", savedUnit);
        // Tag 1 routes the response to the save branch of success().
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+"energyefficiency/multSaveEncon", params, 1, this);

    }

    private void calcUnitConsumption() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", energyId);
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        // Tag 0 routes the response to the calculation branch of success().
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl+"energyefficiency/multCalUnitConsumption", params, 0, this);
    }

    private void showTimePicker(final TextView view, final int type) {

        // The picker opens at the current time and cannot go past it, so no future time can be
        // chosen.
        long time = System.currentTimeMillis();

        timePicker = new TimePickerDialog.Builder()
            .setCallBack(new OnDateSetListener() {
                @Override
                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {

                    // type 0 stores the value in startTime and type 1 in endTime; each label shows
                    // the same formatted string it stores.
                    if (type == 0) {
                        startTime = DateUtils.formatMillisShort(millseconds);
                        view.setText(startTime);
                    } else {
                        endTime = DateUtils.formatMillisShort(millseconds);
                        view.setText(endTime);
                    }
                }
            })
            .setCancelStringId(getResources().getString(R.string.cancle))
            .setSureStringId(getResources().getString(R.string.sure))
            .setTitleStringId(getResources().getString(R.string.time))
            .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
            .setCyclic(false)
            .setCurrentMillseconds(time)
            .setMaxMillseconds(time)
            .setThemeColor(getResources().getColor(R.color.bg_color))
            .setType(Type.ALL)
            .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
            .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
            .setWheelItemTextSize(12)
            .build();
        timePicker.show(getSupportFragmentManager(), "EnergyDetailActivity");
    }

    private void resetTabs() {
        tabText1.setSelected(false);
        tabText2.setSelected(false);
        tabText3.setSelected(false);
        tabText4.setSelected(false);
        tabText5.setSelected(false);
    }

    /**
     * Each case sets the action-bar buttons for its tab, then replaces the frame's content and
     * commits. An index outside 0 to 4 begins a transaction but commits nothing.
     */
    public void switchFragment(int currentFragment) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (currentFragment) {
            case 0: //业务分析
                energyCalcButton.setVisibility(View.GONE);

                editButton.setVisibility(View.VISIBLE);

                if (msgFragment == null) {
                    msgFragment = new EnergySystemDetailMsgFragment();
                }
                mFragmentTransaction.replace(R.id.energy_detail_frameLayout, msgFragment);
                mFragmentTransaction.commit();
                break;

            case 1: //实时数据
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                if (lastFragment == null) {
                    lastFragment = new EnergySystemDetailLastFragment();
                }
                mFragmentTransaction.replace(R.id.energy_detail_frameLayout, lastFragment);
                mFragmentTransaction.commit();
                break;

            case 2: //历史数据
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                if (historicalFragment == null) {
                    historicalFragment = new EnergySysHistoricalFragment();
                }
                mFragmentTransaction.replace(R.id.energy_detail_frameLayout, historicalFragment);
                mFragmentTransaction.commit();
                break;
            case 3: //统计报表
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);

                if (reportFragment == null) {
                    reportFragment = new EnergySystemReportFragment();
                }
                mFragmentTransaction.replace(R.id.energy_detail_frameLayout, reportFragment);
                mFragmentTransaction.commit();
                break;

            case 4://能效
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.VISIBLE);
                if (loseFragment == null) {
                    loseFragment = new EnergySystemDetailLoseFragment();
                }
                mFragmentTransaction.replace(R.id.energy_detail_frameLayout, loseFragment);
                mFragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void success(int tag, String result) {
        // The tag passed to postRequestWithCallback2 tells apart a calculation (0) from a save
        // (1).
        switch (tag) {
            case 0:
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                // On code 0 the result text joins value and unit with no space: encon "12.5" and
                // unit "kWh" show "12.5kWh". The calc button is hidden and the save row shown.
                // Code 404 clears the stored "mobile" preference, opens LoginActivity and finishes
                // this screen.
                switch (commonRespBean.code) {
                    case 0:
                        EnergyCalcBean calcBean = JSON.parseObject(result, EnergyCalcBean.class);
                        if (calcResultText != null) {
                            calcResultText.setText(calcBean.data.encon + calcBean.data.unit);
                        }
                        if (resultLayout != null) {
                            resultLayout.setVisibility(View.VISIBLE);
                        }
                        if (calcButton != null) {
                            calcButton.setVisibility(View.GONE);
                        }
                        if (saveLayout != null) {
                            saveLayout.setVisibility(View.VISIBLE);
                        }
                        // Captures the inputs and output of this calculation for saveCalc.
                        savedStartTime = startTime;
                        savedEndTime = endTime;
                        savedEncon = calcBean.data.encon;
                        savedUnit = calcBean.data.unit;
                        break;
                    case 404:
                        Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(this, "mobile", "");
                        Intent intent0 = new Intent(this, LoginActivity.class);
                        startActivity(intent0);
                        finish();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 1:
                commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                switch (commonRespBean.code) {
                    case 0:
                        Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                        // Broadcasts updateEnergySystemLoseListAction so receivers of that action
                        // can refresh; the dialog is then closed if it is still open.
                        sendBroadcast(new Intent(BroadcastActions.updateEnergySystemLoseListAction));
                        if (calcDialog != null && calcDialog.isShowing()) {
                            calcDialog.dismiss();
                        }
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void error(HttpException exception) {
        // Both requests share this handler, which shows one generic network toast and changes no
        // dialog state.
        Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
    }
}
