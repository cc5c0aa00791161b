/*
 * Creates or edits a business record, with fields for name, customer, deal estimate, follower,
 * notes and pictures. It first loads the option lists from the server and, when an id is passed
 * in, the existing record, then lets the user fill each field through dialogs, date pickers and
 * sub-screens. Saving is a chain: submitBusiness posts the fields, and only if that succeeds does
 * uploadPictures send new local images and the keys of removed server images for the returned id.
 * Each of the three requests carries the same common fields and an MD5 signature computed from a
 * parallel map of the same values plus a salt. Pictures live in parallel lists that the grid, the
 * preview and the upload read, so every add or delete must touch each list at the same index.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.fentevik.iot_device.adapter.AddPictureAdapter;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForIndustry;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.BusinessDetailBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.SampleBean2;
import com.fentevik.iot_device.bean.UploadPicBean;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.MyGridView;
import com.fentevik.iot_device.view.YearDatePickerDialog;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the delegate of the sortable photo layout and receives EasyPermissions callbacks. Only
 * the add-item delegate method does any work.
 */
public class ModBusinessActivity extends Activity implements BGASortableNinePhotoLayout2.Delegate, EasyPermissions.PermissionCallbacks {

    /**
     * ViewUtils.inject in onCreate fills these view fields, so they are null until that call.
     */
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    @ViewInject(R.id.crm_fragment_tv1)
    private TextView nameText;
    @ViewInject(R.id.crm_fragment_tv2)
    private TextView customerTypeText;
    @ViewInject(R.id.crm_fragment_tv3)
    private TextView statusText;
    @ViewInject(R.id.crm_fragment_tv4)
    private TextView companyText;
    @ViewInject(R.id.crm_fragment_tv5)
    private TextView levelText;
    @ViewInject(R.id.crm_fragment_tv6)
    private TextView industryText;
    @ViewInject(R.id.crm_fragment_tv7)
    private TextView findTimeText;
    @ViewInject(R.id.crm_fragment_tv8)
    private TextView dealMoneyText;
    @ViewInject(R.id.crm_fragment_tv9)
    private TextView dealTimeText;
    @ViewInject(R.id.crm_fragment_tv10)
    private TextView sourceText;
    @ViewInject(R.id.crm_fragment_tv11)
    private TextView followText;
    @ViewInject(R.id.crm_fragment_tv12)
    private TextView addressText;
    @ViewInject(R.id.crm_fragment_et1)
    private EditText deviceStatusEdit;
    @ViewInject(R.id.crm_fragment_et2)
    private EditText buyIntentionEdit;
    @ViewInject(R.id.crm_fragment_et3)
    private EditText competitorEdit;
    @ViewInject(R.id.crm_fragment_et4)
    private EditText difficultyEdit;
    @ViewInject(R.id.mod_business_gridview)
    private MyGridView picGridView;
    /**
     * initData hides this row in both add and edit mode, and its click case does nothing.
     */
    @ViewInject(R.id.crm_fragment_rl3)
    private RelativeLayout hiddenRow;
    /**
     * initData disables this row and hides the arrow when a potential customer is passed in, which
     * locks the customer choice.
     */
    @ViewInject(R.id.crm_fragment_rl2)
    private RelativeLayout customerRow;
    @ViewInject(R.id.crm_fragment_iv2)
    private ImageView arrowIcon;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    /**
     * Shown only while pictures upload, and recreated by each showProgress call.
     */
    private ProgressDialog progressDialog;
    private BusinessDetailBean detailBean;
    /**
     * Server pictures of the record being edited, in grid order. They sit at the front of
     * thumbPaths, so a grid position below this list's size is a server picture; deleted entries
     * are removed here.
     */
    private ArrayList<BusinessDetailBean.BusinessDetail.BusinessDetailInfo.BusinessPic> businessPics;
    /**
     * Option lists stay null until the detail reply arrives, and the row click cases check for
     * null, so those rows do nothing before then.
     */
    private ArrayList<SampleBean1> sourceList;
    private ArrayList<SampleBean1> levelList;
    private ArrayList<SampleBean1> customerTypeList;
    private ArrayList<SampleBean2> industryList;
    /**
     * Read in the camera branch of onActivityResult.
     */
    private File photoFile;
    private String uid;
    private String token;
    private Dialog popupDialog;
    /**
     * Zero means add mode. Set from the intent, then overwritten with the id that a successful
     * save returns.
     */
    private int businessId;
    private int businessType;
    /**
     * Zero means nothing is chosen, and every id is still sent as a number. A zero customerTypeId
     * also makes the company row take free text and keeps cid out of the save request.
     */
    private int sourceId;
    private int levelId;
    private int industryId;
    private int customerTypeId;
    /**
     * Customer id sent as cid. It comes from the potential customer, the detail reply's cid, or
     * the customer list result.
     */
    private int selectedUserId;
    /**
     * Sent as followID only when non-zero.
     */
    private int followId;
    private UserMsgBean.UserMsgDetail.UserMsg potentialUser;
    private AddPictureAdapter pictureAdapter;
    private RequestManager requestManager;
    /**
     * Local image files waiting for upload. uploadPictures compresses and sends every entry, and
     * in add mode the grid adapter reads this list directly.
     */
    private ArrayList<String> localPaths = new ArrayList<>();
    /**
     * Keys of server pictures the user removed, sent as a JSON array. The delete handler checks
     * contains before adding, so keys are not repeated.
     */
    private ArrayList<String> deletedPicKeys = new ArrayList<>();
    /**
     * Grid source in edit mode, and whenever the camera branch creates the adapter. It holds
     * server thumbnails first, then local paths.
     */
    private ArrayList<String> thumbPaths = new ArrayList<>();
    /**
     * Full-size paths for the preview, aligned index for index with thumbPaths.
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    /**
     * Source path of the last gallery pick. onSaveInstanceState saves it and onCreate restores it.
     */
    private String currentImagePath;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * These codes are used to launch the pickers, but their results are matched by result codes
     * 101 and 102, not by these values.
     */
    private static final int REQUEST_EMPLOYEE = 3;
    private static final int REQUEST_CUSTOMER = 4;
    private String cameraImagePath;
    private static final String TEMP_PHOTO_NAME = "temp_photo.jpg";
    private static final int PERMISSION_PICK_PHOTO = 30;
    /**
     * Request code for the multi-photo picker. Its result is read only together with RESULT_OK.
     */
    private static final int REQUEST_PICK_PHOTOS = 33;
    private static final int PERMISSION_RESERVED = 34;
    private static final int PERMISSION_PREVIEW_PHOTO = 35;
    /**
     * When true, the picker gets a camera folder under external storage; when false, it gets null.
     */
    private boolean useTakePhotoFolder = true;
    /**
     * Grid position held while storage permission is asked for, then read by previewPendingPhoto.
     */
    private int previewPosition;
    /**
     * Platform request code handled by hand in onRequestPermissionsResult, unlike the
     * EasyPermissions codes.
     */
    private final int PERMISSION_CAMERA = 127;

