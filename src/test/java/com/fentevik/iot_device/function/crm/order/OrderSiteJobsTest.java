/*
 * Tests what an engineer does on site once order 701 is under way. This covers arriving,
 * completing with a summary, the prompt about returning and going back to the company, the
 * conclusion with its report and customer signature, the rating, and the progress log. Tests bring
 * the order to the state they need with act, open its detail, drive the step screens, and then
 * check the detail's status and the newest log row read through row. report holds the shared
 * pattern of a step screen that refuses to submit without a description, then sends one with a
 * single photo.
 */
package com.fentevik.iot_device.function.crm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.activity.ServiceSettingActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderAppraiseActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderArriveActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderCompleteSummaryActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderFlowActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderReturnCompanyActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderSummaryActivity;
import com.fentevik.iot_device.function.crm.order.activity.ShowAppraiseActivity;
import com.fentevik.iot_device.function.crm.order.activity.SignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 71-76: the engineer's steps on site, the conclusion, the rating and the progress log. */
public class OrderSiteJobsTest extends OrderJobsBase {

    @Before
    public void signIn() {
        login();
    }

    /**
     * Each call starts a new log screen, so it reads the log as it stands at that moment.
     */
    private OrderFlowActivity flow(String orderId) {
        return start(OrderFlowActivity.class, new Intent(app, OrderFlowActivity.class).putExtra("order_id", orderId));
    }

    /** Status, content and photo count of the log's row at this place (0 = newest). */
    private static String row(OrderFlowActivity flow, int position) {
        ListView list = flow.findViewById(R.id.lv);
        // The row view is built straight from the adapter with no recycled view, so rows that are
        // off screen can be read too.
        View row = list.getAdapter().getView(position, null, list);
        TextView content = row.findViewById(R.id.tv_content);
        // The content counts only when visible, so a hidden content view gives an empty middle
        // field, as in 接单||0. The last field is the number of children in the photo grid.
        return ((TextView) row.findViewById(R.id.tv_status)).getText() + "|" + (content.getVisibility() == View.VISIBLE ? content.getText() : "")
                + "|" + ((android.view.ViewGroup) row.findViewById(R.id.snpl_moment_item_photos)).getChildCount();
    }

