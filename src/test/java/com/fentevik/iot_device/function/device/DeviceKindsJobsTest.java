/*
 * Runs the same jobs over dryers, dew point meters and pressure transmitters: filtering the list
 * by status, long-press delete, adding through a form, detail tabs with history charts, and
 * renaming from the detail. Shared private helpers take each kind's screen classes, view ids and
 * expected strings. The tests differ only in those arguments plus one extra check each. The lists
 * keep their rows in pages of a ViewPager, with page 0 holding all devices and page 2 the offline
 * tab. listsByStatusAndDeletes and opensDetail log in themselves; fillsNewForm and
 * renamesFromDetail need the caller to have logged in.
 */
package com.fentevik.iot_device.function.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirBrandActivity;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirModelActivity;
import com.fentevik.iot_device.function.device.dewpoint.activity.AddDewPointActivity;
import com.fentevik.iot_device.function.device.dewpoint.activity.DewPointActivity;
import com.fentevik.iot_device.function.device.dewpoint.activity.DewPointDetailActivity;
import com.fentevik.iot_device.function.device.drymeter.activity.AddDryerMeterActivity;
import com.fentevik.iot_device.function.device.drymeter.activity.DryerDetailActivity;
import com.fentevik.iot_device.function.device.drymeter.activity.DryerMeterActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityMeterContentEditActivity;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.AddPressureTransmittersActivity;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.PressureTransmittersActivity;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.PressureTransmittersDetailActivity;

import org.junit.Test;

/** Jobs 29-37: dryers, dew point meters and pressure transmitters. */
public class DeviceKindsJobsTest extends AppTestBase {

    /**
     * Returns page 0 of the list's ViewPager, the all-devices tab; the find, tap and hold calls in
     * this file search that page by row text.
     */
    private static View rows(Activity list) {
        return page(list.findViewById(R.id.viewPager_container), 0);
    }

