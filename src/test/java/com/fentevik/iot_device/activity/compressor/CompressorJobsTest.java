package com.fentevik.iot_device.activity.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.device.airdevice.SelectAirModelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class CompressorJobsTest extends AppTestBase {

    /** The list of the page the pager shows. */
    private static ListView shownList(CompressorListActivity list) {
        Fragment host = list.getSupportFragmentManager().findFragmentById(R.id.air_new_fragment);
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.ptrlistview);
            }
        }
        return null;
    }

    /** Clicks the view of the dialog showing this text (dialogs whose buttons have no id). */
    static void clickText(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
            }
        }
        settle();
    }

    /** Builds the screen the caller started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity caller, Class<T> screen) {
        Intent started = nextStarted(caller);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        settle();
        return opened;
    }

    /** Hands the screen's result back to the caller that started it for a result. */
    static void returnTo(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Opens the editor screen from the caller's row, types the value and confirms it. */
    static <T extends Activity> void input(Activity caller, int row, Class<T> editor, int field, int done, String value) {
        click(caller, row);
        T screen = open(caller, editor);
        ((TextView) screen.findViewById(field)).setText(value);
        click(screen, done);
        returnTo(caller, screen);
    }

    private static void input(Activity caller, int row, String value) {
        input(caller, row, com.fentevik.iot_device.activity.SingleInputActivity.class, R.id.single_et, R.id.single_save, value);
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
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.delete_success), toast());
        assertEquals("空压机(1)", text(list, R.id.tv_title));
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        CompressorListActivity again = startList("air_online");
        assertEquals("空压机(0)", text(again, R.id.tv_title));
    }

    @Test
    public void job15AddCompressorWithOwnBrandAndModel() {
        login();
        AddAirDeviceActivity add = start(AddAirDeviceActivity.class);
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_device_name), toast());
        click(add, R.id.add_air_rl6);
        assertEquals(app.getString(R.string.input_brand), toast());

        input(add, R.id.add_air_et_name, "3号空压机");
        input(add, R.id.add_air_rl7, "55");
        input(add, R.id.add_air_rl8, "380");

        click(add, R.id.add_air_rl4);
        Activity brands = open(add, com.fentevik.iot_device.activity.device.airdevice.SelectAirBrandActivity.class);
        input(brands, R.id.tv_right, com.fentevik.iot_device.activity.device.airdevice.AddAirBrandActivity.class,
                R.id.et_content, R.id.tv_right, "复盛");
        returnTo(add, brands);
        assertEquals("复盛", text(add, R.id.add_air_pp));

        click(add, R.id.add_air_rl6);
        SelectAirModelActivity models = open(add, SelectAirModelActivity.class);
        input(models, R.id.tv_right, com.fentevik.iot_device.activity.device.airdevice.AddAirModelActivity.class,
                R.id.et_content, R.id.tv_right, "SA-55");
        returnTo(add, models);
        assertEquals("SA-55", text(add, R.id.add_air_xh));

        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.add_success), toast());
        assertTrue(add.isFinishing());

        // The own model is kept on the phone and offered again in the model picker.
        click(add, R.id.add_air_rl6);
        ViewGroup mine = open(add, SelectAirModelActivity.class).findViewById(R.id.flowLayout);
        assertEquals("SA-55", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        CompressorListActivity list = startList("air_all");
        assertEquals("空压机(3)", text(list, R.id.tv_title));
        View row = shownList(list).getAdapter().getView(0, null, shownList(list));
        assertEquals("3号空压机", ((TextView) row.findViewById(R.id.item_air_name)).getText().toString());
        assertEquals("复盛", ((TextView) row.findViewById(R.id.item_air_brand)).getText().toString());
    }

    private static int rows(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getFooterViewsCount();
    }

    @Test
    public void job16DetailTabsShowTheServersRecords() {
        login();
        Intent intent = new Intent(app, AirDetailActivity.class).putExtra("air_id", 101);
        AirDetailActivity detail = start(AirDetailActivity.class, intent);
        assertEquals("1号空压机", text(detail, R.id.actionbar_title));
        assertEquals("2024-06-03 14:00", text(detail, R.id.air_detail_page2_recordtime));
        assertEquals(4, rows(detail, R.id.air_detail_page2_lv1));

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
        click(detail, R.id.statics_report_mon);
        assertEquals(1, rows(detail, R.id.statics_report_lv));
    }

    @Test
    public void job15EditCompressorFromItsDetail() {
        login();
        AirDetailActivity detail = start(AirDetailActivity.class, new Intent(app, AirDetailActivity.class).putExtra("air_id", 102));
        click(detail, R.id.tv1);
        click(detail, R.id.actionbar_edit);
        AddAirDeviceActivity edit = open(detail, AddAirDeviceActivity.class);
        assertEquals("2号空压机", text(edit, R.id.add_air_et_name));
        assertEquals("英格索兰", text(edit, R.id.add_air_pp));
        input(edit, R.id.add_air_rl7, "45");
        click(edit, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.mod_success), toast());

        AirDetailActivity again = start(AirDetailActivity.class, new Intent(app, AirDetailActivity.class).putExtra("air_id", 102));
        click(again, R.id.tv1);
        assertEquals("45.0", text(again, R.id.air_detail_tv10));
        assertEquals("英格索兰", text(again, R.id.air_detail_tv6));
    }
}