    @Test
    public void progressLogListsTheStepsNewestFirst() {
        OrderFlowActivity flow = flow("701");
        // Order 701 is expected to start with two log entries, with 接单 as the newest.
        assertEquals(2, ((ListView) flow.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals("接单||0", row(flow, 0));
        assertEquals("派工|派给王强|0", row(flow, 1));
    }

    /**
     * Taps the order's button and reports the step on the screen it opens: refused without a
     * description, then sent with one and a picture added through "+" and the photo picker.
     */
    private <T extends Activity> T report(OrderDetailActivity detail, String button, Class<T> screen, String content) throws Exception {
        tap(root(detail), button);
        T step = open(detail, screen);
        // A first submit with no content must give the enter_content toast before the real submit.
        click(step, R.id.tv_submit);
        assertEquals(app.getString(R.string.enter_content), toast());
        type(step, R.id.et_content, content);
        // photoOnPhone runs before + is tapped, so there is a photo to pick when pickPhoto answers
        // the picker.
        photoOnPhone();
        tap(root(step), "+");
        pickPhoto(step);
        click(step, R.id.tv_submit);
        // The step screen has to finish before the caller hands it back with handBack.
        waitUntil(step::isFinishing);
        return step;
    }

    @Test
    public void arrivingNeedsADescriptionAndSendsThePhotos() throws Exception {
        act("701", 8);
        OrderDetailActivity detail = detail("701");
        // The row 到达|已到现场|1 counts the one photo added inside report.
        handBack(detail, report(detail, "到达", OrderArriveActivity.class, "已到现场"));
        assertEquals("已到达", text(detail, R.id.tv_order_status));
        assertEquals("到达|已到现场|1", row(flow("701"), 0));
    }

    @Test
    public void completingWritesTheSummaryAndOpensTheDevicesServiceSetting() throws Exception {
        // Codes 8 and then 10 are posted, in that order.
        act("701", 8, 10);
        OrderDetailActivity detail = detail("701");
        OrderSummaryActivity summary = report(detail, "完成", OrderSummaryActivity.class, "更换滤芯两只");
        // Finishing the summary also starts ServiceSettingActivity for air_id 101, the device
        // shown on order 701.
        Intent setting = nextStarted(summary);
        assertEquals(ServiceSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(101, setting.getIntExtra("air_id", 0));
        handBack(detail, summary);
        assertEquals("已完成", text(detail, R.id.tv_order_status));
        assertEquals("完成|更换滤芯两只|1", row(flow("701"), 0));
    }

    @Test
    public void answeringTheReturnPromptAndReturningToTheCompany() throws Exception {
        // After codes 8, 10 and 9, opening the detail shows a prompt. It is answered yes, and the
        // detail is opened again.
        act("701", 8, 10, 9);
        OrderDetailActivity detail = detail("701");
        tap(dialog(), app.getString(R.string.yes));
        detail = detail("701");
        // The latest dialog must not be showing, so the reopened detail does not prompt again
        // after the yes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(root(detail), "返回公司");
        OrderReturnCompanyActivity back = open(detail, OrderReturnCompanyActivity.class);
        click(back, R.id.tv_submit);
        assertTrue(back.isFinishing());
        handBack(detail, back);
        // Once the order is back at the company, the 返回公司 button is gone, and the newest log row
        // has no content and no photos.
        assertTrue(find(root(detail), "返回公司") == null);
        assertEquals("返回公司||0", row(flow("701"), 0));
    }

    @Test
    public void conclusionShowsTheLogExportsTheReportAndTakesTheSignature() throws Exception {
        act("701", 8, 10, 9);
        OrderDetailActivity detail = detail("701");
        // Here the prompt is answered no before the conclusion is opened.
        tap(dialog(), app.getString(R.string.no));
        tap(root(detail), app.getString(R.string.check_conclusion));
        OrderCompleteSummaryActivity conclusion = open(detail, OrderCompleteSummaryActivity.class);
        assertEquals(5, ((ListView) conclusion.findViewById(R.id.lv)).getAdapter().getCount());
        // The time used is checked only by its 2小时 ending.
        assertTrue(text(conclusion, R.id.tv_useTime).endsWith("2小时"));
        click(conclusion, R.id.tv_export_report);
        Intent report = nextStarted(conclusion);
        assertEquals(MyWebActivity.class.getName(), report.getComponent().getClassName());
        // The report opens as a web page whose url carries order/report?order_id=701.
        assertTrue(report.getStringExtra("url").contains("order/report?order_id=701"));

        click(conclusion, R.id.to_signature);
        SignatureActivity refused = open(conclusion, SignatureActivity.class);
        // Without WRITE_EXTERNAL_STORAGE granted, confirming the signature gives the
        // signature_permission toast.
        click(refused, R.id.signature_sure);
        assertEquals(app.getString(R.string.signature_permission), toast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, a new signature screen is started from the same intent, so it has the
        // permission from its start.
        SignatureActivity sign = start(SignatureActivity.class, refused.getIntent());
        // The drawing pad is the first child of signature_content. A down at 10,10 followed by an
        // up at 80,40 draws a stroke, so there is a signature to save.
        View pad = ((android.view.ViewGroup) sign.findViewById(R.id.signature_content)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 40, 0));
        click(sign, R.id.signature_sure);
        // Saving finishes the screen, which waitUntil waits for before the save_success toast is
        // checked.
        waitUntil(sign::isFinishing);
        assertEquals(app.getString(R.string.save_success), toast());
        handBack(conclusion, sign);
        assertEquals(View.VISIBLE, conclusion.findViewById(R.id.iv_signature).getVisibility());
        assertEquals(View.GONE, conclusion.findViewById(R.id.to_signature).getVisibility());
    }

    @Test
    public void ratingNeedsStarsAndCanBeViewedAfterwards() throws Exception {
        // Before any code is posted, the rating button tv_save is hidden on order 701.
        assertEquals(View.GONE, detail("701").findViewById(R.id.tv_save).getVisibility());
        act("701", 8, 10, 9);
        OrderDetailActivity detail = detail("701");
        tap(dialog(), app.getString(R.string.no));
        assertEquals(app.getString(R.string.wait_appraise), text(detail, R.id.tv_save));
        click(detail, R.id.tv_save);
        OrderAppraiseActivity rate = open(detail, OrderAppraiseActivity.class);
        // Submitting with no stars chosen is refused with the pls_sel_start toast.
        click(rate, R.id.submit_appraise);
        assertEquals(app.getString(R.string.pls_sel_start), toast());
        View stars = rate.findViewById(R.id.rating);
        // Only a down event is sent, at 70% of the bar's width, so the rating is set by where the
        // touch lands and not by a fixed number of stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 1, 0));
        tap(root(rate), "技术专业");
        type(rate, R.id.order_app_content, "很及时");
        click(rate, R.id.submit_appraise);
        assertEquals(app.getString(R.string.appraise_success), toast());
        handBack(detail, rate);
        // After rating, the same button reads look_appraise and opens ShowAppraiseActivity.
        assertEquals(app.getString(R.string.look_appraise), text(detail, R.id.tv_save));
        click(detail, R.id.tv_save);
        ShowAppraiseActivity shown = open(detail, ShowAppraiseActivity.class);
        assertEquals("很及时", text(shown, R.id.order_app_content));
        // The chosen tag 技术专业 is searched for only inside the flow layout, so a match elsewhere on
        // the screen does not count.
        assertTrue(find(shown.findViewById(R.id.order_app_flowLayout), "技术专业") != null);
    }
}
