package com.fentevik.iot_device.function.crm.order;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.order.activity.OrderListActivity;

import org.junit.Test;

public class OrderListJobsTest extends AppTestBase {

    @Test
    public void orderListShowsTheServersOrders() {
        login();
        OrderListActivity list = start(OrderListActivity.class);
        ListView rows = list.findViewById(R.id.air_listview);
        assertEquals(2, rows.getAdapter().getCount());
        System.out.println(text(list, R.id.tv_title));
    }
}
