/*
 * Works as an IntentService variant of the APK updater. onHandleIntent runs on the worker thread,
 * where it builds a timestamped APK path and one reusable notification builder, then starts an
 * UpdateDownloader download from the "Key_Down_Url" extra. Progress callbacks update notification
 * id 1 through that shared builder. On completion a message goes to a main-thread Handler, which
 * shows a toast and calls installApk; installApk uses a FileProvider content URI on Android 7.0
 * and above and a file URI below. On error the fail text is shown. Both outcomes then cancel the
 * notification and stop the service.
 */
package com.fentevik.iot_device.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.UpdateDownloadListener;
import com.fentevik.iot_device.config.UpdateDownloader;
import com.fentevik.iot_device.utils.AppUtils;

import java.io.File;

public class NewUpdateService2 extends IntentService {
    private String downloadUrl;//下载地址
    private String apkPath;
    //下载相关
    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Fixed at 1, so all progress updates replace one notification, and the cancel calls target
     * that same one.
     */
    private int notificationId = 1;
    private static final int MSG_IDLE = 0;
    private static final int MSG_URL_ERROR = 1;
    private static final int MSG_CONNECT_FAILED = 2;
    private static final int MSG_COMPLETE = 3;


    /**
     * The Handler is created when the service object is constructed, which happens on the main
     * thread, so handleMessage runs there; this lets download callbacks from other threads show
     * toasts and start the installer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes without a case, such as MSG_IDLE, are ignored.
            switch (msg.what) {
                case MSG_URL_ERROR:
                    Toast.makeText(NewUpdateService2.this, "下载地址错误", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_CONNECT_FAILED:
                    Toast.makeText(NewUpdateService2.this, "连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_COMPLETE:
                    Toast.makeText(NewUpdateService2.this, "下载完成", Toast.LENGTH_SHORT).show();
                    // Reads the apkPath field set in onHandleIntent, so it names the file of the
                    // most recently handled intent.
                    File file = new File(apkPath);
                    installApk(NewUpdateService2.this,file);
                    break;
            }
        }
    };


    public NewUpdateService2() {
        // The name is used for the IntentService worker thread.
        super("NewUpdateService");
    }


    private void startDownload() {
        UpdateDownloader.getInstance().download(downloadUrl, apkPath, new UpdateDownloadListener() {
            @Override
            public void onStart() {
                Log.e("tag","onStarted()");
                Log.d("tf123","开始下载");
            }

            @Override
            public void onProgress(int percent, String url) {
                updateNotification(getString(R.string.is_downing), getString(R.string.is_downing), percent);
            }


            @Override
            public void onComplete(float size, String storagePath) {
                Log.d("tf123","下载成功");
                // Completion does not update the notification; installing goes through the
                // handler, and the progress notification is cancelled right after the message is
                // queued.
                handler.sendEmptyMessage(MSG_COMPLETE);
                notificationManager.cancel(notificationId);
                stopSelf();
            }

            @Override
            public void onError() {
                Log.d("tf123","下载失败");
                updateNotification(getString(R.string.down_fail), getString(R.string.down_fail), 0);
                notificationManager.cancel(notificationId);
                stopSelf();
            }
        });
    }

    /**
     * Reuses the builder created in onHandleIntent, so the icons and auto-cancel set there carry
     * over to every update.
     */
    private void updateNotification(String ticker, String title, int progress) {
        // Same range rule as the bar: only 1 to 100 gives a determinate bar, and anything else
        // removes it.
        if (progress > 0 && progress <= 100) {
            notificationBuilder.setProgress(100, progress, false);
        } else {
            notificationBuilder.setProgress(0, 0, false);
        }

        // The app name and the status text are joined without a separator, and the text line shows
        // the raw number, for example "45%".
        notificationBuilder.setContentTitle(getString(R.string.app_name) + title);
        notificationBuilder.setContentText(progress + "%");

        notificationBuilder.setTicker(ticker);

        PendingIntent contentIntent = null;
        // A progress value of 100 or more makes buildInstallIntent launch the installer at once.
        if (progress >= 100) {//100下载完毕
            contentIntent = buildInstallIntent();
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder.setContentIntent(contentIntent);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private PendingIntent buildInstallIntent() {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),  "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Started here directly, as well as being attached to the returned PendingIntent.
        startActivity(intent);
        return contentIntent;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Fetched again for each handled intent, before any notification is posted.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (intent == null) {
            updateNotification(getString(R.string.down_fail), getString(R.string.down_fail), 0);
            stopSelf();
        } else {
            // The path is rebuilt for each handled intent, with AppUtils.getTimestamp() between
            // the fixed prefix and ".apk"; the handler later reads this same field.
            apkPath = Environment.getExternalStorageDirectory() + "/fentevik/zhkyz"+ AppUtils.getTimestamp()+".apk";
            downloadUrl = intent.getStringExtra("Key_Down_Url");

            // The builder has to exist before startDownload, because the progress and error
            // callbacks call updateNotification on it.
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.splash_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo));
            notificationBuilder.setAutoCancel(true);

            startDownload();
        }
    }

    /**
     * 7.0兼容安装
     */
    private void installApk(Context context, File file){
        // NEW_TASK is needed because the context passed in is the service, not an activity.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0以上
            Uri uri = FileProvider.getUriForFile(context, "com.fentevik.iot_device.fileprovider", file);

            // setFlags replaces all earlier flags, so the read-permission grant is added after it;
            // reversing the two lines would drop the grant.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        }


        // Starts whichever activity handles viewing an Android package archive with this URI.
        context.startActivity(intent);
    }
}
