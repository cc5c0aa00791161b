/*
 * Drives the energy-analysis screens end to end under Robolectric against the AppTestBase test
 * server. It covers the three-tab list of projects, systems and mobile measurements, creating
 * projects and measurements through picker screens, and the detail screens with their
 * calculations, reports and the end of a measurement. Each test logs in first, then starts screens
 * and follows the intents they fire with nextStarted, open or choose. Server state carries from
 * step to step inside a test, so a later check such as a reopened list holds only if the earlier
 * writes went through.
 */
package com.fentevik.iot_device.activity.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.EnergySavingDataActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.flowmeter.FlowSelectsActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.function.crm.order.activity.AirCompressorSelectActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElecSelectsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EnergyJobsTest extends AppTestBase {

    /** The list of one tab of the energy lists. */
    private static ListView tabList(Activity lists, int tab) {
        ((TabLayout) lists.findViewById(R.id.tabs)).getTabAt(tab).select();
        // settle() runs between selecting the tab and reading its page, so the page shown for that
        // tab is in place before its list is looked up.
        settle();
        // Pages are read by child index, so this relies on the pager holding one child per tab in
        // tab order: 0 projects, 1 systems, 2 mobile measurements, as the tests below use them.
        return ((ViewPager) lists.findViewById(R.id.viewPager_container)).getChildAt(tab).findViewById(R.id.energy_lv);
    }

    @Test
    public void job44_energyListsOpenAndDelete() {
        login();
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        assertNotNull(find(root(lists), "一号站能效"));
        // Clicking the first row on each tab checks where that tab leads: a project passes its id
        // as the energy_id extra, while a system and a mobile measurement open their own detail
        // classes.
        tabList(lists, 0).performItemClick(null, 0, 0);
        assertEquals("501", nextStarted(lists).getStringExtra("energy_id"));
        tabList(lists, 1).performItemClick(null, 0, 0);
        assertNotNull(find(root(lists), "全厂能效系统"));
        assertEquals(EnergySystemDetailActivity.class.getName(), nextStarted(lists).getComponent().getClassName());
        ListView mobiles = tabList(lists, 2);
        assertNotNull(find(root(lists), "新华厂移动测量"));
        // The title counts the rows of the tab in view; the mobile tab holds two measurements, one
        // of which is deleted below.
        assertEquals("能效分析(2)", text(lists, R.id.tv_title));
        mobiles.performItemClick(null, 0, 0);
        assertEquals(EnergyMobileDetailActivity.class.getName(), nextStarted(lists).getComponent().getClassName());

        hold(mobiles, "新华厂移动测量");
        tap(dialog(), "确定");
        assertEquals("删除成功", toast());
        // A fresh list reads from the server again, so the deleted row's absence shows the delete
        // was stored, while the other measurement stays.
        lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 2);
        assertNull(find(root(lists), "新华厂移动测量"));
        assertNotNull(find(root(lists), "东方厂移动测量"));
    }

    @Test
    public void job45_createEnergyProject() {
        login();
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 1);
        // The add button is pressed with the systems tab showing, yet the saved item is looked for
        // on tab 0, the projects tab.
        click(lists, R.id.iv_right);
        AddEnergyActivity add = open(lists, AddEnergyActivity.class);
        input(add, R.id.add_energy_rl1, "三号站能效");
        choose(add, R.id.add_energy_rl2, UserManageActivity2.class, "上海新华纺织厂");
        choose(add, R.id.add_energy_rl3, AirCompressorSelectActivity.class, "1号空压机");
        choose(add, R.id.add_energy_rl4, FlowSelectActivity.class, "总管流量计");
        choose(add, R.id.add_energy_rl5, ElectricSelectActivity.class, "空压站电表");
        assertEquals("1号空压机", text(add, R.id.add_energy_air));
        assertEquals("总管流量计", text(add, R.id.add_energy_flow));
        assertEquals("空压站电表", text(add, R.id.add_energy_ele));
        click(add, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        // The list activity stayed alive behind the form, so switching to tab 0 is enough to see
        // the new project without restarting it.
        tabList(lists, 0);
        assertNotNull(find(root(lists), "三号站能效"));

        // a meter's delete answer comes after the picker was left: it is dropped, not a crash
        ActivityController<ElectricSelectActivity> picker = Robolectric.buildActivity(ElectricSelectActivity.class,
                new Intent(app, ElectricSelectActivity.class).putExtra("user_id", 31)).setup();
        click(picker.get(), R.id.tv2);
        hold(root(picker.get()), "空压站电表");
        // While the server's monitor is held its answer stays pending, the same hold the
        // capacity-report period test relies on, so the confirm and the picker's full teardown
        // both happen before the delete reply.
        synchronized (server) {
            find(dialog(), app.getString(R.string.sure)).performClick();
            picker.pause().stop().destroy();
        }
        // settle() lets the held reply arrive after the destroy; the check is only that nothing
        // throws, as no assertion follows.
        settle();
    }

    /** Ticks the device in the multi-select screen a form row opens and confirms it. */
    private static Activity tick(Activity form, int row, Class<? extends Activity> picker, String device) {
        click(form, row);
        // Returns the Activity that answer gives back after ticking the device by its text and
        // confirming with tv_right; job46 reads item_flow_name from it.
        return answer(form, picker, screen -> {
            tap(root(screen), device);
            click(screen, R.id.tv_right);
        });
    }

    @Test
    public void job46_createMobileMeasurement() {
        login();
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 2);
        click(lists, R.id.iv_right);
        AddMobileEnergyActivity add = open(lists, AddMobileEnergyActivity.class);
        input(add, R.id.add_energy_rl1, "三号站移动测量");
        choose(add, R.id.add_energy_rl2, UserManageActivity2.class, "上海新华纺织厂");
        // The ticked meter's name is read back from the returned screen first, then both chosen
        // devices must show on the form's rows.
        assertEquals("总管流量计", text(tick(add, R.id.add_energy_rl4, FlowSelectsActivity.class, "总管流量计"), R.id.item_flow_name));
        tick(add, R.id.add_energy_rl5, ElecSelectsActivity.class, "空压站电表");
        assertEquals("总管流量计", text(add, R.id.add_energy_flow));
        assertEquals("空压站电表", text(add, R.id.add_energy_ele));
        click(add, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        // A restarted list proves the measurement was saved, and its row also shows the meter it
        // was given.
        lists = start(EnergyAnalysisListActivity.class);
        tabList(lists, 2);
        assertNotNull(find(root(lists), "三号站移动测量"));
        assertNotNull(find(root(lists), "空压站电表"));
        tap(root(lists), "三号站移动测量");
        // running: its start, and no end yet
        assertTrue(text(open(lists, EnergyMobileDetailActivity.class), R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d / "));
    }

    @Test
    public void job46_anotherCustomerDropsTheChosenDevices() {
        login();
        AddMobileEnergyActivity add = start(AddMobileEnergyActivity.class);
        input(add, R.id.add_energy_rl1, "三号站移动测量");
        choose(add, R.id.add_energy_rl2, UserManageActivity2.class, "上海新华纺织厂");
        tick(add, R.id.add_energy_rl4, FlowSelectsActivity.class, "总管流量计");
        tick(add, R.id.add_energy_rl5, ElecSelectsActivity.class, "空压站电表");
        // Choosing a second customer after both devices were ticked clears them, so save is
        // refused with the choose-a-flow-meter message instead of storing devices of the other
        // customer.
        choose(add, R.id.add_energy_rl2, UserManageActivity2.class, "苏州东方机械厂");
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.pls_choose_flow), toast());
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** A 变频 calculation of 30 kW, 6 m³/min and 5 % on a history tab, over the date filter's window: its dialog. */
    private static View calculateVariable(Activity detail) {
        // The first dialog after calculate is only confirmed; the input fields live in the dialog
        // that follows it.
        click(detail, R.id.calculate);
        tap(dialog(), "确定");
        View calc = dialog();
        type(calc, R.id.et_power, "30");
        type(calc, R.id.et_flow_amount, "6");
        type(calc, R.id.et_stop_rate, "5");
        ((Spinner) calc.findViewById(R.id.et_type)).setSelection(1);
        // settle() lets the spinner's new position 1 take effect before 计算 is tapped, so the
        // result is worked out for that type.
        settle();
        tap(calc, "计算");
        // The same dialog is returned so callers can read et_energy_save and tap 保存 on it.
        return calc;
    }

    @Test
    public void job47_energyProjectDetail() throws Exception {
        login();
        // Project 501 is the one the projects tab opens in job44.
        Intent intent = new Intent(app, EnergyDetailActivity.class).putExtra("energy_id", "501").putExtra("energy_name", "一号站能效");
        EnergyDetailActivity detail = start(EnergyDetailActivity.class, intent);
        assertNotNull(find(root(detail), "比功率"));
        tap(root(detail), "设备信息");
        assertEquals("CB1001", text(detail, R.id.energy_detail_air_number));
        assertEquals("总管流量计", text(detail, R.id.energy_detail_flow_name));
        click(detail, R.id.actionbar_edit);
        AddEnergyActivity edit = open(detail, AddEnergyActivity.class);
        assertEquals("一号站能效", text(edit, R.id.add_energy_name));
        // Saving the edit form unchanged must still succeed.
        click(edit, R.id.actionbar_save2);
        assertEquals("保存成功", toast());

        tap(root(detail), "节能计算");
        ListView saved = detail.findViewById(R.id.statics_report_lv);
        // The first saved calculation's button asks for a day count; 7 is typed before the
        // estimate screen opens.
        saved.getChildAt(0).findViewById(R.id.calculate).performClick();
        type(dialog(), R.id.input_dialog_et, "7");
        tap(dialog(), "确定");
        EnergySavingDataActivity estimate = open(detail, EnergySavingDataActivity.class);
        assertNotNull(find(root(estimate), "0.135kWh/m³"));
        // used: 0.135 kWh/m³ × 6 m³/min × 1440 min × 95% running a day; saved: (0.135 - 0.118) × the same, 7 days a month
        assertEquals("日能耗：1108.08kWh", text(estimate, R.id.tv11));
        // Traced: 0.135 × 6 × 1440 × 0.95 = 1108.08 for a day; the 0.017 kWh/m³ difference over
        // the same 8208 m³ gives 139.536, and 139.536 × 7 = 976.752.
        assertEquals("日节能：139.536kWh", text(estimate, R.id.tv14));
        assertEquals("月节能：976.752kWh", text(estimate, R.id.tv24));

        tap(root(detail), "历史数据");
        // 2208 m³ is 88608 − 86400 on meter 201's counter, the same range the mobile measurement
        // shows in job49.
        assertEquals("2208 m³", text(detail, R.id.flow_range));
        assertTrue(page(detail.findViewById(R.id.web)).contains("一号站能效"));
        View calc = calculateVariable(detail);
        // 变频 draws nothing while stopped: 30 / (6 × 60) = 0.0833 kWh/m³ against 220 / 2208 = 0.0996
        assertEquals("16.364", ((TextView) calc.findViewById(R.id.et_energy_save)).getText().toString());
        // 16.364 is the percent drop (0.0996 − 0.0833) / 0.0996 × 100, rounded to three places;
        // saving stores it for the 节能计算 tab.
        tap(calc, "保存");
        assertEquals("保存成功", toast());
        tap(root(detail), "节能计算");
        assertNotNull(find(root(detail), "16.364"));

        tap(root(detail), "统计报表");
        // Month reports are selected before the first row is clicked, and the report page opened
        // must name the project.
        click(detail, R.id.statics_report_mon);
        ((ListView) detail.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        assertTrue(page(open(detail, ReportH5Activity.class).findViewById(R.id.air_landspace_chart)).contains("一号站能效"));

        tap(root(detail), "能效分析");
        assertNotNull(find(root(detail), "0.118kWh/m³"));
        // After this calculation is saved, the loss list on the analysis tab holds two entries.
        assertEquals("0.1kWh/m³", calculateAndSave(detail, R.id.actionbar_energy_calc));
        assertEquals("保存成功", toast());
        assertEquals(2, ((ListView) detail.findViewById(R.id.energy_lose_lv)).getAdapter().getCount());
    }

    @Test
    public void job48_energySystemDetail() throws Exception {
        login();
        // System 511 is the one the systems tab opens in job44.
        Intent intent = new Intent(app, EnergySystemDetailActivity.class).putExtra("energy_id", "511").putExtra("energy_name", "全厂能效系统");
        EnergySystemDetailActivity detail = start(EnergySystemDetailActivity.class, intent);
        assertNotNull(find(root(detail), "系统单位能耗"));
        click(detail, R.id.tv1);
        assertEquals("上海新华纺织厂", text(detail, R.id.energy_detail_user));
        assertNotNull(find(root(detail), "总管流量计"));
        click(detail, R.id.actionbar_edit);
        AddEnergyActivity edit = open(detail, AddEnergyActivity.class);
        assertEquals("全厂能效系统", text(edit, R.id.add_energy_name));
        input(edit, R.id.add_energy_rl1, "全厂能效系统二期");
        click(edit, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        EnergyAnalysisListActivity lists = start(EnergyAnalysisListActivity.class);
        // The rename is checked on both tabs: an edited system must stay on the systems tab and
        // not show up among projects.
        assertNotNull(find(tabList(lists, 1), "全厂能效系统二期"));
        assertNull(find(tabList(lists, 0), "全厂能效系统二期"));

        // tv3 is the history tab, where the same flow range and chart page as the project's
        // appear.
        click(detail, R.id.tv3);
        assertEquals("2208 m³", text(detail, R.id.flow_range));
        assertTrue(page(detail.findViewById(R.id.web)).contains("全厂能效系统"));
        View calc = calculateVariable(detail);
        // 变频 over the filter's window, as on the project's screen (job 47)
        assertEquals("16.364", ((TextView) calc.findViewById(R.id.et_energy_save)).getText().toString());
        tap(calc, "保存");
        assertEquals("保存成功", toast());
        // The stored history is read straight from the server: the entry at index 0 holds the
        // result, and type 1 matches the spinner position chosen in calculateVariable.
        JSONObject saved = JSON.parseObject(post("energyefficiency/enconhistorylist", "id=511")).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("16.364", saved.getString("result"));
        assertEquals("1", saved.getString("type"));
        click(detail, R.id.tv4);
        click(detail, R.id.statics_report_mon);
        ((ListView) detail.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        assertTrue(page(open(detail, ReportH5Activity.class).findViewById(R.id.air_landspace_chart)).contains("全厂能效系统"));

        // tv5 is the analysis tab; as on the project's screen, saving a calculation leaves two
        // loss entries.
        click(detail, R.id.tv5);
        assertNotNull(find(root(detail), "0.121kWh/m³"));
        assertEquals("0.1kWh/m³", calculateAndSave(detail, R.id.actionbar_energy_calc));
        assertEquals("保存成功", toast());
        assertEquals(2, ((ListView) detail.findViewById(R.id.energy_lose_lv)).getAdapter().getCount());
    }

    @Test
    public void job49_mobileMeasurementEndAndReport() throws Exception {
        login();
        Intent intent = new Intent(app, EnergyMobileDetailActivity.class).putExtra("energy_id", "521");
        EnergyMobileDetailActivity detail = start(EnergyMobileDetailActivity.class, intent);
        assertEquals("新华厂移动测量", text(detail, R.id.tv_title));
        // tied to project 501, whose meter 201's 累计流量 rose from 86400 to 88608 since the start
        assertEquals("2208 m³", text(detail, R.id.flow_range));
        assertTrue(page(detail.findViewById(R.id.web)).contains("新华厂移动测量"));
        assertEquals("测试中", text(detail, R.id.cur_status));
        // calculate first ends a running measurement, turning the status from 测试中 to 已测试.
        click(detail, R.id.calculate);
        assertEquals("操作成功", toast());
        assertEquals("已测试", text(detail, R.id.cur_status));

        // Reopening with the same intent shows the button relabelled 生成报告 now that the test has
        // ended, and ending it leaves the flow range unchanged.
        detail = start(EnergyMobileDetailActivity.class, intent);
        assertEquals("生成报告", text(detail, R.id.calculate));
        assertEquals("2208 m³", text(detail, R.id.flow_range));
        // Clicked again, the button opens the report page, which names the measurement.
        click(detail, R.id.calculate);
        assertTrue(page(open(detail, MyWebActivity.class).findViewById(R.id.air_landspace_chart)).contains("新华厂移动测量"));
    }
}
