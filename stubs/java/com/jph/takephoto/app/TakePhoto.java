// Small working replacement for TakePhoto 4.x TakePhoto: written from this app's calls. Starts the
// system document picker, gallery or camera; the image that comes back is cut to the crop size,
// scaled and compressed to the CompressConfig, written as a JPEG (to the given file Uri, else the
// cache folder), and reported to the activity's takeSuccess; takeCancel when nothing was chosen.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhoto {
    private static final int REQUEST_TAKE_PHOTO = 0x3a01;
    private final TakePhotoActivity activity;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outputUri;
    private int limit;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /** The system picker and camera are always used here, so the options change nothing. */
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    /** Compression is done at once, so no dialog is shown while it runs. */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    public void onPickMultiple(int limit) {
        onPickMultipleWithCrop(limit, null);
    }

    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        start(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), null, options, limit);
    }

    /** Pick one image from the documents. */
    public void onPickFromDocuments() {
        onPickFromDocumentsWithCrop(null, null);
    }

    /** Pick one image from the documents and crop it. */
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), outPutUri, options, 1);
    }

    /** Pick one image from the gallery. */
    public void onPickFromGallery() {
        onPickFromGalleryWithCrop(null, null);
    }

    /** Pick one image from the gallery and crop it. */
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), outPutUri, options, 1);
    }

    public void onPickFromCapture(Uri outPutUri) {
        onPickFromCaptureWithCrop(outPutUri, null);
    }

    /**
     * Take a picture and crop it. The camera is asked for the picture it returns in the result
     * (no file Uri leaves the app), which is then written to outPutUri.
     */
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), outPutUri, options, 1);
    }

    private void start(Intent intent, Uri outPutUri, CropOptions options, int limit) {
        this.outputUri = outPutUri;
        this.cropOptions = options;
        this.limit = limit;
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            activity.takeCancel();
            return;
        }
        TResult result = new TResult();
        try {
            Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
            if (shot instanceof Bitmap) {
                result.getImages().add(save((Bitmap) shot, 0));
            }
            for (Uri uri : pickedUris(data)) {
                if (result.getImages().size() < limit) {
                    result.getImages().add(save(decode(uri), result.getImages().size()));
                }
            }
        } catch (IOException e) {
            activity.takeFail(result, e.getMessage());
            return;
        }
        if (result.getImages().isEmpty()) {
            activity.takeCancel();
        } else {
            activity.takeSuccess(result);
        }
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片: " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("不是图片: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private TImage save(Bitmap bitmap, int index) throws IOException {
        if (cropOptions != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, cropOptions.getOutputX(), cropOptions.getOutputY());
        }
        int quality = 100;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (compressConfig != null) {
            float scale = compressConfig.getMaxPixel() / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        }
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (compressConfig != null && bytes.size() > compressConfig.getMaxSize() && quality > 0);

        File file = index == 0 && outputUri != null && "file".equals(outputUri.getScheme())
                ? new File(outputUri.getPath())
                : new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return new TImage(file.getPath());
    }
}
