package com.fentevik.iot_device.function.crm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.ServiceSettingActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderArriveActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderDetailActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderFlowActivity;
import com.fentevik.iot_device.function.crm.order.activity.OrderSummaryActivity;

import org.junit.Before;
import org.junit.Test;

/** Jobs 71-76: the engineer's steps on site, the conclusion, the rating and the progress log. */
public class OrderSiteJobsTest extends OrderJobsBase {

    @Before
    public void signIn() {
        login();
    }

    private OrderFlowActivity flow(String orderId) {
        return start(OrderFlowActivity.class, new Intent(app, OrderFlowActivity.class).putExtra("order_id", orderId));
    }

    /** Status, content and photo count of the log's row at this place (0 = newest). */
    private static String row(OrderFlowActivity flow, int position) {
        ListView list = flow.findViewById(R.id.lv);
        View row = list.getAdapter().getView(position, null, list);
        TextView content = row.findViewById(R.id.tv_content);
        return ((TextView) row.findViewById(R.id.tv_status)).getText() + "|" + (content.getVisibility() == View.VISIBLE ? content.getText() : "")
                + "|" + ((android.view.ViewGroup) row.findViewById(R.id.snpl_moment_item_photos)).getChildCount();
    }

    @Test
    public void progressLogListsTheStepsNewestFirst() {
        OrderFlowActivity flow = flow("701");
        assertEquals(2, ((ListView) flow.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals("接单||0", row(flow, 0));
        assertEquals("派工|派给王强|0", row(flow, 1));
    }

    @Test
    public void arrivingNeedsADescriptionAndSendsThePhotos() throws Exception {
        act("701", 8);
        OrderDetailActivity detail = detail("701");
        tap(detail, "到达");
        OrderArriveActivity arrive = follow(detail, OrderArriveActivity.class);
        click(arrive, R.id.tv_submit);
        assertEquals(app.getString(R.string.enter_content), toast());
        ((TextView) arrive.findViewById(R.id.et_content)).setText("已到现场");
        addPhoto(arrive);
        click(arrive, R.id.tv_submit);
        waitUntil(arrive::isFinishing);
        handBack(detail, arrive);
        assertEquals("已到达", text(detail, R.id.tv_order_status));
        assertEquals("到达|已到现场|1", row(flow("701"), 0));
    }

    @Test
    public void completingWritesTheSummaryAndOpensTheDevicesServiceSetting() throws Exception {
        act("701", 8, 10);
        OrderDetailActivity detail = detail("701");
        tap(detail, "完成");
        OrderSummaryActivity summary = follow(detail, OrderSummaryActivity.class);
        click(summary, R.id.tv_submit);
        assertEquals(app.getString(R.string.enter_content), toast());
        ((TextView) summary.findViewById(R.id.et_content)).setText("更换滤芯两只");
        addPhoto(summary);
        click(summary, R.id.tv_submit);
        waitUntil(summary::isFinishing);
        Intent setting = nextStarted(summary);
        assertEquals(ServiceSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(101, setting.getIntExtra("air_id", 0));
        handBack(detail, summary);
        assertEquals("已完成", text(detail, R.id.tv_order_status));
        assertEquals("完成|更换滤芯两只|1", row(flow("701"), 0));
    }
}
