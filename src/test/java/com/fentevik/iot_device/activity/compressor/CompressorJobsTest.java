/*
 * Robolectric tests for the compressor screens, run against the test server: the filtered list
 * with delete, the add and edit form with its own brand and model, the detail tabs, the
 * maintenance settings, the remote control page with permission requests, the permission audit and
 * the alarm rules. The helpers find the visible page's list, start a detail for an air_id, switch
 * a detail tab and open the screen one of its buttons starts, and save a form while checking its
 * toast. Each test logs in first. Several change the server's data, then restart a screen to check
 * that the change was stored.
 */
package com.fentevik.iot_device.activity.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LandSpaceChartActivity4;
import com.fentevik.iot_device.activity.ServiceSettingActivity;
import com.fentevik.iot_device.activity.device.airdevice.AddAirBrandActivity;
import com.fentevik.iot_device.activity.device.airdevice.AddAirModelActivity;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirBrandActivity;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirModelActivity;
import com.fentevik.iot_device.activity.flowmeter.AddAlarmSettingActivity;
import com.fentevik.iot_device.activity.flowmeter.AlarmSettingActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.activity.mine.DevicePermissionActivity;
import com.fentevik.iot_device.fragment.air.detail.AirDetailControlFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompressorJobsTest extends AppTestBase {

    /** The list of the page the pager shows. */
    private static ListView shownList(CompressorListActivity list) {
        // The list screen hosts its pager in the air_new_fragment; the pages are that fragment's
        // children.
        Fragment host = list.getSupportFragmentManager().findFragmentById(R.id.air_new_fragment);
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            // Pages whose view is not created yet are skipped; null is returned when no page is
            // both visible and created.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.ptrlistview);
            }
        }
        return null;
    }

    private AirDetailActivity detail(int airId) {
        return start(AirDetailActivity.class, new Intent(app, AirDetailActivity.class).putExtra("air_id", airId));
    }

    /** Goes to a tab of the detail screen and opens the screen one of its buttons starts. */
    private static <T extends Activity> T fromDetail(AirDetailActivity detail, int tab, int button, Class<T> screen) {
        // The tab is clicked first, because the button belongs to that tab's page.
        click(detail, tab);
        click(detail, button);
        return open(detail, screen);
    }

    /** Taps the screen's save button and checks the toast it shows. */
    private void save(Activity screen, int message) {
        // Each form these tests save uses actionbar_save2 as its save button; the toast shows
        // which check stopped the save or that it succeeded.
        click(screen, R.id.actionbar_save2);
        assertEquals(app.getString(message), toast());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private CompressorListActivity startList(String status) {
        return start(CompressorListActivity.class,
                new Intent(app, CompressorListActivity.class).putExtra("air_status", status));
    }

    @Test
    public void job14ListFilterByTabAndDeleteCompressor() {
        login();
        CompressorListActivity list = startList("air_all");
        assertEquals("空压机(2)", text(list, R.id.tv_title));
        ListView rows = shownList(list);
        // The footer rows are subtracted, because the list ends in a "no more" footer.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        // A long press on the row opens a confirm dialog; confirming deletes the compressor on the
        // server.
        hold(rows, "1号空压机");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.delete_success), toast());
        // The title and the rows update in place, without starting the screen again.
        assertEquals("空压机(1)", text(list, R.id.tv_title));
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        // With 1号空压机 deleted, the online filter shows no compressor.
        CompressorListActivity again = startList("air_online");
        assertEquals("空压机(0)", text(again, R.id.tv_title));
    }

    /** Ten rows or fewer end in the "no more" footer; tapping it opens nothing. */
    @Test
    public void job14TappingTheNoMoreFooterOpensNothing() {
        login();
        CompressorListActivity list = startList("air_all");
        ListView rows = shownList(list);
        // The footer is the adapter's last position, and its own view is passed, so the listener
        // sees the footer row.
        int footer = rows.getAdapter().getCount() - 1;
        rows.performItemClick(rows.getAdapter().getView(footer, null, rows), footer, 0);
        // settle gives any start time to happen before the test checks that nothing opened.
        settle();
        assertFalse(opened(list, AirDetailActivity.class));
    }

    /** Device service expiry: the list refuses to open an expired compressor's detail. */
    @Test
    public void job14ExpiredCompressorShowsTheExpiryNoticeAndNoDetail() {
        login();
        CompressorListActivity list = startList("air_all");
        // Tapping the expired 2号空压机 shows the fee_reminder1 notice instead of opening its detail.
        tap(shownList(list), "2号空压机");
        assertNotNull(find(dialog(), app.getString(R.string.fee_reminder1)));
        dialog().findViewById(R.id.ivClose).performClick();
        assertFalse(opened(list, AirDetailActivity.class));
    }

    @Test
    public void job15AddCompressorWithOwnBrandAndModel() {
        login();
        CompressorListActivity list = startList("air_all");
        click(list, R.id.iv_right);
        AddAirDeviceActivity add = open(list, AddAirDeviceActivity.class);
        assertNotNull(find(root(add), app.getString(R.string.combox_number)));
        // Saving the empty form stops first at the missing name.
        save(add, R.string.input_device_name);
        // The model row refuses to open until a brand is chosen.
        click(add, R.id.add_air_rl6);
        assertEquals(app.getString(R.string.input_brand), toast());

        input(add, R.id.add_air_et_name, "3号空压机");
        input(add, R.id.add_air_rl7, "55");
        input(add, R.id.add_air_rl8, "380");

        click(add, R.id.add_air_rl4);
        Activity brands = open(add, SelectAirBrandActivity.class);
        // The brand 复盛 is entered through AddAirBrandActivity, opened by the picker's right
        // button; handing the picker back fills add_air_pp.
        edit(brands, R.id.tv_right, AddAirBrandActivity.class, "复盛");
        handBack(add, brands);
        assertEquals("复盛", text(add, R.id.add_air_pp));

        click(add, R.id.add_air_rl6);
        SelectAirModelActivity models = open(add, SelectAirModelActivity.class);
        edit(models, R.id.tv_right, AddAirModelActivity.class, "SA-55");
        handBack(add, models);
        // The own model is kept on the phone and offered again under "my models".
        click(add, R.id.add_air_rl6);
        models = open(add, SelectAirModelActivity.class);
        // The own model is the first child of the picker's flowLayout.
        View mine = ((ViewGroup) models.findViewById(R.id.flowLayout)).getChildAt(0);
        assertEquals("SA-55", rowText(mine, R.id.tv_content));
        mine.performClick();
        handBack(add, models);
        assertEquals("SA-55", text(add, R.id.add_air_xh));

        save(add, R.string.add_success);
        assertTrue(add.isFinishing());
        assertEquals("空压机(3)", text(list, R.id.tv_title));
        // Row 0 is the new compressor, so it heads the list.
        View row = shownList(list).getAdapter().getView(0, null, shownList(list));
        assertEquals("3号空压机", rowText(row, R.id.item_air_name));
        assertEquals("复盛", rowText(row, R.id.item_air_brand));
        // The new compressor has no readings yet; its detail still opens on the realtime page.
        shownList(list).performItemClick(row, 0, 0);
        AirDetailActivity detail = open(list, AirDetailActivity.class);
        assertEquals("3号空压机", text(detail, R.id.actionbar_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.air_detail_page2_content).getVisibility());
    }

    /** The Back key on the add form asks first; the form stays open with what was typed. */
    @Test
    public void job15BackKeyAsksBeforeLeavingTheForm() {
        login();
        AddAirDeviceActivity add = start(AddAirDeviceActivity.class);
        input(add, R.id.add_air_et_name, "3号空压机");
        // A down and an up event are both dispatched, as a real key press sends them; the form
        // answers with the edit_tips dialog and stays open.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertNotNull(find(dialog(), app.getString(R.string.edit_tips)));
        assertFalse(add.isFinishing());
    }

    @Test
    public void job16DetailTabsShowTheServersRecords() throws Exception {
        login();
        AirDetailActivity detail = detail(101);
        assertEquals("1号空压机", text(detail, R.id.actionbar_title));
        // The shown record time must equal the "time" field of the lastdata answer that the server
        // gives for compressor 101.
        assertTrue(post("compressor/lastdata", "id=101").contains("\"time\":\"" + text(detail, R.id.air_detail_page2_recordtime) + "\""));
        assertEquals(4, rows(detail, R.id.air_detail_page2_lv1));
        ((ListView) detail.findViewById(R.id.air_detail_page2_lv1)).performItemClick(null, 0, 0);
        Activity chart = open(detail, LandSpaceChartActivity4.class);
        WebView page = chart.findViewById(R.id.air_landspace_chart);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("排气压力"));

        // Each tab click swaps the detail page, and the following asserts read that tab's views.
        click(detail, R.id.tv1);
        assertEquals("P101", text(detail, R.id.air_detail_tv9));
        assertEquals("阿特拉斯", text(detail, R.id.air_detail_tv6));
        click(detail, R.id.tv3);
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.flow_detail_ll)).getChildCount());
        click(detail, R.id.tv4);
        assertEquals(2, rows(detail, R.id.air_page3_lv));
        click(detail, R.id.tv5);
        assertEquals(1, rows(detail, R.id.air_page5_lv));
        click(detail, R.id.tv6);
        assertEquals(1, rows(detail, R.id.air_page3_lv));
        click(detail, R.id.tv7);
        // The monthly report list has one row, and tapping it opens ReportH5Activity with the
        // compressor's name in its page.
        click(detail, R.id.statics_report_mon);
        assertEquals(1, rows(detail, R.id.statics_report_lv));
        ((ListView) detail.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        Activity report = open(detail, ReportH5Activity.class);
        page = report.findViewById(R.id.air_landspace_chart);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("1号空压机"));

        // the device page's answer comes after the screen was left: it is dropped
        leave(AirDetailActivity.class, new Intent(app, AirDetailActivity.class).putExtra("air_id", 101), R.id.tv1);
    }

    @Test
    public void job15EditCompressorFromItsDetail() {
        login();
        // The edit form opens from the info tab's edit button, filled with compressor 102's stored
        // values.
        AddAirDeviceActivity edit = fromDetail(detail(102), R.id.tv1, R.id.actionbar_edit, AddAirDeviceActivity.class);
        assertEquals("2号空压机", text(edit, R.id.add_air_et_name));
        assertEquals("英格索兰", text(edit, R.id.add_air_pp));
        input(edit, R.id.add_air_rl7, "45");
        choose(edit, R.id.add_air_rl13, app.getString(R.string.wind_cold));
        save(edit, R.string.mod_success);

        AirDetailActivity again = detail(102);
        click(again, R.id.tv1);
        // The power of 45 comes back from the server and shows as "45.0".
        assertEquals("45.0", text(again, R.id.air_detail_tv10));
        assertEquals("英格索兰", text(again, R.id.air_detail_tv6));
        assertEquals(app.getString(R.string.wind_cold), text(again, R.id.air_detail_tv16));
    }

    @Test
    public void job17MaintenanceSettingsFromServiceRecords() {
        login();
        AirDetailActivity detail = detail(101);
        ServiceSettingActivity settings = fromDetail(detail, R.id.tv5, R.id.air_page5_bt2, ServiceSettingActivity.class);
        // The server's values for compressor 101 fill both fields.
        assertEquals("500", text(settings, R.id.service_setting_et1));
        assertEquals("100", text(settings, R.id.service_setting_et2));

        // The second field is checked against the first: 600 is larger than 500, so the save is
        // refused.
        type(settings, R.id.service_setting_et2, "600");
        save(settings, R.string.service_time_wrong);
        // Zero is refused on its own with time_no_zero.
        type(settings, R.id.service_setting_et2, "0");
        save(settings, R.string.time_no_zero);
        // The first field is raised before the second field is set, so 200 against 2000 passes.
        type(settings, R.id.service_setting_et1, "2000");
        type(settings, R.id.service_setting_et2, "200");
        save(settings, R.string.save_success);
        // The saved settings set result code 202, and handing them back makes the detail show the
        // new hours.
        assertEquals(202, shadowOf(settings).getResultCode());
        handBack(detail, settings);
        assertEquals("2000", text(detail, R.id.air_page5_residue_hour));

        // Opening the settings again shows the saved values, so they were kept on the server.
        settings = fromDetail(detail, R.id.tv5, R.id.air_page5_bt2, ServiceSettingActivity.class);
        assertEquals("2000", text(settings, R.id.service_setting_et1));
        assertEquals("200", text(settings, R.id.service_setting_et2));
    }

    /** The remote control page is hosted by nothing in the app; it is put into the detail screen here. */
    @Test
    public void job18RemoteStopAndPermissionRequestOnTheOrphanControlPage() {
        login();
        AirDetailActivity detail = detail(101);
        // commitNow puts the control page in place at once, so its views can be read right after.
        detail.getSupportFragmentManager().beginTransaction()
                .replace(R.id.air_detail_frameLayout, new AirDetailControlFragment()).commitNow();
        settle();
        assertEquals(app.getString(R.string.home_run), text(detail, R.id.tv_air_analysis_status));
        assertEquals("已授权", text(detail, R.id.control_type));

        // Stopping the device switches the status text to home_pause.
        click(detail, R.id.stop_device);
        assertEquals(app.getString(R.string.home_pause), text(detail, R.id.tv_air_analysis_status));
        click(detail, R.id.record_rl1);
        assertEquals(2, rows(open(detail, OperationRecordsActivity.class), R.id.operation_record_lv));

        click(detail, R.id.request_permission);
        DeviceAdminActivity admins = open(detail, DeviceAdminActivity.class);
        // the phone icon opens the dialer, with no call permission granted
        ListView adminRows = list(admins, R.id.operation_record_lv);
        // The first data row sits after the header views; its phone icon starts the dialer with
        // the admin's number.
        adminRows.getAdapter().getView(adminRows.getHeaderViewsCount(), null, adminRows).findViewById(R.id.admin_phone).performClick();
        assertEquals("tel:13800000001", nextStarted(admins).getDataString());
        tap(list(admins, R.id.operation_record_lv), "王强");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.wait_review), toast());
        // Sending the request sets result code 100 on the admin screen and shows wait_review.
        assertEquals(100, shadowOf(admins).getResultCode());
        click(detail, R.id.record_rl2);
        assertEquals(2, rows(open(detail, ApplyPermissionActivity.class), R.id.operation_record_lv));

        // the answer to a start command comes after the page was left: it is dropped, and shows nothing
        int toasts = ShadowToast.shownToastCount();
        synchronized (server) {
            detail.findViewById(R.id.start_device).performClick();
            detail.getSupportFragmentManager().beginTransaction()
                    .remove(detail.getSupportFragmentManager().findFragmentById(R.id.air_detail_frameLayout)).commitNow();
        }
        settle();
        // The toast count is the same before and after settle, so the late answer showed nothing.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void job19ApproveAPermissionRequestThenOpenItFromTheDoneList() {
        login();
        DevicePermissionActivity audit = start(DevicePermissionActivity.class);
        ListView waiting = list(audit, R.id.permission_wait_lv);
        View row = waiting.getAdapter().getView(waiting.getHeaderViewsCount(), null, waiting);
        assertEquals("1号空压机", rowText(row, R.id.item_audit_device));
        row.findViewById(R.id.item_audit_action).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // In the popup, pop_audit_iv2 is chosen before pass; after the approval no waiting request
        // is left, so no_data_rl shows.
        popup.findViewById(R.id.pop_audit_iv2).performClick();
        popup.findViewById(R.id.pop_audit_pass).performClick();
        settle();
        assertEquals(app.getString(R.string.operation_success), toast());
        assertEquals(View.VISIBLE, audit.findViewById(R.id.no_data_rl).getVisibility());

        // The tv2 tab lists the handled requests, and tapping one starts the detail for compressor
        // 101.
        click(audit, R.id.tv2);
        assertEquals(2, rows(audit, R.id.permission_wait_lv));
        tap(list(audit, R.id.permission_wait_lv), "王强");
        assertEquals(101, nextStarted(audit).getIntExtra("air_id", 0));
    }

    @Test
    public void job20AlarmRulesOfACompressorAndAddingOneToAStation() {
        login();
        AirDetailActivity detail = detail(101);
        // The alarm tab's edit button opens the compressor's single rule.
        AlarmSettingActivity rules = fromDetail(detail, R.id.tv6, R.id.actionbar_edit, AlarmSettingActivity.class);
        ListView list = rules.findViewById(R.id.alarm_setting_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("排气温度", rowText(list.getAdapter().getView(0, null, list), R.id.item_alarm_setting_name));

        // Rules are added only on a station's list (from 3).
        Intent station = new Intent(app, AlarmSettingActivity.class).putExtra("device_id", "401").putExtra("from", 3);
        rules = start(AlarmSettingActivity.class, station);
        // The station has no rules at first, so the empty view shows.
        assertEquals(View.VISIBLE, rules.findViewById(R.id.alarm_setting_no_data_rl).getVisibility());
        click(rules, R.id.actionbar_add_device1);
        AddAlarmSettingActivity add = open(rules, AddAlarmSettingActivity.class);
        // The form checks the monitored value first, then the minimum, so each save shows the next
        // missing field.
        save(add, R.string.pls_choose_monitor);
        choose(add, R.id.add_alarm_rl4, "管网压力");
        assertEquals("管网压力", text(add, R.id.add_alarm_name));
        input(add, R.id.add_alarm_rl5, "0.8");
        save(add, R.string.pls_input_min);
        input(add, R.id.add_alarm_rl6, "0.5");
        save(add, R.string.save_success);
        handBack(rules, add);
        assertEquals(View.GONE, rules.findViewById(R.id.alarm_setting_no_data_rl).getVisibility());
        list = rules.findViewById(R.id.alarm_setting_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("管网压力", rowText(row, R.id.item_alarm_setting_name));
        // The maximum of 0.8 shows with two decimals as "0.80".
        assertEquals("0.80", rowText(row, R.id.item_alarm_setting_max));
        hold(list, "管网压力");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.delete_success), toast());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.alarm_setting_no_data_rl).getVisibility());
        // Starting the list again still shows it empty, so the delete reached the server.
        rules = start(AlarmSettingActivity.class, station);
        assertEquals(View.VISIBLE, rules.findViewById(R.id.alarm_setting_no_data_rl).getVisibility());
    }
}
