/*
 * Robolectric tests for the business screens: the list, the add and edit form, a business made
 * from a potential customer, its detail tabs, and publishing a follow-up visit. Each test logs in,
 * starts screens through the AppTestBase helpers and checks toasts, view text, result codes and
 * the extras of started intents. Title counts change with each save, so the list is started again
 * to read them. Two cases build a second detail screen with ActivityController and pause it, or
 * pause and resume it, while a server reply is pending, to check the late reply is still handled.
 */
package com.fentevik.iot_device.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.AddFollowActivity;
import com.fentevik.iot_device.activity.BusinessActivity;
import com.fentevik.iot_device.activity.BusinessDetaiActivity;
import com.fentevik.iot_device.activity.EmployeeActivity;
import com.fentevik.iot_device.activity.ModBusinessActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.potential.PotentialDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.ContactsSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BusinessJobsTest extends AppTestBase {

    /** Job 55: business list, a new business (name, company, find date, follower) and one made from a potential customer, which keeps its customer when renamed, its detail tabs. */
    @Test
    public void businessIsListedAddedAndShown() {
        login();
        Intent intent = new Intent(app, BusinessActivity.class);
        intent.putExtra("business_type", 0);
        // business_type 0 selects the list whose title shows one business before the add and two
        // after.
        assertEquals("产品销售(1)", text(start(BusinessActivity.class, intent), R.id.actionbar_title));

        // The form is started from a copy of the list intent, so it gets the same business_type.
        ModBusinessActivity mod = start(ModBusinessActivity.class, new Intent(intent).setClass(app, ModBusinessActivity.class));
        input(mod, R.id.crm_fragment_rl1, "常州厂余热回收");
        // Saving with only a name is refused because no company has been chosen.
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_company_name), toast());
        choose(mod, R.id.crm_fragment_rl4, UserManageActivity2.class, "杭州明达食品厂");
        assertEquals("杭州明达食品厂", text(mod, R.id.crm_fragment_tv4));
        click(mod, R.id.crm_fragment_rl7);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 6 becomes the seventh month in the shown
        // text.
        date.updateDate(2024, 6, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2024-07-01", text(mod, R.id.crm_fragment_tv7));
        choose(mod, R.id.crm_fragment_rl11, EmployeeActivity.class, "赵敏");
        assertEquals("赵敏", text(mod, R.id.crm_fragment_tv11));
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        // A successful save sets result code 1001 for the caller.
        assertEquals(1001, shadowOf(mod).getResultCode());
        assertEquals("产品销售(2)", text(start(BusinessActivity.class, intent), R.id.actionbar_title));

        PotentialDetailActivity potential = start(PotentialDetailActivity.class, new Intent(app, PotentialDetailActivity.class).putExtra("potential_id", 34));
        click(potential, R.id.iv_create_business);
        // Opened from potential customer 34, the form already has its customer, so only a name is
        // entered before the save succeeds.
        mod = open(potential, ModBusinessActivity.class);
        input(mod, R.id.crm_fragment_rl1, "恒泰化工余热回收");
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        BusinessActivity list = start(BusinessActivity.class, intent);
        assertNotNull(find(root(list), app.getString(R.string.follower_xml)));
        tap(root(list), "恒泰化工余热回收");
        Intent created = nextStarted(list);
        // The row's intent carries customer_id 34, the potential customer's id, so the link
        // survived creation.
        assertEquals(34, created.getIntExtra("customer_id", 0));
        BusinessDetaiActivity shown = start(BusinessDetaiActivity.class, created);
        assertEquals("无锡恒泰化工", text(shown, R.id.crm_fragment_tv4));
        click(shown, R.id.actionbar_edit);
        mod = open(shown, ModBusinessActivity.class);
        input(mod, R.id.crm_fragment_rl1, "恒泰化工余热回收二期");
        click(mod, R.id.actionbar_save2);
        list = start(BusinessActivity.class, intent);
        tap(root(list), "恒泰化工余热回收二期");
        // After the rename, the same customer id is still sent, so editing keeps the link.
        assertEquals(34, nextStarted(list).getIntExtra("customer_id", 0));

        Intent show = new Intent(app, BusinessDetaiActivity.class);
        show.putExtra("business_id", 601);
        show.putExtra("customer_id", 31);
        BusinessDetaiActivity detail = start(BusinessDetaiActivity.class, show);
        assertEquals("新华厂节能改造", text(detail, R.id.crm_fragment_tv1));
        click(detail, R.id.business_detail_rl2);
        // For business 601 the follow-ups tab and the contacts tab each show one row.
        assertEquals(1, rows(detail, R.id.fba_lv));
        click(detail, R.id.business_detail_rl3);
        assertEquals(1, rows(detail, R.id.business_contacts_lv));
        // a contact deleted just before the screen pauses is deleted, without a crash
        ActivityController<BusinessDetaiActivity> paused = Robolectric.buildActivity(BusinessDetaiActivity.class, show).setup();
        click(paused.get(), R.id.business_detail_rl3);
        synchronized (server) {
            hold(list(paused.get(), R.id.business_contacts_lv), "陈刚");
            tap(dialog(), app.getString(R.string.sure));
            // pause() sits inside the held block, so the delete reply can only arrive after the
            // screen is paused; settle then delivers it.
            paused.pause();
        }
        settle();
        assertEquals(app.getString(R.string.delete_success), toast());
    }

    /** Job 57: a follow-up visit is published from a business's follow-ups tab with a picked contact. */
    @Test
    public void followUpVisitIsPublished() {
        login();
        Intent show = new Intent(app, BusinessDetaiActivity.class);
        show.putExtra("business_id", 601);
        BusinessDetaiActivity detail = start(BusinessDetaiActivity.class, show);
        click(detail, R.id.business_detail_rl2);
        click(detail, R.id.fba_publish);
        AddFollowActivity add = open(detail, AddFollowActivity.class);
        // The form opens with its default follow type already set.
        assertEquals("商务洽谈", text(add, R.id.add_follow_tv1));
        choose(add, R.id.add_follow_rl4, ContactsSelectActivity.class, "陈刚");
        assertEquals("陈刚", text(add, R.id.add_follow_tv4));
        type(add, R.id.add_follow_et1, "报价已确认");
        click(add, R.id.add_follow_publish);
        assertEquals(app.getString(R.string.publish_success), toast());
        // Publishing sets result code 200, and the reopened tab holds two follow-ups where before
        // it held one.
        assertEquals(200, shadowOf(add).getResultCode());
        detail = start(BusinessDetaiActivity.class, show);
        click(detail, R.id.business_detail_rl2);
        assertEquals(2, rows(detail, R.id.fba_lv));
        // back on the follow-ups tab the list reloads; a layout pass meanwhile must not throw
        ActivityController<BusinessDetaiActivity> back = Robolectric.buildActivity(BusinessDetaiActivity.class, show).setup();
        click(back.get(), R.id.business_detail_rl2);
        // pause().resume() starts the reload, and layout() runs before settle while the reload is
        // still pending.
        back.pause().resume();
        list(back.get(), R.id.fba_lv).layout(0, 0, 480, 800);
        settle();
        assertEquals(2, rows(back.get(), R.id.fba_lv));
    }
}
