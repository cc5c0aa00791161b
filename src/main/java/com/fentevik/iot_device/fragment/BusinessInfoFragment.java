/*
 * Shows the detail record of one business entry. On each resume it checks connectivity, sends a
 * signed POST carrying the business id taken from the host activity's intent, and fills a set of
 * text views and a picture grid from the JSON reply. The uid, token and business id are read in
 * initData during onCreateView, so they are set before onResume first triggers a request. The
 * context field is set in onAttach and cleared in onDetach, and the HTTP callbacks check it so
 * that a reply arriving after detach does nothing. Tapping a picture goes through a permission
 * check before a full-screen preview opens at that position.
 */
package com.fentevik.iot_device.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.ShowPictureAdapter;
import com.fentevik.iot_device.bean.BusinessDetailBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.MyGridView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * ViewUtils.inject in onCreateView binds each ViewInject field, so those views are null until that
 * call has run.
 */
public class BusinessInfoFragment extends Fragment {
    @ViewInject(R.id.business_msg_content)
    private ScrollView contentScroll;
    @ViewInject(R.id.crm_detail_fragment_rl2)
    private RelativeLayout detailLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.crm_fragment_tv1)
    private TextView nameView;
    @ViewInject(R.id.crm_fragment_tv2)
    private TextView customerTypeView;
    @ViewInject(R.id.crm_fragment_tv3)
    private TextView statusNameView;
    @ViewInject(R.id.crm_fragment_tv4)
    private TextView companyNameView;
    @ViewInject(R.id.crm_fragment_tv5)
    private TextView levelView;
    @ViewInject(R.id.crm_fragment_tv6)
    private TextView industryView;
    @ViewInject(R.id.crm_fragment_tv7)
    private TextView findTimeView;
    @ViewInject(R.id.crm_fragment_tv8)
    private TextView estDealMoneyView;
    @ViewInject(R.id.crm_fragment_tv9)
    private TextView estDealTimeView;
    @ViewInject(R.id.crm_fragment_tv10)
    private TextView sourceView;
    @ViewInject(R.id.crm_fragment_tv11)
    private TextView followNameView;
    @ViewInject(R.id.crm_fragment_tv12)
    private TextView addressView;
    @ViewInject(R.id.crm_fragment_tv13)
    private TextView deviceStatusView;
    @ViewInject(R.id.crm_fragment_tv14)
    private TextView buyIntentionView;
    @ViewInject(R.id.crm_fragment_tv15)
    private TextView competitorInfoView;
    @ViewInject(R.id.crm_fragment_tv16)
    private TextView projectDifficultyView;
    @ViewInject(R.id.bm_gridview)
    private MyGridView gridView;

    /**
     * Holds the host activity from onAttach to onDetach and is null outside that window; the
     * network callbacks treat null as a sign that the fragment is gone.
     */
    private Context context;
    private String userId;
    private String token;
    /**
     * This is 0 when the intent has no business_id extra, and that 0 is still sent and signed as
     * the id parameter.
     */
    private int businessId;
    private RequestManager glideManager;
    /**
     * businessPics and picUrls are rebuilt together from the same reply, so index i of picUrls is
     * the url of item i of businessPics, and a grid position can index picUrls directly.
     */
    private List<BusinessDetailBean.BusinessDetail.BusinessDetailInfo.BusinessPic> businessPics;
    protected ShowPictureAdapter adapter;
    private int status;
    private ArrayList<String> picUrls;
    private static final int REQUEST_CODE_STORAGE = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_PICK = 3;
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private final int cameraRequestCode = 127;

    private File tempPhotoFile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the same activity that was passed in, so
        // either one could be stored here.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_msg, container, false);
        // Injection must run before any annotated view is used, including loadingLayout on the
        // next line.
        ViewUtils.inject(this, view);
        CustomGifView loadingGif = loadingLayout.findViewById(R.id.home_loading_gif);
        loadingGif.setMovieResource(R.drawable.loading_gif);
        // initData runs here, before onResume, so the credentials and business id are in place
        // when refreshContent sends its first request.
        initData();
        return view;
    }

    /**
     * Either shows the content and starts a request, or shows the no-network panel. The loading
     * layout is hidden here only on the offline path; when online it stays as it is until a
     * callback hides it.
     */
    private void refreshContent() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            requestDetail();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面统计
        MobclickAgent.onPageStart("BusinessMsgFragment");

        // Refreshing on every resume reloads the detail each time the user comes back to this
        // screen, for example after closing the photo preview.
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BusinessMsgFragment");
    }

    private void initData() {
        // A missing value falls back to an empty string, which is then sent and signed as it is.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        businessId = getActivity().getIntent().getIntExtra("business_id", 0);
        glideManager = Glide.with(context);
    }

    private void requestDetail() {
        // The int passed to HttpUtils is its connection timeout in milliseconds, here 7 seconds.
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams requestParams = new RequestParams();
        // Holds the same keys and values as the body, without the signature; only what is put here
        // is covered by the signature, so a body parameter added without a matching put is not
        // signed.
        HashMap<String, String> params = new HashMap<>();

        //body 参数
        requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        requestParams.addBodyParameter(RequestParams2.uidKey, userId);
        requestParams.addBodyParameter(RequestParams2.tokenKey, token);
        // The phone code and app type are fixed strings, and they appear with the same values in
        // the signature map below.
        requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
        requestParams.addBodyParameter("id", String.valueOf(businessId));

        //计算签名
        params.put(RequestParams2.deviceKey, String.valueOf(1));
        // The same getters are called again for the signature map, so within one request each has
        // to return the value it gave for the body for the two to agree.
        params.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.put(RequestParams2.tokenKey, token);
        params.put(RequestParams2.uidKey, userId);
        params.put(RequestParams2.phoneCodeKey, "86");
        params.put(RequestParams2.appTypeKey, "0");
        params.put("id", String.valueOf(businessId));
        // The signature is the MD5 of the query string built from params with the salt appended
        // straight to its end; for a query q and salt s the value sent is md5(q + s).
        String queryString = AppUtils.buildQueryString(params);
        queryString += RequestParams2.signingSalt;
        String signature = AppUtils.md5(queryString);
        requestParams.addBodyParameter(RequestParams2.signatureKey, signature);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.baseUrl + ApiEndpoints.businessDetail, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Returns without touching any view if the fragment was detached while the request
                // was pending.
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // An exception code of 0 is handled as no connection and shows the no-network
                // panel with its retry button; any other code only shows a toast and leaves the
                // current content visible.
                if (error.getExceptionCode() == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    contentScroll.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                String response = info.result;
                showBusinessDetail(response);
            }

        });
    }

    /**
     * Parses the body twice: first as CommonRespBean to read code and msg, then, only when code is
     * 0, as BusinessDetailBean to get the payload.
     */
    protected void showBusinessDetail(String response) {
        CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);
        if (respBean.code == 0) {
            BusinessDetailBean detailBean = JSON.parseObject(response, BusinessDetailBean.class);
            // The text fields below are filled only when data and info are non-null. A missing or
            // empty pic list still fills them but hides the picture area.
            if (detailBean.data != null && detailBean.data.info != null) {
                if (detailBean.data.info.pic != null && detailBean.data.info.pic.size() > 0) {
                    // New lists are created for each reply, so pictures from an earlier load are
                    // not carried over into this one.
                    businessPics = new ArrayList<>();
                    picUrls = new ArrayList<>();
                    businessPics.addAll(detailBean.data.info.pic);
                    for (int i = 0; i < businessPics.size(); i++) {
                        picUrls.add(businessPics.get(i).url);
                    }
                    adapter = new ShowPictureAdapter(context, businessPics);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // From API 23 on, runtime permissions are checked first; below that
                            // level permissions are granted at install time and the preview opens
                            // directly.
                            if (Build.VERSION.SDK_INT >= 23) {
                                checkPermissionAndPreview(position);
                            } else {
                                previewPhoto(position);
                            }
                        }
                    });
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    detailLayout.setVisibility(View.GONE);
                }
                nameView.setText(detailBean.data.info.name);
                customerTypeView.setText(detailBean.data.info.customerType);
                statusNameView.setText(detailBean.data.info.statusName);
                status = detailBean.data.info.status;
                companyNameView.setText(detailBean.data.info.companyName);
                levelView.setText(detailBean.data.info.level);
                industryView.setText(detailBean.data.info.industry);
                findTimeView.setText(detailBean.data.info.findTime);
                estDealMoneyView.setText(detailBean.data.info.estDealMoney);
                estDealTimeView.setText(detailBean.data.info.estDealTime);
                sourceView.setText(detailBean.data.info.source);
                followNameView.setText(detailBean.data.info.followName);
                addressView.setText(detailBean.data.info.address);
                deviceStatusView.setText(detailBean.data.info.deviceStatus);
                buyIntentionView.setText(detailBean.data.info.buyIntention);
                competitorInfoView.setText(detailBean.data.info.competitorInfo);
                projectDifficultyView.setText(detailBean.data.info.projectDifficulty);
            }
        } else if (respBean.code == 404) {
            // For code 404 the server message is shown, the stored mobile value is cleared and
            // login is opened; the host activity is finished so that back does not return to this
            // screen.
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @AfterPermissionGranted(REQUEST_CODE_PHOTO_PERMISSION)
    private void previewPhoto(int position) {
        // 保存的图片目录
        File pictureFolder = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, perms)) {
            // With exactly one url the single-picture intent is used, and position can then only
            // be 0; with several urls the whole list and the start position are passed. An empty
            // list opens nothing.
            if (picUrls.size() == 1) {
                startActivity(BGAPhotoPreviewActivity.newIntent(context, pictureFolder, picUrls.get(position)));
            } else if (picUrls.size() > 1) {
                startActivity(BGAPhotoPreviewActivity.newIntent(context, pictureFolder, picUrls, position));
            }
        } else {
            // Without write permission it shows the rationale string and requests the permission
            // under request code 1; nothing is previewed on this call.
            EasyPermissions.requestPermissions(this, context.getResources().getString(R.string.choose_pic_permission), REQUEST_CODE_PHOTO_PERMISSION, perms);
        }
    }

    private static final int REQUEST_CODE_PHOTO_PERMISSION = 1;

    @TargetApi(23)
    private void checkPermissionAndPreview(int position) {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> premissionList = new ArrayList<>();
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                premissionList.add(Manifest.permission.CAMERA);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                premissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (premissionList.size() > 0) {//有权限没有通过，需要申请
                requestPermissions(premissionList.toArray(new String[premissionList.size()]), cameraRequestCode);
            } else {
                //说明权限都已经通过，可以做你想做的事情去
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, R.string.camera_permission_tips, Toast.LENGTH_LONG).show();
                } else {
                    previewPhoto(position);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context lets pending HTTP callbacks see that the fragment is gone, so they skip
        // their view updates.
        context = null;
    }

    /**
     * The retry button on the no-network panel runs the connectivity check and the request again.
     */
    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                refreshContent();
                break;
            default:
                break;
        }
    }
}
