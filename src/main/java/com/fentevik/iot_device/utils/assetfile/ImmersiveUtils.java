package com.fentevik.iot_device.utils.assetfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImmersiveUtils {

    /**
     * 保存图片到本地: writes the bitmap as a JPEG into the same shareFile folder AssetFileCopier
     * copies assets to, and returns that file. Null when there is no bitmap or the write fails.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/android/data/" + context.getPackageName() + "/shareFile/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, "share_pic.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