    /**
     * Order matters here: the layout must be set before injection, injection before initData
     * touches views, and requestManager before initData builds the add-mode adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored gallery path is put back into localPaths. initData runs later and clears
        // localPaths for a new business, so the path survives only when editing.
        if (savedInstanceState != null) {
            String imgPath = savedInstanceState.getString("imgPath");
            if (imgPath != null) {
                localPaths.add(imgPath);
            }
        }
        setContentView(R.layout.activity_business_mod);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        requestManager = Glide.with(this);
        initData();
        // The detail request runs in add mode as well, because its reply carries the option lists.
        // Offline, those lists stay null and the select rows do nothing.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestBusinessDetail();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired per activity for session
        // tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads the stored uid and token, with an empty string as the default, and the intent extras,
     * then sets up the screen for add or edit mode.
     */
    private void initData() {
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        businessId = getIntent().getIntExtra("mod_business_id", 0);
        businessType = getIntent().getIntExtra("business_type", 0);
        potentialUser = (UserMsgBean.UserMsgDetail.UserMsg) getIntent().getSerializableExtra("potential_msg");
        // A passed-in potential customer fixes the customer: the row is locked and the id, name
        // and address are preset. City and address are joined with no separator, so "A" and "B"
        // show as "AB".
        if (potentialUser != null) {
            customerRow.setEnabled(false);
            selectedUserId = potentialUser.id;
            arrowIcon.setVisibility(View.INVISIBLE);
            companyText.setText(potentialUser.username);
            addressText.setText(potentialUser.city + potentialUser.address);
        }
        // Add mode uses today as the find time and binds the grid to localPaths. Edit mode binds
        // the grid later, in handleDetailResponse.
        if (businessId == 0) {
            actionBar.updateActionBarTitle(getResources().getString(R.string.business_add));
            findTimeText.setText(AppUtils.getTodayDate());
            hiddenRow.setVisibility(View.GONE);
            localPaths.clear();
            pictureAdapter = new AddPictureAdapter(this, localPaths, requestManager);
            picGridView.setAdapter(pictureAdapter);
            // Removes the same index from all three lists to keep them aligned.
            pictureAdapter.setOnDelPictureListener(new AddPictureAdapter.OnDelPictureListener() {
                @Override
                public void onPictureDelete(View view, int position) {
                    if (localPaths.size() > 0 && localPaths != null) {
                        localPaths.remove(position);
                    }
                    thumbPaths.remove(position);
                    picPaths.remove(position);
                    pictureAdapter.notifyDataSetChanged();
                }
            });
            // A position equal to localPaths.size(), one past the last picture, is the add cell.
            // With two pictures, positions 0 and 1 preview and position 2 adds. On Android M and
            // later, runtime permissions are checked first.
            picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == localPaths.size()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkCameraPermissions();
                        } else {
                            requestPickPhotos();
                        }
                    } else {
                        previewPhoto(position);
                    }
                }
            });
        } else {
            actionBar.updateActionBarTitle(getResources().getString(R.string.business_edit));
            hiddenRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches option lists and, when editing, the record. RequestParams is the body that is sent,
     * and params2 is the map that is signed; they must carry the same keys and values. The id is
     * added only when editing.
     */
    private void requestBusinessDetail() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> params2 = new HashMap<>();
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        if (businessId != 0) {
            params.addBodyParameter("id", String.valueOf(businessId));
        }
        params2.put(RequestParams2.deviceKey, String.valueOf(1));
        params2.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params2.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        params2.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params2.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params2.put(RequestParams2.tokenKey, token);
        params2.put(RequestParams2.uidKey, uid);
        params2.put(RequestParams2.phoneCodeKey, "86");
        params2.put(RequestParams2.appTypeKey, "0");
        if (businessId != 0) {
            params2.put("id", String.valueOf(businessId));
        }
        // The signature is the MD5 of params2's query string plus the salt. It is added to the
        // body only, never to params2.
        String queryString = AppUtils.buildQueryString(params2);
        String paramsStr = queryString + RequestParams2.signingSalt;
        String sign = AppUtils.md5(paramsStr);
        params.addBodyParameter(RequestParams2.signatureKey, sign);
        http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.businessDetail, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the lists stay null, so the select rows keep doing nothing.
                Toast.makeText(ModBusinessActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                String resp = stringResponseInfo.result;
                handleDetailResponse(resp);
            }
        });
    }

    /**
     * Parses the reply twice: first as CommonRespBean for code and msg, then, on code 0, as
     * BusinessDetailBean for the data. Code 404 sends the user to login; any other code shows msg.
     */
    protected void handleDetailResponse(String resp) {
        CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            detailBean = JSON.parseObject(resp, BusinessDetailBean.class);
            // Fresh lists are built from the reply and later feed the select dialogs.
            industryList = new ArrayList<>();
            sourceList = new ArrayList<>();
            levelList = new ArrayList<>();
            customerTypeList = new ArrayList<>();
            industryList.addAll(detailBean.data.industryList);
            sourceList.addAll(detailBean.data.sourceList);
            levelList.addAll(detailBean.data.levelList);
            customerTypeList.addAll(detailBean.data.customerType);
            // Server pictures are appended to thumbPaths and picPaths in server order, so grid
            // index i matches businessPics index i until the user adds local pictures after them.
            if (businessId != 0) {
                businessPics = new ArrayList<>();
                businessPics.addAll(detailBean.data.info.pic);
                for (int i = 0; i < businessPics.size(); i++) {
                    thumbPaths.add(businessPics.get(i).thumbUrl);
                    picPaths.add(businessPics.get(i).url);
                }
                // The adapter is normally still null in edit mode. It exists here only if a camera
                // result created it first, in which case it already reads thumbPaths.
                if (pictureAdapter == null) {
                    pictureAdapter = new AddPictureAdapter(ModBusinessActivity.this, thumbPaths, requestManager);
                    picGridView.setAdapter(pictureAdapter);
                } else {
                    pictureAdapter.notifyDataSetChanged();
                }
                // Worked trace: with server pictures b0 and b1 plus local picture L, thumbPaths is
                // [b0, b1, L]. Deleting position 1 records b1's key and leaves [b0, L]. Deleting
                // position 1 again now fails the businessPics.size() test (1 < 1), so L is removed
                // from localPaths by value instead.
                pictureAdapter.setOnDelPictureListener(new AddPictureAdapter.OnDelPictureListener() {
                    @Override
                    public void onPictureDelete(View view, int position) {
                        // A server picture's key is queued for deletion and the picture is dropped
                        // from businessPics, which keeps later positions aligned.
                        if (position < businessPics.size() && !deletedPicKeys.contains(businessPics.get(position).key)) {
                            deletedPicKeys.add(businessPics.get(position).key);
                            businessPics.remove(position);
                        }
                        // Local pictures are removed by value, since their index in localPaths
                        // differs from their grid index.
                        if (localPaths.contains(pictureAdapter.getItem(position))) {
                            localPaths.remove(pictureAdapter.getItem(position));
                        }
                        thumbPaths.remove(position);
                        picPaths.remove(position);
                        pictureAdapter.notifyDataSetChanged();
                    }
                });
                picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The add cell sits at thumbPaths.size(), one past the last grid picture.
                        if (position == thumbPaths.size()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkCameraPermissions();
                            } else {
                                requestPickPhotos();
                            }
                        } else {
                            previewPhoto(position);
                        }
                    }
                });

                nameText.setText(detailBean.data.info.name);
                customerTypeText.setText(detailBean.data.info.customerType);
                // Ids are found by matching names, and the last match wins. With no match the id
                // keeps its current value, initially 0, which then makes the company row take free
                // text and leaves cid unsent.
                for (int i = 0; i < customerTypeList.size(); i++) {
                    if (customerTypeList.get(i).name.equals(detailBean.data.info.customerType)) {
                        customerTypeId = customerTypeList.get(i).id;
                    }
                }
                statusText.setText(detailBean.data.info.statusName);
                companyText.setText(detailBean.data.info.companyName);
                // The record's customer id is kept and sent again as cid on save.
                selectedUserId = detailBean.data.info.cid;
                levelText.setText(detailBean.data.info.level);
                for (int i = 0; i < levelList.size(); i++) {
                    if (levelList.get(i).name.equals(detailBean.data.info.level)) {
                        levelId = levelList.get(i).id;
                    }
                }
                industryText.setText(detailBean.data.info.industry);
                // Industry, source and follower ids come straight from the record, unlike customer
                // type and level, which are looked up by name.
                industryId = detailBean.data.info.industryID;
                findTimeText.setText(detailBean.data.info.findTime);
                dealMoneyText.setText(detailBean.data.info.estDealMoney);
                dealTimeText.setText(detailBean.data.info.estDealTime);
                sourceText.setText(detailBean.data.info.source);
                sourceId = detailBean.data.info.sourceID;
                followText.setText(detailBean.data.info.followName);
                followId = detailBean.data.info.followID;
                addressText.setText(detailBean.data.info.address);
                deviceStatusEdit.setText(detailBean.data.info.deviceStatus);
                buyIntentionEdit.setText(detailBean.data.info.buyIntention);
                competitorEdit.setText(detailBean.data.info.competitorInfo);
                difficultyEdit.setText(detailBean.data.info.projectDifficulty);

            } else {
                // Add mode preselects the first entry of each list. An empty list leaves the id at
                // 0 and the text blank.
                if (customerTypeList.size() > 0) {
                    customerTypeId = customerTypeList.get(0).id;
                    customerTypeText.setText(customerTypeList.get(0).name);
                }
                // A potential customer's level and industry take precedence over the list
                // defaults.
                if (potentialUser != null) {
                    levelId = potentialUser.userValueID;
                    levelText.setText(potentialUser.userValue);
                    industryId = potentialUser.industryID;
                    industryText.setText(potentialUser.industry);
                } else {
                    if (levelList.size() > 0) {
                        levelId = levelList.get(0).id;
                        levelText.setText(levelList.get(0).name);
                    }
                    if (industryList.size() > 0) {
                        industryId = industryList.get(0).id;
                        industryText.setText(industryList.get(0).industry);
                    }
                }
                if (sourceList.size() > 0) {
                    sourceId = sourceList.get(0).id;
                    sourceText.setText(sourceList.get(0).name);
                }
            }
        } else if (commonRespBean.code == 404) {
            // 登录失效，清除手机号并返回登录页
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            // Clearing the stored mobile and calling finish() means the form does not remain
            // behind the login screen.
            PrefsUtils.putValue(this, "mobile", "");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row ids map to fields. Text rows open SingleInputActivity with input types 1 to 4 and
     * request codes 1001 to 1004, and their results come back under result codes 2001 to 2004.
     */
    @OnClick({R.id.actionbar_back, R.id.actionbar_save2, R.id.crm_fragment_rl1, R.id.crm_fragment_rl2, R.id.crm_fragment_rl3, R.id.crm_fragment_rl4, R.id.crm_fragment_rl5,
            R.id.crm_fragment_rl6, R.id.crm_fragment_rl7, R.id.crm_fragment_rl8, R.id.crm_fragment_rl9, R.id.crm_fragment_rl10, R.id.crm_fragment_rl11, R.id.crm_fragment_rl12})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                // Same confirmation as the hardware back key in onKeyDown.
                AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
                break;
            case R.id.actionbar_save2:
                // Name, company and find time are required. Deal time is optional, but if set it
                // must not be earlier than the find time; both are yyyy-MM-dd strings from
                // showDatePicker. Each failed check returns before the save button is disabled.
                if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                    Toast.makeText(ModBusinessActivity.this, R.string.input_business_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(companyText.getText().toString().trim())) {
                    Toast.makeText(ModBusinessActivity.this, R.string.input_company_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(findTimeText.getText().toString().trim())) {
                    Toast.makeText(ModBusinessActivity.this, R.string.input_find_time, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(dealTimeText.getText().toString().trim())) {
                    if (!AppUtils.isEndDateNotEarlier(findTimeText.getText().toString(), dealTimeText.getText().toString())) {
                        Toast.makeText(ModBusinessActivity.this, R.string.business_time_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                submitBusiness();
                break;
            case R.id.crm_fragment_rl1:
                Intent intent = new Intent(this, SingleInputActivity.class);
                intent.putExtra("input_type", 1);
                intent.putExtra("input_content", nameText.getText().toString().trim());
                startActivityForResult(intent, 1001);
                break;
            case R.id.crm_fragment_rl2:
                // The option lists are null until the detail reply arrives.
                if (customerTypeList != null) {
                    showSingleSelectDialog(customerTypeList, 2);
                }
                break;
            case R.id.crm_fragment_rl3:
                break;
            case R.id.crm_fragment_rl4:
                // A customer type id of 0 takes the company as free text. Any other type picks an
                // existing customer, and that result arrives under result code 101.
                if (customerTypeId == 0) {
                    Intent intent2 = new Intent(ModBusinessActivity.this, SingleInputActivity.class);
                    intent2.putExtra("input_type", 2);
                    intent2.putExtra("input_content", companyText.getText().toString().trim());
                    startActivityForResult(intent2, 1002);
                } else {
                    Intent intent3 = new Intent(ModBusinessActivity.this, UserManageActivity2.class);
                    intent3.putExtra("which_custom", 3);
                    startActivityForResult(intent3, REQUEST_CUSTOMER);
                }
                break;
            case R.id.crm_fragment_rl5:
                if (levelList != null) {
                    showSingleSelectDialog(levelList, 5);
                }
                break;
            case R.id.crm_fragment_rl6:
                if (industryList != null) {
                    showIndustryDialog(industryList);
                }
                break;
            case R.id.crm_fragment_rl7:
                // Both date rows use the same picker and write into the row's own text view.
                showDatePicker(findTimeText);
                break;
            case R.id.crm_fragment_rl8:
                Intent intent5 = new Intent(ModBusinessActivity.this, SingleInputActivity.class);
                intent5.putExtra("input_type", 3);
                intent5.putExtra("input_content", dealMoneyText.getText().toString().trim());
                startActivityForResult(intent5, 1003);
                break;
            case R.id.crm_fragment_rl9:
                showDatePicker(dealTimeText);
                break;
            case R.id.crm_fragment_rl10:
                if (sourceList != null) {
                    showSingleSelectDialog(sourceList, 10);
                }
                break;
            case R.id.crm_fragment_rl11:
                // The employee choice comes back under result code 102.
                Intent intent6 = new Intent(this, EmployeeActivity.class);
                intent6.putExtra("select_employee", 2);
                startActivityForResult(intent6, REQUEST_EMPLOYEE);
                break;
            case R.id.crm_fragment_rl12:
                Intent intent4 = new Intent(ModBusinessActivity.this, SingleInputActivity.class);
                intent4.putExtra("input_type", 4);
                intent4.putExtra("input_content", addressText.getText().toString().trim());
                startActivityForResult(intent4, 1004);
                break;
            default:
                break;
        }
    }

    /**
     * Single entry point for the photo picker from the grid clicks and the camera-permission
     * result.
     */
    private void requestPickPhotos() {
        pickPhotos();
    }

    /**
     * Two independent chains run here. The first branches on requestCode for gallery or camera,
     * the second on resultCode for sub-screen results, and the second is not an else of the first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resolves the content Uri to a file path through the "_data" column, compresses it at
        // quality 50 into a timestamped file in the temp folder on external storage, and adds the
        // result to all three lists.
        if (requestCode == REQUEST_GALLERY) {
            if (data != null) {
                Uri selectedImage = data.getData();
                Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("_data");
                currentImagePath = cursor.getString(columnIndex);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
                Date time = new Date();
                String timeStr = format.format(time);
                String filePath = Environment.getExternalStorageDirectory() + "/temp/" + timeStr + ".jpg";

                String destImgPath = AppUtils.compressImage(currentImagePath, filePath, 50);
                localPaths.add(destImgPath);
                thumbPaths.add(destImgPath);
                picPaths.add(destImgPath);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // An image that fails to decode is ignored. The return also skips the result-code
            // chain below.
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            if (bitmap == null) {
                return;
            }
            cameraImagePath = null;
            cameraImagePath = photoFile.getAbsolutePath();
            localPaths.add(cameraImagePath);
            thumbPaths.add(cameraImagePath);
            picPaths.add(cameraImagePath);
            // The adapter is created over thumbPaths if none exists yet.
            if (pictureAdapter == null) {
                pictureAdapter = new AddPictureAdapter(ModBusinessActivity.this, thumbPaths, requestManager);
                picGridView.setAdapter(pictureAdapter);
            } else {
                pictureAdapter.notifyDataSetChanged();
            }
        }
        if (resultCode == 101) {
            // 跟进客户
            int selectedId = data.getIntExtra("select_user_id", 0);
            String selectedName = data.getStringExtra("select_user_name");
            selectedUserId = selectedId;
            companyText.setText(selectedName);
        } else if (resultCode == 102) {
            // 跟进人
            if (data != null) {
                Bundle bundle = data.getExtras();
                EmployeeListBean.EmployeeList.EmployeeData.StaffListBean listBean = bundle.getParcelable("staff");
                // The staff id arrives as a string; Integer.valueOf throws NumberFormatException
                // if it is not numeric.
                followId = Integer.valueOf(listBean.id);
                followText.setText(listBean.name);
            }
        } else if (resultCode == 2001) {
            // 项目名称
            if (data != null) {
                // Only the result code decides which field is filled. Codes 2001 to 2004 line up
                // with input types 1 to 4, and request codes are not checked.
                String modName = data.getStringExtra("complete_content");
                nameText.setText(modName);
            }
        } else if (resultCode == 2002) {
            // 公司名称
            if (data != null) {
                String modCompany = data.getStringExtra("complete_content");
                companyText.setText(modCompany);
            }
        } else if (resultCode == 2003) {
            // 预算价格
            if (data != null) {
                String modMoney = data.getStringExtra("complete_content");
                dealMoneyText.setText(modMoney);
            }
        } else if (resultCode == 2004) {
            // 联系地址
            if (data != null) {
                String modAddress = data.getStringExtra("complete_content");
                addressText.setText(modAddress);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTOS) {
            localPaths.addAll(BGAPhotoPickerActivity.getSelectedImages(data));
            thumbPaths.addAll(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            picPaths.addAll(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The type argument is the row number: 2 is customer type, 5 is level and 10 is source.
     * popupDialog is reassigned on every open and is dismissed by the item click.
     */
    private void showSingleSelectDialog(final List<SampleBean1> list, final int type) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        popupDialog = createPopupDialog(this, view);
        ListView listView = (ListView) view.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case 2:
                        customerTypeText.setText(list.get(position).name);
                        customerTypeId = list.get(position).id;
                        // Changing the type clears the company, because the company row switches
                        // between free text and a chosen customer depending on this id.
                        companyText.setText("");
                        break;
                    case 5:
                        levelText.setText(list.get(position).name);
                        levelId = list.get(position).id;
                        break;
                    case 10:
                        sourceText.setText(list.get(position).name);
                        sourceId = list.get(position).id;
                        break;
                    default:
                        break;
                }
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }

    /**
     * Same bottom dialog as the single select, but for SampleBean2 items, labelled by their
     * industry field.
     */
    private void showIndustryDialog(final List<SampleBean2> list) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_select_pw, null);
        popupDialog = createPopupDialog(this, view);
        ListView listView = (ListView) view.findViewById(R.id.single_lv);
        listView.setAdapter(new SingleSelectAdapterForIndustry(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                industryText.setText(list.get(position).industry);
                industryId = list.get(position).id;
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }

    /**
     * The save button is disabled before sending and re-enabled on each callback path. The body
     * and params2 must carry identical fields for the signature to cover them.
     */
    private void submitBusiness() {
        AppUtils.setTextEnabled(this, saveButton, false);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> params2 = new HashMap<>();
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        // Required fields are always sent, even as empty strings. Unselected ids go as "0".
        params.addBodyParameter("name", nameText.getText().toString().trim());
        params.addBodyParameter("customerTypeID", String.valueOf(customerTypeId));
        params.addBodyParameter("companyName", companyText.getText().toString().trim());
        params.addBodyParameter("estDealTime", dealTimeText.getText().toString().trim());
        params.addBodyParameter("estDealMoney", dealMoneyText.getText().toString().trim());
        params.addBodyParameter("findTime", findTimeText.getText().toString().trim());
        params.addBodyParameter("levelID", String.valueOf(levelId));
        params.addBodyParameter("industryID", String.valueOf(industryId));
        params.addBodyParameter("sourceID", String.valueOf(sourceId));
        params.addBodyParameter("businessType", String.valueOf(businessType));
        // cid carries the business's customer, or the one chosen from the list (result 101). It is
        // sent only when a non-zero customer type is selected, which is the same condition under
        // which the company row opens the customer list instead of free text.
        if (customerTypeId != 0) {
            params.addBodyParameter("cid", String.valueOf(selectedUserId));
        }
        // The id is present only when editing.
        if (businessId != 0) {
            params.addBodyParameter("id", String.valueOf(businessId));
        }
        if (followId != 0) {
            params.addBodyParameter("followID", String.valueOf(followId));
        }
        // Optional text fields are sent only when they are non-empty after trimming, and the same
        // test guards the matching params2 entries.
        if (!TextUtils.isEmpty(addressText.getText().toString().trim())) {
            params.addBodyParameter("address", addressText.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(deviceStatusEdit.getText().toString().trim())) {
            params.addBodyParameter("deviceStatus", deviceStatusEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(buyIntentionEdit.getText().toString().trim())) {
            params.addBodyParameter("buyIntention", buyIntentionEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(competitorEdit.getText().toString().trim())) {
            params.addBodyParameter("competitorInfo", competitorEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(difficultyEdit.getText().toString().trim())) {
            params.addBodyParameter("projectDifficulty", difficultyEdit.getText().toString().trim());
        }
        params2.put(RequestParams2.deviceKey, String.valueOf(1));
        params2.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params2.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        params2.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params2.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params2.put(RequestParams2.tokenKey, token);
        params2.put(RequestParams2.uidKey, uid);
        params2.put(RequestParams2.phoneCodeKey, "86");
        params2.put(RequestParams2.appTypeKey, "0");
        params2.put("name", nameText.getText().toString().trim());
        params2.put("customerTypeID", String.valueOf(customerTypeId));
        params2.put("companyName", companyText.getText().toString().trim());
        params2.put("estDealTime", dealTimeText.getText().toString().trim());
        params2.put("estDealMoney", dealMoneyText.getText().toString().trim());
        params2.put("findTime", findTimeText.getText().toString().trim());
        params2.put("levelID", String.valueOf(levelId));
        params2.put("industryID", String.valueOf(industryId));
        params2.put("sourceID", String.valueOf(sourceId));
        params2.put("businessType", String.valueOf(businessType));
        if (customerTypeId != 0) {
            params2.put("cid", String.valueOf(selectedUserId));
        }
        if (businessId != 0) {
            params2.put("id", String.valueOf(businessId));
        }
        if (followId != 0) {
            params2.put("followID", String.valueOf(followId));
        }
        if (!TextUtils.isEmpty(addressText.getText().toString().trim())) {
            params2.put("address", addressText.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(deviceStatusEdit.getText().toString().trim())) {
            params2.put("deviceStatus", deviceStatusEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(buyIntentionEdit.getText().toString().trim())) {
            params2.put("buyIntention", buyIntentionEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(competitorEdit.getText().toString().trim())) {
            params2.put("competitorInfo", competitorEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(difficultyEdit.getText().toString().trim())) {
            params2.put("projectDifficulty", difficultyEdit.getText().toString().trim());
        }
        // Signed the same way as the detail request, over every field above.
        String queryString = AppUtils.buildQueryString(params2);
        String paramsStr = queryString + RequestParams2.signingSalt;
        String sign = AppUtils.md5(paramsStr);
        params.addBodyParameter(RequestParams2.signatureKey, sign);
        http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.businessSave, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ModBusinessActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                AppUtils.setTextEnabled(ModBusinessActivity.this, saveButton, true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                String resp = stringResponseInfo.result;
                CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    // The saved record's id is read through UploadPicBean and stored in
                    // businessId. If the upload then fails and the user saves again, the id is
                    // sent with that save.
                    UploadPicBean uploadPicBean = JSON.parseObject(resp, UploadPicBean.class);
                    int picId = uploadPicBean.data.id;
                    businessId = picId;
                    // Pictures are uploaded only when there are new files or deletions. Otherwise
                    // the screen finishes at once with result 1001, while an upload finishes with
                    // result 1000.
                    if (localPaths.size() > 0 || deletedPicKeys.size() > 0) {
                        showProgress();
                        uploadPictures(picId);
                    } else {
                        AppUtils.setTextEnabled(ModBusinessActivity.this, saveButton, true);
                        Toast.makeText(ModBusinessActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                        setResult(1001);
                        finish();
                    }
                } else {
                    Toast.makeText(ModBusinessActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    AppUtils.setTextEnabled(ModBusinessActivity.this, saveButton, true);
                }
            }
        });
    }

    /**
     * Only the text fields are signed. The image files are attached after the signature and never
     * enter params2. deleteKeyJson is added only when there are deletions.
     */
    private void uploadPictures(int picId) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> params2 = new HashMap<>();
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("id", String.valueOf(picId));
        params.addBodyParameter("from", "business");
        if (deletedPicKeys.size() > 0) {
            params.addBodyParameter("deleteKeyJson", JSON.toJSONString(deletedPicKeys));
        }
        params2.put(RequestParams2.deviceKey, String.valueOf(1));
        params2.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params2.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        params2.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params2.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params2.put(RequestParams2.tokenKey, token);
        params2.put(RequestParams2.uidKey, uid);
        params2.put(RequestParams2.phoneCodeKey, "86");
        params2.put(RequestParams2.appTypeKey, "0");
        params2.put("id", String.valueOf(picId));
        params2.put("from", "business");
        if (deletedPicKeys.size() > 0) {
            params2.put("deleteKeyJson", JSON.toJSONString(deletedPicKeys));
        }
        String queryString = AppUtils.buildQueryString(params2);
        String paramsStr = queryString + RequestParams2.signingSalt;
        String sign = AppUtils.md5(paramsStr);
        params.addBodyParameter(RequestParams2.signatureKey, sign);
        // Each local file is compressed at quality 50 into cacheImgDir plus its index and its
        // suffix, and sent as file0, file1 and so on. For example, "/a/IMG.png" at index 0 becomes
        // cacheImgDir + "0.png". The suffix starts at the last dot, so each path needs one.
        for (int i = 0; i < localPaths.size(); i++) {
            String suffix = localPaths.get(i).substring(localPaths.get(i).lastIndexOf("."), localPaths.get(i).length());
            String destImgPath = AppUtils.compressImage(localPaths.get(i), MyApplication3.getInstance().cacheImgDir + i + suffix, 50);
            params.addBodyParameter("file" + i, new File(destImgPath));
        }
        http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.fileUploadPic, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ModBusinessActivity.this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
                dismissProgress();
                AppUtils.setTextEnabled(ModBusinessActivity.this, saveButton, true);
                // The compressed copies in the cache folder are deleted once the upload fails.
                AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                String resp = stringResponseInfo.result;
                CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    dismissProgress();
                    AppUtils.setTextEnabled(ModBusinessActivity.this, saveButton, true);
                    Toast.makeText(ModBusinessActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    // The cache folder is cleared before finishing with result 1000.
                    AppUtils.deleteRecursive(new File(MyApplication3.getInstance().cacheImgDir));
                    setResult(1000);
                    finish();
                } else {
                    Toast.makeText(ModBusinessActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    AppUtils.setTextEnabled(ModBusinessActivity.this, saveButton, true);
                }
            }
        });
    }

    /**
     * Opens at today's date and writes the chosen day as yyyy-MM-dd, the format the save check
     * compares. The same calendar instance is updated on each set.
     */
    private void showDatePicker(final TextView textView) {
        // 获取当前的年月日
        final Calendar calendar = Calendar.getInstance();
        YearDatePickerDialog datePickerDialog = new YearDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // 更新日期
                textView.setText(AppUtils.formatCalendar(calendar, "yyyy-MM-dd"));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Builds a dialog with no title that slides in from the bottom, spans the display width and
     * closes on an outside touch.
     */
    private Dialog createPopupDialog(Context context, View view) {
        // 创建自定义样式dialog
        final Dialog dialog = new Dialog(context, R.style.BoDialog);
        // 取消dialog的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // 获取dialog的窗体
        Window window = dialog.getWindow();
        // 设置Dialog进入动画
        window.setWindowAnimations(R.style.AnimFromBottom);
        // 设置dialog显示的位置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;

        // The width comes from the display metrics, so the dialog spans the whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        wl.width = width;
        window.setAttributes(wl);
        return dialog;
    }

    /**
     * Dismisses any earlier dialog first, so at most one is shown. It is not cancelable, so the
     * user cannot dismiss it while the upload runs.
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.submiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * onCreate puts this path back into localPaths.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgPath", currentImagePath);
    }

    /**
     * The layout's add cell opens the same picker as the grid.
     */
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        pickPhotos();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout2 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
    }

    /**
     * Needs storage and camera permission. If either is missing, EasyPermissions asks under code
     * 30, and the annotation reruns this method once the grant comes. The picker allows 8 minus
     * the current count, so three pictures leave room for five.
     */
    @AfterPermissionGranted(PERMISSION_PICK_PHOTO)
    private void pickPhotos() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 拍照后照片的存放目录
            File takePhotoDir = useTakePhotoFolder ? new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto") : null;

            // The last two arguments are passed as null and false.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, 8 - thumbPaths.size(), null, false), REQUEST_PICK_PHOTOS);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission),
                    PERMISSION_PICK_PHOTO, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Forwards the result to EasyPermissions for codes 30 and 35, then handles 127 from
     * checkCameraPermissions itself. On a grant, pickPhotos repeats its own check of both
     * permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPickPhotos();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a denied picker request shows a message; a denied preview request does not.
        if (requestCode == PERMISSION_PICK_PHOTO) {
            Toast.makeText(this, R.string.refuse_picture_permission,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reruns the preview for the saved position after storage permission is granted.
     */
    @AfterPermissionGranted(PERMISSION_PREVIEW_PHOTO)
    private void previewPendingPhoto() {
        previewPhoto(previewPosition);
    }

    /**
     * Previews from picPaths: a single picture opens alone, and more than one opens as a gallery
     * starting at the given position. An empty list does nothing.
     */
    private void previewPhoto(int position) {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (picPaths.size() == 1) {
                // 预览单张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, picPaths.get(position)));
            } else if (picPaths.size() > 1) {
                // 预览多张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, picPaths, position));
            }
        } else {
            previewPosition = position;
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission), PERMISSION_PREVIEW_PHOTO, perms);
        }
    }

    @Override
    //点击返回键，弹出退出编辑的提示
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and asks for confirmation before leaving.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.showFinishDialog(this, getString(R.string.edit_tips));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects whichever of camera and storage permission is missing and asks for them under code
     * 127. When none is missing, it goes straight to the picker.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<>();
            if (ModBusinessActivity.this.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.CAMERA);
            }
            if (ModBusinessActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (missingPermissions.size() > 0) {
                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSION_CAMERA);
            } else {
                // 所需权限已得到,跳转
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                requestPickPhotos();
            }
        }
    }

}
