/*
 * Hub screen for the practical tools. It sets its title, and each tapped row opens one of four
 * tool screens through an explicit intent, while the back icon closes it. Analytics page tracking
 * starts on resume and ends on pause, under the class's simple name.
 */
package com.fentevik.iot_device.function.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 实用工具
 */

public class PracticalGadgetActivity extends BaseActivity {
    /**
     * The simple class name serves as the analytics page name, so each screen is counted on its
     * own.
     */
    private static final String TAG = PracticalGadgetActivity.class.getSimpleName();
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practical_gadget;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle.setText(getResources().getString(R.string.practical_gadget));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViewListener() {

    }

    /**
     * xUtils routes every id listed here to this method. A new row needs its id both in this list
     * and as a case in the switch, or taps on it do nothing.
     */
    @OnClick({R.id.iv_back, R.id.rlVortexParameterSelection, R.id.rlPressureParameterSelection, R.id.rlThermalParameterSelection,
            R.id.rlConversion})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlConversion:
                // Each intent is built from the application context. The new screen opens on top,
                // and this hub stays in the back stack because it does not call finish.
                startActivity(new Intent(getApplicationContext(), ParamsCalculateActivity.class));
                break;
            case R.id.rlVortexParameterSelection:
                startActivity(new Intent(getApplicationContext(), VortexFlowMeterParameterSelectionActivity.class));
                break;
            case R.id.rlPressureParameterSelection:
                startActivity(new Intent(getApplicationContext(), PressFlowMeterParameterSelectionActivity.class));
                break;
            case R.id.rlThermalParameterSelection:
                startActivity(new Intent(getApplicationContext(), ThermalFlowMeterParameterSelectionActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs with the class name on every resume. It is paired with MobclickAgent.onPageEnd(TAG)
        // in onPause, so change both together.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
