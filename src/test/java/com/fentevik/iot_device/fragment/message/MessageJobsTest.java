package com.fentevik.iot_device.fragment.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MainActivity;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;

import org.junit.Test;

public class MessageJobsTest extends AppTestBase {

    @Test
    public void messageCentreListsMarksReadAndOpensTheTarget() {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_crm);
        assertEquals("1", text(main, R.id.service_msg_count));
        assertEquals("1", text(main, R.id.device_msg_count));
        assertEquals(1, rows(main, R.id.message_lv));

        click(main, R.id.message_rl2);
        assertEquals(2, rows(main, R.id.message_lv));
        list(main, R.id.message_lv).performItemClick(null, 0, 0);
        Intent target = nextStarted(main);
        assertEquals(AirDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(101, target.getIntExtra("air_id", 0));
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.device_msg_count).getVisibility());
        assertEquals(2, rows(main, R.id.message_lv));

        click(main, R.id.message_rl1);
        click(main, R.id.actionbar_save);
        tap(dialog(), app.getString(R.string.sure));
        assertEquals(View.GONE, main.findViewById(R.id.service_msg_count).getVisibility());
        assertEquals("1", text(main, R.id.news_msg_count));
    }
}
