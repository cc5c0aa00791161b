/*
 * Collects a completion summary for an order, made of free text, a completion time from the last
 * 30 days and up to nine photos, and uploads it in one multipart request to the order-action
 * endpoint. The photo grid holds the images, and every add, delete or preview result copies its
 * list into mUpLoadImages, which submit reads. Photos are compressed into the app's image cache
 * directory before upload. The activity is its own HTTP listener, so success, error and failure
 * receive the result, dismiss the loading dialog and clear that cache. On a response code of 0 it
 * opens the service settings screen for the device and finishes with RESULT_OK.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.ServiceSettingActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.httphelp.LoadingDialog;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DateUtils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class OrderSummaryActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate, HttpCallBackListener ,  OnDateSetListener, EasyPermissions.PermissionCallbacks{
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.tv_complete_time)
    TextView tv_complete_time;
    @ViewInject(R.id.ll_complete_time)
    LinearLayout ll_complete_time;
    @ViewInject(R.id.snpl_moment_add_photos)
    private BGASortableNinePhotoLayout mPhotosSnpl;
    /**
     * Permission request code passed to EasyPermissions. It may share a value with
     * REQUEST_CODE_CHOOSE_PHOTO because permission results and activity results arrive through
     * separate callbacks.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private static final String EXTRA_MOMENT = "EXTRA_MOMENT";
    private String order_id;
    private String device_id;
    private int active;
    private TimePickerDialog mTimePickerDialog;
    private LoadingDialog dialogUtils;
    /**
     * Image paths to upload, copied from mPhotosSnpl after every change. It is null until the grid
     * first changes, and then no files are sent.
     */
    private ArrayList<String> mUpLoadImages;
    /**
     * Grid capacity. choicePhotoWrapper asks the picker only for the slots still free.
     */
    private int mMaxItemCount = 9;
    private boolean mTakePhoto = true;
    private boolean mEditable = true;
    private boolean mPlus = true;
    private boolean mSortable = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_summary;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        isEdit = true;

        tv_title.setText(getResources().getString(R.string.complete_conclusion));

        tv_complete_time.setText(DateUtils.formatMillisShort(System.currentTimeMillis()));

        order_id = getIntent().getStringExtra("order_id");
        device_id = getIntent().getStringExtra("device_id");
        // Action code posted as active, 9 when the intent carries none. device_id may be null and
        // is used only after a successful upload.
        active = getIntent().getIntExtra("active",9);
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_complete_time.setOnClickListener(this);

        // The grid is set up here and its delegate is this activity, so add, delete and tap events
        // reach the Delegate methods below.
        mPhotosSnpl.setMaxItemCount(mMaxItemCount);
        mPhotosSnpl.setEditable(mEditable);
        mPhotosSnpl.setPlusEnable(mPlus);
        mPhotosSnpl.setSortable(mSortable);

        mPhotosSnpl.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // Text is required. The time always holds a value from loadData, and photos are
                // optional.
                if(TextUtils.isEmpty(et_content.getText())){
                    Toast.makeText(getApplicationContext(), R.string.enter_content, Toast.LENGTH_SHORT).show();
                }else{
                    // Enabled again in success, error or failure, so a slow upload cannot be
                    // submitted twice.
                    tv_submit.setEnabled(false);
                    submitOrderActive();
                }
                break;
            case R.id.ll_complete_time:
                // One clock reading bounds the picker: the earliest time is now minus
                // 2,592,000,000 ms (30 days) and the latest is now.
                long now = System.currentTimeMillis();

                // 可选范围：30天前至今
                mTimePickerDialog = new TimePickerDialog.Builder()
                        .setCallBack(this)
                        .setCancelStringId(getResources().getString(R.string.cancle))
                        .setSureStringId(getResources().getString(R.string.sure))
                        .setTitleStringId(getResources().getString(R.string.time))
                        .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                        .setCyclic(false)
                        .setMinMillseconds(now - 2592000000L)
                        .setCurrentMillseconds(now)
                        .setMaxMillseconds(now)
                        .setThemeColor(getResources().getColor(R.color.bg_color))
                        .setType(Type.ALL)
                        .setWheelItemTextNormalColor(getResources().getColor(R.color.home_status_color))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.login_button_color))
                        .setWheelItemTextSize(12)
                        .build();
                mTimePickerDialog.show(getSupportFragmentManager(), "TimePickerDialogFragment");
                break;
        }
    }
    /**
     * Each submit stores a new LoadingDialog in dialogUtils, and the three listener callbacks
     * dismiss that same instance.
     */
    private void submitOrderActive() {
        dialogUtils = new LoadingDialog(this);
        dialogUtils.show();

        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("active", String.valueOf(active));
        params.put("reason", et_content.getText().toString());
        params.put("act_time",tv_complete_time.getText().toString());

        // Each selected image is compressed (quality argument 50) into the cache directory, named
        // by its index plus its original extension, and sent as part file<i>. For example, a third
        // path "/x/IMG_7.jpg" becomes cacheImgDir + "2.jpg" under key "file2". The index keeps
        // names unique even when two sources share a file name.
        Map<String, File> files = new HashMap();
        if(mUpLoadImages != null) {
            for (int i = 0; i < mUpLoadImages.size(); i++) {
                files.put("file" + String.valueOf(i), new File(AppUtils.compressImage(mUpLoadImages.get(i), MyApplication3.getInstance().cacheImgDir + i + mUpLoadImages.get(i).substring(mUpLoadImages.get(i).lastIndexOf("."), mUpLoadImages.get(i).length()), 50)));
            }
        }

        // Passing this as listener sends the result to success, error and failure below.
        HttpHelper.uploadFiles(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderActive, params, files, 1, this);
    }

    /**
     * Builds a dialog with no title bar that shows customView at the bottom edge, animated with
     * AnimFromBottom and stretched to the full screen width in pixels. Tapping outside it
     * dismisses it.
     */
    private Dialog createBottomDialog(Context context, View customView) {
        final Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(customView);
        dialog.setCanceledOnTouchOutside(true);
        // 设置窗口大小及位置
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimFromBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Handles the upload result. The button and loading dialog are released first, and then the
     * body is parsed as CommonRespBean.
     */
    @Override
    public void success(int statusCode, String response) {
        tv_submit.setEnabled(true);
        LogUtils.i("order active response:" + response);
        dialogUtils.dismiss();
        CommonRespBean object = JSON.parseObject(response, CommonRespBean.class);
        if(object != null){
            if(object.code == 0){
                Intent intent = new Intent(getApplicationContext(), ServiceSettingActivity.class);
                // air_id is device_id parsed as an int, or 0 when the extra was empty or absent.
                intent.putExtra("air_id", TextUtils.isEmpty(device_id)?0:Integer.valueOf(device_id));
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }else{
                // A non-zero code keeps the screen open and shows the server's msg, if there is
                // one, so the user can submit again.
                if(!TextUtils.isEmpty(object.msg)){
                    Toast.makeText(getApplicationContext(), object.msg, Toast.LENGTH_SHORT).show();
                }
            }
            // Compressed copies are removed once a response has parsed. error and failure below
            // clear the same directory, so each retry compresses afresh.
            AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
        }
    }

    @Override
    public void error(int statusCode) {
        tv_submit.setEnabled(true);
        dialogUtils.dismiss();
        AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
    }

    @Override
    public void failure() {
        tv_submit.setEnabled(true);
        dialogUtils.dismiss();
        AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
    }


    /**
     * Tapping the plus cell goes through the permission check before the picker opens.
     */
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // mUpLoadImages is read again after removal, so the next submit no longer sends the
        // deleted image.
        mPhotosSnpl.removeItem(position);
        mUpLoadImages = mPhotosSnpl.getData();
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview of the current grid with all images already selected, starting at the
        // tapped one. Its result comes back as REQUEST_CODE_PHOTO_PREVIEW.
        Intent photoPreviewIntent = BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false);
        startActivityForResult(photoPreviewIntent, REQUEST_CODE_PHOTO_PREVIEW);
    }

    /**
     * The annotation makes EasyPermissions call this method again once storage and camera are
     * granted for REQUEST_CODE_PERMISSION_PHOTO_PICKER, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void choicePhotoWrapper() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已经拥有存储和相机权限
            Intent photoPickerIntent = BGAPhotoPickerActivity.newIntent(this, mTakePhoto ? takePhotoDir : null, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false);
            startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            // 没有权限则申请权限
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission), REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied and the annotated choicePhotoWrapper.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode,  List<String> mPermission) {

    }

    /**
     * A denial only shows a toast and leaves the grid unchanged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> mPermission) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only when the user confirmed the selection.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // 获取选择返回的图片集合
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
            mUpLoadImages = mPhotosSnpl.getData();
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // 从预览界面返回后，刷新图片集合
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            // Read again after setData so submit sends the images still selected when the preview
            // closed. This branch runs for any result code.
            mUpLoadImages = mPhotosSnpl.getData();
        }
    }

    /**
     * Writes the picked time in the same format as the default, because the text is sent verbatim
     * as act_time.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millis) {
        tv_complete_time.setText(DateUtils.formatMillisShort(millis));
    }
}
