/*
 * Shows one energy-efficiency item, named by the "energy_id" intent extra, as six switchable
 * fragments under a two-page header bar, and offers a unit-consumption calculation dialog from the
 * action bar. onCreate reads the extras, may fetch the title from the server, builds the header in
 * initViews and then opens a starting fragment. Header taps and action-bar clicks both lead to
 * switchFragment, which also decides which action-bar buttons show. The dialog stores the picked
 * times in startTime and endTime and posts them with request key 0. A successful reply copies
 * those times and the result into the saved fields, which the save request (key 1) later sends,
 * and both replies come back through this activity's success and error callbacks, which dispatch
 * on that key.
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
import com.fentevik.iot_device.fragment.energy.EnergyConservationFragment;
import com.fentevik.iot_device.fragment.energy.EnergyDetailLastFragment;
import com.fentevik.iot_device.fragment.energy.EnergyDetailLoseFragment;
import com.fentevik.iot_device.fragment.energy.EnergyDetailMsgFragment;
import com.fentevik.iot_device.fragment.energy.EnergyHistoricalFragment;
import com.fentevik.iot_device.fragment.energy.EnergyReportFragment;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.DateUtils;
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
import java.util.Map;

/**
 * Implements HttpCallBackListener2 itself so the calculate and save requests share one pair of
 * callbacks, told apart by the integer key passed when posting.
 */
