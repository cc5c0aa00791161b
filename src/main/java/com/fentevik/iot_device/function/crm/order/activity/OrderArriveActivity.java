/*
 * Lets a user record that an order was reached by entering a required note, choosing a time within
 * the last 30 days and attaching up to nine photos, then uploads it all in one multipart request.
 * Photos are managed by the sortable nine-photo layout, which forwards add, delete and tap events
 * back here; the gallery picker and preview screens return their selections through
 * onActivityResult. On submit, each chosen image is compressed into the app's cache image
 * directory and sent with the form fields. The shared HTTP callbacks re-enable the submit button,
 * dismiss the loading dialog and usually delete that cache directory.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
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
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.takephoto.CustomHelper;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.httphelp.LoadingDialog;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DateUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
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

/**
 * Submits an "arrived" activity for an order, with a note, a time and optional photos.
 */

public class OrderArriveActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate, HttpCallBackListener, OnDateSetListener, EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;

    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private static final String EXTRA_MOMENT = "EXTRA_MOMENT";


    /**
     * Copy of the photo layout's paths, refreshed after every add, delete or preview result. It
     * stays null until the first photo change, and in that case submitOrderActive sends no file
     * parts.
     */
    private ArrayList<String> mUpLoadImages;

    /**
     * Upper limit for the photo layout; the picker is only asked for this number minus the photos
     * already shown.
     */
    private int mMaxItemCount = 9;

    private boolean mTakePhoto = true;

    private boolean mEditable = true;

    private boolean mPlus = true;

    private boolean mSortable = true;

    @ViewInject(R.id.ll_complete_time)
    LinearLayout ll_complete_time;

    @ViewInject(R.id.tv_complete_time)
    TextView tv_complete_time;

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

    @ViewInject(R.id.snpl_moment_add_photos)
    private BGASortableNinePhotoLayout mPhotosSnpl;

    private LoadingDialog dialogUtils;

    private CustomHelper customHelper;

    private String order_id;

    private Dialog mDialog;

    private TimePickerDialog mTimePickerDialog;

    /**
     * Order activity code sent to the server, taken from the intent (defaults to 10).
     */
    private int active;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_arrive;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    /**
     * Reads the order id and activity code from the launching intent and fills the time label with
     * the current time. A user who never opens the picker therefore submits the moment the screen
     * was loaded.
     */
    @Override
    protected void loadData() {
        isEdit = true;
        tv_title.setText(getResources().getString(R.string.arrived));

        tv_complete_time.setText(DateUtils.formatMillisShort(System.currentTimeMillis()));
        order_id = getIntent().getStringExtra("order_id");
        active = getIntent().getIntExtra("active", 10);
        customHelper = CustomHelper.of();
    }

    /**
     * All three clickable views route into onClick. The photo layout gets its limits and this
     * activity as its delegate, so its add, delete and tap events reach the callbacks below.
     */
    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_complete_time.setOnClickListener(this);
        mPhotosSnpl.setMaxItemCount(mMaxItemCount);
        mPhotosSnpl.setEditable(mEditable);
        mPhotosSnpl.setPlusEnable(mPlus);
        mPhotosSnpl.setSortable(mSortable);
        mPhotosSnpl.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:

                onBackPressed();
                break;

            case R.id.ll_complete_time:
