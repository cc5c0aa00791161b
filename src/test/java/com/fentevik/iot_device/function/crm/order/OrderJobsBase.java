package com.fentevik.iot_device.function.crm.order;

import android.content.Intent;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;

/** Screens of the work-order jobs: open an order, tap its buttons, follow and answer the screens they open. */
public abstract class OrderJobsBase extends AppTestBase {

    /** Moves an order on through the stand-in, as the staff before this step would have. */
    protected void act(String orderId, int... actives) throws Exception {
        for (int active : actives) {
            post("order/active", "order_id=" + orderId + "&active=" + active);
        }
    }

    protected OrderDetailActivity detail(String orderId) {
        return start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("order_id", orderId));
    }
}
