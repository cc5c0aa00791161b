/*
 * Copies bundled APK assets into files that the rest of the app can hand out for sharing. A lazily
 * created singleton keeps only the application context, so callers may pass any Context without
 * the instance holding on to an activity. copySharePic decodes one fixed image asset and passes
 * the bitmap to ImmersiveUtils to save. The two name-based methods stream any asset byte for byte
 * into a shareFile folder on external storage through copyStream. All three instance methods catch
 * IOException and return null in that case.
 */
package com.fentevik.iot_device.utils.assetfile;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileCopier {
    private static AssetFileCopier instance;
    private AssetFileCopier(Context context) {
        this.appContext = context.getApplicationContext();
    }
    private Context appContext;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static AssetFileCopier getInstance(Context context) {
        if (instance == null) {
            instance = new AssetFileCopier(context);
        }
        return instance;
    }

    /**
     * 拷贝图片到手机本地
     * @return File：返回 拷贝的图片
     */
    public File copySharePic() {
        // Decodes share_pic.jpg at its stored pixel size in RGB_565, with inScaled false so no
        // density scaling is applied, and with dithering requested. The resulting bitmap, not the
        // raw asset bytes, is what gets written to the file.
        AssetManager am = appContext.getResources().getAssets();
        File file = null;
        InputStream is = null;

        try {
            is = am.open("share_pic.jpg");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            options.inDither = true;
            final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            file = ImmersiveUtils.saveBitmapToFile(appContext, bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 将 asset 资源拷贝到外部存储的 shareFile 路径下。asset 资源文件
     * 默认存在于 APK 中 外界不能访问。
     */
    public File copyAssetToStorage(String fileName) {
        // The target path is the external storage root, then /android/data/, the package name,
        // /shareFile/ and fileName. Only the shareFile folder is created, so a fileName with
        // subfolders fails with an IOException and null unless those folders already exist.
        AssetManager am = appContext.getResources().getAssets();
        File file = null;
        try (InputStream open = am.open(fileName)) {
            String fileParentDir = Environment.getExternalStorageDirectory() + "/android/data/" + appContext.getPackageName() + "/shareFile/";
            File fileDir = new File(fileParentDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(fileParentDir + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // An existing file at this path is overwritten, because copyStream opens it with a
            // truncating FileOutputStream.
            copyStream(open, file);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        // Null if the asset cannot be opened or copied.
        return file;
    }
    /**
     * 将 asset 资源拷贝到外部存储的 shareFile 路径下。asset 资源文件
     * 默认存在于 APK 中 外界不能访问。
     */
    public File copyAssetFile(String fileName) {
        // Performs the same steps as copyAssetToStorage and writes to the same path. Returns null
        // when the asset is missing or any write fails.
        AssetManager am = appContext.getResources().getAssets();
        File file = null;
        try (InputStream open = am.open(fileName)) {
            String fileParentDir = Environment.getExternalStorageDirectory() + "/android/data/" + appContext.getPackageName() + "/shareFile/";
            File fileDir = new File(fileParentDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(fileParentDir + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            copyStream(open, file);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Reads into a 5120-byte buffer until read returns -1, then flushes. The finally block closes
     * both streams, including the caller's input, so callers must not read that stream afterwards.
     * IOExceptions are passed on to the caller.
     */
    public static void copyStream(InputStream input, File output) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(input);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(output));
            byte[] buffer = new byte[5 * 1024];
            int count;
            while ((count = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, count);
            }
            bufferedOutputStream.flush();
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }
    }
}
