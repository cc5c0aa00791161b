/*
 * Robolectric tests for the customer screens: the customer list and its delete, the add and edit
 * form, a customer's detail tabs with likes and replies, user management by level, the customer
 * pickers, potential customers and a picture upload for one. Every test logs in first, starts
 * screens through the AppTestBase helpers and checks toasts, view text, row counts, result codes
 * and result extras. Deletes and saves are checked by starting the list again and reading the
 * count in its title. The offline case removes the active network before the screen starts. One
 * reload case pauses and resumes a second instance and lays its list out while the reload is
 * pending.
 */
package com.fentevik.iot_device.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.CustomerDetailActivity;
import com.fentevik.iot_device.activity.NearByCustomerActivity;
import com.fentevik.iot_device.activity.NewCustomerActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.UserManageActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.activity.UserMessageActivity;
import com.fentevik.iot_device.activity.UserMessageModActivity;
import com.fentevik.iot_device.activity.potential.AddPotentialActivity;
import com.fentevik.iot_device.activity.potential.PotentialDetailActivity;
import com.fentevik.iot_device.activity.potential.PotentialListActivity;
import com.fentevik.iot_device.activity.potential.PotentialPicActivity;
import com.fentevik.iot_device.bean.FollowListBean;
import com.fentevik.iot_device.function.crm.order.activity.UserManageSelectActivity;
import com.fentevik.iot_device.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class CustomerJobsTest extends AppTestBase {

    /** Job 50: the customer list shows the level-3 users; a long press and "sure" deletes one. */
    @Test
    public void customerListShowsAndDeletesCustomers() {
        login();
        NewCustomerActivity list = start(NewCustomerActivity.class);
        assertEquals("客户(3)", text(list, R.id.actionbar_title));
        // A long press on the named row opens a confirm dialog; after confirming, a newly started
        // list counts 2 instead of 3.
        hold(list(list, R.id.sele_user_listview), "上海新华纺织厂");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals("客户(2)", text(start(NewCustomerActivity.class), R.id.actionbar_title));
    }

    /** Job 51: a new customer is named and given a mobile through the single-field editor, then saved. */
    @Test
    public void newCustomerIsSavedAndListed() {
        login();
        Intent intent = new Intent(app, UserMessageModActivity.class);
        // to_save_id 0 opens the form for a new customer, passed together with add_user_type 2.
        intent.putExtra("to_save_id", 0);
        intent.putExtra("add_user_type", 2);
        UserMessageModActivity mod = start(UserMessageModActivity.class, intent);
        // Before any input, the field shows the empty-value string.
        assertEquals(app.getString(R.string.empty), text(mod, R.id.user_msg_at11));
        // Checks run name first, then mobile, and each save shows the toast for the first missing
        // field.
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_customer_name), toast());
        input(mod, R.id.user_msg_um2, "宁波海天塑机");
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.phone_hint), toast());
        input(mod, R.id.user_mod_rl8, "13912345678");
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        assertTrue(mod.isFinishing());
        NewCustomerActivity list = start(NewCustomerActivity.class);
        assertEquals("客户(4)", text(list, R.id.actionbar_title));
        // saved with the form's first status, 合作中
        View row = (View) find(root(list), "宁波海天塑机").getParent().getParent();
        // The row is reached two parents above the name's text view, so this depends on the item
        // layout's nesting.
        assertEquals("合作中", ((TextView) row.findViewById(R.id.item_user_login_status)).getText().toString());
    }

    /** Job 51: editing a customer whose login switch is on shows the mobile row to change. */
    @Test
    public void editingACustomerShowsItsMobileRow() {
        login();
        Intent intent = new Intent(app, UserMessageModActivity.class);
        intent.putExtra("to_save_id", 31);
        // Existing customer 31 has its login switch on, so the mobile row is visible with the
        // stored number.
        UserMessageModActivity mod = start(UserMessageModActivity.class, intent);
        assertTrue(mod.findViewById(R.id.user_mod_rl8).isShown());
        assertEquals("13900000031", text(mod, R.id.user_msg_lm2));
    }

    /** Job 52: a customer's info, follow-ups and contacts tabs, and the customers near it. */
    @Test
    public void customerDetailShowsInfoFollowUpsContactsAndNearby() {
        login();
        Intent intent = new Intent(app, CustomerDetailActivity.class);
        intent.putExtra("user_id", 31);
        CustomerDetailActivity detail = start(CustomerDetailActivity.class, intent);
        assertEquals("上海新华纺织厂", text(detail, R.id.crm_fragment_tv1));
        // The info tab names the customer's follower.
        assertEquals("王强", text(detail, R.id.tv_follows));
        click(detail, R.id.iv_nearByCustomer);
        NearByCustomerActivity nearby = open(detail, NearByCustomerActivity.class);
        // The nearby screen's title ends with the count of nearby customers, 3 here.
        assertEquals(app.getString(R.string.near_customer) + "(3)", text(nearby, R.id.tv_title));
        click(detail, R.id.customer_detail_rl2);
        assertEquals(1, rows(detail, R.id.fba_lv));
        ListView follows = list(detail, R.id.fba_lv);
        // The follow-up is read at position 1 both by getView and by getItemAtPosition, while rows
        // reports 1.
        View row = follows.getAdapter().getView(1, null, follows);
        row.findViewById(R.id.pop_zan_ll).performClick();
        row.findViewById(R.id.pop_reply_ll).performClick();
        // The send button stays disabled until reply text is typed.
        assertFalse(detail.findViewById(R.id.fba_send_reply).isEnabled());
        type(detail, R.id.fba_reply_et, "收到");
        click(detail, R.id.fba_send_reply);
        FollowListBean.FollowListDetail.FollowList visit = (FollowListBean.FollowListDetail.FollowList) follows.getItemAtPosition(1);
        // The row count is unchanged: the like and the reply change the same item, which now has
        // isHadLike 1 and the typed text as its second reply.
        assertEquals(1, rows(detail, R.id.fba_lv));
        assertEquals(1, visit.isHadLike);
        assertEquals("收到", visit.replyList.get(1).content);
        click(detail, R.id.customer_detail_rl3);
        assertEquals(1, rows(detail, R.id.customer_contacts_lv));
    }

    /** Job 53: user management (orphan) lists super and normal users; a super user opens read-only. */
    @Test
    public void userManagementListsUsersByLevel() {
        login();
        UserManageActivity manage = start(UserManageActivity.class);
        assertEquals(1, rows(manage, R.id.super_user_listview));
        tap(list(manage, R.id.super_user_listview), "华东设备集团");
        UserMessageActivity user = open(manage, UserMessageActivity.class);
        assertEquals("华东设备集团", text(user, R.id.user_msg_um));
        // back from the user's screen the list reloads; a layout pass meanwhile must not throw
        ActivityController<UserManageActivity> back = Robolectric.buildActivity(UserManageActivity.class).setup();
        settle();
        back.pause().resume();
        list(back.get(), R.id.super_user_listview).layout(0, 0, 480, 800);
        settle();
        assertEquals(1, rows(back.get(), R.id.super_user_listview));
        click(manage, R.id.user_manage_right);
        // The right tab lists three normal users.
        assertEquals(3, rows(manage, R.id.normal_user_listview));
        // The level is stored before a new screen starts, and at level 3 the left tab is refused.
        PrefsUtils.putValue(app, "level", 3);
        click(start(UserManageActivity.class), R.id.user_manage_left);
        assertEquals(app.getString(R.string.no_permission), toast());
    }

    /** Job 53: offline, the user detail's call and edit buttons do nothing until it has loaded. */
    @Test
    public void userDetailButtonsWaitForItsData() {
        login();
        // The network is removed before the screen starts, so both clicks happen before any user
        // data has loaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserMessageActivity user = start(UserMessageActivity.class, new Intent(app, UserMessageActivity.class).putExtra("user_id", 31));
        click(user, R.id.call_mobile);
        click(user, R.id.actionbar_save);
        // No edit screen was opened, so the edit button waited for the data.
        assertFalse(opened(user, UserMessageModActivity.class));
    }

    /** Job 53: the customer pickers hand back the chosen customer; a long press deletes one. */
    @Test
    public void customerPickersReturnTheChosenCustomer() {
        login();
        UserManageActivity2 picker = start(UserManageActivity2.class);
        tap(list(picker, R.id.sele_user_listview), "苏州东方机械厂");
        // A tap returns result code 101 with the customer's id, 32, in select_user_id.
        assertEquals(101, shadowOf(picker).getResultCode());
        assertEquals(32, shadowOf(picker).getResultIntent().getIntExtra("select_user_id", 0));
        picker = start(UserManageActivity2.class);
        hold(list(picker, R.id.sele_user_listview), "上海新华纺织厂");
        tap(dialog(), app.getString(R.string.sure));
        // Started again after the delete, the picker shows two customers.
        picker = start(UserManageActivity2.class);
        assertEquals("客户(2)", text(picker, R.id.actionbar_title));
        click(picker, R.id.customer_search);
        // The keyword search lists two rows, and picking one returns that customer's id to the
        // picker.
        answer(picker, SearchActivity.class, search -> {
            type(search, R.id.search_et, "纺织");
            click(search, R.id.search_tv);
            assertEquals(2, rows(search, R.id.search_lv));
            tap(list(search, R.id.search_lv), "苏州东方机械厂");
        });
        assertEquals(32, shadowOf(picker).getResultIntent().getIntExtra("select_user_id", 0));

        UserManageSelectActivity select = start(UserManageSelectActivity.class);
        click(select, R.id.user_manage_right);
        tap(list(select, R.id.normal_user_listview), "苏州东方机械厂");
        // The select screen's normal-user tab returns result code 3 and the customer's name in
        // user_name.
        assertEquals(3, shadowOf(select).getResultCode());
        assertEquals("苏州东方机械厂", shadowOf(select).getResultIntent().getStringExtra("user_name"));
    }

    /** Job 54: potential customers: list, add one (name through the editor), detail tabs. */
    @Test
    public void potentialCustomersListAddAndDetail() {
        login();
        // The title count goes from 2 to 3 once the new potential customer is saved.
        assertEquals("潜在客户(2)", text(start(PotentialListActivity.class), R.id.actionbar_title));
        AddPotentialActivity add = start(AddPotentialActivity.class);
        // Saving without a name is refused.
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_customer_name), toast());
        input(add, R.id.potential_rl1, "常州华星电子");
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        assertEquals("潜在客户(3)", text(start(PotentialListActivity.class), R.id.actionbar_title));

        Intent intent = new Intent(app, PotentialDetailActivity.class);
        intent.putExtra("potential_id", 34);
        PotentialDetailActivity detail = start(PotentialDetailActivity.class, intent);
        assertEquals("无锡恒泰化工", text(detail, R.id.potential_msg_tv1));
        // The contacts and follow-up tabs of potential customer 34 each show one row.
        click(detail, R.id.customer_detail_rl3);
        assertEquals(1, rows(detail, R.id.customer_contacts_lv));
        click(detail, R.id.customer_detail_rl4);
        assertEquals(1, rows(detail, R.id.fba_lv));
    }

    /** Job 54: a picture picked from the phone is uploaded to the potential customer's record. */
    @Test
    public void potentialCustomerPictureIsUploaded() throws Exception {
        login();
        // A photo is placed on the phone before the screen starts, so the picker has one to
        // return.
        photoOnPhone();
        Intent intent = new Intent(app, PotentialPicActivity.class);
        intent.putExtra("potential_id", 34);
        PotentialPicActivity pics = start(PotentialPicActivity.class, intent);
        GridView grid = pics.findViewById(R.id.potential_pic_gv);
        // Tapping grid item 0 starts the pick, and the chosen photo is then saved.
        grid.performItemClick(null, 0, 0);
        pickPhoto(pics);
        click(pics, R.id.actionbar_save2);
        // The toast is read only after the screen is finishing, so the check follows the completed
        // save.
        waitUntil(pics::isFinishing);
        assertEquals(app.getString(R.string.save_success), toast());
        pics = start(PotentialPicActivity.class, intent);
        // Opened again, the screen shows the edit label and holds one stored picture.
        assertEquals(app.getString(R.string.edit), text(pics, R.id.actionbar_save2));
        assertEquals(1, ((GridView) pics.findViewById(R.id.potential_pic_gv)).getAdapter().getCount());
    }
}
