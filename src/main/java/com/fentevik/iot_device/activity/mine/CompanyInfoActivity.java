/*
 * Shows the signed-in user's company and personal details from the server, and lets an editor
 * change the company name, main manager, sub-managers and logo. loadCompanyInfo fetches the data
 * and showCompanyInfo fills the views. The canEdit value from the response gates the four edit
 * actions. Name and manager edits open CompanyInfoContentEditActivity, sub-manager edits open
 * PermissionManageActivity, and a RESULT_OK return from any of them reloads the data. A logo
 * change passes through a bottom dialog, permission checks and the take-photo helper to
 * takeSuccess, which uploads the image. On back, the picChanged and nameType flags go back to the
 * caller so it can tell what changed.
 */
package com.fentevik.iot_device.activity.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.CompanyInfoRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.takephoto.BaseTakePhotoActivity;
import com.fentevik.iot_device.function.crm.order.activity.takephoto.CustomHelper;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.httphelp.LoadingDialog;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Company information
 */
public class CompanyInfoActivity extends BaseTakePhotoActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * Used as the prefix of the request tag in loadCompanyInfo.
     */
    private static String TAG = "CompanyInfoActivity";
    /**
     * Result extra key for nameType, set in onBackPressed.
     */
    public static final String NAME_TYPE = "name_type";
    /**
     * Result extra key for picChanged, set in onBackPressed.
     */
    public static final String PIC_TYPE = "pic_type";

    /**
     * Request code shared by the logo preview and the gallery picker. onRequestPermissionsResult
     * tells them apart by whether the photo dialog is showing.
     */
    private static final int PERMISSION_PICK_REQUEST = 1;
    /**
     * Request code used only from the photo dialog's camera option.
     */
    private static final int PERMISSION_CAMERA_REQUEST = 2;

    /**
     * Becomes 1 after the company-name editor returns RESULT_OK (request 100) and is returned
     * under NAME_TYPE. It never goes back to 0.
     */
    private int nameType = 0;
    /**
     * Becomes 1 after a logo upload the server accepts (code 0), and is returned under PIC_TYPE.
     */
    private int picChanged = 0;
    /**
     * Starts at 1, so the edit rows respond before the first response arrives. showCompanyInfo
     * then replaces it with the server value.
     */
    private int canEdit = 1;    //可否编辑（1 可编辑。 0 不可编辑）

    @ViewInject(R.id.iv_back)
    ImageView backIcon;     //返回按钮
    @ViewInject(R.id.tv_title)
    TextView titleView;     //标题
    @ViewInject(R.id.rl_companyLogo)
    RelativeLayout companyLogoLayout;     //公司logo
    @ViewInject(R.id.iv_companyLogo)
    ImageView companyLogoView;     //公司logo
    @ViewInject(R.id.tv_companyName)
    TextView companyNameView;       //公司名称
    @ViewInject(R.id.tv_companyMainManager)
    TextView mainManagerView;   //公司负责人
    @ViewInject(R.id.tv_companySubManager)
    TextView subManagerView;    //公司子账号负责人
    @ViewInject(R.id.tv_mine_name)
    TextView nameView;      //姓名
    @ViewInject(R.id.tv_mine_phone)
    TextView phoneView;     //手机号码
    @ViewInject(R.id.tv_mine_depart)
    TextView departmentView;    //部门
    @ViewInject(R.id.iv_companyLogo_arrow)
    ImageView logoArrow;
    @ViewInject(R.id.iv_companyName_arrow)
    ImageView nameArrow;
    @ViewInject(R.id.iv_companyMainManager_arrow)
    ImageView mainManagerArrow;
    @ViewInject(R.id.iv_companySubManager_arrow)
    ImageView subManagerArrow;

    /**
     * Built on the first logo tap, then reused for every later tap.
     */
    private Dialog photoDialog;
    private CustomHelper takePhotoHelper;

    private LoadingDialog loadingDialog;
    /**
     * Guards the logo image so it loads once per page visit and not again on each reload after a
     * name or manager edit. A successful upload sets it back to true so the next reload fetches
     * the new logo.
     */
    private boolean logoNeedsLoad = true;
    private String companyName;
    private String mainManager;
    private String thumbSuffix;
    private String picUrl;
    private String extraInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_companyinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleView.setText(R.string.company_message);
        // The helper is set up against getTakePhoto() again each time the logo row is tapped.
        takePhotoHelper = CustomHelper.of();
    }

    @Override
    protected void loadData() {
        // Also called after each successful edit and logo upload to refresh the whole page.
        loadCompanyInfo();
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * 加载公司信息
     */
    private void loadCompanyInfo(){
        // Posts with no parameters. On success the JSON is shown only when it parses, code is 0
        // and data is present. Any other reply leaves the views as they were.
        HttpHelper.postRequestWithTag(getApplicationContext(), TAG + " getUserCompanyInfo:", ApiEndpoints.backupBaseUrl
                + ApiEndpoints.userCompanyInfo, null, 100, new HttpCallBackListener() {
            @Override
            public void success(int flag, String response) {
                CompanyInfoRespBean bean = JSON.parseObject(response, CompanyInfoRespBean.class);
                if (bean!=null && bean.code==0 && bean.data!=null){
                    showCompanyInfo(bean.data);
                }
            }

            @Override
            public void error(int flag) {
                // Only flag 404 is handled. It clears the stored mobile value, opens LoginActivity
                // and closes this screen. Other flags are ignored.
                switch (flag) {
                    case 404:
                        PrefsUtils.putValue(CompanyInfoActivity.this, "mobile", "");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * 展示公司信息
     */
    private void showCompanyInfo(CompanyInfoRespBean.DataBean info){
        // The arrows are only made visible here, never hidden, so a later reply with canEdit 0
        // leaves them showing.
        canEdit = info.canEdit;
        if (canEdit == 1){
            logoArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.VISIBLE);
            mainManagerArrow.setVisibility(View.VISIBLE);
            subManagerArrow.setVisibility(View.VISIBLE);
        }
        if (info.companyInfo != null) {
            thumbSuffix = info.companyInfo.thumb_suffix;
            picUrl = info.companyInfo.pic;
            // Flipped to false before loading, so later reloads skip the image until an upload
            // resets the flag.
            if (logoNeedsLoad) {
                logoNeedsLoad = false;
                ImageLoader.loadRounded(getApplicationContext(), info.companyInfo.pic,
                        companyLogoView, R.mipmap.icon_company_logo, 360);
            }
        }
        // Name and manager are updated only when non-empty. An empty value keeps both the old text
        // and the cached field sent to the editor.
        if (info.companyInfo != null && !TextUtils.isEmpty(info.companyInfo.name)) {
            companyName = info.companyInfo.name;
            companyNameView.setText(companyName);
        }
        if (info.companyInfo != null && !TextUtils.isEmpty(info.companyInfo.manager)) {
            mainManager = info.companyInfo.manager;
            mainManagerView.setText(mainManager);
        }
        // Joins the sub-manager names with commas and no trailing comma. For example, names A, B
        // and C give "A,B,C". An empty list gives "", which clears the view.
        if (info.childManager != null) {
            String content = "";
            for (int i=0; i<info.childManager.size(); i++) {
                if (i != info.childManager.size() -1) {
                    content += info.childManager.get(i).name + ",";
                } else {
                    content += info.childManager.get(i).name;
                }
            }
            subManagerView.setText(content);
        }
        // Each personal field is set only when present and non-empty. Otherwise the view keeps its
        // earlier text.
        if (info.personalInfo != null && !TextUtils.isEmpty(info.personalInfo.name)) {
            nameView.setText(info.personalInfo.name);
        }
        if (info.personalInfo != null && !TextUtils.isEmpty(info.personalInfo.mobile)) {
            phoneView.setText(info.personalInfo.mobile);
        }
        if (info.personalInfo != null && !TextUtils.isEmpty(info.personalInfo.departmentName)) {
            departmentView.setText(info.personalInfo.departmentName);
        }
    }

    /**
     * 创建底部弹出dialog框
     */
    private Dialog createBottomDialog(Context context, View view){
        // Builds a title-less dialog that closes on an outside tap and opens with the bottom-slide
        // animation. It is pinned to the bottom edge and is as wide as the display.
        Dialog dialog = new Dialog(context, R.style.BoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimFromBottom);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置dialog的宽度为当前手机屏幕的宽度
        wl.width = dm.widthPixels;
        window.setAttributes(wl);
        return dialog;
    }

    @Override
    @OnClick({R.id.iv_back, R.id.ll_companyName, R.id.ll_companyMainManager, R.id.ll_companySubManager, R.id.rl_companyLogo,
              R.id.iv_companyLogo, R.id.ll_serviceCarManager})
    public void onClick(View v) {
        // Back, preview and car manager always respond. The name, manager, sub-manager and logo
        // rows do nothing unless canEdit is 1.
        switch (v.getId()){
            case R.id.iv_back:  //返回
                onBackPressed();
                break;
            case R.id.iv_companyLogo: {  //预览公司logo
                // Preview needs storage permission. If it is missing, the request goes out with
                // PERMISSION_PICK_REQUEST, and onRequestPermissionsResult opens the preview once
                // granted because the photo dialog is not showing.
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    // Does nothing until a logo URL has arrived from the server.
                    if (!TextUtils.isEmpty(picUrl)) {
                        startActivity(BGAPhotoPreviewActivity.newIntent(this, null, picUrl, true));
                    }
                } else {
                    String content = getResources().getString(R.string.choose_pic_permission);
                    EasyPermissions.requestPermissions(this, content, PERMISSION_PICK_REQUEST, perms);
                }
                break;
            }
            case R.id.ll_companyName:   //公司名称
                if (canEdit == 1) {
                    // EXTRA_TYPE 0 makes the editor send the value as "name". Request code 100 is
                    // what marks nameType in onActivityResult.
                    Intent setCompanyName = new Intent(getApplicationContext(), CompanyInfoContentEditActivity.class);
                    setCompanyName.putExtra(CompanyInfoContentEditActivity.EXTRA_HINT_CONTENT,
                            getResources().getString(R.string.company_name));
                    setCompanyName.putExtra(CompanyInfoContentEditActivity.EXTRA_CONTENT, companyName);
                    setCompanyName.putExtra(CompanyInfoContentEditActivity.EXTRA_TYPE, 0);
                    startActivityForResult(setCompanyName, 100);
                }
                break;
            case R.id.ll_companyMainManager:    //公司负责人
                if (canEdit == 1) {
                    // EXTRA_TYPE 1 makes the editor send the value as "manager". Request code 101
                    // only triggers a reload.
                    Intent setMainManager = new Intent(getApplicationContext(), CompanyInfoContentEditActivity.class);
                    setMainManager.putExtra(CompanyInfoContentEditActivity.EXTRA_HINT_CONTENT,
                            getResources().getString(R.string.companyinfo_main_manager));
                    setMainManager.putExtra(CompanyInfoContentEditActivity.EXTRA_CONTENT, mainManager);
                    setMainManager.putExtra(CompanyInfoContentEditActivity.EXTRA_TYPE, 1);
                    startActivityForResult(setMainManager, 101);
                }
                break;
            case R.id.ll_companySubManager: //设置公司子管理员
                if (canEdit == 1) {
                    Intent setSubManager = new Intent(getApplicationContext(), PermissionManageActivity.class);
                    startActivityForResult(setSubManager, 102);
                }
                break;
            case R.id.rl_companyLogo:    //更换公司logo
                if (canEdit == 1) {
                    // A new timestamped jpg path under the external-storage temp folder is made
                    // for each tap. Its parent folder is created when missing.
                    File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    final Uri imageUri = Uri.fromFile(file);
                    // Applies the helper's settings to the take-photo instance before any capture
                    // or pick can start from the dialog.
                    takePhotoHelper.setConfig(getTakePhoto());
                    if (photoDialog == null) {
                        View photoView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_selectphoto_type, null);
                        photoView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The camera needs both storage and camera permission. When either
                                // is missing, the dialog stays open and the request goes out with
                                // PERMISSION_CAMERA_REQUEST for onRequestPermissionsResult to
                                // finish.
                                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                                if (EasyPermissions.hasPermissions(CompanyInfoActivity.this, perms)) {
                                    photoDialog.dismiss();
                                    takePhotoHelper.selectPicFromCamera(imageUri, getTakePhoto());
                                } else {
                                    String content = getResources().getString(R.string.choose_pic_permission);
                                    EasyPermissions.requestPermissions(CompanyInfoActivity.this, content, PERMISSION_CAMERA_REQUEST, perms);
                                }
                            }
                        });
                        photoView.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The gallery needs only storage permission. A missing permission
                                // is requested under PERMISSION_PICK_REQUEST while the dialog is
                                // still showing, which routes the grant to the picker instead of
                                // the preview.
                                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                if (EasyPermissions.hasPermissions(CompanyInfoActivity.this, perms)) {
                                    photoDialog.dismiss();
                                    takePhotoHelper.selectPicFromFile(imageUri, getTakePhoto(), 1);
                                } else {
                                    String content = getResources().getString(R.string.choose_pic_permission);
                                    EasyPermissions.requestPermissions(CompanyInfoActivity.this, content, PERMISSION_PICK_REQUEST, perms);
                                }
                            }
                        });
                        photoView.findViewById(R.id.tv_repair).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This option only closes the dialog.
                                photoDialog.dismiss();
                            }
                        });
                        photoDialog = createBottomDialog(this, photoView);
                    }
                    photoDialog.show();
                }
                break;
            case R.id.ll_serviceCarManager: //售后车管理
                // Opens with no canEdit check.
                startActivity(new Intent(this, CarManagerActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, even when nothing changed. In that case both flags are still
        // 0.
        Intent extraChanged = new Intent();
        extraChanged.putExtra(PIC_TYPE, picChanged);
        extraChanged.putExtra(NAME_TYPE, nameType);
        setResult(RESULT_OK, extraChanged);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns reload. Only the company-name editor also sets nameType.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 100:   //公司名称编辑
                    nameType = 1;
                    loadData();
                    break;
                case 101:   //公司负责人编辑
                    loadData();
                    break;
                case 102:   //设置公司子管理员
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions dispatch to onPermissionsGranted and onPermissionsDenied. The
        // branches below then start the preview, picker or camera for the matching request code
        // once every requested permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Stops on denial. onPermissionsDenied shows the toast.
        if (requestCode == PERMISSION_PICK_REQUEST) {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            // A grant with no visible photo dialog means the request came from the logo preview,
            // so the preview opens.
            if (photoDialog == null || !photoDialog.isShowing()) {
                if (!TextUtils.isEmpty(picUrl)) {
                    startActivity(BGAPhotoPreviewActivity.newIntent(this, null, picUrl, true));
                }
                return;
            }
            // A new temp path is built here because the one made in onClick is out of reach.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            final Uri imageUri = Uri.fromFile(file);
            photoDialog.dismiss();
            takePhotoHelper.selectPicFromFile(imageUri, getTakePhoto(), 1);
        } else if (requestCode == PERMISSION_CAMERA_REQUEST) {
            // This request only comes from the dialog's camera option, so photoDialog already
            // exists when it is granted.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                return;
            }
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            final Uri imageUri = Uri.fromFile(file);
            photoDialog.dismiss();
            takePhotoHelper.selectPicFromCamera(imageUri, getTakePhoto());
        }
    }

    /**
     * Granted permissions are acted on in onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Picks the toast by request code. Codes other than these two show nothing.
        if (requestCode == PERMISSION_PICK_REQUEST) {
            Toast.makeText(this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        } else if (requestCode == PERMISSION_CAMERA_REQUEST) {
            Toast.makeText(this, R.string.refuse_camera_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传公司logo图片
     */
    private void uploadCompanyLogo(final Map<String, File> paramsFile){
        // The loading dialog is made once and reused across uploads.
        if (loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        // Sends the image as a multipart file with no text parameters. Each outcome below
        // dismisses the loading dialog first.
        HttpHelper.uploadFiles(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.userModCompanyInfo,
                null, paramsFile, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int interfaceCode, String response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        CommonRespBean bean = JSON.parseObject(response, CommonRespBean.class);
                        // On code 0, the logo is marked changed and reloaded. Otherwise the server
                        // message is shown. Either way the temp image is then deleted, but only
                        // when the reply parsed.
                        if (bean != null) {
                            if (bean.code == 0) {
                                picChanged = 1;
                                logoNeedsLoad = true;
                                loadData();
                            } else {
                                Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
                            }
                            if (paramsFile.get("file").getAbsoluteFile().exists()) {
                                paramsFile.get("file").getAbsoluteFile().delete();
                            }
                        }
                    }

                    @Override
                    public void error(int errorFlag) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Network and failure paths show the same upload-failed toast and delete
                        // the temp image.
                        Toast.makeText(getApplication(), R.string.upload_fail, Toast.LENGTH_SHORT).show();
                        if (paramsFile.get("file").getAbsoluteFile().exists()) {
                            paramsFile.get("file").getAbsoluteFile().delete();
                        }
                    }

                    @Override
                    public void failure() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getApplication(), R.string.upload_fail, Toast.LENGTH_SHORT).show();
                        if (paramsFile.get("file").getAbsoluteFile().exists()) {
                            paramsFile.get("file").getAbsoluteFile().delete();
                        }
                    }
                });
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first image is used. Its compressed path is stored under "file", the key the
        // upload callbacks read to delete the temp file afterwards.
        ArrayList<TImage> images = result.getImages();
        Map<String, File> paramsFile = new HashMap<String, File>();
        paramsFile.put("file", new File(images.get(0).getCompressPath()));
        uploadCompanyLogo(paramsFile);
    }
}