public class EnergyDetailActivity extends AppCompatActivity implements HttpCallBackListener2 {
    /**
     * Server id of the shown item; it is sent as "id" in every request here and passed on to the
     * edit screen.
     */
    private String energyId;
    private String energyName;
    /**
     * Read from the "for_report" extra. When true and no explicit tab is requested, the screen
     * opens on the historical-data fragment (index 2) instead of index 1.
     */
    private boolean forReport;

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_edit)
    private TextView editButton;
    @ViewInject(R.id.actionbar_energy_calc)
    private RelativeLayout energyCalcButton;

    @ViewInject(R.id.energy_detail_head_vp)
    private ViewPager headViewPager;
    /**
     * Created in initViews from the header pager; onCreate uses it to mark the starting tab, so
     * initViews must run before that.
     */
    private DeviceHeadBar deviceHeadBar;

    private View bar1View;
    private View bar2View;
    private View bar3View;
    private View bar4View;
    private View bar5View;
    private View bar6View;


    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private TextView tab4;
    private TextView tab5;
    private TextView tab6;

    /**
     * Two page markers under the header pager: the marker for the current page gets
     * login_button_color and the other gets device_indicator.
     */
    @ViewInject(R.id.indicator1)
    private View indicator1View;
    @ViewInject(R.id.indicator2)
    private View indicator2View;

    /**
     * Each fragment is created on first use in switchFragment and kept here, so returning to a tab
     * reuses the same instance rather than building a new one.
     */
    private EnergyDetailMsgFragment msgFragment;
    private EnergyDetailLastFragment lastFragment;
    private EnergyDetailLoseFragment loseFragment;
    private EnergyReportFragment reportFragment;
    private EnergyHistoricalFragment historicalFragment;
    private EnergyConservationFragment conservationFragment;


    /**
     * Set by the time-picker callback (type 0 and type 1) and read by calculateUnitConsumption;
     * both stay null until a time is picked.
     */
    private String startTime, endTime;
    private TimePickerDialog timePickerDialog;
    /**
     * Views of the calculation dialog. They are null until showEnergyCalcDialog first runs, which
     * is why success checks each one before use, and each newly built dialog overwrites them.
     */
    private Dialog calcDialog;
    private LinearLayout energyLoseResultLayout, saveLayout;
    private TextView calcResultView, calcButton, reCalcButton, saveCalcButton;
    //保存的能耗统计数据
    private String savedStartTime, savedEndTime, savedEncon, savedUnit;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_detail);
        ViewUtils.inject(this);

        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        energyId = getIntent().getStringExtra("energy_id");
        energyName = getIntent().getStringExtra("energy_name");
        // A passed-in name is used directly; otherwise the title is fetched from the server.
        // actionBar.initialize has already run, so either path can update the title.
        if (TextUtils.isEmpty(energyName)) {
            loadEnergyTitle();
        } else {
            actionBar.updateActionBarTitle(energyName);
        }
        forReport = getIntent().getBooleanExtra("for_report", false);
        initViews();
        // -1 is the "no tab requested" value; any other value is used for the fragment, the
        // highlighted tab and the header page.
        int switchPosition = getIntent().getIntExtra("switch_position", -1);
        if (switchPosition == -1) {
            if (!forReport) {
                switchFragment(1);
                deviceHeadBar.setSelectTab(1);
            } else {
                switchFragment(2);
                deviceHeadBar.setSelectTab(2);
            }
        } else {
            switchFragment(switchPosition);
            deviceHeadBar.setSelectTab(switchPosition);
            // Integer division picks the header page for the requested tab: positions 0 to 3 give
            // page 0, and 4 and 5 give page 1.
            headViewPager.setCurrentItem(switchPosition / 4);
        }

    }

    private void initViews() {
        backButton.setVisibility(View.VISIBLE);
        tab1 = (TextView) findViewById(R.id.tv1);
        tab2 = (TextView) findViewById(R.id.tv2);
        tab3 = (TextView) findViewById(R.id.tv3);
        tab4 = (TextView) findViewById(R.id.tv4);
        tab5 = (TextView) findViewById(R.id.tv5);
        tab6 = (TextView) findViewById(R.id.tv6);
        bar1View = findViewById(R.id.bar1);
        bar2View = findViewById(R.id.bar2);
        bar3View = findViewById(R.id.bar3);
        bar4View = findViewById(R.id.bar4);
        bar5View = findViewById(R.id.bar5);
        bar6View = findViewById(R.id.bar6);

        // The six labels and six drawables follow the same order as switchFragment's indices 0 to
        // 5. They are split four on the first header page and two on the second, matching the
        // switchPosition / 4 page choice in onCreate.
        String tv1 = getString(R.string.business_tv6);
        String tv2 = getString(R.string.real_time_monitoring);
        String tv3 = getString(R.string.historical_data);
        String tv4 = getString(R.string.statistics_report);
        String tv5 = getString(R.string.energy_title);
        String tv6 = getString(R.string.energy_conservation);

        String[] tvDrawable1 = new String[]{tv1, tv2, tv3, tv4};
        String[] tvDrawable2 = new String[]{tv5, tv6};

        Integer[] devHeadDrawables = new Integer[]{R.drawable.device_head_msg_sel, R.drawable.device_head_real_sel,
                R.drawable.device_head_chart_sel, R.drawable.device_head_statics_report_sel,
                R.drawable.device_head_energy_sel, R.drawable.device_head_diy_sel};

        // The first page starts marked, matching the pager's initial page; onPageSelected keeps
        // the markers in step afterwards.
        indicator1View.setBackgroundColor(getResources().getColor(R.color.login_button_color));
        indicator2View.setBackgroundColor(getResources().getColor(R.color.device_indicator));

        deviceHeadBar = new DeviceHeadBar(this, null, headViewPager, tvDrawable1, tvDrawable2, devHeadDrawables);
        // A header icon tap only switches the fragment; the action-bar buttons are set inside
        // switchFragment.
        deviceHeadBar.setOnImageViewClickListener(new DeviceHeadBar.onImageViewClickListener() {
            @Override
            public void onImageViewClick(int position) {
                switchFragment(position);
            }
        });

        headViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the first page; any other position is treated as the second, since
                // the header has two pages.
                if (position == 0) {
                    indicator1View.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                    indicator2View.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                } else {
                    indicator1View.setBackgroundColor(getResources().getColor(R.color.device_indicator));
                    indicator2View.setBackgroundColor(getResources().getColor(R.color.login_button_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadEnergyTitle() {
        // Uses its own anonymous listener rather than this activity's callbacks, so its key 0 is
        // never confused with the calculation reply handled in success.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", energyId);
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "Energyefficiency/detail?", paramsMap,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int key, String responseString) {
                        // The reply is parsed twice: first as the common envelope to read code,
                        // then as the detail bean only when code is 0. Any other code, or a
                        // network error, falls back to the generic energy_detail title.
                        CommonRespBean baseRespBean = JSON.parseObject(responseString, CommonRespBean.class);
                        if (baseRespBean.code == 0) {
                            EnergyDetailMsgBean energyDetailMsgBean = JSON.parseObject(responseString, EnergyDetailMsgBean.class);
                            actionBar.updateActionBarTitle(energyDetailMsgBean.data.baseInfo.p_name);
                        } else {
                            actionBar.updateActionBarTitle(getResources().getString(R.string.energy_detail));
                        }
                    }

                    @Override
                    public void error(HttpException error) {
                        actionBar.updateActionBarTitle(getResources().getString(R.string.energy_detail));
                    }
                });
    }

    @OnClick({2131232629, 2131232634, 2131232639, 2131232644, 2131230753, 2131230756, 2131230757})
    public void onClick(View v) {
        // In the tv cases, the visibility set here is followed by switchFragment, which sets both
        // buttons again, so the values in switchFragment are what remain on screen. For example,
        // tv4 makes energyCalcButton visible here, then switchFragment(3) hides it.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_edit:
                // Reads the "is_experience_user" preference, defaulting to 1 when absent. A stored
                // 0 blocks editing with a toast; any other value opens AddEnergyActivity for this
                // id with type 0.
                if ((Integer) PrefsUtils.getValue(getApplicationContext(), "is_experience_user", 1) == 0) {
                    Toast.makeText(getApplicationContext(), R.string.experience_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, AddEnergyActivity.class);
                    intent.putExtra("energy_id", energyId);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
                break;
            case R.id.actionbar_energy_calc:
                showEnergyCalcDialog();
                break;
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
            // 历史数据
            case R.id.tv3:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                switchFragment(2);
                break;

            // 统计报表
            case R.id.tv4:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.VISIBLE);
                switchFragment(3);
                break;
            case R.id.tv5:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.VISIBLE);
                switchFragment(4);
                break;
            // 节能统计
            case R.id.tv6:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.VISIBLE);
                switchFragment(5);
                break;
            default:
                break;
        }
    }


    private void showEnergyCalcDialog() {
        // A new dialog is built on every click, and the view fields below are re-bound to it so
        // success updates the dialog currently showing.
        calcDialog = new Dialog(this, R.style.common_dialog_style);
        calcDialog.show();
        Window window = calcDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics d = new DisplayMetrics(); // 获取屏幕宽、高用
        window.getWindowManager().getDefaultDisplay().getMetrics(d);
        // Width is two thirds of the screen in whole pixels, multiplying before dividing; a
        // 1080-pixel-wide display gives 1080 * 2 / 3 = 720.
        p.width = d.widthPixels * 2 / 3; // 宽度为屏幕的2/3
        window.setAttributes(p);
        window.setContentView(R.layout.dialog_energy_calc);
        calcDialog.setCanceledOnTouchOutside(true);
        final TextView startTimeView = (TextView) window.findViewById(R.id.start_time);
        final TextView endTimeView = (TextView) window.findViewById(R.id.end_time);
        energyLoseResultLayout = (LinearLayout) window.findViewById(R.id.energy_lose_result_ll);
        saveLayout = (LinearLayout) window.findViewById(R.id.save_ll);
        // INVISIBLE rather than GONE keeps the result area's layout space until a successful
        // calculation makes it visible.
        energyLoseResultLayout.setVisibility(View.INVISIBLE);
        calcResultView = (TextView) window.findViewById(R.id.calc_result);
        calcButton = (TextView) window.findViewById(R.id.tv_calc);
        reCalcButton = (TextView) window.findViewById(R.id.tv_re_calc);
        saveCalcButton = (TextView) window.findViewById(R.id.tv_save_calc);
        // Type 0 routes the picked time to startTime and type 1 routes it to endTime.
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
                // Checks the displayed text of both time fields, which the picker fills at the
                // same moment it sets startTime or endTime. Non-empty text in both therefore means
                // both fields hold values.
                if (TextUtils.isEmpty(startTimeView.getText().toString()) || TextUtils.isEmpty(endTimeView.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.title, Toast.LENGTH_SHORT).show();
                } else {
                    calculateUnitConsumption();
                }
            }
        });
        // Posts the current start and end times again without the emptiness check that calcButton
        // performs.
        reCalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateUnitConsumption();
            }
        });
        // Saving sends the values captured by the last successful calculation, not the times
        // currently shown.
        saveCalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEnergyConservation();
            }
        });
    }

    /**
     * Posts with key 1. The saved fields are filled only in the key-0 success branch, so they hold
     * the last calculated range and result, or null if no calculation has succeeded yet.
     */
    private void saveEnergyConservation() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", energyId);
        paramsMap.put("starttime", savedStartTime);
        paramsMap.put("endtime", savedEndTime);
        paramsMap.put("encon", savedEncon);
        paramsMap.put("unit", savedUnit);
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "Energyefficiency/saveEncon?", paramsMap,
                1, this);
    }

    /**
     * Key 0 routes the reply to the calculation branch of success.
     */
    private void calculateUnitConsumption() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", energyId);
        paramsMap.put("starttime", startTime);
        paramsMap.put("endtime", endTime);
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "Energyefficiency/calUnitConsumption?",
                paramsMap, 0, this);
    }

    private void showTimePicker(final TextView view, final int type) {
        // The current time is both the wheel's starting value and its maximum, so only past or
        // present moments can be picked.
        final long currentTime = System.currentTimeMillis();
        timePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // The string from DateUtils.formatMillisShort is both shown in the view
                        // and later sent unchanged as the request parameter.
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
                .setCurrentMillseconds(currentTime)
                .setMaxMillseconds(currentTime)
                .setThemeColor(getResources().getColor(R.color.bg_color))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                .setWheelItemTextSize(12)
                .build();
        timePickerDialog.show(getSupportFragmentManager(), "EnergyDetailActivity");
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearTabSelection() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab5.setSelected(false);
        tab6.setSelected(false);
    }

    public void switchFragment(int index) {
        // Each call opens a new transaction, and replace swaps out whatever fragment occupies
        // energy_detail_frameLayout. An index outside 0 to 5 matches no case, so nothing is
        // committed and the screen stays as it was.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 0:
                // Besides choosing the fragment, each case sets the action-bar buttons: edit shows
                // only for index 0 and energy calc only for index 4.
                energyCalcButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                if (msgFragment == null) {
                    msgFragment = new EnergyDetailMsgFragment();
                }
                transaction.replace(R.id.energy_detail_frameLayout, msgFragment);
                transaction.commit();
                break;
            case 1:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                if (lastFragment == null) {
                    lastFragment = new EnergyDetailLastFragment();
                }
                transaction.replace(R.id.energy_detail_frameLayout, lastFragment);
                transaction.commit();
                break;
            case 2:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                if (historicalFragment == null) {
                    historicalFragment = new EnergyHistoricalFragment();
                }
                transaction.replace(R.id.energy_detail_frameLayout, historicalFragment);
                transaction.commit();
                break;
            case 3:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                if (reportFragment == null) {
                    reportFragment = new EnergyReportFragment();
                }
                transaction.replace(R.id.energy_detail_frameLayout, reportFragment);
                transaction.commit();
                break;
            case 4:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.VISIBLE);
                if (loseFragment == null) {
                    loseFragment = new EnergyDetailLoseFragment();
                }
                transaction.replace(R.id.energy_detail_frameLayout, loseFragment);
                transaction.commit();
                break;
            case 5:
                editButton.setVisibility(View.GONE);
                energyCalcButton.setVisibility(View.GONE);
                if (conservationFragment == null) {
                    conservationFragment = new EnergyConservationFragment();
                }
                transaction.replace(R.id.energy_detail_frameLayout, conservationFragment);
                transaction.commit();
                break;
        }
    }

    @Override
    public void success(int key, String responseString) {
        // Key 0 is the calculation reply and key 1 the save reply; the title request uses its own
        // listener and never arrives here.
        switch (key) {
            case 0:
                // The common envelope is parsed first to read code and msg; the typed result bean
                // is parsed only when code is 0.
                CommonRespBean baseRespBean = JSON.parseObject(responseString, CommonRespBean.class);
                if (baseRespBean.code == 0) {
                    EnergyCalcBean unitConsumptionBean = JSON.parseObject(responseString, EnergyCalcBean.class);
                    if (calcResultView != null) {
                        // The result text is encon followed directly by unit, so encon "12.5" and
                        // unit "kWh" display as "12.5kWh".
                        calcResultView.setText(unitConsumptionBean.data.encon + unitConsumptionBean.data.unit);
                    }
                    if (energyLoseResultLayout != null) {
                        energyLoseResultLayout.setVisibility(View.VISIBLE);
                    }
                    // After a result, the calculate button is hidden and the save area is shown.
                    if (calcButton != null) {
                        calcButton.setVisibility(View.GONE);
                    }
                    if (saveLayout != null) {
                        saveLayout.setVisibility(View.VISIBLE);
                    }
                    // Capturing the range here, rather than at save time, ties the saved record to
                    // the times the server actually calculated, even if new times are picked
                    // before saving.
                    savedStartTime = startTime;
                    savedEndTime = endTime;
                    savedEncon = unitConsumptionBean.data.encon;
                    savedUnit = unitConsumptionBean.data.unit;
                } else if (baseRespBean.code == 404) {
                    Toast.makeText(this, baseRespBean.msg, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(this, "mobile", "");
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), baseRespBean.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                CommonRespBean saveRespBean = JSON.parseObject(responseString, CommonRespBean.class);
                if (saveRespBean.code == 0) {
                    Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    // Broadcasts updateEnergyLoseListAction so receivers registered for that
                    // action can reload after the save.
                    sendBroadcast(new Intent(BroadcastActions.updateEnergyLoseListAction));
                    // The dialog is dismissed only when it exists and is still showing.
                    if (calcDialog != null) {
                        if (calcDialog.isShowing()) {
                            calcDialog.dismiss();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), saveRespBean.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void error(HttpException error) {
        // Every network failure on calculate or save shows the same net_wrong toast. The dialog
        // stays open and the saved fields are left as they were.
        Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
    }


}
