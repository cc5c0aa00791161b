package com.fentevik.iot_device.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.MainActivity;
import com.fentevik.iot_device.activity.message.MessageActivity;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.service.MessageService;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

public class PushJobsTest extends AppTestBase {

    /** Runs the push service on the Intent the push SDK hands it, as the system would. */
    private static void deliver(Intent intent) {
        Robolectric.buildService(DemoIntentService.class, intent).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void clientIdIsRegisteredAndAPushOpensTheMessages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        login();
        start(MainActivity.class);
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(DemoIntentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        deliver(started);
        String me = post("user/center", "uid=" + PrefsUtils.getValue(app, "uid", "") + "&token=" + PrefsUtils.getValue(app, "token", ""));
        assertEquals(PushManager.getInstance().getClientid(app), JSON.parseObject(me).getJSONObject("data").getString("clientId"));

        String payload = "{\"title\":\"设备报警\",\"text\":\"1号空压机排气温度过高\",\"content\":\"2\"}";
        deliver(new Intent(app, DemoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> BroadcastActions.ACTION_NEW_MESSAGE.equals(sent.getAction())));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("设备报警", shadowOf(shown).getContentTitle());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("device", tap.getStringExtra("type"));
        MessageActivity messages = start(MessageActivity.class, tap);
        assertEquals(4, rows(messages, R.id.message_lv));
    }

    @Test
    public void aPushWithoutContentIsStillShown() {
        String payload = "{\"title\":\"系统公告\",\"text\":\"今晚22点系统维护\"}";
        deliver(new Intent(app, DemoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("系统公告", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void messageServicePollsTheUnreadCountForTheMineTabDot() {
        login();
        Robolectric.buildService(MessageService.class, new Intent(app, MessageService.class)).create().startCommand(0, 1);
        waitUntil(() -> "3".equals(PrefsUtils.getValue(app, "get_message", "")));
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.main_mine_tips).getVisibility() == View.VISIBLE);
    }
}
