/*
 * Tests the service-order list and the forms that create or edit service and sale orders. The list
 * test reads the order count from the title, filters by status, deletes an order with a long
 * press, and opens a new list to see that the deletion remains. The form tests fill each field
 * through the pickers the form opens, save, and check the detail screen. They then reopen the form
 * from the detail, change it, and save again to check that the edit carries through to the detail.
 */
package com.fentevik.iot_device.function.crm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.activity.AddOrderForNewSaleActivity;
import com.fentevik.iot_device.function.crm.order.activity.AddOrderForServiceActivity;
import com.fentevik.iot_device.function.crm.order.activity.ContactsSelectActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderListActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderListSelectActivity;
import com.fentevik.iot_device.function.crm.order.activity.UserManageSelectActivity;
import com.fentevik.iot_device.function.crm.product.activity.ProductSelectListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 63-65: the order list, and new service and sale orders. */
public class OrderListJobsTest extends OrderJobsBase {

    @Before
    public void signIn() {
        login();
    }

    @Test
    public void orderListOpensFiltersAndDeletesOrders() throws Exception {
        // After code 8 is posted for 701, the list still counts two orders.
        act("701", 8);
        OrderListActivity orders = start(OrderListActivity.class);
        assertEquals(app.getString(R.string.order_service) + "(2)", text(orders, R.id.tv_title));
        ListView rows = orders.findViewById(R.id.air_listview);
        // Tapping the row named 无锡恒泰化工 must open the detail with order_id 702 as a string extra.
        tap(rows, "无锡恒泰化工");
        Intent opened = nextStarted(orders);
        assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("702", opened.getStringExtra("order_id"));

        // Each of the two status filters leaves one order in the title count.
        choose(orders, R.id.iv_screening, "处理中");
        assertEquals(app.getString(R.string.order_service) + "(1)", text(orders, R.id.tv_title));
        choose(orders, R.id.iv_screening, "待审核");
        assertEquals(app.getString(R.string.order_service) + "(1)", text(orders, R.id.tv_title));
        // A long press and confirmation delete the single order shown under the 待审核 filter, so the
        // count drops to 0.
        hold(rows, "无锡恒泰化工");
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(app.getString(R.string.order_service) + "(0)", text(orders, R.id.tv_title));
        // A new unfiltered list shows 1 of the original 2. The deletion remains, while the filter,
        // which belonged to the old screen, does not.
        orders = start(OrderListActivity.class);
        assertEquals(app.getString(R.string.order_service) + "(1)", text(orders, R.id.tv_title));
    }

