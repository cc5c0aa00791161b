/*
 * Shows three full-screen introduction images in a ViewPager and, when the last one is tapped,
 * sends the user to login or to the main screen. onCreate reads the stored mobile and password
 * from PrefsUtils and builds one LinearLayout page per drawable, loading each image with Glide,
 * before GuidePagerAdapter hands the pages to the pager. A tap on page index 2 opens LoginActivity
 * when no mobile is stored and otherwise runs autoLogin, a signed POST whose reply chooses between
 * MainActivity and LoginActivity. A separate permission-result handler initialises the push SDK
 * with the same service class in both of its branches.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.UserCenterRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.push.DemoPushService;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：展示APP简介的页面
 */
public class GuideActivity extends Activity {

    private ViewPager guideViewPager;

    /**
     * Built once in initPages and shared with the adapter, which adds and removes these same view
     * instances.
     */
    private ArrayList<View> pageViews;

    /**
     * Drawable ids in display order; the adapter's tap handler is tied to index 2, so this list's
     * length decides whether the last page is the one that logs in.
     */
    private List<Integer> imageResIds;

    private GuidePagerAdapter pagerAdapter;

    private FrameLayout guideContainer;

    //    管理 图片
    private RequestManager glideManager;

    private static final String LOG_TAG = "GuideActivity";

    /**
     * Set from a successful login reply and read for status and tips.
     */
    private UserCenterRespBean user;

    /**
     * Identifies this activity's permission request when onRequestPermissionsResult is called.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * With an empty mobile, the last page goes straight to login instead of calling autoLogin.
     */
    private String mobile;

