/*
 * Covers the electricity meter screens: the list with long-press delete, the add and edit form
 * filled through editor and picker screens, the editor's input limit, and the detail's tabs.
 * meterList starts a fresh list with ele_status set to ele_all. Calling it again after a change
 * shows whether the server kept that change. Count checks read the title as the meter name plus a
 * count in brackets. Every test logs in first except the editor test, which drives one screen
 * alone.
 */
package com.fentevik.iot_device.function.device.electricitymeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.device.electricitymeter.activity.AddElectricityMeterActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricMeterListActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityMeterContentEditActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.SelectElectricityMeterBrandActivity;

import org.junit.Test;

public class ElectricityJobsTest extends AppTestBase {

    private ElectricMeterListActivity meterList() {
        return start(ElectricMeterListActivity.class, new Intent(app, ElectricMeterListActivity.class)
                .putExtra("ele_status", "ele_all"));
    }

    @Test
    public void job26ListShowsMetersAndLongPressDeletes() {
        login();
        String title = app.getString(R.string.electricity_meter);
        ElectricMeterListActivity list = meterList();
        assertEquals(title + "(2)", text(list, R.id.tv_title));
        ListView rows = list.findViewById(R.id.ptrlistview);
        // Deleting 空压站电表 takes the count from 2 to 1, both on this screen and on a newly started
        // list.
        hold(rows, "空压站电表");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.delete_success), toast());
        assertEquals(title + "(1)", text(list, R.id.tv_title));
        assertEquals(title + "(1)", text(meterList(), R.id.tv_title));
    }

    @Test
    public void job27AddMeterThroughEditorsAndPickers() {
        login();
        AddElectricityMeterActivity add = start(AddElectricityMeterActivity.class);
        // An empty save asks for the energy name first.
        click(add, R.id.tv_right);
        assertEquals(app.getString(R.string.pls_input_energy_name), toast());
        edit(add, R.id.tv_deviceName, ElectricityMeterContentEditActivity.class, "新电表");
        edit(add, R.id.tv_deviceComBox, ElectricityMeterContentEditActivity.class, "CB3009");
        // Opening the model before a brand is chosen is refused with input_brand2, so brand must
        // be set first; the same SelectElectricityMeterBrandActivity then serves both pickers.
        click(add, R.id.tv_deviceModel);
        assertEquals(app.getString(R.string.input_brand2), toast());
        choose(add, R.id.tv_deviceBrand, SelectElectricityMeterBrandActivity.class, "正泰");
        choose(add, R.id.tv_deviceModel, SelectElectricityMeterBrandActivity.class, "DTSU666");
        choose(add, R.id.tv_deviceProtocol, "DL/T645");
        edit(add, R.id.tv_deviceAddress, ElectricityMeterContentEditActivity.class, "3");
        edit(add, R.id.tv_deviceSerialNumber, ElectricityMeterContentEditActivity.class, "PL309");
        edit(add, R.id.tv_deviceDianLiuHuGanQi, ElectricityMeterContentEditActivity.class, "50");
        edit(add, R.id.tv_deviceDianYaHuGanQi, ElectricityMeterContentEditActivity.class, "1");
        click(add, R.id.tv_right);
        assertEquals(app.getString(R.string.save_success), toast());
        assertTrue(add.isFinishing());
        // The new meter makes three: the data's two plus this one.
        assertEquals(app.getString(R.string.electricity_meter) + "(3)", text(meterList(), R.id.tv_title));

        // Meter 302 is opened by id alone and its form arrives prefilled with 车间电表. A save returns
        // RESULT_OK, so the detail shows the new tv_deviceDianLiuHuGanQi value 200 and keeps its
        // title.
        ElectricityDetailActivity detail = start(ElectricityDetailActivity.class,
                new Intent(app, ElectricityDetailActivity.class).putExtra("id", "302"));
        tap(root(detail), app.getString(R.string.device_msg));
        tap(root(detail), app.getString(R.string.edit));
        answer(detail, AddElectricityMeterActivity.class, form -> {
            assertEquals("车间电表", text(form, R.id.tv_deviceName));
            edit(form, R.id.tv_deviceDianLiuHuGanQi, ElectricityMeterContentEditActivity.class, "200");
            click(form, R.id.tv_right);
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        });
        assertEquals("200", text(detail, R.id.tv_deviceDianLiuHuGanQi));
        assertEquals("车间电表", text(detail, R.id.tv_title));
    }

    @Test
    public void job27AddressEditorKeepsTwoDigitsOfAPastedNumber() {
        ElectricityMeterContentEditActivity editor = start(ElectricityMeterContentEditActivity.class,
                new Intent(app, ElectricityMeterContentEditActivity.class).putExtra("type", 3));
        // Started with type 3, the editor keeps only two characters, so "1234" becomes "12".
        type(editor, R.id.et_content, "1234");
        assertEquals("12", text(editor, R.id.et_content));
    }

    @Test
    public void job28DetailTabsShowTheMetersData() {
        login();
        // The detail is opened with id, sn and from extras. Its realtime list holds two rows, and
        // its info tab holds the model and value from the data.
        ElectricityDetailActivity detail = start(ElectricityDetailActivity.class, new Intent(app,
                ElectricityDetailActivity.class).putExtra("id", "301").putExtra("sn", "CB3001").putExtra("from", 1));
        assertEquals("空压站电表", text(detail, R.id.tv_title));
        assertEquals(2, rows(detail, R.id.flow_last_data_lv1));
        tap(root(detail), app.getString(R.string.device_msg));
        assertEquals("DTSU666", text(detail, R.id.tv_deviceModel));
        assertEquals("100", text(detail, R.id.tv_deviceDianLiuHuGanQi));
        assertHistoryReportsAlarms(detail);
        // The statistics tab lists one report row.
        tap(root(detail), app.getString(R.string.statistics_report));
        assertEquals(1, rows(detail, R.id.statics_report_lv));
        // the alarm tab shown again keeps its one alarm, not two
        tap(root(detail), app.getString(R.string.alarm_record2));
        assertEquals(1, rows(detail, R.id.device_alarm_lv));
    }
}
