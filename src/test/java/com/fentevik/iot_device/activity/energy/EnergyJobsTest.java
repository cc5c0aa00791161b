package com.fentevik.iot_device.activity.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;

import org.junit.Test;

public class EnergyJobsTest extends AppTestBase {

    /** The list of one tab of the energy lists. */
    private static ListView tabList(Activity lists, int tab) {
        ((TabLayout) lists.findViewById(R.id.tabs)).getTabAt(tab).select();
        settle();
        return ((ViewPager) lists.findViewById(R.id.viewPager_container)).getChildAt(tab).findViewById(R.id.energy_lv);
    }

    @Test
    public void job44_energyListsOpenAndDelete() {
        login();
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        assertTrue(shows(lists, "一号站能效"));
        tabList(lists, 0).performItemClick(null, 0, 0);
        assertEquals("501", nextStarted(lists).getStringExtra("energy_id"));
        tabList(lists, 1).performItemClick(null, 0, 0);
        assertTrue(shows(lists, "全厂能效系统"));
        assertEquals(EnergySystemDetailActivity.class.getName(), nextStarted(lists).getComponent().getClassName());
        ListView mobiles = tabList(lists, 2);
        assertTrue(shows(lists, "新华厂移动测量"));
        assertEquals("能效分析(2)", text(lists, R.id.tv_title));
        mobiles.performItemClick(null, 0, 0);
        assertEquals(EnergyMobileDetailActivity.class.getName(), nextStarted(lists).getComponent().getClassName());

        deleteRow(mobiles, 0);
        assertEquals("删除成功", toast());
        lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 2);
        assertFalse(shows(lists, "新华厂移动测量"));
        assertTrue(shows(lists, "东方厂移动测量"));
    }

    @Test
    public void job45_createEnergyProject() {
        login();
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 1);
        click(lists, R.id.iv_right);
        Activity add = openNext(lists);
        typeName(add, R.id.add_energy_rl1, "三号站能效");
        choose(add, R.id.add_energy_rl2, R.id.sele_user_listview);
        choose(add, R.id.add_energy_rl3, R.id.ptrlistview);
        choose(add, R.id.add_energy_rl4, R.id.ptrlistview);
        choose(add, R.id.add_energy_rl5, R.id.ptrlistview);
        assertEquals("1号空压机", text(add, R.id.add_energy_air));
        assertEquals("总管流量计", text(add, R.id.add_energy_flow));
        assertEquals("空压站电表", text(add, R.id.add_energy_ele));
        click(add, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        tabList(lists, 0);
        assertTrue(shows(lists, "三号站能效"));
    }

    /** Ticks the first device of a multi-select screen opened from a form row and confirms it. */
    private void tickFirst(Activity form, int row) {
        click(form, row);
        Activity picker = openNext(form);
        View first = ((ListView) picker.findViewById(R.id.ptrlistview)).getChildAt(0);
        (first.findViewById(R.id.itemLayout) != null ? first.findViewById(R.id.itemLayout) : first).performClick();
        click(picker, R.id.tv_right);
        handBack(form, picker);
    }

    @Test
    public void job46_createMobileMeasurement() {
        login();
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 2);
        click(lists, R.id.iv_right);
        Activity add = openNext(lists);
        typeName(add, R.id.add_energy_rl1, "三号站移动测量");
        choose(add, R.id.add_energy_rl2, R.id.sele_user_listview);
        tickFirst(add, R.id.add_energy_rl4);
        tickFirst(add, R.id.add_energy_rl5);
        assertEquals("总管流量计", text(add, R.id.add_energy_flow));
        assertEquals("空压站电表", text(add, R.id.add_energy_ele));
        click(add, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 2);
        assertTrue(shows(lists, "三号站移动测量"));
        assertTrue(shows(lists, "空压站电表"));
    }

    /** Taps a tab of a detail screen's header bar by its label. */
    private static void headTab(Activity detail, String label) {
        ((View) find(detail.findViewById(R.id.energy_detail_head_vp), label::equals).getParent()).performClick();
        settle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void job47_energyProjectDetail() throws Exception {
        login();
        Intent intent = new Intent(app, EnergyDetailActivity.class).putExtra("energy_id", "501").putExtra("energy_name", "一号站能效");
        EnergyDetailActivity detail = start(EnergyDetailActivity.class, intent);
        assertTrue(shows(detail, "比功率"));
        headTab(detail, "设备信息");
        assertEquals("CB1001", text(detail, R.id.energy_detail_air_number));
        assertEquals("总管流量计", text(detail, R.id.energy_detail_flow_name));
        click(detail, R.id.actionbar_edit);
        Activity edit = openNext(detail);
        assertEquals("一号站能效", text(edit, R.id.add_energy_name));
        click(edit, R.id.actionbar_save2);
        assertEquals("保存成功", toast());

        headTab(detail, "节能计算");
        ListView saved = detail.findViewById(R.id.statics_report_lv);
        saved.getChildAt(0).findViewById(R.id.calculate).performClick();
        type(dialog(), R.id.input_dialog_et, "7");
        clickText(dialog(), "确定");
        Activity estimate = openNext(detail);
        assertTrue(shows(estimate, "0.135"));

        headTab(detail, "历史数据");
        assertEquals("8640 m³", text(detail, R.id.flow_range));
        assertTrue(page(detail.findViewById(R.id.web)).contains("一号站能效"));
        click(detail, R.id.calculate);
        clickText(dialog(), "确定");
        View calc = dialog();
        type(calc, R.id.et_power, "37");
        type(calc, R.id.et_flow_amount, "6");
        type(calc, R.id.et_stop_rate, "5");
        clickText(calc, "计算");
        assertEquals("12.5", ((TextView) calc.findViewById(R.id.et_energy_save)).getText().toString());
        clickText(calc, "保存");
        assertEquals("保存成功", toast());

        headTab(detail, "统计报表");
        click(detail, R.id.statics_report_mon);
        ((ListView) detail.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        assertTrue(page(openNext(detail).findViewById(R.id.air_landspace_chart)).contains("一号站能效"));

        headTab(detail, "能效分析");
        assertTrue(shows(detail, "0.118"));
        assertEquals("0.118kWh/m³", calculateAndSave(detail, R.id.actionbar_energy_calc));
        assertEquals("保存成功", toast());
        assertEquals(2, ((ListView) detail.findViewById(R.id.energy_lose_lv)).getAdapter().getCount());
    }

    @Test
    public void job48_energySystemDetail() throws Exception {
        login();
        Intent intent = new Intent(app, EnergySystemDetailActivity.class).putExtra("energy_id", "511").putExtra("energy_name", "全厂能效系统");
        EnergySystemDetailActivity detail = start(EnergySystemDetailActivity.class, intent);
        assertTrue(shows(detail, "系统单位能耗"));
        click(detail, R.id.tv1);
        assertEquals("上海新华纺织厂", text(detail, R.id.energy_detail_user));
        assertTrue(shows(detail, "总管流量计"));
        click(detail, R.id.actionbar_edit);
        assertEquals("全厂能效系统", text(openNext(detail), R.id.add_energy_name));

        click(detail, R.id.tv3);
        assertEquals("12000 m³", text(detail, R.id.flow_range));
        assertTrue(page(detail.findViewById(R.id.web)).contains("全厂能效系统"));
        click(detail, R.id.tv4);
        click(detail, R.id.statics_report_mon);
        ((ListView) detail.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        assertTrue(page(openNext(detail).findViewById(R.id.air_landspace_chart)).contains("全厂能效系统"));

        click(detail, R.id.tv5);
        assertTrue(shows(detail, "0.121"));
        assertEquals("0.118kWh/m³", calculateAndSave(detail, R.id.actionbar_energy_calc));
        assertEquals("保存成功", toast());
        assertEquals(2, ((ListView) detail.findViewById(R.id.energy_lose_lv)).getAdapter().getCount());
    }

    @Test
    public void job49_mobileMeasurementEndAndReport() throws Exception {
        login();
        Intent intent = new Intent(app, EnergyMobileDetailActivity.class).putExtra("energy_id", "521");
        EnergyMobileDetailActivity detail = start(EnergyMobileDetailActivity.class, intent);
        assertEquals("新华厂移动测量", text(detail, R.id.tv_title));
        assertEquals("8640 m³", text(detail, R.id.flow_range));
        assertTrue(page(detail.findViewById(R.id.web)).contains("新华厂移动测量"));
        assertEquals("测试中", text(detail, R.id.cur_status));
        click(detail, R.id.calculate);
        assertEquals("已测试", text(detail, R.id.cur_status));

        detail = start(EnergyMobileDetailActivity.class, intent);
        assertEquals("生成报告", text(detail, R.id.calculate));
        click(detail, R.id.calculate);
        assertTrue(page(openNext(detail).findViewById(R.id.air_landspace_chart)).contains("新华厂移动测量"));
    }
}