    @Test
    public void serviceOrderForADeviceWithPartsOfAnEarlierOrderAndANewFitting() {
        AddOrderForServiceActivity form = start(AddOrderForServiceActivity.class, new Intent(app, AddOrderForServiceActivity.class)
                .putExtra("device_id", 101).putExtra("device_name", "1号空压机").putExtra("pUserName", "上海新华纺织厂").putExtra("pUserId", "31"));
        // Saving before a contact is chosen is refused with the pls_choose_contacts toast.
        click(form, R.id.tv_save);
        assertEquals(app.getString(R.string.pls_choose_contacts), toast());
        choose(form, R.id.tv_connect, ContactsSelectActivity.class, "陈刚");
        assertEquals("陈刚", text(form, R.id.tv_connect));
        // The earlier order picked for this customer brings its products along. Its 4 rows plus
        // the new fitting give the 5 rows checked later, and its 4 pieces plus a count of 2 give
        // 共6件. The fitting adds 2 × 450 = 900 of the ¥2100 total.
        choose(form, R.id.tv_selectProduct, OrderListSelectActivity.class, "上海新华纺织厂");
        choose(form, R.id.tv_serviceType, "维修");
        click(form, R.id.tv_addDevice);
        Dialog fitting = ShadowDialog.getLatestDialog();
        // Completing the empty fitting dialog is refused with the pls_input_energy_name toast.
        fitting.findViewById(R.id.tv_complete).performClick();
        assertEquals(app.getString(R.string.pls_input_energy_name), toast());
        // fields and values are paired by index, so both arrays must keep the same length and
        // order.
        int[] fields = {R.id.et_name, R.id.et_brand, R.id.et_model, R.id.et_count, R.id.et_price};
        String[] values = {"油气分离器", "阿特拉斯", "GA37", "2", "450"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) fitting.findViewById(fields[i])).setText(values[i]);
        }
        fitting.findViewById(R.id.tv_complete).performClick();
        settle();
        click(form, R.id.tv_save);

        OrderDetailActivity detail = open(form, OrderDetailActivity.class);
        assertEquals("待审核", text(detail, R.id.tv_order_status));
        assertEquals("维修", text(detail, R.id.tv_order_serviceType));
        assertEquals("1号空压机", text(detail, R.id.tv_device));
        assertEquals("陈刚", text(detail, R.id.tv_connect));
        assertEquals(5, ((RecyclerView) detail.findViewById(R.id.recyclerView_product)).getAdapter().getItemCount());
        assertEquals("共6件", text(detail, R.id.tv_totalNum));
        assertEquals("¥2100.00", text(detail, R.id.tv_totalPrice));
        // A new order list must show the same totals in its own format, with spaces around the
        // count.
        assertTrue(find(root(start(OrderListActivity.class)), "共 6 件 合计：¥2100.00") != null);

        // tv_right on the detail opens the service form again, filled from the saved order.
        click(detail, R.id.tv_right);
        form = open(detail, AddOrderForServiceActivity.class);
        assertEquals("上海新华纺织厂", text(form, R.id.tv_kehu));
        assertEquals("陈刚", text(form, R.id.tv_connect));
        assertEquals("1号空压机", text(form, R.id.tv_device));
        assertEquals("维修", text(form, R.id.tv_serviceType));
        assertEquals(5, ((RecyclerView) form.findViewById(R.id.recyclerView_product)).getAdapter().getItemCount());
        type(form, R.id.tv_more, "加一只滤芯");
        // Deleting one product, adding one with + and completing must leave one more piece than
        // the 6 saved before, giving 共7件.
        tap(root(form), app.getString(R.string.delete));
        tap(root(form), "+");
        tap(root(form), app.getString(R.string.complete));
        click(form, R.id.tv_save);
        detail = open(form, OrderDetailActivity.class);
        assertEquals("加一只滤芯", text(detail, R.id.tv_remark));
        assertEquals("共7件", text(detail, R.id.tv_totalNum));
    }

    @Test
    public void newSaleOrderFromTheOrderPicker() {
        OrderListSelectActivity orders = start(OrderListSelectActivity.class);
        // 新销售订单 is chosen from the menu behind iv_right.
        choose(orders, R.id.iv_right, "新销售订单");
        AddOrderForNewSaleActivity form = open(orders, AddOrderForNewSaleActivity.class);
        // Choosing a contact before any customer is refused with the pls_choose_customer toast.
        click(form, R.id.tv_connect);
        assertEquals(app.getString(R.string.pls_choose_customer), toast());

        click(form, R.id.tv_kehu);
        // The lambda acts on the customer screen the form opened. The customer is tapped in the
        // list shown after user_manage_right.
        answer(form, UserManageSelectActivity.class, customers -> {
            click(customers, R.id.user_manage_right);
            tap(list(customers, R.id.normal_user_listview), "上海新华纺织厂");
        });
        choose(form, R.id.tv_connect, ContactsSelectActivity.class, "陈刚");
        assertEquals("陈刚", text(form, R.id.tv_connect));
        click(form, R.id.tv_selectProduct);
        answer(form, ProductSelectListActivity.class, products -> {
            // Only this one product is tapped, yet the detail later lists three rows and names
            // 阿特拉斯.
            tap(list(products, R.id.air_listview), "螺杆空压机GA37");
            click(products, R.id.tv_right);
        });
        type(form, R.id.tv_more, "加急");
        // Turning on the invoice switch is what makes the detail later show yes for tv_invoice.
        click(form, R.id.iv_kaipiao_switch);
        click(form, R.id.tv_save);

        OrderDetailActivity detail = open(form, OrderDetailActivity.class);
        assertEquals("上海新华纺织厂", text(detail, R.id.tv_kehu));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recyclerView_product)).getAdapter().getItemCount());
        assertTrue(find(root(detail), "阿特拉斯") != null);
        click(detail, R.id.tv_right);
        // For a sale order, tv_right finishes the detail and opens the sale form in place of the
        // service form.
        assertTrue(detail.isFinishing());
        form = open(detail, AddOrderForNewSaleActivity.class);
        assertEquals("陈刚", text(form, R.id.tv_connect));
        click(form, R.id.iv_edit);
        ((TextView) dialog().findViewById(R.id.et_count)).setText("2");
        tap(dialog(), app.getString(R.string.complete));
        click(form, R.id.tv_save);
        detail = open(form, OrderDetailActivity.class);
        assertEquals("共2件", text(detail, R.id.tv_totalNum));
        assertEquals(app.getString(R.string.yes), text(detail, R.id.tv_invoice));
        assertEquals("加急", text(detail, R.id.tv_remark));
    }
}
