/*
 * Opens a page for re-sending an invite inside a ProgressWebView, passing the invite type and id
 * from the launching Intent along with the stored uid and token. onCreate must call initData
 * before loadWebUrl, because the URL and its signature are built from the fields initData fills.
 * The request is signed by hashing a map of the same parameters with a salt, and onDestroy
 * releases the web view.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ProgressWebView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class ReInviteActivity extends Activity {
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.webView)
    ProgressWebView webView;

    /**
     * Read from the "invite_type" extra and -1 when the Intent lacks it; sent as the "type"
     * parameter.
     */
    private int inviteType;//类型
    private int inviteId;//id

    /**
     * Both come from preferences and default to "" when not stored; they go unchanged into the
     * signed map and the URL.
     */
    private String uid;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        initData();
        loadWebUrl();
    }

    /**
     * Builds the signature from signMap and appends it to a URL that repeats the same key/value
     * pairs, so any parameter added to the URL must also go into signMap or the signature will not
     * match the sent values.
     */
    private void loadWebUrl() {
        String singingSalt;
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put(RequestParams2.deviceKey, String.valueOf(1));
        signMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
        signMap.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));
        signMap.put(RequestParams2.appTypeKey, "0");
        signMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));
        signMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));
        signMap.put(RequestParams2.tokenKey, token);
        signMap.put(RequestParams2.uidKey, uid);
        signMap.put(RequestParams2.phoneCodeKey, "86");
        signMap.put("type", String.valueOf(inviteType));
        signMap.put("id", String.valueOf(inviteId));

        // The salt is the stored "checkToken" preference when it is non-empty, otherwise
        // RequestParams2.signingSalt.
        String key = (String) PrefsUtils.getValue(getApplicationContext(), "checkToken", "");
        singingSalt = RequestParams2.signingSalt;
        if (!TextUtils.isEmpty(key)) {
            singingSalt = key;
        }

        // The signature is the MD5 of the map's query string with the salt appended directly, with
        // no separator.
        String sign = AppUtils.md5(AppUtils.buildQueryString(signMap) + singingSalt);
        webView.loadUrl(ApiEndpoints.backupBaseUrl + ApiEndpoints.userInviteAgain + "device=1&version="
                + DeviceInfoUtils.getVersionName(this) + "&deviceID=" + PushManager.getInstance().getClientid(this) + "&uniqueID=" + AppUtils.getUniqueId(this) + "&language=" + AppUtils.getLanguageCode(this) + "&appType=0&uid="
                + uid + "&token=" + token + "&phoneCode=86&signature=" + sign + "&type=" + inviteType + "&id=" + inviteId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21 (Lollipop), hence the version check; older
        // devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private void initData() {
        inviteType = getIntent().getIntExtra("invite_type", -1);
        inviteId = getIntent().getIntExtra("invite_id", -1);
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        tvTitle.setText(getResources().getString(R.string.reinvite));
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is paused and destroyed before the field is cleared, so no method may be
        // called on webView after this point.
        webView.onPause();
        webView.destroy();
        webView = null;
        System.gc();
    }

}