    private String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        MyApplication3.getInstance().addActivity(this);
        // Both values fall back to an empty string when the preference is absent.
        mobile = (String) PrefsUtils.getValue(this, "mobile", "");
        password = (String) PrefsUtils.getValue(this, "passworld", "");
        initPages();
    }

    /**
     * 描述：初始化导航页
     */
    private void initPages() {
        guideViewPager = (ViewPager) findViewById(R.id.guide_vp);

        guideContainer = (FrameLayout) findViewById(R.id.guide_fl);

        imageResIds = new ArrayList<>();
        imageResIds.add(R.drawable.guide1);
        imageResIds.add(R.drawable.guide2);
        imageResIds.add(R.drawable.guide3);

        glideManager = Glide.with(this);
        pageViews = new ArrayList<>();
        // One container per image, with the ImageView filling it; the view ids are the page
        // indexes 0 to 2.
        for (int i = 0; i < imageResIds.size(); i++) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView img = new ImageView(this);
            img.setId(i);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // glideManager comes from Glide.with(this), so these loads follow this activity's
            // lifecycle.
            glideManager.load(imageResIds.get(i)).into(img);
            layout.addView(img, mLayoutParams);
            pageViews.add(layout);
        }

        pagerAdapter = new GuidePagerAdapter(this, pageViews);

        guideViewPager.setAdapter(pagerAdapter);

        initPageListener();
    }

    private void initPageListener() {
        // All three callbacks are empty, so changing pages triggers nothing.
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private Class pushServiceClass = DemoPushService.class;

    /**
     * Asks for storage and phone-state permissions in one request; the answer arrives in
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                PERMISSION_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The first branch needs exactly two results, both granted. Initialisation happens
                // in both branches, and the only difference is the warning logged in the second.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
                } else {
                    Log.e(LOG_TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                            + "functions will not work");
                    PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
                }
                break;
            default:
                // Other request codes are passed to the framework handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    //    自动登录
    private void autoLogin() {
        // requestParams is the body that is sent, and calSignMap repeats the same key/value pairs
        // so they can be signed; a field added to one must also be added to the other.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        HashMap<String, String> calSignMap = new HashMap<>();
        requestParams.addBodyParameter("device", String.valueOf(1));
        requestParams.addBodyParameter("version", DeviceInfoUtils.getVersionName(this));
        // An empty client id or the literal string "null" is treated as absent and sent as an
        // empty value.
        if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(this)) && !"null".equals(PushManager.getInstance().getClientid(this))) {
            requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        } else {
            requestParams.addBodyParameter(RequestParams2.deviceIdKey, "");
        }
        requestParams.addBodyParameter("uniqueID", AppUtils.getUniqueId(this));
        requestParams.addBodyParameter("language", AppUtils.getLanguageCode(this));
        requestParams.addBodyParameter("token", "");
        requestParams.addBodyParameter("pwd", password);
        requestParams.addBodyParameter("mobile", mobile);
        requestParams.addBodyParameter("phoneCode", "86");
        requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");


        // After this map is filled, the signature body parameter is AppUtils.md5 of
        // buildQueryString(calSignMap) with RequestParams2.signingSalt appended.
        calSignMap.put("device", String.valueOf(1));
        calSignMap.put("version", DeviceInfoUtils.getVersionName(this));
        if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(this)) && !"null".equals(PushManager.getInstance().getClientid(this))) {
            calSignMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        } else {
            calSignMap.put(RequestParams2.deviceIdKey, "");
        }
        calSignMap.put("uniqueID", AppUtils.getUniqueId(this));
        calSignMap.put("language", AppUtils.getLanguageCode(this));
        calSignMap.put("token", "");
        calSignMap.put("pwd", password);
        calSignMap.put("mobile", mobile);
        calSignMap.put("phoneCode", "86");
        calSignMap.put(RequestParams2.appTypeKey, "0");
//        签名
        requestParams.addBodyParameter("signature", AppUtils.md5(AppUtils.buildQueryString(calSignMap) + RequestParams2.signingSalt));

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userLogin, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A transport failure only shows net_wrong; the user stays on the guide page and
                // can tap again.
                Toast.makeText(GuideActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                CommonRespBean commonBean = null;
                // A reply that fastjson cannot parse is logged and handled like a null result, so
                // the user sees net_wrong instead of an exception escaping the callback.
                try {
                    commonBean = JSON.parseObject(arg0.result, CommonRespBean.class);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "auto login response parse error", e);
                }
                if (commonBean == null) {
                    Toast.makeText(GuideActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code 0 with data.status 1 opens MainActivity. Code 0 with any other status shows
                // data.tips and opens LoginActivity. A non-zero code opens LoginActivity with no
                // message, and code 0 without data shows net_wrong and stays here. Each branch
                // that navigates finishes this activity, so back does not return to the guide.
                if (commonBean.code == 0) {
                    user = JSON.parseObject(arg0.result, UserCenterRespBean.class);
                    if (user.data == null) {
                        Toast.makeText(GuideActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (user.data.status == 1) {
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        Toast.makeText(GuideActivity.this, user.data.tips, Toast.LENGTH_SHORT).show();
                        Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(mainIntent);
                        GuideActivity.this.finish();
                    }
                } else {
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                    GuideActivity.this.finish();
                }
            }
        });
    }

    /**
     * PageAdapter
     */
    private class GuidePagerAdapter extends PagerAdapter {
        /**
         * Holds the same list the activity built, so positions here match the order of
         * imageResIds.
         */
        private ArrayList<View> pageViews;
        private Context context;

        public GuidePagerAdapter(Context context, ArrayList<View> pageViews) {
            this.context = context;
            this.pageViews = pageViews;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The page view itself is returned as the item key, and isViewFromObject matches that
            // key by identity; it must be added to the container before it is returned.
            View view = pageViews.get(position);
            // Only the third page is clickable, and its listener is set again each time that page
            // is instantiated, replacing the previous one.
            if (position == 2) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // With no stored mobile there is nothing to log in with, so LoginActivity
                        // opens directly.
                        if (TextUtils.isEmpty(mobile)) {
                            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            autoLogin();
                        }
                    }
                });
            }
            ((ViewPager) container).addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return arg0 == arg1;
        }

        /**
         * Removing the view pairs with addView in instantiateItem; a View that still has a parent
         * cannot be added again, so the page can be re-created only after this removal.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
