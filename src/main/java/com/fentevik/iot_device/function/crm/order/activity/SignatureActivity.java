/*
 * Lets the user draw a signature and uploads it as a JPEG for one order. onCreate injects views,
 * reads the order id, places a PaintView in the content container, and then checks or requests
 * storage-write permission, which sets can_write_storage. Strokes build up in a Path while the
 * finger moves and are committed to a cached bitmap when it lifts. Confirming compresses that
 * bitmap to a temporary file on external storage, uploads it with the order id, deletes the file
 * on success and returns RESULT_OK. The back button opens a confirm dialog instead of closing.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 签名
 */

public class SignatureActivity extends Activity {

    @ViewInject(R.id.signature_content)
    private RelativeLayout content;
    @ViewInject(R.id.signature_sure)
    private TextView signature_sure;

    /**
     * Must be set before PaintView is constructed, because PaintView.init sizes its bitmap from
     * it; intiView keeps that order.
     */
    private Display display;
    private PaintView paintView;

    private ProgressDialog progressDialog;
    /**
     * This is the same object PaintView draws into, taken at submit time, not a copy.
     */
    private Bitmap bitmap;

    private String order_id;

    /**
     * Matched in onRequestPermissionsResult to recognise the reply to this screen's request.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Gates the whole submit path; without it completeSignature only shows a permission toast.
     */
    private boolean can_write_storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        order_id = getIntent().getStringExtra("order_id");

        intiView();

