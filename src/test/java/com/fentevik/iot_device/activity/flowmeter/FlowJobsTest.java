/*
 * Exercises the flow-meter screens under Robolectric against the AppTestBase test server. It
 * covers the meter list and its long-press delete, the add and edit form with its brand, model and
 * signal pickers, the detail tabs, the capacity report fragment, and the legacy edit screen keyed
 * by serial number. Each test logs in, starts screens with explicit intents and checks both what
 * the UI shows and what the server kept, through fresh screens or direct posts. The list starts
 * with two meters, so counts move to one after a delete and to three after an add.
 */
package com.fentevik.iot_device.activity.flowmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LandSpaceChartActivity4;
import com.fentevik.iot_device.activity.ModFlowMeterActivity;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.fragment.flow.CapacityReportFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FlowJobsTest extends AppTestBase {

    private FlowMeterListActivity flowList() {
        // flow_all asks the list for every meter; each call starts a new activity, so its title
        // reflects the server's current count.
        return start(FlowMeterListActivity.class,
                new Intent(app, FlowMeterListActivity.class).putExtra("flow_status", "flow_all"));
    }

    @Test
    public void job21ListShowsFlowMetersAndLongPressDeletes() {
        login();
        FlowMeterListActivity list = flowList();
        assertEquals("流量计(2)", text(list, R.id.tv_title));
        ListView rows = list.findViewById(R.id.ptrlistview);
        // The first adapter item is read as the bean, which pins the row order before the meter is
        // deleted by name.
        assertEquals("总管流量计", ((FlowListBean.FlowList.FlowListDetail) rows.getAdapter().getItem(0)).p_name);
        hold(rows, "总管流量计");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.delete_success), toast());
        // The open list updates its own title, and a freshly started one confirms the delete
        // reached the server.
        assertEquals("流量计(1)", text(list, R.id.tv_title));
        assertEquals("流量计(1)", text(flowList(), R.id.tv_title));
    }

    @Test
    public void job22AddFlowMeterThroughPickersAndEditIt() {
        login();
        AddFlowMeterActivity add = start(AddFlowMeterActivity.class);
        // Saving with nothing filled is refused, and the name prompt comes first.
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_device_name), toast());
        input(add, R.id.add_flow_rl1, "新流量计");
        type(add, R.id.add_flow_code, "CB2009");
        click(add, R.id.add_flow_rl5);
        // Opening the model picker before a brand is chosen is refused, so the brand must be
        // chosen before the model.
        assertEquals(app.getString(R.string.input_brand), toast());
        choose(add, R.id.add_flow_rl4, "西门子");
        choose(add, R.id.add_flow_rl5, "涡街流量计");
        choose(add, R.id.add_flow_rl6, "4-20mA");
        // tv7 is filled once the three pickers are set, without being typed.
        assertEquals("5", text(add, R.id.add_flow_tv7));
        type(add, R.id.add_flow_tv8, "PL209");
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        // A successful save finishes the form.
        assertTrue(add.isFinishing());
        FlowMeterListActivity list = flowList();
        assertEquals("流量计(3)", text(list, R.id.tv_title));

        // The new meter has no customer; its detail's info tab offers edit.
        tap(list.findViewById(R.id.ptrlistview), "新流量计");
        FlowDetailActivity detail = open(list, FlowDetailActivity.class);
        tap(root(detail), app.getString(R.string.device_msg));
        tap(root(detail), app.getString(R.string.edit));
        AddFlowMeterActivity edit = open(detail, AddFlowMeterActivity.class);
        assertEquals("新流量计", text(edit, R.id.add_flow_name));
        assertEquals("涡街流量计", text(edit, R.id.add_flow_model));
        type(edit, R.id.add_flow_tv8, "PL299");
        input(edit, R.id.add_flow_rl1, "支管流量计");
        click(edit, R.id.actionbar_save2);
        assertTrue(edit.isFinishing());
        assertNotNull(find(root(list), "支管流量计"));
        // The list opened earlier shows the new name without a restart, and switching the detail
        // to another tab and back makes its info tab show the edited value.
        tap(root(detail), app.getString(R.string.real_time_monitoring));
        tap(root(detail), app.getString(R.string.device_msg));
        assertEquals("PL299", text(detail, R.id.flow_detail_tv8));
    }

    @Test
    public void job23DetailTabsShowTheMetersData() {
        login();
        // The id and serial of meter 201 open its detail directly, without going through the list.
        Intent intent = new Intent(app, FlowDetailActivity.class).putExtra("flow_detai_id", 201)
                .putExtra("flow_detai_sn", "CB2001").putExtra("from", 0).putExtra("is_detect", 1);
        FlowDetailActivity detail = start(FlowDetailActivity.class, intent);
        assertEquals("总管流量计", text(detail, R.id.actionbar_title));
        // Three latest-data rows; clicking the first opens a landscape chart whose loaded page
        // must mention 瞬时流量.
        assertEquals(3, rows(detail, R.id.flow_last_data_lv1));
        ((ListView) detail.findViewById(R.id.flow_last_data_lv1)).performItemClick(null, 0, 0);
        LandSpaceChartActivity4 chart = open(detail, LandSpaceChartActivity4.class);
        assertTrue(shadowOf((android.webkit.WebView) chart.findViewById(R.id.air_landspace_chart))
                .getLastLoadDataWithBaseURL().data.contains("瞬时流量"));
        tap(root(detail), app.getString(R.string.device_msg));
        assertEquals("PL201", text(detail, R.id.flow_detail_tv8));
        assertHistoryReportsAlarms(detail);

        // A type tapped in a dialog closed without confirming is not what a later confirm opens.
        tap(root(detail), app.getString(R.string.statistics_report));
        assertEquals("0", typeSentAfterAnAbandonedChip(detail, "月报"));
    }

    @Test
    public void job24CapacityReportsListPeriodsAndOpenReportPages() {
        login();
        FragmentActivity host = start(FragmentActivity.class,
                new Intent(app, FragmentActivity.class).putExtra("flow_detai_id", 201));
        // A bare FragmentActivity hosts the fragment and supplies the meter id through its intent;
        // commitNow adds it synchronously so its views exist before settle() and the row count.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CapacityReportFragment()).commitNow();
        settle();
        assertEquals(1, rows(host, R.id.statics_report_lv));
        // a period switched while its answer is pending shows none of the old period's rows
        synchronized (server) {
            click(host, R.id.statics_report_mon);
            // The check runs inside the lock, so the old rows must already be gone before the
            // month answer can arrive.
            assertNull(find(host.findViewById(R.id.statics_report_lv), "2024-06-01"));
        }
        settle();
        click(host, R.id.statics_report_week);
        ((ListView) host.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        // A week row opens the report page with the period start and a device type in its extras;
        // starting that page with the same intent checks it loads a table.
        Intent page = nextStarted(host);
        assertEquals(ReportH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("2024-06-01", page.getStringExtra("start_time"));
        assertEquals(5, page.getIntExtra("device_type", 0));
        ReportH5Activity report = start(ReportH5Activity.class, page);
        assertTrue(shadowOf((android.webkit.WebView) report.findViewById(R.id.air_landspace_chart))
                .getLastLoadDataWithBaseURL().data.contains("<table"));
        // The filter dialog, confirmed as it stands, opens a web page for meter readings.
        click(host, R.id.iv_shaixuan);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(nextStarted(host).getStringExtra("url").contains("flowmetercapacity/meterReading?"));
        // a type tapped in a dialog closed without confirming is not what a later confirm sends
        assertEquals("0", typeSentAfterAnAbandonedChip(host, "月报"));
    }

    private ModFlowMeterActivity legacyEdit() {
        // Opens the legacy edit screen for meter 201 by serial and id; each call starts a new
        // instance that reloads from the server.
        return start(ModFlowMeterActivity.class, new Intent(app, ModFlowMeterActivity.class)
                .putExtra("flow_mod_sn", "CB2001").putExtra("flow_mod_id", 201));
    }

    @Test
    public void job25LegacyEditByKeyRenamesAndDeletes() {
        login();
        ModFlowMeterActivity mod = legacyEdit();
        assertEquals("总管流量计", text(mod, R.id.mod_flow_dn));
        click(mod, R.id.mod_flow_rl1);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.input_dialog_et)).setText("主管流量计");
        input.findViewById(R.id.input_dialog_save).performClick();
        click(mod, R.id.actionbar_save2);
        // The success message reuses the mod_pwd_success string.
        assertEquals(app.getString(R.string.mod_pwd_success), toast());
        mod = legacyEdit();
        assertEquals("主管流量计", text(mod, R.id.mod_flow_dn));
        click(mod, R.id.mod_flow_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() after the positive button lets the delete finish before its toast is read, and
        // a new list then counts one meter.
        settle();
        assertEquals(app.getString(R.string.delete_success), toast());
        assertEquals("流量计(1)", text(flowList(), R.id.tv_title));
    }

    @Test
    public void job25CancelledUserPickerKeepsTheCommonUsers() throws Exception {
        login();
        ModFlowMeterActivity mod = legacyEdit();
        click(mod, R.id.mod_flow_rl5);
        // Cancelling the user picker must leave the meter's second user as it was: the post reads
        // the stored detail back and expects uid2 still 31.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.mod_pwd_success), toast());
        assertTrue(post("flowmeter/detail", "sn=CB2001").contains("\"uid2\":\"31\""));
    }
}
