/*
 * Robolectric tests that drive the station screens after login(): listing, opening and deleting
 * stations, creating and editing one, visiting each tab of the station detail, building comparison
 * charts, the time-period energy detection with its reports, and the install help page. Each test
 * starts a screen through the AppTestBase helpers, acts on views by id or by visible text, and
 * checks toasts, view text, started intents or the content of a WebView. Child screens are reached
 * with open() from the screen that started them. chooseParam walks a four-screen picker chain and
 * hands the results back innermost first. Expected counts, ids and names are those the server
 * returns for the logged-in session.
 */
package com.fentevik.iot_device.activity.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.function.device.station.TimeAmountDetectionActivity;
import com.fentevik.iot_device.function.device.station.TimeAmountDetectionReportActivity;
import com.fentevik.iot_device.utils.AppUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class StationJobsTest extends AppTestBase {

    /**
     * The title carries the station count, so deleting one moves it from 2 to 1; the list is
     * started again to read the new state.
     */
    @Test
    public void job38_listOpenAndDeleteStations() {
        login();
        StationListActivity list = start(StationListActivity.class);
        assertNotNull(find(root(list), "空压站(2)"));
        ListView lv = list.findViewById(R.id.energy_lv);
        // Item position 1 is expected to open the detail for station id 402, passed in the
        // flow_detai_id extra.
        lv.performItemClick(null, 1, 0);
        Intent detail = nextStarted(list);
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(402, detail.getIntExtra("flow_detai_id", 0));

        // A long press on the named row brings up a confirm dialog, and tapping confirm gives the
        // delete toast.
        hold(lv, "一号空压站");
        tap(dialog(), "确定");
        assertEquals("删除成功", toast());
        list = start(StationListActivity.class);
        assertNotNull(find(root(list), "空压站(1)"));
        assertNotNull(find(root(list), "二号空压站"));
        // an update arriving while the list shows takes its rows off until the reload answers
        synchronized (server) {
            // The broadcast and the empty-row check must both sit inside the held monitor; outside
            // it the reload could answer before the check runs.
            list.sendBroadcast(new Intent(BroadcastActions.updateStationListAction));
            settle();
            assertNull(find(root(list), "二号空压站"));
        }
        settle();
        assertNotNull(find(root(list), "二号空压站"));
        leave(StationListActivity.class, new Intent(app, StationListActivity.class));
    }

    /**
     * A station is given a name, an owner from the customer picker and one compressor from the
     * device picker, then saved; the saved station is then found at list position 0.
     */
    @Test
    public void job39_createStationWithOwnerAndDevices() {
        login();
        AddStationActivity add = start(AddStationActivity.class);
        input(add, R.id.add_station_rl1, "三号空压站");
        // The back key asks first; cancelling keeps the form.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both down and up are dispatched so the screen sees a complete key press, whichever half
        // it reacts to.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        tap(dialog(), app.getString(R.string.cancle));
        assertFalse(add.isFinishing());

        choose(add, R.id.add_station_rl2, UserManageActivity2.class, "上海新华纺织厂");
        assertEquals("上海新华纺织厂", text(add, R.id.add_station_user));

        click(add, R.id.add_station_rl3);
        // The lambda acts on the picker that the click started, so the selection and its confirm
        // happen there before the form is read again.
        answer(add, StationAirSelectActivity.class, airs -> {
            tap(list(airs, R.id.list_view), "1号空压机");
            click(airs, R.id.device_select_confirm);
        });
        assertEquals("1号空压机", text(add, R.id.add_station_air));

        click(add, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        assertTrue(add.isFinishing());
        StationListActivity list = start(StationListActivity.class);
        ((ListView) list.findViewById(R.id.energy_lv)).performItemClick(null, 0, 0);
        // Row position 0 is the newly saved station, and its info tab must show both the name and
        // the chosen compressor.
        StationDetailActivity detail = open(list, StationDetailActivity.class);
        click(detail, R.id.tv1);
        assertNotNull(find(root(detail), "三号空压站"));
        assertNotNull(find(root(detail), "1号空压机"));
    }

    /**
     * Station 401 is opened with from=3 and is_detect=1; tabs tv1 and tv3 to tv8 are visited in
     * turn, checking each tab's content and the screen its rows open.
     */
    @Test
    public void job40_stationDetailTabs() throws Exception {
        login();
        Intent intent = new Intent(app, StationDetailActivity.class).putExtra("flow_detai_id", 401).putExtra("from", 3).putExtra("is_detect", 1);
        StationDetailActivity detail = start(StationDetailActivity.class, intent);
        assertEquals("一号空压站", text(detail, R.id.actionbar_title));
        assertNotNull(find(root(detail), "总管流量计"));
        assertNotNull(find(root(detail), "瞬时流量"));
        click(detail, R.id.tv1);
        click(detail, R.id.actionbar_edit);
        // The edit screen opens with the station's data already filled in, shown by the dryer
        // field, and saving it gives the success toast.
        AddStationActivity edit = open(detail, AddStationActivity.class);
        assertEquals("1号冷干机", text(edit, R.id.add_station_dryer));
        click(edit, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        click(detail, R.id.tv3);
        // page() on the chart view of the opened screen is expected to contain the station's name.
        assertTrue(page(open(detail, StationTopologyActivity.class).findViewById(R.id.landspace_chart)).contains("一号空压站"));
        click(detail, R.id.tv4);
        assertNotNull(find(root(detail), "2024-06-07"));
        ((ListView) detail.findViewById(R.id.station_report_lv)).performItemClick(null, 0, 0);
        // Only the target of the intent started by the report row is checked, not the page it
        // shows.
        assertEquals(MyWebActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        click(detail, R.id.tv5);
        assertTrue(page(detail.findViewById(R.id.station_analy_web)).contains("一号空压站"));
        // The URL the analysis WebView last loaded must carry a signature matching its own
        // parameters.
        assertSignedAsSent(shadowOf((WebView) detail.findViewById(R.id.station_analy_web)).getLastLoadedUrl());
        click(detail, R.id.tv6);
        assertNotNull(find(root(detail), "压力与流量对比"));
        ((ListView) detail.findViewById(R.id.station_chart_lv)).performItemClick(null, 0, 0);
        assertTrue(page(open(detail, StationLandChartActivity.class).findViewById(R.id.landspace_chart)).contains("一号空压站"));
        click(detail, R.id.tv7);
        assertNotNull(find(root(detail), "时段单位能耗"));
        ((ListView) detail.findViewById(R.id.station_last_data_lv)).performItemClick(null, 0, 0);
        assertTrue(page(open(detail, StationLandChartActivity.class).findViewById(R.id.landspace_chart)).contains("pressure"));
        click(detail, R.id.tv8);
        assertNotNull(find(root(detail), "管网压力波动"));
    }

    /** The URL's signature is the one made from the very values the URL sends. */
    private static void assertSignedAsSent(String url) {
        // Everything after the first '?' is parsed; with no '?' indexOf gives -1, so the whole URL
        // is parsed.
        Map<String, String> sent = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            // Each pair is split at its first '=', so a value may itself contain '='; a pair with
            // no '=' makes substring throw. A repeated key keeps its last value, and values are
            // used as they appear in the URL, with no decoding.
            sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // The signature is taken out before rebuilding so it is not part of the string it signs.
        // For ?a=1&b=2&signature=X, X must equal md5 of buildQueryString({a=1, b=2}) followed by
        // signingSalt.
        String signature = sent.remove("signature");
        assertEquals(AppUtils.md5(AppUtils.buildQueryString(sent) + RequestParams2.signingSalt), signature);
    }

    /** Job 40: the last-data tab opened offline shows the station's data once a pull-to-refresh gets it. */
    @Test
    public void job40_lastDataShowsAfterOfflineRefresh() {
        login();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so the same object can be restored
        // later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        StationDetailActivity detail = start(StationDetailActivity.class, new Intent(app, StationDetailActivity.class).putExtra("flow_detai_id", 401));
        // Going offline only after the screen has started means its first load ran online; only
        // the tab switch happens offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(detail, R.id.tv7);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The refresh runs with the network back, so the assertion shows that the refresh filled
        // the tab, not the offline tab switch.
        pullDown(detail.findViewById(R.id.refreshLayout));
        assertNotNull(find(root(detail), "时段单位能耗"));
    }

    /** Picks a chart parameter: row → device kind → first device → its first field. */
    private void chooseParam(Activity add, int row, int kind) {
        // Defaults to saving, which hands the chosen field back through each picker screen to the
        // form.
        chooseParam(add, row, kind, true);
    }

    /** As above; without save the field screen is left after the tap (for a field it refuses). */
    private void chooseParam(Activity add, int row, int kind, boolean save) {
        click(add, row);
        // Each open() takes the screen started by the one before, so these steps must run in this
        // order: row, kind screen, device list, field list.
        Activity kinds = open(add, AllDeviceActivity.class);
        click(kinds, kind);
        Activity devices = open(kinds, AirParamsActivity.class);
        ((ListView) devices.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Activity fields = open(devices, ChartCompareParamActivity.class);
        ((ListView) fields.findViewById(R.id.chart_params_lv)).performItemClick(null, 0, 0);
        // Returning here leaves the three picker screens open with the field tapped but not saved,
        // so the caller can read the refusal toast.
        if (!save) {
            return;
        }
        click(fields, R.id.actionbar_save);
        // Results go back innermost first, the reverse of the opening order, so each screen is
        // handed back only after its own child has been.
        handBack(devices, fields);
        handBack(kinds, devices);
        handBack(add, kinds);
    }

    /**
     * Two parameters of different device kinds make a valid chart; once the form is handed back to
     * the detail screen, the chart tab lists the new chart by name.
     */
    @Test
    public void job41_createComparisonChart() {
        login();
        Intent intent = new Intent(app, StationDetailActivity.class).putExtra("flow_detai_id", 401);
        StationDetailActivity detail = start(StationDetailActivity.class, intent);
        click(detail, R.id.tv6);
        click(detail, R.id.actionbar_add_device1);
        AddStationChartActivity add = open(detail, AddStationChartActivity.class);
        input(add, R.id.add_station_chart_rl1, "压力与功率");
        chooseParam(add, R.id.station_chart_params1, R.id.air_rl);
        chooseParam(add, R.id.station_chart_params2, R.id.ele_rl);
        // chooseParam picks the first field of the first device of each kind, so these labels are
        // those two fields' names.
        assertEquals("排气压力", text(add, R.id.station_chart_params1_values));
        assertEquals("有功功率", text(add, R.id.station_chart_params2_values));
        click(add, R.id.actionbar_save2);
        assertEquals("保存成功", toast());
        handBack(detail, add);
        assertNotNull(find(root(detail), "压力与功率"));
    }

    /**
     * Walks three refusals in order: a single parameter on save, the same field picked twice, and
     * a field of a third unit.
     */
    @Test
    public void job41_chartRulesRefuseOneParamSameFieldAndThirdUnit() {
        login();
        Activity add = start(AddStationChartActivity.class, new Intent(app, AddStationChartActivity.class).putExtra("station_id", "401"));
        type(add, R.id.add_station_chart_name, "对比");
        chooseParam(add, R.id.station_chart_params1, R.id.air_rl);
        // Picking the first row again replaces its parameter rather than adding a second one.
        chooseParam(add, R.id.station_chart_params1, R.id.ele_rl);
        // After three picks on the first row only one parameter is set, so save is refused.
        chooseParam(add, R.id.station_chart_params1, R.id.air_rl);
        click(add, R.id.actionbar_save2);
        assertEquals("请至少选择两个参数", toast());
        // The second row picks the same kind, and so the same first field, as the first row;
        // save=false leaves the field screen open after the refusal.
        chooseParam(add, R.id.station_chart_params2, R.id.air_rl, false);
        assertEquals("该参数已选择", toast());
        chooseParam(add, R.id.station_chart_params2, R.id.ele_rl);
        // With the units of the two chosen fields already present, a flow field would add a third
        // unit and is refused.
        chooseParam(add, R.id.add_chart_param, R.id.flow_rl, false);
        assertEquals("最多对比两种单位的参数", toast());
    }

    @Test
    public void job42_timeAmountDetection() throws Exception {
        login();
        Intent intent = new Intent(app, StationDetailActivity.class).putExtra("flow_detai_id", 401);
        StationDetailActivity detail = start(StationDetailActivity.class, intent);
        click(detail, R.id.tv7);
        ((ListView) detail.findViewById(R.id.station_last_data_lv2)).performItemClick(null, 0, 0);
        // The detection screen opened from row 0 of the second last-data list shows a stored
        // result of 0.121 before any calculation.
        Activity detect = open(detail, TimeAmountDetectionActivity.class);
        assertEquals("时段单位能耗", text(detect, R.id.tv_title));
        assertNotNull(find(root(detect), "0.121kWh/m³"));

        // 用电量 of 301 rises 15240 - 15020 = 220 kWh, 累计流量 of 201 rises 88608 - 86400 = 2208 m³: 0.0996
        assertEquals("0.1kWh/m³", calculateAndSave(detect, R.id.btnCustomCalculation));
        assertEquals("保存成功", toast());
        // After the save, the result list holds two rows.
        assertEquals(2, ((ListView) detect.findViewById(R.id.energy_lose_lv)).getAdapter().getCount());

        click(detect, R.id.btnReport);
        Activity reports = open(detect, TimeAmountDetectionReportActivity.class);
        // The monthly tab is chosen before row 0 is tapped, and the report opened from that row
        // must name the station.
        click(reports, R.id.statics_report_mon);
        ((ListView) reports.findViewById(R.id.statics_report_lv)).performItemClick(null, 0, 0);
        assertTrue(page(open(reports, ReportH5Activity.class).findViewById(R.id.air_landspace_chart)).contains("一号空压站"));

        // a type tapped in the filter dialog, then closed without confirming, is not the one sent later
        assertEquals("0", typeSentAfterAnAbandonedChip(reports, "年报"));
    }

    @Test
    public void job43_installHelpPage() throws Exception {
        login();
        InstallHelpActivity help = start(InstallHelpActivity.class);
        assertEquals("安装帮助", text(help, R.id.actionbar_title));
        // The page's WebView is taken as the last child of the content container, so it must stay
        // last in that layout.
        ViewGroup content = help.findViewById(R.id.station_report_content);
        String page = page((WebView) content.getChildAt(content.getChildCount() - 1));
        // The page must be a full HTML document that refers to library/helper.
        assertTrue(page.startsWith("<!DOCTYPE html>") && page.contains("library/helper"));
    }
}
