package com.fentevik.iot_device.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.NewCustomerActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.activity.UserMessageModActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class CustomerJobsTest extends AppTestBase {

    /** Job 50: the customer list shows the level-3 users; a long press and "sure" deletes one. */
    @Test
    public void customerListShowsAndDeletesCustomers() {
        login();
        NewCustomerActivity list = start(NewCustomerActivity.class);
        assertEquals("客户(3)", text(list, R.id.actionbar_title));
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.sele_user_listview)).getRefreshableView();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        clickText(R.string.sure);
        assertEquals("客户(2)", text(start(NewCustomerActivity.class), R.id.actionbar_title));
    }

    /** Job 51: a new customer is named and given a mobile through the single-field editor, then saved. */
    @Test
    public void newCustomerIsSavedAndListed() {
        login();
        Intent intent = new Intent(app, UserMessageModActivity.class);
        intent.putExtra("to_save_id", 0);
        intent.putExtra("add_user_type", 2);
        UserMessageModActivity mod = start(UserMessageModActivity.class, intent);
        assertEquals(app.getString(R.string.empty), text(mod, R.id.user_msg_at11));
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_customer_name), toast());
        openForResult(mod, R.id.user_msg_um2, SingleInputActivity.class, s -> {
            type(s, R.id.single_et, "宁波海天塑机");
            click(s, R.id.single_save);
        });
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.phone_hint), toast());
        openForResult(mod, R.id.user_mod_rl8, SingleInputActivity.class, s -> {
            type(s, R.id.single_et, "13912345678");
            click(s, R.id.single_save);
        });
        click(mod, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        assertTrue(mod.isFinishing());
        NewCustomerActivity list = start(NewCustomerActivity.class);
        assertEquals("客户(4)", text(list, R.id.actionbar_title));
    }
}
