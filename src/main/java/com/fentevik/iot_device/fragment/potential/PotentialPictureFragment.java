/*
 * Shows a grid of pictures for the id passed in the host activity's intent, and lets the user add
 * more pictures or preview existing ones. onCreateView injects the views, reads the id and calls
 * refresh, which posts a request when the network is up. handleResponse turns the JSON into two
 * parallel lists, thumbUrls for the grid and picUrls for previews, then creates or updates the
 * adapter. The grid cell after the last picture opens the picker, and other cells open a preview.
 * Both actions go through EasyPermissions first. Network callbacks check the shared context field,
 * which onDetach sets to null.
 */
package com.fentevik.iot_device.fragment.potential;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserPictureBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PotentialPictureFragment extends Fragment implements BGASortableNinePhotoLayout2.Delegate,
        EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CODE_CHOOSE_PIC_PERMISSION = 30;

    private static final int REQUEST_CODE_PICK_PHOTO = 33;

    private static final int REQUEST_CODE_PHOTO_PREVIEW = 34;

    private static final int REQUEST_CODE_PREVIEW_PERMISSION = 35;

    @ViewInject(R.id.potential_pic_gv)
    private GridView picGridView;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    private Context context;

    private int potentialId;

    private RequestManager requestManager;

    private PotentialAddPicAdapter addPicAdapter;

    private UserPictureBean userPicture;

    /**
     * The server's picture records, refilled on each successful response.
     */
    private ArrayList<UserPictureBean.DataBean.PicBean> picBeans = new ArrayList<>();

    /**
     * Grid thumbnails; picker results are added here as well, so its size is the count of shown
     * pictures and the index of the add cell.
     */
    private ArrayList<String> thumbUrls = new ArrayList<>();

    /**
     * Full-size URLs, kept index-aligned with thumbUrls so a grid position also indexes the
     * preview list.
     */
    private ArrayList<String> picUrls = new ArrayList<>();

    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * When true, the picker is given a folder for photos taken with the camera; when false it gets
     * null.
     */
    private boolean cameraEnabled = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in a field so callbacks can tell, through a null check, whether the fragment is
        // still attached.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_potential_picture, container, false);
        ViewUtils.inject(this, view);
        // The loading overlay is part of the inflated layout, so injection must happen before this
        // lookup.
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        // The id has to be read before refresh, because requestPictures sends it.
        initData();
        refresh();
        return view;
    }

    private void refresh() {
        // Without a network the no-net layout is shown and no request is sent. The retry button
        // calls refresh again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            picGridView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            picGridView.setVisibility(View.VISIBLE);
            requestPictures();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PotentialPictureFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PotentialPictureFragment");
    }

    private void initData() {
        Intent intent = getActivity().getIntent();
        // Falls back to 0 when the intent has no id.
        potentialId = intent.getIntExtra("potential_id", 0);
        requestManager = Glide.with(context);
    }

    private void requestPictures() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(potentialId));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.userPicRecord, map, 0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String res) {
                        // A reply can arrive after onDetach, so a null context means the fragment
                        // is gone and the UI is left alone.
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        handleResponse(res);
                    }

                    @Override
                    public void error(HttpException e) {
                        if (context == null) {
                            return;
                        }
                        // Exception code 0 is handled like no connection and shows the retry
                        // layout. Any other code only shows a toast.
                        if (e.getExceptionCode() == 0) {
                            noNetLayout.setVisibility(View.VISIBLE);
                            picGridView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    protected void handleResponse(String res) {
        // The body is parsed twice: first as a generic envelope to read code and msg, then as the
        // full picture type only when the code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(res, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            userPicture = JSON.parseObject(res, UserPictureBean.class);
            // All three lists are cleared before refilling, so a retry replaces the pictures
            // instead of appending duplicates.
            picBeans.clear();
            thumbUrls.clear();
            picUrls.clear();
            picBeans.addAll(userPicture.data.pic);
            for (int i = 0; i < picBeans.size(); i++) {
                thumbUrls.add(picBeans.get(i).thumbUrl);
                picUrls.add(picBeans.get(i).url);
            }
            // The adapter is null on the first load and after onDestroyView, so it is then built
            // again and attached to the newly injected grid. Later loads only update the existing
            // adapter.
            if (addPicAdapter == null) {
                addPicAdapter = new PotentialAddPicAdapter(context, thumbUrls, requestManager,
                        userPicture.data.limit);
                picGridView.setAdapter(addPicAdapter);
            } else {
                addPicAdapter.update(thumbUrls);
            }
            // The listener reads thumbUrls.size() at click time. For example, with 4 pictures,
            // positions 0 to 3 preview a picture and position 4 opens the picker.
            picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell after the last picture is the "add" button
                    if (position == thumbUrls.size()) {
                        pickPicture();
                    } else {
                        previewPicture(position);
                    }
                }
            });
        } else if (commonRespBean.code == 404) {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_PHOTO) {
            // The picked images are added to both lists, so they show in the grid right away and
            // preview by their local paths. Nothing here sends them to the server.
            selectedPaths.addAll(BGAPhotoPickerActivity.getSelectedImages(data));
            thumbUrls.addAll(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            picUrls.addAll(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            addPicAdapter.update(thumbUrls);
        }
    }

    @OnClick(R.id.net_try)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                refresh();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next handleResponse create one bound to the new grid, not
        // the destroyed one.
        addPicAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to null so late network callbacks return early.
        context = null;
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        pickPicture();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

    }

    /**
     * EasyPermissions calls this method again after both permissions are granted, so the picker
     * opens without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CODE_CHOOSE_PIC_PERMISSION)
    private void pickPicture() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(context, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
            // The picker's maximum is the server limit minus the pictures already shown. For
            // example, a limit of 9 with 4 shown allows 5 more. userPicture is only set by a
            // successful response, and the add cell is only clickable after one.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(context, cameraEnabled ? takePhotoDir : null,
                    userPicture.data.limit - thumbUrls.size(), null, false), REQUEST_CODE_PICK_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, context.getResources().getString(R.string.choose_pic_permission),
                    REQUEST_CODE_CHOOSE_PIC_PERMISSION, perms);
        }
    }

    /**
     * Stores the tapped position, because the method called after the permission is granted takes
     * no arguments.
     */
    private int previewPosition;

    @AfterPermissionGranted(REQUEST_CODE_PREVIEW_PERMISSION)
    private void previewPendingPicture() {
        // Replays the last requested preview once storage permission is granted.
        previewPicture(previewPosition);
    }

    private void previewPicture(int position) {
        previewPosition = position;
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, perms)) {
            // One picture uses the single-URL preview. Several use the list preview opened at the
            // tapped index. An empty list opens nothing.
            if (picUrls.size() == 1) {
                startActivity(BGAPhotoPreviewActivity.newIntent(context, null, picUrls.get(position)));
            } else if (picUrls.size() > 1) {
                startActivity(BGAPhotoPreviewActivity.newIntent(context, null, picUrls, position));
            }
        } else {
            EasyPermissions.requestPermissions(this, context.getResources().getString(R.string.choose_pic_permission),
                    REQUEST_CODE_PREVIEW_PERMISSION, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A toast is shown only when the picker permission is denied. A denied preview permission
        // does nothing.
        if (requestCode == REQUEST_CODE_CHOOSE_PIC_PERMISSION) {
            Toast.makeText(context, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and the matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