    /**
     * The list screen shows its one device of the data file on the "all" tab (not the other kind
     * kept by the same API), none on the offline tab, and loses it by long press and confirm.
     */
    private void listsByStatusAndDeletes(Class<? extends Activity> screen, int titleId, String name, String otherKind) {
        login();
        Activity list = start(screen);
        String title = app.getString(titleId);
        assertEquals(title + "(1)", text(list, R.id.tv_title));
        assertNotNull(find(rows(list), name));
        assertNull(find(rows(list), otherKind));
        ViewPager pager = list.findViewById(R.id.viewPager_container);
        // The pager is moved in code and then settled so page 2 can load before its no-data view
        // is checked; the same holds when going back to page 0 for the delete.
        pager.setCurrentItem(2);
        settle();
        assertEquals(View.VISIBLE, page(pager, 2).findViewById(R.id.list_nodata_rl).getVisibility());

        pager.setCurrentItem(0);
        settle();
        hold(rows(list), name);
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.delete_success), toast());
        assertEquals(title + "(0)", text(list, R.id.tv_title));
        // A freshly started screen must also read (0), so the delete reached the server and was
        // not only dropped from the adapter.
        assertEquals(title + "(0)", text(start(screen), R.id.tv_title));
    }

    /** Job 29. */
    @Test
    public void dryerListFiltersByStatusAndDeletes() {
        listsByStatusAndDeletes(DryerMeterActivity.class, R.string.drying_machine, "1号冷干机", "1号空压机");
    }

    /** Job 32. */
    @Test
    public void dewPointListFiltersByStatusAndDeletes() {
        listsByStatusAndDeletes(DewPointActivity.class, R.string.dew_point_meter, "1号露点仪", "1号冷干机");
    }

    /** Job 35. */
    @Test
    public void pressureTransmitterListFiltersByStatusAndDeletes() {
        listsByStatusAndDeletes(PressureTransmittersActivity.class, R.string.pressure_transmitters, "总管压力变送器", "总管流量计");
    }

    /** Fills the form of a new dryer or dew point meter (gateway checked first, a customer chosen) and saves it. */
    private void fillsNewForm(Activity add, String name, String model) {
        // Saving before any field is filled must ask for the gateway number first, so that check
        // comes ahead of name, brand and customer.
        click(add, R.id.tv_right);
        assertEquals(app.getString(R.string.input_combox_number), toast());
        input(add, R.id.tv_deviceComBox, "CB6001");
        choose(add, R.id.rl_devicePortNum, "节点1");
        input(add, R.id.tv_deviceName, name);
        // Port and controller are chosen from options within the screen, while brand, model and
        // customer each go through a separate picker activity answered by choose.
        choose(add, R.id.rl_deviceBrand, SelectAirBrandActivity.class, "阿特拉斯");
        choose(add, R.id.rl_deviceModel, SelectAirModelActivity.class, model);
        choose(add, R.id.rl_deviceController, "原厂控制器");
        choose(add, R.id.rl_deviceCustomer, UserManageActivity2.class, "苏州东方机械厂");
        click(add, R.id.tv_right);
        assertEquals(app.getString(R.string.save_success), toast());
        assertTrue(add.isFinishing());
    }

    /** Job 30: a dryer added from the station picker's add button, then edited from its detail's info tab. */
    @Test
    public void addsAndEditsADryer() {
        login();
        // The dryer form is started directly rather than from the list. The rename then works on
        // the existing 1号冷干机, and a fresh list must show both the added 2号 and the renamed 3号.
        fillsNewForm(start(AddDryerMeterActivity.class), "2号冷干机", "FD100");
        Activity detail = renamesFromDetail(start(DryerMeterActivity.class), DryerDetailActivity.class, "1号冷干机",
                AddDryerMeterActivity.class, R.id.tv_deviceName, R.id.tv_right, "3号冷干机");
        assertEquals("3号冷干机", text(detail, R.id.tv_deviceName));
        DryerMeterActivity list = start(DryerMeterActivity.class);
        View rows = rows(list);
        assertNotNull(find(rows, "2号冷干机"));
        assertNotNull(find(rows, "3号冷干机"));
        tap(rows, "2号冷干机");
        Activity added = open(list, DryerDetailActivity.class);
        // The customer chosen in the form shows on the info tab, so that tab is opened before the
        // check.
        tap(root(added), app.getString(R.string.device_msg));
        assertEquals("苏州东方机械厂", text(added, R.id.tv_deviceCustomer));
    }

    /**
     * Opens the named row's detail from its list: the realtime tab first, then the info tab
     * (brand) and the history tab (charts, the chart dialog's time check, and the range it then
     * shows); ends on the info tab.
     */
    private Activity opensDetail(Class<? extends Activity> listScreen, Class<? extends Activity> detailScreen,
                                 String name, String reading, String brand, int charts) {
        login();
        Activity list = start(listScreen);
        // The detail opens on the realtime tab, where the named reading must be listed.
        tap(rows(list), name);
        Activity detail = open(list, detailScreen);
        assertEquals(name, text(detail, R.id.tv_title));
        assertNotNull(find(detail.findViewById(R.id.air_detail_page2_lv1), reading));

        tap(root(detail), app.getString(R.string.history_data));
        // The chart count differs by kind: 2 for dryers, 1 for dew point meters and pressure
        // transmitters.
        assertEquals(charts, ((ViewGroup) detail.findViewById(R.id.flow_detail_ll)).getChildCount());
        click(detail, R.id.flow_shaixuan);
        ((TextView) dialog().findViewById(R.id.dialog_flow_endtime)).setText("2016-01-01 00:00");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.time_wrong), toast());
        ((TextView) dialog().findViewById(R.id.dialog_flow_starttime)).setText("2024-06-01 00:00");
        ((TextView) dialog().findViewById(R.id.dialog_flow_endtime)).setText("2024-06-02 00:00");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals("2024-06-01 00:00--2024-06-02 00:00", text(detail, R.id.flow_detail_time));

        tap(root(detail), app.getString(R.string.device_msg));
        assertEquals(brand, text(detail, R.id.tv_deviceBrand));
        return detail;
    }

    /** Job 31. */
    @Test
    public void dryerDetailShowsRealtimeHistoryAndInfo() {
        Activity detail = opensDetail(DryerMeterActivity.class, DryerDetailActivity.class, "1号冷干机", "压力露点", "阿特拉斯", 2);
        assertEquals("FD100", text(detail, R.id.tv_deviceModel));
    }

    /** Opens the named row's detail, taps edit on its info tab and renames the device in the edit screen. */
    private Activity renamesFromDetail(Activity list, Class<? extends Activity> detailScreen, String name,
                                       Class<? extends Activity> editScreen, int nameRow, int save, String newName) {
        tap(rows(list), name);
        Activity detail = open(list, detailScreen);
        tap(root(detail), app.getString(R.string.device_msg));
        // The info tab is opened before edit is tapped. The edit screen's name row and save button
        // differ by kind, so both come in as ids.
        tap(root(detail), app.getString(R.string.edit));
        answer(detail, editScreen, edit -> {
            input(edit, nameRow, newName);
            click(edit, save);
        });
        return detail;
    }

    /** Job 33: a dew point meter added from its list's add button, then edited from its detail's info tab. */
    @Test
    public void addsAndEditsADewPointMeter() {
        login();
        DewPointActivity list = start(DewPointActivity.class);
        click(list, R.id.iv_right);
        // The dew point form is opened from the list's add button, and the new meter must appear
        // in that same list without restarting it.
        fillsNewForm(open(list, AddDewPointActivity.class), "2号露点仪", "DP20");
        assertNotNull(find(rows(list), "2号露点仪"));

        Activity detail = renamesFromDetail(list, DewPointDetailActivity.class, "1号露点仪",
                AddDewPointActivity.class, R.id.tv_deviceName, R.id.tv_right, "3号露点仪");
        assertEquals("3号露点仪", text(detail, R.id.tv_deviceName));
    }

    /** Job 34. */
    @Test
    public void dewPointDetailShowsRealtimeHistoryAndInfo() {
        Activity detail = opensDetail(DewPointActivity.class, DewPointDetailActivity.class, "1号露点仪", "露点温度", "阿特拉斯", 1);
        assertEquals("1号露点仪", text(detail, R.id.tv_deviceName));
    }

    /** Job 37. */
    @Test
    public void pressureTransmitterDetailShowsRealtimeHistoryAndInfo() {
        Activity detail = opensDetail(PressureTransmittersActivity.class, PressureTransmittersDetailActivity.class, "总管压力变送器", "压力", "西门子", 1);
        assertEquals("PL203", text(detail, R.id.tv_nameplate_number));
    }

    /** Job 36: a pressure transmitter added from its list's add button after its local checks, then edited from its detail. */
    @Test
    public void addsAndEditsAPressureTransmitter() {
        login();
        PressureTransmittersActivity list = start(PressureTransmittersActivity.class);
        click(list, R.id.iv_right);
        AddPressureTransmittersActivity add = open(list, AddPressureTransmittersActivity.class);
        // The transmitter form checks in its own order. An empty save asks for the name, and
        // choosing the type (rl5) before a brand asks for the brand. With brand, type and protocol
        // set, a save still asks via input_correspondence_address, which rl7 fills through
        // ElectricityMeterContentEditActivity before the save succeeds.
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_device_name), toast());
        input(add, R.id.add_flow_rl1, "2号压力变送器");
        type(add, R.id.add_flow_code, "CB3101");
        click(add, R.id.add_flow_rl5);
        assertEquals(app.getString(R.string.input_brand), toast());
        choose(add, R.id.add_flow_rl4, "横河");
        choose(add, R.id.add_flow_rl5, "压力变送器");
        choose(add, R.id.add_flow_rl6, "Modbus RTU");
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_correspondence_address), toast());
        edit(add, R.id.add_flow_rl7, ElectricityMeterContentEditActivity.class, "3");
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        assertNotNull(find(rows(list), "2号压力变送器"));

        // The rename uses this form's own name row and save button, and the detail shows the new
        // name in tv_pressure_transmitters.
        Activity detail = renamesFromDetail(list, PressureTransmittersDetailActivity.class, "2号压力变送器",
                AddPressureTransmittersActivity.class, R.id.add_flow_rl1, R.id.actionbar_save2, "3号压力变送器");
        assertEquals("3号压力变送器", text(detail, R.id.tv_pressure_transmitters));
    }
}