        // Runs after the view is built. Until a grant arrives, can_write_storage keeps its default
        // of false.
        getPersimmions();
    }


    private void intiView() {

        display = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        paintView = new PaintView(SignatureActivity.this);
        content.addView(paintView);

        paintView.requestFocus();
    }

    @OnClick({R.id.signature_back, R.id.signature_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signature_back:
                // 图片未保存,是否返回
                AppUtils.showFinishDialog(SignatureActivity.this, getString(R.string.edit_tips));
                break;
            case R.id.signature_sure:
                // 保存签名
                completeSignature();
                break;
            default:
                break;
        }
    }


    /**
     * Shows the progress dialog first, and every exit path hides it again. A canvas that was never
     * touched still yields a white bitmap, which is uploaded the same way.
     */
    private void completeSignature() {
        showLoading();
        bitmap = paintView.getCachebBitmap();
        if (can_write_storage){
            String path = createFile();
            if (path == null) {
                hideLoading();
                return;
            }
            File file = new File(path);

            Map<String, String> strMap = new HashMap<>();
            Map<String, File> fileMap = new HashMap<>();

            strMap.put("order_id", order_id);
            fileMap.put("file", file);

            // Sends order_id as a form field and the JPEG as the "file" part.
            HttpHelper.uploadFiles(SignatureActivity.this, ApiEndpoints.backupBaseUrl + "order/signature?", strMap, fileMap, 0, new HttpCallBackListener() {
                @Override
                public void success(int i, String s) {
                    hideLoading();
                    Toast.makeText(SignatureActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    if (can_write_storage){
                        // This is the same fixed path that createFile writes, so the upload's
                        // temporary copy is removed.
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "signature_temp.jpg");
                        if (file.exists()){
                            file.delete();
                        }
                    }

                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void failure() {
                    hideLoading();
                    Toast.makeText(SignatureActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(int errorCode) {
                    hideLoading();
                }
            });
        }
        else {
            hideLoading();
            Toast.makeText(getApplicationContext(), R.string.signature_permission, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoading() {
        // Dismisses any dialog still showing before the field is replaced, so an earlier dialog is
        // not left on screen without a reference.
        hideLoading();

        progressDialog = new ProgressDialog(SignatureActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.submiting));
        // Not cancelable, so the back key cannot dismiss it while the upload runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Writes to the fixed name signature_temp.jpg in the external storage root, replacing any
     * earlier file. The bitmap is compressed to memory at quality 100 and written in one call.
     * JPEG has no alpha channel, which is why the canvas is kept filled with white.
     */
    private String createFile() {
        String dir = Environment.getExternalStorageDirectory() + File.separator;
        String format = "jpg";
        String path = dir + "signature_temp" + "." + format;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] array = baos.toByteArray();
            if (array != null) {
                FileOutputStream fops = new FileOutputStream(new File(path));
                try {
                    fops.write(array);
                } finally {
                    // Closing in finally releases the file even if write throws; that IOException
                    // still reaches the outer catch, which returns null.
                    fops.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Null is returned if the write failed with an IOException.
        return path;
    }


    class PaintView extends View {

        private Paint paint;

        /**
         * Holds every finished stroke, while path holds only the stroke being drawn.
         */
        private Bitmap cachebBitmap;
        private Canvas cacheCanvas;
        /**
         * The last touch point, used as the control point of the next curve segment.
         */
        private float cur_x, cur_y;

        private Path path;

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        public PaintView(Context context) {
            super(context);
            init();
        }

        // 初始化
        private void init() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE); // 描边模式
            paint.setColor(Color.BLACK);

            path = new Path();
            // The bitmap is the display width by the height minus 50; for example, a 1080×1920
            // display gives 1080×1870.
            cachebBitmap = Bitmap.createBitmap(display.getWidth(),
                    display.getHeight() - 50, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(Color.WHITE);

        }

        // 清屏
        public void clear() {
            if (cacheCanvas != null) {
                // The shared Paint is switched to white to fill the canvas, then set back to black
                // so later strokes still draw in black.
                paint.setColor(Color.WHITE); // 设置背景白
                cacheCanvas.drawPaint(paint); // 将背景填充白
                paint.setColor(Color.BLACK);
                cacheCanvas.drawColor(Color.WHITE);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The cached strokes are drawn first and the live path on top, so a stroke shows
            // before the finger lifts.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        /**
         * Only grows the cache. For example, a 1080×1870 cache with a new 1080×1900 size becomes
         * 1080×1900 with the old image copied to the top-left. A smaller size returns early, so
         * strokes are never cropped.
         */
        protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= newWidth && curH >= newHeight) {
                return;
            }

            if (curW < newWidth) {
                curW = newWidth;
            }
            if (curH < newHeight) {
                curH = newHeight;
            }

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
                    Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            // A new bitmap is transparent, not white, so it is filled white before the old cache
            // is copied in.
            newCanvas.drawColor(Color.WHITE);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Curves from the previous point, used as control point, to the current point,
                    // which smooths the line compared with straight segments.
                    path.quadTo(cur_x, cur_y, x, y);
                    cur_x = x;
                    cur_y = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the stroke into the cache and empties the path, so onDraw no longer
                    // draws it separately.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
            }

            invalidate();
            // Returning true keeps MOVE and UP events coming after DOWN.
            return true;
        }

    }


    /**
     * 检查权限
     */
    private void checkPermission() {//外部存储权限
        PackageManager packageManager = getPackageManager();
        // Can only clear can_write_storage. The caller sets it to true first.
        boolean has_write_permission = (packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.fentevik.iot_device") == PackageManager.PERMISSION_GRANTED);
        if (!has_write_permission) {
            can_write_storage = false;
        }
    }

    /**
     * 动态申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // From API 23 the permission is checked at runtime. If it is missing, a request is sent
        // and the answer arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 文件读写权限
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {//有权限没有通过，需要申请
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {//说明权限都已经通过，可以做你想做的事情去
                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    can_write_storage = true;
                } else {
                    can_write_storage = false;
                }
            }

        } else {
            // Below API 23 the flag starts as true and is then cleared by checkPermission if the
            // package lacks the permission.
            can_write_storage = true;
            checkPermission();
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                // An empty result array, such as from an interrupted request, counts as a denial.
                // Only the first result is read because just one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    can_write_storage = true;
                } else {
                    can_write_storage = false;
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
