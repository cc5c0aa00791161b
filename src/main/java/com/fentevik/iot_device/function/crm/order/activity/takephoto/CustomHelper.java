/*
 * Configures TakePhoto and starts picking or capturing images. setConfig, or onClick itself,
 * applies compression and the gallery options. Because isCrop is true, every pick or capture
 * passes a 200 by 200 crop from getCropOptions. The flags keep their initial values since nothing
 * here reassigns them; only limit changes per call.
 */
package com.fentevik.iot_device.function.crm.order.activity.takephoto;

import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fentevik.iot_device.R;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;

/**
 * （这个类是控制配置图片压缩大小和图片裁剪宽高）
 */
public class CustomHelper {

    /**
     * Maximum images per multi-pick; overwritten by selectPicFromFile's count and reset to 9 in
     * onClick.
     */
    private int limit = 9; //图片最大张数
    private boolean isCrop = true;//是否裁剪
    private boolean isFromFile = true;//是否从文件选择
    private boolean isPickWithOwn = true;//是否使用TakePhoto自带的图库
    private boolean isCorrectYes = false;//纠正拍照的照片旋转角度
    private boolean isCompressYes = true;//是否压缩

    /**
     * Static factory; the constructor is private, so instances come only from here.
     */
    public static CustomHelper of() {
        return new CustomHelper();
    }

    private CustomHelper() {
    }

    /**
     * Call before selectPicFromFile or selectPicFromCamera, which apply no compression or options
     * themselves.
     */
    public void setConfig(TakePhoto takePhoto) {
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);

    }

    public void selectPicFromFile(Uri uri, TakePhoto takePhoto, int count) {
        this.limit = count;
        // A count above 1 goes to multi-pick, e.g. count 3 calls onPickMultipleWithCrop(3, ...). A
        // count of 1 or less picks a single image from documents, since isFromFile is true.
        if (limit > 1) {
            if (isCrop) {
                takePhoto.onPickMultipleWithCrop(count, getCropOptions());
            } else {
                takePhoto.onPickMultiple(count);
            }
        } else {
            if (isFromFile) { //从文件中选择
                if (isCrop) {
                    takePhoto.onPickFromDocumentsWithCrop(uri, getCropOptions());
                } else {
                    takePhoto.onPickFromDocuments();
                }
            } else { //从相册中选择
                if (isCrop) {
                    takePhoto.onPickFromGalleryWithCrop(uri, getCropOptions());
                } else {
                    takePhoto.onPickFromGallery();
                }
            }
        }
    }

    public void selectPicFromCamera(Uri uri, TakePhoto takePhoto) {
        if (isCrop) {
            takePhoto.onPickFromCaptureWithCrop(uri, getCropOptions());
        } else {
            takePhoto.onPickFromCapture(uri);
        }

    }


    public void onClick(View v, TakePhoto takePhoto) {
        // Each click uses a fresh file named by the current milliseconds under the external
        // storage temp folder, so captures do not overwrite earlier ones; mkdirs creates the
        // folder on first use.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Compression and options are reapplied on every click, so this path needs no separate
        // setConfig call.
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        switch (v.getId()) {
            case R.id.tv_camera://拍照
                if (isCrop) {
                    takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                } else {
                    takePhoto.onPickFromCapture(imageUri);
                }
                break;
            case R.id.tv_select:
                // Fixed at 9, so selection always takes the multi-pick branch below with up to 9
                // images.
                limit = 9;
                if (limit > 1) {
                    if (isCrop) {
                        takePhoto.onPickMultipleWithCrop(limit, getCropOptions());
                    } else {
                        takePhoto.onPickMultiple(limit);
                    }
                } else {
                    if (isFromFile) { //从文件中选择
                        if (isCrop) {
                            takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
                        } else {
                            takePhoto.onPickFromDocuments();
                        }
                    } else { //从相册中选择
                        if (isCrop) {
                            takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                        } else {
                            takePhoto.onPickFromGallery();
                        }
                    }
                }
                break;
        }
    }


    /**
     * 配置TakePhoto选项
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();

        // Tells TakePhoto to use its own gallery screen for picking.
        if (isPickWithOwn) { //使用TakePhoto自带相册
            builder.setWithOwnGallery(true);
        }

        if (isCorrectYes) {//纠正拍照的照片旋转角度
            builder.setCorrectImage(true);
        }

        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * 是否压缩，配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        if (!isCompressYes) {
            takePhoto.onEnableCompress(null, false);
        } else {
            // maxSize is multiplied by 1024 below, giving 102400 as the size limit, and width 200
            // becomes the pixel limit; the progress bar stays off.
            int maxSize = 100;
            int width = 200;
            boolean showProgressBar = false;
            CompressConfig config;

            config = new CompressConfig.Builder().setMaxSize(maxSize * 1024).setMaxPixel(width).setShowProgressBar(showProgressBar).create();
            takePhoto.onEnableCompress(config, true);
        }
    }

    /**
     * 裁剪参数
     *
     * @return
     */
    private CropOptions getCropOptions() {
        // Returns null when cropping is off, matching the non-crop calls, which take no options.
        if (!isCrop) return null;
        int height = 200;
        int width = 200;
        // false asks TakePhoto not to use its own crop screen; the output is fixed at 200 by 200
        // pixels.
        boolean withWonCrop = false;
        CropOptions.Builder builder = new CropOptions.Builder();
        if (width > 0 && height > 0) {
            builder.setOutputX(width).setOutputY(height);
        }
        builder.setWithOwnCrop(withWonCrop);
        return builder.create();
    }

}
