package com.fentevik.iot_device.utils.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面角标: puts the unread count on the app's launcher icon.
 */
public class BadgeHelper {

    /**
     * Sends the badge broadcast the common launchers listen for, with count (at most maxCount).
     * A notification, when given, is also shown under notifyId, for launchers that take the
     * badge from the app's notifications.
     */
    public static void setBadgeCount(Notification notification, int notifyId, Context context, int count, int maxCount) {
        if (context == null) {
            return;
        }
        int badgeCount = Math.max(0, Math.min(count, maxCount));
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher != null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", launcher.getPackageName());
            intent.putExtra("badge_count_class_name", launcher.getClassName());
            context.sendBroadcast(intent);
        }
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notifyId, notification);
        }
    }
}
