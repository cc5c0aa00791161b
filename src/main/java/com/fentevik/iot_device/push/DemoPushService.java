/*
 * onBind returns null, so no client can bind to it; it can only be started.
 */
package com.fentevik.iot_device.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务，PushManager.initialize 时传入。消息由 DemoIntentService 接收，这个服务本身不做处理。
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
