/*
 * Shows the installation help page in a WebView that is built in code and placed in the content
 * layout. On create and on retry, refreshNetworkState checks connectivity. When online, it builds
 * a parameter map of app version, push client id, unique id, language, token and uid, signs it
 * with an MD5 of the query string plus a salt, and loads the help address with these values. When
 * offline, it shows the no-network layout with a retry button. The back key and the back button
 * step through WebView history before closing. Other methods fetch the help HTML by a POST
 * request, open a share board, open the address in a browser, or copy it to the clipboard.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;

/**
 * 安装帮助页面
 */
public class InstallHelpActivity extends Activity implements View.OnClickListener {

    private CustomActionBar actionBar;
    private ImageView backButton, addDeviceButton;
    private LinearLayout contentLayout;
    private RelativeLayout loadingLayout, noNetLayout;
    private Button retryButton;
    private WebView webView;
    
    /**
     * Kept in a field so that onConfigurationChanged can close an open share board.
     */
    private ShareAction shareAction;
    /**
     * Reports each share outcome with a toast; the error toast appends the throwable's message,
     * which string concatenation prints as "null" when the message is absent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(InstallHelpActivity.this.getApplicationContext(), "成功了", Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InstallHelpActivity.this.getApplicationContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InstallHelpActivity.this.getApplicationContext(), "取消了", Toast.LENGTH_LONG).show();

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the station report layout; only its action bar, loading, no-network and content
        // views are used here.
        setContentView(R.layout.activity_station_report);
        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.install_help));
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        addDeviceButton = (ImageView) findViewById(R.id.actionbar_add_device1);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_lay);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        // The retry button is looked up inside the no-network layout rather than the whole window.
        retryButton = (Button) noNetLayout.findViewById(R.id.net_try);
        retryButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.station_report_content);
        // Animated loading image shown while the loading layout is visible.
        CustomGifView imageBack = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        imageBack.setMovieResource(R.drawable.loading_gif);

        // The WebView is built in code and added to the content layout at MATCH_PARENT in
        // both directions, so it is non-null from here on.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        contentLayout.addView(webView);
        // The first load goes through the same connectivity check as the retry button.
        refreshNetworkState();

    }

    /**
     * Shows either the loading state and starts the signed load, or the no-network state with the
     * WebView hidden.
     */
    private void refreshNetworkState() {
        if (NetworkUtils.isNetworkAvailable(this)) {
        	noNetLayout.setVisibility(View.GONE);
        	if (webView != null) {
        		webView.setVisibility(View.VISIBLE);
			}
        	loadingLayout.setVisibility(View.VISIBLE);
        	loadUrlWithSignature();
        } else {
        	loadingLayout.setVisibility(View.GONE);
        	if (webView != null) {
				webView.setVisibility(View.GONE);
			}
        	noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadUrlWithSignature() {
    	// uid and token come from preferences and default to empty strings, which still go into
    	// the map and the URL.
    	String uid = (String) PrefsUtils.getValue(InstallHelpActivity.this, "uid", "");
		String token = (String) PrefsUtils.getValue(InstallHelpActivity.this, "token", "");
		HashMap<String, String> params = new HashMap<>();
    	params.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(this));
    	params.put(RequestParams2.deviceKey, String.valueOf(1));
    	params.put(RequestParams2.appTypeKey, "0");
    	// The push client id counts as empty when it is empty or the literal text "null"; it is
    	// fetched again for each check and for the put.
    	if (TextUtils.isEmpty(PushManager.getInstance().getClientid(this)) || "null".equals(PushManager.getInstance().getClientid(this))) {
    		params.put(RequestParams2.deviceIdKey, "");//推送客户端ID
		}else {
			params.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(this));//推送客户端ID
		}
    	params.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(this));//唯一标示
    	params.put(RequestParams2.languageKey, AppUtils.getLanguageCode(this));//语言标识
    	params.put(RequestParams2.tokenKey, token);//token
    	params.put(RequestParams2.uidKey, uid);//uid
    	params.put(RequestParams2.phoneCodeKey, "86");//区号
    	String queryString = AppUtils.buildQueryString(params);
    	// Salt comes from the stored "checkToken" preference; when that is empty, the built-in
    	// signingSalt is used.
    	String salt = (String) PrefsUtils.getValue(getApplicationContext(), "checkToken", "");// Salt
    	if (TextUtils.isEmpty(salt)) {
    		salt = RequestParams2.signingSalt;
		}
    	// Signature is the MD5 of the built query string with the salt appended.
    	String signature = AppUtils.md5(queryString + salt);// Signature
		// The URL repeats device, version, unique id, language, app type, uid, token and phone
		// code in plain text and appends the signature.
		webView.loadUrl(ApiEndpoints.backupBaseUrl + "library/helper?device=1&version=" + DeviceInfoUtils.getVersionName(this) + "&uniqueID=" + AppUtils.getUniqueId(this) + "&language=" + AppUtils.getLanguageCode(this) + "&appType=0&uid=" + uid + "&token=" + token + "&phoneCode=86&signature=" + signature);
		// The loading layout is hidden as soon as loading is requested, not when the page
		// finishes.
		loadingLayout.setVisibility(View.GONE);
		// The client is set after loadUrl; it governs the links followed from the page.
		webView.setWebViewClient(new HelpWebViewClient());
    }
    
    /**
     * Keeps navigation inside this WebView: every non-empty link is loaded here, and returning
     * true tells the WebView the request was handled.
     */
    private class HelpWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url)) {
				webView.loadUrl(url);
			}
			super.shouldOverrideUrlLoading(view, url);
			if (TextUtils.isEmpty(url)) {
				
			}
			return true;
		}

		/**
		 * These three callbacks only defer to the default WebViewClient behaviour.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
    	
    	
    	
    }
    
    /**
     * Posts to the help address with no parameters. On success, it renders the returned HTML with
     * JavaScript and wide viewport enabled and hides both status layouts. On error, it hides the
     * WebView and shows the no-network layout.
     */
    private void loadHelpContent() {
        HttpHelper.postRequestSimple(this, ApiEndpoints.backupBaseUrl + "library/helper?", null, 0, new HttpCallBackListener2() {

            @Override
            public void success(int requestCode, String result) {
                AppUtils.logLong("test", result);
                loadingLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);//滚动条水平
                webView.getSettings().setUseWideViewPort(true);
                webView.setWebViewClient(new WebViewClient() {
                	
                	
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

				});
                // Null base URL, so relative links in the returned HTML have no origin to resolve
                // against.
                webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            }

            @Override
            public void error(HttpException e) {
            	loadingLayout.setVisibility(View.GONE);
            	if (webView != null) {
            		webView.setVisibility(View.GONE);
				}
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any; otherwise the default handling
        // runs, which closes the activity.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API held for this activity before the WebView is torn down.
        UMShareAPI.get(this).release();
        if (webView != null) {
            // Child views are removed before destroy so the WebView is emptied first.
            webView.removeAllViews();
            webView.destroy();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                // The break inside the if skips finish, so the button closes the screen only when
                // there is no page to go back to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    break;
                }
                finish();
                break;

            case R.id.net_try:
                // Retry repeats the connectivity check and, when online, rebuilds the signed URL
                // with current preference values.
                refreshNetworkState();
                break;

            default:
                break;
        }
    }
    
    /**
     * The board lists two platforms plus copy-link and browser buttons. The callback routes by
     * button keyword to openInBrowser or copyUrl. Otherwise it sends a text share for SMS, or a
     * web link with title, description and the launcher icon as thumbnail for the other platforms.
     */
    private void showShareBoard() {
        shareAction = new ShareAction(this).withText("测试哦")  //分享内容
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)//分享平台
                .addButton("umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .addButton("umeng_sharebutton_browser", "umeng_sharebutton_browser", "share_browser", "share_browser")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (snsPlatform.mKeyword.equals("umeng_sharebutton_browser")) {
                            openInBrowser();
                        } else if (snsPlatform.mKeyword.equals("umeng_sharebutton_copyurl")) {
                            copyUrl();
                        } else {
                            if (share_media == SHARE_MEDIA.SMS) {
                                new ShareAction(InstallHelpActivity.this).withText("来自分享面板标题").setPlatform(share_media).setCallback(shareListener).share();
                            } else {
                                UMWeb umWeb = new UMWeb(ApiEndpoints.backupBaseUrl + "library/helper?");
                                umWeb.setTitle("分享测试");//标题
                                umWeb.setDescription("分享测试内容");//描述
                                umWeb.setThumb(new UMImage(InstallHelpActivity.this, R.drawable.ic_launcher));
                                new ShareAction(InstallHelpActivity.this)
                                        .withMedia(umWeb)
                                        .setPlatform(share_media)
                                        .setCallback(shareListener)
                                        .share();
                            }
                        }
                    }
                });
        // Displays the board built above; the choice is handled in the callback.
        shareAction.open();
    }

    /**
     * Opens the help address, without the signed query values, in whatever app handles a VIEW
     * intent.
     */
    private void openInBrowser() {
        Intent intent = new Intent();
        intent .setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(ApiEndpoints.backupBaseUrl + "library/helper?");
        intent.setData(content_url);
        startActivity(intent);
    }
    
    /**
     * Closes any open share board when the configuration changes, for example on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (shareAction != null) {
            shareAction.close();

        }
    }
    
    /**
     * Places the unsigned help address on the clipboard as plain text labelled "app" and confirms
     * with a toast.
     */
    private void copyUrl() {
        ClipboardManager cm = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("app", ApiEndpoints.backupBaseUrl + "library/helper?"));
        Toast.makeText(InstallHelpActivity.this, R.string.already_copy,Toast.LENGTH_LONG).show();
    }
}
