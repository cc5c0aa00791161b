/*
 * Covers the message centre on the CRM tab: its badge counts, switching between its two message
 * groups, marking messages read, and the screen that each kind of message opens. A second test
 * starts the app with no active network. The first test runs as one sequence, so each later
 * assertion depends on what earlier clicks left behind, such as the device badge being hidden
 * after a device message was opened.
 */
package com.fentevik.iot_device.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.BusinessDetaiActivity;
import com.fentevik.iot_device.activity.CustomerDetailActivity;
import com.fentevik.iot_device.activity.MainActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.potential.PotentialDetailActivity;
import com.fentevik.iot_device.activity.station.StationDetailActivity;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;

import org.junit.Test;

public class MessageJobsTest extends AppTestBase {

    @Test
    public void messageCentreListsMarksReadAndOpensTheTarget() {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_crm);
        assertEquals("1", text(main, R.id.service_msg_count));
        assertEquals("1", text(main, R.id.device_msg_count));
        assertEquals(4, rows(main, R.id.message_lv));

        // Switching to the second group still shows four rows, so the list is expected to be
        // refilled and not emptied.
        click(main, R.id.message_rl2);
        assertEquals(4, rows(main, R.id.message_lv));
        list(main, R.id.message_lv).performItemClick(null, 0, 0);
        Intent target = nextStarted(main);
        assertEquals(AirDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(101, target.getIntExtra("air_id", 0));
        // After settle(), opening the first device message is expected to hide the device badge
        // while its row stays in the list of four.
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.device_msg_count).getVisibility());
        assertEquals(4, rows(main, R.id.message_lv));

        click(main, R.id.message_rl1);
        // Confirming actionbar_save in the first group hides the service badge, while the news
        // badge still reads 1 and is left untouched.
        click(main, R.id.actionbar_save);
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(View.GONE, main.findViewById(R.id.service_msg_count).getVisibility());
        assertEquals("1", text(main, R.id.news_msg_count));

        // Each entry holds the group to open, the label to tap in that group, the screen the tap
        // must open and a name that screen must show.
        Object[][] sources = {{R.id.message_rl1, "客户待回访", CustomerDetailActivity.class, "苏州东方机械厂"},
                {R.id.message_rl1, "新潜在客户", PotentialDetailActivity.class, "南京金陵制药"},
                {R.id.message_rl1, "商机待跟进", BusinessDetaiActivity.class, "恒泰化工空压机采购"},
                {R.id.message_rl2, "站房报警", StationDetailActivity.class, "一号空压站"},
                {R.id.message_rl2, "电表报警", ElectricityDetailActivity.class, "空压站电表"}};
        for (Object[] source : sources) {
            click(main, (Integer) source[0]);
            tap(root(main), (String) source[1]);
            // asSubclass turns the table's Object into a Class<? extends Activity> for open, and
            // throws ClassCastException if an entry is not an Activity.
            Activity detail = open(main, ((Class<?>) source[2]).asSubclass(Activity.class));
            // The expected name also serves as the failure message, so a failing entry names
            // itself.
            assertNotNull((String) source[3], find(root(detail), (String) source[3]));
        }
    }

    /** Offline, the message tab shows the no-network view with its retry button, not a blank list. */
    @Test
    public void offlineMessageTabOffersRetry() {
        login();
        // The active network info is cleared before MainActivity starts, so the screen finds no
        // connection from its very first load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_crm);
        // no_net_rl is looked up from the list's grandparent, so only the view inside the message
        // tab is checked and a view with the same id elsewhere in the activity is not.
        View tab = (View) main.findViewById(R.id.message_lv).getParent().getParent();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_net_rl).getVisibility());
    }
}
