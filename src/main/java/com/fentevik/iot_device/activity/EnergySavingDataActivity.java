/*
 * Shows energy figures for one device and period. onCreate injects the views, wires the action bar
 * and the report link, then reads the "id" and "day" extras and posts them to the
 * energy-efficiency endpoint. The JSON reply is first checked for a zero code. On success it fills
 * two summary labels and a four-row grid of day, month, year and three-year figures, each row
 * taken from the list entry whose time_type matches. The two extras are kept in fields because the
 * report link sends the same values to MyWebActivity when tapped, and a non-zero reply code is
 * shown as a short toast instead.
 */
package com.fentevik.iot_device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.BMapManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergySaveDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class EnergySavingDataActivity extends AppCompatActivity {

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView actionBarBack;

    /**
     * Summary labels, filled from the reply's old_encon and new_encon, each followed by
     * encon_unit.
     */
    @ViewInject(R.id.tv_original_equipment)
    private TextView tvOriginalEquipment;
    @ViewInject(R.id.tv_new_equipment)
    private TextView tvNewEquipment;

    /**
     * Row for the entry whose time_type is "day"; the tv2x, tv3x and tv4x groups below serve
     * "month", "year" and "three_year" in the same way, with columns for total, old equipment, new
     * equipment and saved energy.
     */
    @ViewInject(R.id.tv11)
    private TextView tvDayTotal;
    @ViewInject(R.id.tv12)
    private TextView tvDayOldEquipment;
    @ViewInject(R.id.tv13)
    private TextView tvDayNewEquipment;
    @ViewInject(R.id.tv14)
    private TextView tvDaySaveEnergy;

    @ViewInject(R.id.tv21)
    private TextView tvMonthTotal;
    @ViewInject(R.id.tv22)
    private TextView tvMonthOldEquipment;
    @ViewInject(R.id.tv23)
    private TextView tvMonthNewEquipment;
    @ViewInject(R.id.tv24)
    private TextView tvMonthSaveEnergy;

    @ViewInject(R.id.tv31)
    private TextView tvYearTotal;
    @ViewInject(R.id.tv32)
    private TextView tvYearOldEquipment;
    @ViewInject(R.id.tv33)
    private TextView tvYearNewEquipment;
    @ViewInject(R.id.tv34)
    private TextView tvYearSaveEnergy;

    @ViewInject(R.id.tv41)
    private TextView tvThreeYearTotal;
    @ViewInject(R.id.tv42)
    private TextView tvThreeYearOldEquipment;
    @ViewInject(R.id.tv43)
    private TextView tvThreeYearNewEquipment;
    @ViewInject(R.id.tv44)
    private TextView tvThreeYearSaveEnergy;

    @ViewInject(R.id.generate_report)
    private TextView generateReport;

    /**
     * Set from the launching Intent and read both when building the request body and in the report
     * link's click handler.
     */
    private String deviceId = "";
    private String day = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, which looks the annotated views up in
        // it; initActionBar must come after injection because it uses the injected fields.
        setContentView(R.layout.activity_energy_saving_data);
        MyApplication3.getInstance().addActivity(this);
        ViewUtils.inject(this);
        initActionBar();
        readIntentExtras();
    }

    private void initActionBar() {
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getString(R.string.energy_save_data));
        actionBarBack.setVisibility(View.VISIBLE);
        generateReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deviceId and day are read when the tap happens, so the link carries the values
                // that readIntentExtras stored, with "type" fixed to "0".
                startActivity(new Intent(EnergySavingDataActivity.this,MyWebActivity.class).putExtra("type","0").putExtra("id",deviceId).putExtra("day",day));
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and that null replaces the empty-string
        // defaults.
        deviceId = intent.getStringExtra("id");
        day = intent.getStringExtra("day");
        // The request starts only after both fields are assigned, since the body is built from
        // them.
        requestEnergyData();
    }

    /**
     * 获取节能数据
     */
    private void requestEnergyData() {
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("id", deviceId);
        postMap.put("day", day);

        Log.d("tf123","id" +deviceId);
        Log.d("tf123","day" +day);
        // The same two values form the POST body; on success the raw JSON string goes straight to
        // showEnergyData on the callback.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "energyefficiency/yearecon?", postMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String result) {
                Log.e("tf123", "全年节能预估计算=" + result);
                showEnergyData(result);
            }

            @Override
            public void error(HttpException exception) {
            }
        });
    }

    private void showEnergyData(String result) {
        // The reply is parsed twice: first into CommonRespBean only to read code and msg, then,
        // for code 0, into the full EnergySaveDataBean.
        CommonRespBean commonBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonBean.code == 0) {
            EnergySaveDataBean energySaveDataBean = JSON.parseObject(result, EnergySaveDataBean.class);
            tvOriginalEquipment.setText(energySaveDataBean.data.old_encon + energySaveDataBean.data.encon_unit);
            tvNewEquipment.setText(energySaveDataBean.data.new_encon + energySaveDataBean.data.encon_unit);
            // Each entry writes to the row named by its time_type. An unknown type updates
            // nothing, and a repeated type overwrites the earlier entry, so the last one wins. For
            // example, an entry with time_type "month", total 30 and total_unit "kWh" sets the
            // month total label to the energy_month string followed by "30kWh".
            if (energySaveDataBean.data.encon_info.size() > 0) {
                for (int i = 0; i < energySaveDataBean.data.encon_info.size(); i++) {
                    EnergySaveDataBean.DataBean.ListBean listBean = energySaveDataBean.data.encon_info.get(i);
                    if (listBean.time_type.equals("day")) {
                        tvDayTotal.setText(getString(R.string.energy_day) + listBean.total +  listBean.total_unit);
                        tvDayOldEquipment.setText(getString(R.string.old_equipment_c) + listBean.old_energy + listBean.energy_unit);
                        tvDayNewEquipment.setText(getString(R.string.new_equipment_c) + listBean.new_energy + listBean.energy_unit);
                        tvDaySaveEnergy.setText(getString(R.string.energy_save_day) + listBean.encon_energy + listBean.energy_unit);
                    }
                    if (listBean.time_type.equals("month")) {
                        tvMonthTotal.setText(getString(R.string.energy_month) + listBean.total + listBean.total_unit);
                        tvMonthOldEquipment.setText(getString(R.string.old_equipment_c) + listBean.old_energy + listBean.energy_unit);
                        tvMonthNewEquipment.setText(getString(R.string.new_equipment_c) + listBean.new_energy + listBean.energy_unit);
                        tvMonthSaveEnergy.setText(getString(R.string.energy_save_month) + listBean.encon_energy + listBean.energy_unit);
                    }
                    if (listBean.time_type.equals("year")) {
                        tvYearTotal.setText(getString(R.string.energy_year) + listBean.total + listBean.total_unit);
                        tvYearOldEquipment.setText(getString(R.string.old_equipment_c) + listBean.old_energy + listBean.energy_unit);
                        tvYearNewEquipment.setText(getString(R.string.new_equipment_c) + listBean.new_energy + listBean.energy_unit);
                        tvYearSaveEnergy.setText(getString(R.string.energy_save_year) + listBean.encon_energy + listBean.energy_unit);
                    }
                    if (listBean.time_type.equals("three_year")) {
                        tvThreeYearTotal.setText(getString(R.string.energy_3_year) + listBean.total + listBean.total_unit);
                        tvThreeYearOldEquipment.setText(getString(R.string.old_equipment_c) + listBean.old_energy + listBean.energy_unit);
                        tvThreeYearNewEquipment.setText(getString(R.string.new_equipment_c) + listBean.new_energy + listBean.energy_unit);
                        tvThreeYearSaveEnergy.setText(getString(R.string.energy_save_3_year) + listBean.encon_energy + listBean.energy_unit);
                    }
                }
            }
        } else {
            // Shows the server's msg, using the context taken from BMapManager.
            Toast.makeText(BMapManager.getContext(),commonBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the back arrow is bound here, and tapping it closes this screen.
     */
    @OnClick({R.id.actionbar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }
}
