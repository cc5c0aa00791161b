/*
 * Runs as a started service that downloads an APK through the UpdateDownloader singleton. The
 * source URL comes from the "Key_Down_Url" extra, and the file goes to one fixed path under
 * external storage. Progress is mirrored in a single notification with id 0. onCreate loads the
 * status texts and the path once, before any start command, and each start command replaces
 * downloadUrl and begins a download. Every callback rebuilds the notification from scratch. On
 * completion the 100% notification starts the installer, then the notification is cancelled and
 * the service stops; on error the fail text is shown, then the notification is cancelled and the
 * service stops.
 */
package com.fentevik.iot_device.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.UpdateDownloadListener;
import com.fentevik.iot_device.config.UpdateDownloader;

import java.io.File;

public class NewUpdateService extends Service {
    private String downloadUrl;//下载地址
    /**
     * Set once in onCreate to the same file name for every download.
     */
    private String apkPath;

    private NotificationManager notificationManager;
    /**
     * Holds the most recently built notification; it is only written.
     */
    private Notification notification;
    private String startDownText;

    private String downloadingText;
    private String failText;
    private String successText;

    public NewUpdateService() {
    }

    @Override
    public void onCreate() {
        // onCreate runs once per service instance, before the first onStartCommand, so these
        // fields are ready when a download starts.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startDownText = getString(R.string.start_down);
        downloadingText = getString(R.string.is_downing);
        failText = getString(R.string.down_fail);
        successText = getString(R.string.down_sucess);
        apkPath = Environment.getExternalStorageDirectory() + "/fentevik/zhkyz.apk";

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is what a sticky restart delivers. In both branches super's return value,
        // sticky by default for Service, is passed back.
        if (intent == null) {
            showProgressNotification(failText, failText, 0);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // Null if the extra is missing; the value is passed to the downloader unchanged.
        downloadUrl = intent.getStringExtra("Key_Down_Url");

        // Progress 0 takes the no-bar branch, so the starting notification shows only its ticker
        // and title.
        showProgressNotification(startDownText, startDownText, 0);
        startDownload();

        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        UpdateDownloader.getInstance().download(downloadUrl, apkPath, new UpdateDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent, String url) {
                showProgressNotification(downloadingText, downloadingText, percent);
            }


            @Override
            public void onComplete(float size, String storagePath) {

                // Passing 100 makes showProgressNotification call buildInstallIntent, which
                // launches the installer immediately, before the cancel below removes the
                // notification.
                showProgressNotification(successText, successText, 100);

                // Id 0 is the only notification id this service posts under.
                notificationManager.cancel(0);
                stopSelf();
            }

            @Override
            public void onError() {
                showProgressNotification(failText, failText, 0);
                notificationManager.cancel(0);
                stopSelf();
            }
        });
    }

    private void showProgressNotification(String ticker, String title, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name));

        // Only 1 to 100 shows a determinate bar; for example 45 gives 45 of 100. Zero, negatives
        // and values above 100 call setProgress(0, 0, false), which removes the bar.
        if (progress > 0 && progress <= 100) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, false);
        }

        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(ticker);

        PendingIntent contentIntent = null;
        // Any value of 100 or more, not only 100, selects the install intent.
        if (progress >= 100) {//100下载完毕
            contentIntent = buildInstallIntent();
        } else {
            // Below 100 the content intent wraps an empty Intent, updated in place through
            // FLAG_UPDATE_CURRENT.
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(contentIntent);

        notification = builder.build();
        notificationManager.notify(0, notification);
    }

    private PendingIntent buildInstallIntent() {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),  "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The installer is started here directly, as well as being attached to the returned
        // PendingIntent.
        startActivity(intent);
        return contentIntent;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

}
