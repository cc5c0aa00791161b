package com.fentevik.iot_device.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 分享文件: hands a file to other apps through the system share sheet. From Android 7.0 the file
 * goes out as a content:// uri of the app's FileProvider (authority as in NewUpdateService2).
 */
public class FileShareUtils {

    private Activity activity;

    private FileShareUtils(Activity activity) {
        this.activity = activity;
    }

    public static FileShareUtils getInstance(Activity activity) {
        return new FileShareUtils(activity);
    }

    /**
     * @param isImage true shares the file as an image, false as any file type
     */
    public void shareFile(File file, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.fentevik.iot_device.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(isImage ? "image/*" : "*/*");
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
