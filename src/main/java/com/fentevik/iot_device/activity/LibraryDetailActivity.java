/*
 * Shows one knowledge-base article in a ProgressWebView by loading a signed server URL.
 * refreshPage checks connectivity and either shows the no-network layout or calls loadPage, which
 * builds the request parameters, signs them and loads the resulting URL. The retry button runs
 * refreshPage again, and the article id comes from the "lib_id" intent extra.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.ProgressWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 知识库文章详情
 */

public class LibraryDetailActivity extends Activity
{
    @ViewInject(R.id.actionbar_back)
    private ImageView backbtn;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionbar;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadinglay;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout nonet;
    @ViewInject(R.id.lib_web)
    private ProgressWebView mWebView;
    /**
     * -1 when the intent has no "lib_id" extra; the value is sent unchanged as the id parameter.
     */
    private int libId;
    /**
     * Bound by xUtils to both the action bar back button and the no-network retry button.
     */
    @OnClick({R.id.actionbar_back, R.id.net_try})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                refreshPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_detail);
        MyApplication3.getInstance().addActivity(this);
        ViewUtils.inject(this);
        libId = getIntent().getIntExtra("lib_id", -1);
        actionbar.initialize(this);
        actionbar.updateActionBarTitle(getString(R.string.knowledge_detail));
        backbtn.setVisibility(View.VISIBLE);
        refreshPage();
    }

    /**
     * The signature is the MD5 of AppUtils.buildQueryString over the params map with a salt
     * appended. The URL repeats the same values by hand, so a parameter added to or changed in one
     * place has to be changed in the other to keep the signature consistent with the URL.
     */
    private void loadPage()
    {
        String uid = (String) PrefsUtils.getValue(this, "uid", "");
        String uToken = (String) PrefsUtils.getValue(this, "token", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestParams2.deviceKey, String.valueOf(1));
        params.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        params.put(RequestParams2.appTypeKey, "0");
        params.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        params.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        params.put(RequestParams2.tokenKey, uToken);
        params.put(RequestParams2.uidKey, uid) ;
        params.put(RequestParams2.phoneCodeKey, "86");
        params.put("id", String.valueOf(libId));
        // 获得签名的储存的checkToken
        String prefToken = (String) PrefsUtils.getValue(getApplicationContext(),
                "checkToken", "");
        // The salt is the checkToken saved in preferences when it is present, and otherwise the
        // default constant from RequestParams2.
        String signingSalt = "";
        if (TextUtils.isEmpty(prefToken))
        {
            signingSalt = RequestParams2.signingSalt;
        }
        else
        {
            signingSalt = prefToken;
        }
        String md5Str = AppUtils.buildQueryString(params);
        String signature = AppUtils.md5(md5Str + signingSalt);
        mWebView.loadUrl(ApiEndpoints.baseUrl + ApiEndpoints.libraryInfo + "device=1&version="
                + DeviceInfoUtils.getVersionName(this) + "&uniqueID=" + AppUtils.getUniqueId(this)
                + "&language=" + AppUtils.getLanguageCode(this) + "&appType=0&uid=" + uid
                + "&token=" + uToken + "&phoneCode=86&signature=" + signature + "&id=" + libId);
        mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBlockNetworkImage(false);// 允许加载网络图片
        // The setting exists only from API 21; it stops a secure page from loading insecure
        // sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Hiding the loading layout on finish is the only page-state handling; onPageStarted adds
        // nothing to the default behaviour.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                loadinglay.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Connectivity is checked first. When it is available, the WebView is shown and the no-network
     * layout hidden before loadPage runs. Otherwise only the no-network layout with its retry
     * button stays visible.
     */
    private void refreshPage()
    {
        if (NetworkUtils.isNetworkAvailable(this))
        {
            mWebView.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
            loadinglay.setVisibility(View.GONE);
            loadPage();
        }
        else
        {
            loadinglay.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