//                进入时间查看界面
                long now = System.currentTimeMillis();

                // The window runs from 30 days before now up to now. The trailing L makes the
                // final multiplication long: 30*24*60*60 is 2,592,000 as an int, and times 1000L
                // gives 2,592,000,000 ms, which would overflow an int.
                mTimePickerDialog = new TimePickerDialog.Builder()
                        .setCallBack(this)
                        .setCancelStringId(getResources().getString(R.string.cancle))
                        .setSureStringId(getResources().getString(R.string.sure))
                        .setTitleStringId(getResources().getString(R.string.time))
                        .setToolBarTextColor(getResources().getColor(R.color.login_button_color))
                        .setCyclic(false)
                        .setMinMillseconds(now - 30 * 24 * 60 * 60 * 1000L)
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
            case R.id.tv_submit:
                // Only the note is checked here, because the time label always holds a value from
                // loadData or onDateSet.
                if (TextUtils.isEmpty(et_content.getText())) {
                    Toast.makeText(getApplicationContext(), R.string.enter_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until success, error or failure re-enables it, so a
                // second tap cannot send a duplicate request while the upload is running.
                tv_submit.setEnabled(false);
                submitOrderActive();

                break;
            default:
                break;
        }

    }

    /**
     * Sends the order id, the activity code, the note and the displayed time text as form fields,
     * with each selected photo attached as a separate file part.
     */
    private void submitOrderActive() {
        dialogUtils = new LoadingDialog(this);
        dialogUtils.show();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("active", String.valueOf(active));
        map.put("reason", et_content.getText().toString());
        map.put("act_time", tv_complete_time.getText().toString());
        Map<String, File> fileMap = new HashMap<>();
        if (null != mUpLoadImages) {
            for (int i = 0; i < mUpLoadImages.size(); i++) {
                // The compressed copy is named by its index plus the source's extension from the
                // last dot onward. For example, "/sdcard/DCIM/a.jpg" at index 0 becomes
                // cacheImgDir + "0.jpg", and it is keyed "file0" in the file map.
                File file = new File(AppUtils.compressImage(mUpLoadImages.get(i), MyApplication3.getInstance().cacheImgDir + i + mUpLoadImages.get(i).substring(mUpLoadImages.get(i).lastIndexOf("."), mUpLoadImages.get(i).length()), 50));
                fileMap.put("file" + i, file);
            }
        }
        // The result arrives through success, error or failure on this activity.
        HttpHelper.uploadFiles(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.orderActive, map, fileMap, 1, this);
    }

    /**
     * Code 0 closes the screen with RESULT_OK so the caller can refresh. Any other code leaves the
     * user on the form and shows the server message if one is present.
     */
    @Override
    public void success(int type, String str) {
        tv_submit.setEnabled(true);
        LogUtils.i("order active response:" + str);
        dialogUtils.dismiss();
        CommonRespBean commonRespBean = JSON.parseObject(str, CommonRespBean.class);
        if (null != commonRespBean) {
            if (commonRespBean.code == 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                if (!TextUtils.isEmpty(commonRespBean.msg)) {
                    Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }
            // The compressed copies are removed only when the response parses to a bean. A null
            // parse result leaves them in the cache directory.
            AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
        }
    }

    @Override
    public void error(int code) {
        tv_submit.setEnabled(true);
        dialogUtils.dismiss();
        AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
        // A 404 is treated as a lost session: the stored mobile value is cleared and the user is
        // sent to the login screen, replacing this one.
        if (code == 404) {
            PrefsUtils.putValue(OrderArriveActivity.this, "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    @Override
    public void failure() {
        tv_submit.setEnabled(true);
        dialogUtils.dismiss();
        AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    /**
     * The layout removes the photo itself; the list is then re-read so the next submit skips the
     * deleted photo.
     */
    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mPhotosSnpl.removeItem(position);
        mUpLoadImages = mPhotosSnpl.getData();
    }

    /**
     * Opens the preview with the current photos as both the full set and the selection, starting
     * at the tapped one. Its result replaces the layout's data in onActivityResult.
     */
    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(),
                models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    /**
     * When EasyPermissions reports that this request code was granted, the annotation runs this
     * method again, so the picker opens right after the user allows access.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

            // Requests only the free slots. For example, with 9 allowed and 3 shown, the picker
            // may return at most 6. The camera directory is passed only when mTakePhoto is set.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, mTakePhoto ? takePhotoDir : null, mPhotosSnpl.getMaxItemCount()
                    - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission), REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the AfterPermissionGranted annotation already reopens the picker.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, getResources().getString(R.string.refuse_picture_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker branch needs RESULT_OK, so cancelling it adds nothing. New paths are appended
        // after the existing photos.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
            mUpLoadImages = mPhotosSnpl.getData();
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // The preview's selection is applied whatever result it returns
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            mUpLoadImages = mPhotosSnpl.getData();

        }
    }

    /**
     * The chosen time replaces the label, and that label text is exactly what submitOrderActive
     * sends as act_time.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        tv_complete_time.setText(DateUtils.formatMillisShort(millseconds));
    }
}
