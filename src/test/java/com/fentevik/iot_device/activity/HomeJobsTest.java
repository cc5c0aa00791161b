/*
 * Robolectric tests that drive the home dashboard, the daily reminders, the global search and the
 * keyword search screens against the test server of AppTestBase. They check the texts and row
 * counts each screen shows and the class and extras of the intent it starts. Each test logs in,
 * starts a screen, acts on its views, then reads the next started intent or the activity result.
 * Some tests change the server's data with post() partway through and then start or search again,
 * so later asserts depend on the earlier steps of the same test. The search and owner helpers
 * serve the last two tests.
 */
package com.fentevik.iot_device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.compressor.CompressorListActivity;
import com.fentevik.iot_device.activity.energy.EnergyAnalysisListActivity;
import com.fentevik.iot_device.activity.station.StationAirNewSelectActivity;
import com.fentevik.iot_device.function.device.daily.activity.DailyRemindActivity;

import org.junit.Test;

import java.util.ArrayList;

/** Jobs 10-13: home dashboard, daily reminders, searches. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void homeShowsTheServersDashboardAndOpensItsTiles() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        // These counts come from the server's data: two flow meters and one compressor online.
        assertEquals("2", text(main, R.id.home_flow_all_count_new));
        assertEquals("1", text(main, R.id.home_air_online_count_new));
        assertEquals("1号空压机", text(main, R.id.tvEveryDayNoticeAirTop));
        assertTrue(text(main, R.id.tvEveryDayNoticeFlowContent).contains("比昨日多120m³"));

        // Tapping the banner starts MyWebActivity with a url built from the test server's port and
        // the article id 931 that the server returns.
        click(main, R.id.viewPagerBg);
        Intent ad = nextStarted(main);
        assertEquals(MyWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/library/info?id=931", ad.getStringExtra("url"));
        // The online tile passes "air_online", so the compressor list opens filtered to online
        // devices.
        click(main, R.id.home_air_online_rl);
        Intent list = nextStarted(main);
        assertEquals(CompressorListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("air_online", list.getStringExtra("air_status"));

        // Compressor 102 is deleted on the server first, so a fresh MainActivity shows the total
        // drop from 2, as StartTest asserts it, to 1.
        post("compressor/delete", "id=102");
        main = start(MainActivity.class);
        assertEquals("1", text(main, R.id.home_air_all_count_new));
        // the dashboard's answer comes after the app was left: it is dropped
        leave(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void dailyRemindersOpenOnTheTappedNoticeAndLeadToTheDevice() {
        login();
        // The daily_status extra selects the notice the screen opens on; the title then counts one
        // reminder as "(1)".
        DailyRemindActivity daily = start(DailyRemindActivity.class,
                new Intent(app, DailyRemindActivity.class).putExtra("daily_status", 2));
        assertEquals(app.getString(R.string.daily_remind) + "(1)", text(daily, R.id.tv_title));
        ListView list = null;
        for (Fragment page : daily.getSupportFragmentManager().getFragments()) {
            list = page.getUserVisibleHint() ? (ListView) page.getView().findViewById(R.id.ptrlistview) : list;
        }
        // Row 0 is built straight from the adapter with no recycled view; android.R.id.text1 is
        // the standard row text view.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertTrue(row.getText().toString().startsWith("1号空压机"));
        // A null view at position 0 is enough to fire the item listener, which opens the detail of
        // compressor 101.
        list.performItemClick(null, 0, 0);
        Intent detail = nextStarted(daily);
        assertEquals(AirDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("air_id", 0));
    }

    @Test
    public void globalSearchFindsADeviceAndKeepsTheKeyword() throws Exception {
        login();
        HomeSearchActivity search = start(HomeSearchActivity.class);
        type(search, R.id.search_content, "2号空压机");
        // settle lets the search answer arrive before the results are read.
        settle();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.home_search_lv);
        assertEquals(2, results.getAdapter().getItemCount());
        // Position 1, not 0, is the row for compressor 102; creating and binding a holder by hand
        // gives a clickable row view without any layout pass.
        RecyclerView.ViewHolder row = results.getAdapter().createViewHolder(results, results.getAdapter().getItemViewType(1));
        results.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        Intent detail = nextStarted(search);
        assertEquals(AirDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("air_id", 0));

        // A new search screen shows the last keyword in its history view, which proves the keyword
        // was kept.
        HomeSearchActivity again = start(HomeSearchActivity.class);
        assertEquals("2号空压机", ((TextView) again.findViewById(R.id.home_search_history_view).findViewById(R.id.tv_content)).getText().toString());

        type(again, R.id.search_content, "纺织");
        settle();
        results = (RecyclerView) again.findViewById(R.id.home_search_lv);
        // three customers, then the next group's title: no 查看更多 for the potential customers and the super user
        assertEquals(0, results.getAdapter().getItemViewType(4));
        // 无锡恒泰化工 becomes a customer (its level sent as text, as the app sends it): a fourth brings 查看更多
        post("user/save", "id=34&level=3");
        // Searching again re-queries; results still refers to the same activity's list, so it now
        // reflects the changed customer.
        type(again, R.id.search_content, "纺织");
        settle();
        // With a fourth customer, position 4 now holds the look-more row instead of the next
        // group's title.
        RecyclerView.ViewHolder more = results.getAdapter().createViewHolder(results, results.getAdapter().getItemViewType(4));
        results.getAdapter().bindViewHolder(more, 4);
        assertEquals(app.getString(R.string.look_more), ((TextView) more.itemView.findViewById(R.id.tv_content)).getText().toString());
        // Tapping look-more opens a SearchActivity that lists all four customers.
        more.itemView.performClick();
        assertEquals(4, rows(open(again, SearchActivity.class), R.id.search_lv));
    }

    /** Opens the search screen as its caller does, types the keyword and searches; the result list. */
    private ListView search(Intent caller, String keyword) {
        SearchActivity search = start(SearchActivity.class, caller);
        type(search, R.id.search_et, keyword);
        click(search, R.id.search_tv);
        ListView list = (ListView) search.findViewById(R.id.search_lv);
        // The first row is tapped before the list is returned, so callers read the intent or
        // result that tap produced.
        list.performItemClick(null, 0, 0);
        return list;
    }

    private static Activity owner(ListView list) {
        // The list was inflated by the SearchActivity, so its context is that activity; callers
        // read the tap's intent or result from it.
        return (Activity) list.getContext();
    }

    @Test
    public void listSearchFindsCompressorsAndFlowMetersByKeyword() {
        login();
        // The search_type extra sets what is searched; here it yields a compressor whose row opens
        // AirDetailActivity, while 101 below yields flow meters.
        ListView list = search(new Intent(app, SearchActivity.class).putExtra("search_type", 100), "2号");
        assertEquals(1, list.getAdapter().getCount());
        Intent detail = nextStarted(owner(list));
        assertEquals(AirDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("air_id", 0));
        ListView flows = search(new Intent(app, SearchActivity.class).putExtra("search_type", 101), "总管");
        assertEquals("总管流量计", text(owner(flows), R.id.item_flow_name));
    }

    @Test
    public void dryerPickerAndEnergySystemsTabSearchTheirOwnDevices() {
        login();
        StationAirNewSelectActivity picker = start(StationAirNewSelectActivity.class, new Intent(app, StationAirNewSelectActivity.class)
                .putExtra("cid", 31).putExtra("device_type", 6).putExtra("select_list", new ArrayList<>()));
        click(picker, R.id.search_ll);
        // The intent the picker built is passed on as the caller, so the search runs with the
        // picker's extras.
        ListView dryers = search(nextStarted(picker), "冷干");
        // In picker mode, choosing a dryer sets a result carrying device_id 103 instead of
        // starting a screen.
        assertEquals(103, shadowOf(owner(dryers)).getResultIntent().getIntExtra("device_id", 0));

        EnergyAnalysisListActivity energy = start(EnergyAnalysisListActivity.class);
        ((TabLayout) energy.findViewById(R.id.tabs)).getTabAt(1).select();
        click(energy, R.id.ll_search);
        ListView systems = search(nextStarted(energy), "能效");
        // Tapping the found system starts a screen with energy_id "511" passed as a string.
        assertEquals("511", nextStarted(owner(systems)).getStringExtra("energy_id"));
    }
}
