/*
 * Shows and edits the picture set stored on the server for one record, whose id arrives as the
 * intent extra "potential_id". onCreate fetches the list and handlePictureData picks a mode: a
 * read-only grid when pictures exist, or an editable grid with an add cell when there are none.
 * Edits are kept in shared lists: thumbUrls and picUrls run parallel to the grid positions,
 * localPaths holds newly picked files and deletedKey holds keys of removed server pictures.
 * Pressing save with pending changes sends both in a single multipart upload, after which the
 * activity finishes. Permission prompts store the requested action in pendingAction so it can
 * resume after the user answers.
 */
package com.fentevik.iot_device.activity.potential;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout2;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.potential.PotentialAddPicAdapter;
import com.fentevik.iot_device.adapter.potential.PotentialShowPicAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserPictureBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PotentialPicActivity extends Activity implements BGASortableNinePhotoLayout2.Delegate, EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the runtime permission dialog raised by checkAndRequestPermissions;
     * onRequestPermissionsResult matches on it to resume the pending pick or preview.
     */
    private final int cameraRequestCode = 127;

    /**
     * Request codes given to EasyPermissions; its callback reruns the method annotated with the
     * same code once every listed permission is granted.
     */
    private static final int PICK_PERMISSION_REQUEST = 30;
    /**
     * Result code for the photo picker, checked in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 33;
    private static final int EXTRA_REQUEST_CODE = 34;
    private static final int PREVIEW_PERMISSION_REQUEST = 35;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.potential_pic_gv)
    private GridView picGridView;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    private RequestManager glideManager;

    private String imagePath;
    private PotentialAddPicAdapter addPicAdapter;
    private PotentialShowPicAdapter showPicAdapter;
    /**
     * Server pictures still kept, in server order; they fill the first positions of the grid, so a
     * position below picBeans.size() refers to a server picture.
     */
    private ArrayList<UserPictureBean.DataBean.PicBean> picBeans = new ArrayList<>();
    /**
     * Thumbnail sources shown by the grid adapters, with server thumbnails first and newly picked
     * local paths appended after them.
     */
    private ArrayList<String> thumbUrls = new ArrayList<>();
    /**
     * Full-size sources at the same indices as thumbUrls, used for preview; both lists must be
     * changed together or previews open the wrong image.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    /**
     * Local files picked in this session that still need uploading; emptied only by deletion in
     * the grid.
     */
    private ArrayList<String> localPaths = new ArrayList<>();
    private int potentialId;
    /**
     * True when the grid shows the add/delete adapter and the save button reads "save"; false for
     * the read-only grid with an "edit" button.
     */
    private boolean editing;
    /**
     * Keys of server pictures the user removed, sent as JSON on save.
     */
    private ArrayList<String> deletedKey = new ArrayList<>();
    private UserPictureBean pictureBean;
    private boolean takePhtotEnabled = true;
    /**
     * Action to resume after a permission answer: 1 opens the picker, 2 previews the picture at
     * pendingIndex.
     */
    private int pendingAction;
    private int pendingIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, a saved image path is put back into the upload list.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("imgPath");
            if (savedPath != null) {
                localPaths.add(savedPath);
            }
        }
        setContentView(R.layout.activity_potential_pic);
        // Views are injected only after setContentView, and the fields read below depend on it.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(PotentialPicActivity.this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.pic_db));
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);

        // initData must run before checkNetwork because fetchPictures sends potentialId.
        initData();
        checkNetwork();
        // The fetch is asynchronous, so editing is still false here and only the preview listener
        // is installed; handlePictureData calls this again once the mode is known.
        setItemListeners();
    }

    private void initData() {
        potentialId = getIntent().getIntExtra("potential_id", 0);
        glideManager = Glide.with(this);
    }

    /**
     * Installs grid listeners that match the current mode; in edit mode it needs addPicAdapter to
     * exist, which holds once handlePictureData or the edit button has created it.
     */
    private void setItemListeners() {
        if (editing) {
            addPicAdapter.setOnDelPictureListener(new PotentialAddPicAdapter.OnDelPictureListener() {
                @Override
                public void onPictureDelete(View v, int position) {
                    // A position inside the server range records the picture's key once and drops
                    // its bean; positions past that range are local picks and leave picBeans
                    // alone.
                    if (position < picBeans.size() && !deletedKey.contains(picBeans.get(position).key)) {
                        deletedKey.add(picBeans.get(position).key);
                        picBeans.remove(position);
                    }
                    // If the removed cell held a newly picked local file, it is taken out of the
                    // upload list so save will not send it.
                    if (localPaths.contains(addPicAdapter.getItem(position))) {
                        localPaths.remove(addPicAdapter.getItem(position));
                    }
                    // The parallel lists are trimmed at the same index so grid positions stay
                    // aligned with preview URLs.
                    thumbUrls.remove(position);
                    picUrls.remove(position);
                    addPicAdapter.notifyDataSetChanged();
                }
            });
            picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the picture count is the cell after the last picture,
                    // which is handled as the add button; with 3 pictures, position 3 opens the
                    // picker.
                    if (position == thumbUrls.size()) {
                        pendingAction = 1;
                        // From Android 6.0 onward, camera and storage permissions are checked at
                        // runtime first, and the action resumes through pendingAction.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkAndRequestPermissions();
                        } else {
                            pickPictures();
                        }
                    } else {
                        pendingAction = 2;
                        pendingIndex = position;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkAndRequestPermissions();
                        } else {
                            previewPicture(position);
                        }
                    }
                }
            });
        } else {
            // The read-only grid only previews; every tap stores the index before any permission
            // prompt so it can resume afterwards.
            picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pendingAction = 2;
                    pendingIndex = position;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndRequestPermissions();
                    } else {
                        previewPicture(position);
                    }
                }
            });
        }
    }

    /**
     * Offline, the loading and grid views give way to the no-network layout, whose retry button
     * calls this method again.
     */
    private void checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.GONE);
            picGridView.setVisibility(View.VISIBLE);
            fetchPictures();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            picGridView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fetchPictures() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(potentialId));
        // Posts the record id and handles the reply on the callback; the tag 0 is not read by
        // either branch.
        HttpHelper.postRequestWithCallback2(PotentialPicActivity.this, ApiEndpoints.backupBaseUrl + ApiEndpoints.userPicRecord, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int tag, String result) {
                loadingLayout.setVisibility(View.GONE);
                handlePictureData(result);
            }

            @Override
            public void error(HttpException exception) {
                // An exception code of 0 is handled as having no connection and shows the retry
                // layout; any other code only shows a toast and leaves the grid as it is.
                if (exception.getExceptionCode() == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    picGridView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(PotentialPicActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Response code 0 loads the pictures, 404 sends the user back to login after clearing the
     * stored "mobile" value, and any other code shows the server message.
     */
    protected void handlePictureData(String result) {
        CommonRespBean respBean = JSON.parseObject(result, CommonRespBean.class);
        if (respBean.code == 0) {
            pictureBean = JSON.parseObject(result, UserPictureBean.class);
            picBeans.clear();
            // The server's picture limit, read from pictureBean.data.limit, later caps how many
            // files the picker may add.
            picBeans.addAll(pictureBean.data.pic);
            //有照片
            if (picBeans.size() > 0) {
                // Existing pictures open in view mode; the edit button switches to the add adapter
                // over the same thumbUrls list.
                editing = false;
                saveButton.setText(getResources().getString(R.string.edit));
                for (int i = 0; i < picBeans.size(); i++) {
                    thumbUrls.add(picBeans.get(i).thumbUrl);
                    picUrls.add(picBeans.get(i).url);
                }
                if (showPicAdapter == null) {
                    showPicAdapter = new PotentialShowPicAdapter(this, thumbUrls);
                    picGridView.setAdapter(showPicAdapter);
                } else {
                    showPicAdapter.update(thumbUrls);
                }
                //没照片
            } else {
                // With no pictures yet, the screen opens straight in edit mode so the user can add
                // pictures without pressing edit.
                editing = true;
                saveButton.setText(getResources().getString(R.string.save));
                for (int i = 0; i < picBeans.size(); i++) {
                    thumbUrls.add(picBeans.get(i).thumbUrl);
                    picUrls.add(picBeans.get(i).url);
                }
                if (addPicAdapter == null) {
                    addPicAdapter = new PotentialAddPicAdapter(this, thumbUrls, glideManager, pictureBean.data.limit);
                    picGridView.setAdapter(addPicAdapter);
                } else {
                    addPicAdapter.update(thumbUrls);
                }
            }
            // Listeners are rebuilt because the mode and adapter may have changed since onCreate.
            setItemListeners();
        } else if (respBean.code == 404) {
            Toast.makeText(PotentialPicActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(PotentialPicActivity.this, "mobile", "");
            startActivity(new Intent(PotentialPicActivity.this, LoginActivity.class));
            finish();
        } else {
            Toast.makeText(PotentialPicActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the picker's selection to the upload list and both display lists, so new items
        // follow the server pictures at the end of the grid.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_REQUEST) {
            localPaths.addAll(BGAPhotoPickerActivity.getSelectedImages(data));
            thumbUrls.addAll(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            picUrls.addAll(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            addPicAdapter.update(thumbUrls);
        }
    }

    /**
     * Opens the picker when the add cell of the nine-photo layout is tapped.
     */
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        pickPictures();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

    }

    /**
     * Requires both storage and camera; when one is missing, EasyPermissions asks and reruns this
     * method after both are granted.
     */
    @AfterPermissionGranted(PICK_PERMISSION_REQUEST)
    private void pickPictures() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
            // The picker may add only the remaining slots; with a limit of 9 and 4 pictures shown
            // it allows 5 more. The photo directory is passed only while takePhtotEnabled is true,
            // otherwise null.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhtotEnabled ? takePhotoDir : null, pictureBean.data.limit - thumbUrls.size(), null, false), PICK_IMAGE_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission), PICK_PERMISSION_REQUEST, perms);
        }
    }

    /**
     * Previewing needs storage access, since downloadDir sits on external storage.
     */
    @AfterPermissionGranted(PREVIEW_PERMISSION_REQUEST)
    private void previewPicture(int position) {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // One picture opens the single-image preview; several open the paged preview starting
            // at the tapped index; an empty list opens nothing.
            if (1 == picUrls.size()) {
                startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, picUrls.get(position)));
            } else if (picUrls.size() > 1) {
                startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, picUrls, position));
            }
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission), PREVIEW_PERMISSION_REQUEST, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a refused pick gets a toast; a refused preview fails silently.
        if (requestCode == PICK_PERMISSION_REQUEST) {
            Toast.makeText(this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it rerun the annotated methods for its own request
        // codes 30 and 35.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            case cameraRequestCode: {
                // If request is cancelled, the result arrays are empty.

                if (pendingAction == 2 && EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    previewPicture(pendingIndex);
                } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (pendingAction == 1) {
                        pickPictures();
                    } else if (pendingAction == 2) {
                        previewPicture(pendingIndex);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores imagePath under the key that onCreate reads back; a null value is skipped on
        // restore.
        outState.putString("imgPath", imagePath);
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_save2:
                // A null pictureBean means the fetch never succeeded, so there is nothing to edit
                // or save.
                if (pictureBean != null && pictureBean.data != null) {
                    if (editing) {
                        // Saving with nothing added and nothing deleted skips the network and
                        // closes the screen as a success.
                        if (localPaths.size() > 0 || deletedKey.size() > 0) {
                            uploadPictures();
                        } else {
                            Toast.makeText(PotentialPicActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // From view mode, the same button switches to edit mode and turns into the
                        // save button.
                        editing = true;
                        saveButton.setText(getResources().getString(R.string.save));
                        if (addPicAdapter == null) {
                            addPicAdapter = new PotentialAddPicAdapter(this, thumbUrls, glideManager, pictureBean.data.limit);
                            picGridView.setAdapter(addPicAdapter);
                        } else {
                            addPicAdapter.update(thumbUrls);
                        }
                    }
                    // Listeners must be reattached after the adapter or mode changes, or grid taps
                    // keep the old behaviour.
                    setItemListeners();
                } else {
                    Toast.makeText(PotentialPicActivity.this, R.string.customer_not_exist, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.net_try:
                checkNetwork();
                break;
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for them together under
     * cameraRequestCode; when nothing is missing it resumes the pending action at once.
     */
    @TargetApi(23)
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), cameraRequestCode);
            } else if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (pendingAction == 1) {
                    pickPictures();
                } else if (pendingAction == 2) {
                    previewPicture(pendingIndex);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void uploadPictures() {
        // The save button stays disabled and a non-cancelable dialog is shown until a callback
        // runs, which blocks a second upload.
        AppUtils.setTextEnabled(this, saveButton, false);
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, File> files = new HashMap<String, File>();
        params.put("id", String.valueOf(potentialId));
        params.put("from", "customer");
        if (deletedKey.size() > 0) {
            // Deleted keys travel as a JSON array, for example two removals become ["k1","k2"].
            params.put("deleteKeyJson", JSON.toJSONString(deletedKey));
        }
        for (int i = 0; i < localPaths.size(); i++) {
            // Each local file is compressed into the cache directory under its list index plus its
            // original extension, and added as form field "file" plus that index; index 1 with
            // "/sdcard/a.jpg" becomes cacheImgDir + "1.jpg" under field "file1".
            File compressFile = new File(AppUtils.compressImage(localPaths.get(i), MyApplication3.getInstance().cacheImgDir + i + localPaths.get(i).substring(localPaths.get(i).lastIndexOf("."), localPaths.get(i).length()), 50));
            files.put("file" + i, compressFile);
        }
        // Sends the record id, the source "customer", any deleted keys and all compressed files in
        // one multipart request.
        HttpHelper.uploadFiles(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.fileUploadPic, params, files, 0, new HttpCallBackListener() {
            @Override
            public void success(int tag, String result) {
                // On success the screen closes, so the lists need no reset.
                editing = false;
                AppUtils.setTextEnabled(PotentialPicActivity.this, saveButton, true);
                dismissProgressDialog();
                Toast.makeText(PotentialPicActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void error(int tag) {
                // Keeps edit mode and the pending lists, so pressing save again retries with the
                // same changes.
                editing = true;
                saveButton.setText(getResources().getString(R.string.save));
                AppUtils.setTextEnabled(PotentialPicActivity.this, saveButton, true);
                dismissProgressDialog();
            }

            @Override
            public void failure() {
                editing = true;
                saveButton.setText(getResources().getString(R.string.save));
                AppUtils.setTextEnabled(PotentialPicActivity.this, saveButton, true);
                dismissProgressDialog();
                Toast.makeText(PotentialPicActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The single progress dialog shown during upload; it is replaced each time showProgressDialog
     * runs.
     */
    private ProgressDialog progressDialog;

    private void showProgressDialog() {
        // Any earlier dialog is closed before a new one is created, so dialogs never stack.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.submiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Safe to call when no dialog was ever shown or it has already been closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
