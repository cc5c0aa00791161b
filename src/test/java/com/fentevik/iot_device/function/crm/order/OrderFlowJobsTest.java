/*
 * Tests the work-order detail screen and the steps it offers. These are showing an order, calling
 * or navigating to the customer, approving or rejecting the order, submitting it for review,
 * dispatching it, choosing companions, the staff picker, and accepting the order and setting off
 * with a car. Each test signs in, pushes the order on with act when it needs a later state, and
 * opens it through detail. It then follows each screen a button opens and returns the result with
 * handBack. Status checks read tv_order_status after the hand-back, so they test what the detail
 * shows once the step's screen has closed.
 */
package com.fentevik.iot_device.function.crm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.ModEmployeeActivity;
import com.fentevik.iot_device.function.crm.order.activity.EmployeeSelectActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.ReturnOrderActivity;
import com.fentevik.iot_device.function.crm.order.activity.ReviewedOrderActivity;
import com.fentevik.iot_device.location.LocationNaviActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 66-70: an order's detail and the review, dispatch and start-off steps it offers. */
public class OrderFlowJobsTest extends OrderJobsBase {

    /**
     * Runs before each test, so every test starts signed in.
     */
    @Before
    public void signIn() {
        login();
    }

    @Test
    public void detailShowsTheOrderAndNavigatesToTheCustomer() throws Exception {
        // act posts the active code 8 for order 701 to order/active before the screen opens, and
        // the status is then expected to read 已出发.
        act("701", 8);
        OrderDetailActivity detail = detail("701");
        assertEquals("已出发", text(detail, R.id.tv_order_status));
        assertEquals("上海新华纺织厂", text(detail, R.id.tv_kehu));
        assertEquals("陈刚", text(detail, R.id.tv_connect));
        assertEquals("1号空压机", text(detail, R.id.tv_device));
        assertTrue(text(detail, R.id.tv_orderNum).endsWith("GD701"));
        // The date line is the order_tv6 string followed directly by the date, with no separator
        // in between.
        assertEquals(app.getString(R.string.order_tv6) + "2024-06-01", text(detail, R.id.tv_orderDate));
        assertEquals(4, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.recyclerView_product)).getAdapter().getItemCount());
        assertEquals("共4件", text(detail, R.id.tv_totalNum));
        tap(root(detail), app.getString(R.string.gps_to_customer));
        Intent navi = nextStarted(detail);
        assertEquals(LocationNaviActivity.class.getName(), navi.getComponent().getClassName());
        // The navigation intent must carry the customer's latitude of 31.23, compared within
        // 0.001.
        assertEquals(31.23, navi.getDoubleExtra("lat", 0), 0.001);

        // With CALL_PHONE denied, tapping the contact must request the permission instead of
        // dialling. The denial is then passed back by hand through onRequestPermissionsResult,
        // because Robolectric records the request but does not answer it.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.tv_connect);
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.authorize_fail), toast());
        // Once the permission is granted, the same tap must start an intent with the contact's
        // number as a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.tv_connect);
        assertEquals("tel:13900000031", nextStarted(detail).getDataString());
    }

    @Test
    public void approvingMovesTheOrderToDispatch() {
        // Order 702 is opened without act, so 审核 must be offered in the state the order starts in.
        OrderDetailActivity detail = detail("702");
        tap(root(detail), "审核");
        ReviewedOrderActivity review = open(detail, ReviewedOrderActivity.class);
        type(review, R.id.et_content, "同意");
        click(review, R.id.tv_submit);
        // The review screen finishes on submit, and handBack then gives its result to the detail,
        // whose status should become 待派工.
        assertTrue(review.isFinishing());
        handBack(detail, review);
        assertEquals("待派工", text(detail, R.id.tv_order_status));
    }

    @Test
    public void rejectingNeedsAReasonAndReturnsTheOrder() {
        OrderDetailActivity detail = detail("702");
        tap(root(detail), "退回");
        ReturnOrderActivity reject = open(detail, ReturnOrderActivity.class);
        // An empty reason is refused with the rejected_not_empty toast. The screen finishes only
        // after a reason is typed and the dialog is confirmed.
        click(reject, R.id.tv_submit);
        assertEquals(app.getString(R.string.rejected_not_empty), toast());
        type(reject, R.id.et_content, "价格有误");
        click(reject, R.id.tv_submit);
        tap(dialog(), app.getString(R.string.sure));
        assertTrue(reject.isFinishing());
        handBack(detail, reject);
        assertEquals("已退回", text(detail, R.id.tv_order_status));
    }

    @Test
    public void resubmittingDispatchingAndCompanions() throws Exception {
        // act posts code 3 first, and the detail is then expected to offer 提交审核.
        act("702", 3);
        OrderDetailActivity detail = detail("702");
        tap(root(detail), "提交审核");
        EmployeeSelectActivity pick = open(detail, EmployeeSelectActivity.class);
        // Submitting with nobody chosen is refused with the pls_choose_shenhe toast, before 李娜 is
        // picked.
        click(pick, R.id.tv_submit);
        assertEquals(app.getString(R.string.pls_choose_shenhe), toast());
        tap(root(pick), "李娜");
        click(pick, R.id.tv_submit);
        tap(dialog(), app.getString(R.string.sure));
        handBack(detail, pick);
        assertEquals("待审核", text(detail, R.id.tv_order_status));

        // Code 4 is posted and the detail is opened again, so the status is read after the new
        // code.
        act("702", 4);
        detail = detail("702");
        tap(root(detail), "派工");
        pick = open(detail, EmployeeSelectActivity.class);
        tap(root(pick), "王强");
        click(pick, R.id.tv_submit);
        tap(dialog(), app.getString(R.string.sure));
        handBack(detail, pick);
        assertEquals("待接单", text(detail, R.id.tv_order_status));
        assertTrue(text(detail, R.id.tv_shigongren).endsWith("王强"));
        // After dispatch, a dialog is expected on the detail. Confirming it opens the staff picker
        // again, this time for companions.
        tap(dialog(), app.getString(R.string.sure));
        pick = open(detail, EmployeeSelectActivity.class);
        tap(root(pick), "赵敏");
        tap(root(pick), "周杰");
        click(pick, R.id.tv_submit);
        handBack(detail, pick);
        // Companions are shown joined by commas, in the order they were tapped.
        assertEquals("赵敏,周杰", text(detail, R.id.tv_workWith));
        click(detail, R.id.rl_workWith);
        pick = open(detail, EmployeeSelectActivity.class);
        tap(root(pick), "李娜");
        click(pick, R.id.tv_submit);
        handBack(detail, pick);
        // Picking 李娜 through rl_workWith adds her to the existing companions and does not replace
        // them.
        assertEquals("赵敏,周杰,李娜", text(detail, R.id.tv_workWith));
        click(detail, R.id.rl_workWith);
        pick = open(detail, EmployeeSelectActivity.class);
        // Tapping all three chosen names again clears them, and submitting that empty choice
        // leaves tv_workWith as an empty string.
        tap(root(pick), "赵敏");
        tap(root(pick), "周杰");
        tap(root(pick), "李娜");
        click(pick, R.id.tv_submit);
        handBack(detail, pick);
        assertEquals("", text(detail, R.id.tv_workWith));
    }

    /** Job 67: the staff picker stays open while an employee is added, and lists each one once after a retry. */
    @Test
    public void staffPickerAddsAnEmployeeAndRetriesAfterOpeningOffline() throws Exception {
        act("702", 3);
        OrderDetailActivity detail = detail("702");
        tap(root(detail), "提交审核");
        EmployeeSelectActivity pick = open(detail, EmployeeSelectActivity.class);
        // The number of staff is taken before anything else, so it can be compared with the list
        // after the offline restart.
        int staff = ((RecyclerView) pick.findViewById(R.id.employee_lv)).getAdapter().getItemCount();
        // employee_add must open ModEmployeeActivity while the picker itself stays open.
        click(pick, R.id.employee_add);
        assertTrue(opened(pick, ModEmployeeActivity.class));
        assertFalse(pick.isFinishing());

        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back once the picker has started
        // offline.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // A new picker is started from the same intent while no network is active. The network is
        // restored before tv_add is clicked.
        pick = start(EmployeeSelectActivity.class, pick.getIntent());
        shadowOf(net).setActiveNetworkInfo(online);
        click(pick, R.id.tv_add);
        // The count must equal the one taken earlier, so the retry lists each employee once and
        // does not append a second copy.
        assertEquals(staff, ((RecyclerView) pick.findViewById(R.id.employee_lv)).getAdapter().getItemCount());
    }

    @Test
    public void acceptingAndSettingOffWithAServiceCar() throws Exception {
        // act posts code 4 and then code 5, in that order.
        act("702", 4, 5);
        OrderDetailActivity detail = detail("702");
        tap(root(detail), "接单");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals("待出发", text(detail, R.id.tv_order_status));
        tap(root(detail), "出发");
        tap(dialog(), app.getString(R.string.sure));
        // The second confirmation, made with no car chosen, is refused with the pls_choose_car
        // toast. Choosing 沪A12345 and confirming again succeeds and sets the status to 已出发.
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.pls_choose_car), toast());
        tap(dialog(), "沪A12345");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.choose_car_success), toast());
        assertEquals("已出发", text(detail, R.id.tv_order_status));
    }
}
