/*
 * Decides where the app goes at startup. onCreate reads saved credentials and a saved domain from
 * preferences. When both domain and domainIsLogin are set, it points ApiEndpoints.backupBaseUrl at
 * that domain. It then checks the app version when token and uid exist, or calls gotoNextPage. The
 * version response may show an optional or a forced upgrade dialog, whose button asks for storage
 * permission and starts a download service. gotoNextPage waits 1.5 seconds, then either opens
 * login or logs in with the saved mobile and password. The upgradeRequested flag ties the upgrade
 * step to onRestart, and every request error callback opens LoginActivity.
 */
package com.fentevik.iot_device.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.AboutUsBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.UserCenterRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.service.NewUpdateService2;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FentevikSplashActivity extends Activity {

    /**
     * These are loaded once in onCreate with empty-string defaults; the password is read under the
     * key "passworld".
     */
    private String mobile, password, uid, token, domain, domainIsLogin;
    private UserCenterRespBean user;

    /**
     * Posts an empty parameter map to the version-check endpoint. A success hands the body to
     * handleVersionResponse, and an HttpException sends the user to login.
     */
    private void verifyToken() {
        Map<String, String> map = new HashMap<String, String>();
        HttpHelper.postRequestWithCallback2(FentevikSplashActivity.this, ApiEndpoints.backupBaseUrl
                        + ApiEndpoints.packCheckVersion, map,
                0, new HttpCallBackListener2() {
                    @Override
                    public void success(int type, String str) {
                        handleVersionResponse(str);
                    }

                    @Override
                    public void error(HttpException e) {
                        Intent service = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(service);
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        mobile = (String) PrefsUtils.getValue(this, "mobile", "");
        password = (String) PrefsUtils.getValue(this, "passworld", "");
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        domain = (String) PrefsUtils.getValue(this, "domain", "");
        domainIsLogin = (String) PrefsUtils.getValue(this, "domainIsLogin", "");
        // Both branches run the same token check and differ only in rewriting the base URL. A
        // trailing slash is appended so endpoint paths can be concatenated directly.
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domainIsLogin)) {
            ApiEndpoints.backupBaseUrl = domain + "/";
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                verifyToken();
            } else {
                gotoNextPage();
            }
        } else {
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                verifyToken();
            } else {
                gotoNextPage();
            }
        }
    }

    /**
     * handleVersionResponse fills these fields; the dialogs, startDownloadService and onRestart
     * read them later.
     */
    private int versionCode;
    private int mustUpdate;
    /**
     * This is set when an upgrade button is pressed, and onRestart consumes it once.
     */
    private boolean upgradeRequested;
    private String downloadUrl, releaseNotes;

    protected void handleVersionResponse(String str) {
        CommonRespBean bean = JSON.parseObject(str,
                CommonRespBean.class);
        // The body is parsed twice: first as the generic bean to read the code, then as
        // AboutUsBean for the version data.
        if (bean.code == 0) {
            AboutUsBean abBean = JSON.parseObject(str,
                    AboutUsBean.class);
            downloadUrl = abBean.data.newVersion.downloadUrl;
            releaseNotes = abBean.data.newVersion.releaseNotes;
            versionCode = abBean.data.newVersion.versionCode;
            mustUpdate = abBean.data.newVersion.mustUpdate;
            // update_time is written only when the optional dialog is dismissed, and its default
            // of 0 lets the time test pass on first run. Suppose installed version 5, server
            // version 6 and a dismissal 2 hours ago: 7,200,000 ms is not over 86,400,000, so no
            // dialog appears and gotoNextPage runs.
            long last_version_time = (long) PrefsUtils.getValue(this, "update_time", 0L);
            // prompt at most once a day
            if (DeviceInfoUtils.getVersionCode(FentevikSplashActivity.this) < versionCode &&
                    System.currentTimeMillis() - last_version_time > 86400000L) {
                if (mustUpdate == 1) {// 强制更新
                    // A mustUpdate value other than 1 selects the optional dialog in the else
                    // branch.
                    showForceUpgradeDialog(releaseNotes);
                } else {
                    showUpgradeDialog(releaseNotes);
                }
            } else {
                gotoNextPage();
            }
        } else if (bean.code == 404) {
            // A 404 in the body shows the message, clears the saved mobile and opens login after a
            // 1500 ms delay.
            Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(FentevikSplashActivity.this, "mobile", "");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            };
            new Handler().postDelayed(runnable, 1500);
        } else {
            // Any other code opens login without trying the saved credentials.
            Intent service = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(service);
            finish();
        }
    }


    /**
     * The Handler is created on the calling thread's looper, which is the UI thread here, so the
     * delayed navigation runs there. An empty mobile, for example one cleared by another screen,
     * opens login; otherwise a password login is tried.
     */
    private void gotoNextPage() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mobile)) {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    loginWithPassword();
                }
            }
        };
        new Handler().postDelayed(runnable, 1500);

    }

    private void loginWithPassword() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pwd", password);
        map.put("mobile", mobile);
        // Sends the saved password and mobile to the login endpoint. Only code 0 with user status
        // 1 opens the main screen; any other status, a non-zero code, error or failure opens
        // login.
        HttpHelper.postRequest(FentevikSplashActivity.this, ApiEndpoints.backupBaseUrl +
                        ApiEndpoints.userLogin, map, 0,
                new HttpCallBackListener() {
                    @Override
                    public void success(int type, String str) {
                        CommonRespBean bean = JSON.parseObject(str,
                                CommonRespBean.class);
                        if (bean.code == 0) {
                            user = JSON.parseObject(str,
                                    UserCenterRespBean.class);
                            if (user.data.status == 1) {
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }

                    @Override
                    public void error(int code) {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void failure() {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                });

    }

    /**
     * In the optional dialog, the close icon records update_time, so the once-a-day check
     * suppresses the prompt for 24 hours and navigation continues. The upgrade button does not
     * record the time. Empty release notes skip the dialog and continue at once.
     */
    private void showUpgradeDialog(String ver) {
        if (!TextUtils.isEmpty(ver)) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.upgrade_dialog_layout, null);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            ImageView ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
            Button btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
            tvContent.setText(ver);
            final Dialog dialog = AppUtils.createSizedDialog(this, view, 0.9, 0.7);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    PrefsUtils.putValue(FentevikSplashActivity.this, "update_time", System.currentTimeMillis());
                    gotoNextPage();
                }
            });
            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    checkStoragePermission();
                }
            });
        } else {
            gotoNextPage();
        }
    }

    /**
     * The forced dialog cannot be dismissed by back or outside touch, and its close icon is
     * hidden, so the upgrade button is the only way out.
     */
    private void showForceUpgradeDialog(String ver) {
        if (!TextUtils.isEmpty(ver)) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.upgrade_dialog_layout, null);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            ImageView ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
            Button btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
            tvContent.setText(ver);
            final Dialog dialog = AppUtils.createSizedDialog(this, view, 0.9, 0.6);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ivCancel.setVisibility(View.GONE);
            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    checkStoragePermission();
                }
            });
        }
    }

    /**
     * onRequestPermissionsResult matches this code to recognise its own request.
     */
    private final int permissionRequestCode = 127;

    @TargetApi(23)
    private void checkStoragePermission() {
        // The flag is set before any permission prompt or service start, so a later onRestart
        // knows an upgrade was started.
        upgradeRequested = true;
        // Below API 23 the storage permission is granted at install time, so the download starts
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permission = new ArrayList<>();
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permission.add(WRITE_EXTERNAL_STORAGE);
            }
            // The permission is requested only when it is missing; otherwise the download starts.
            if (permission.size() > 0) {
                requestPermissions(permission.toArray(new String[permission.size()]),
                        permissionRequestCode);
            } else {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startDownloadService();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pls_open_storage_permission, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            startDownloadService();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Only the first result is read because a single permission is requested. A denial
                // shows a toast and starts no download.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadService();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pls_open_storage_permission, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startDownloadService() {
        Intent service = new Intent(getApplicationContext(), NewUpdateService2.class);
        // The download URL from the version response is passed under "Key_Down_Url".
        service.putExtra("Key_Down_Url", downloadUrl);
        startService(service);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back from the stopped state after an upgrade request, the flag
        // is cleared. mustUpdate 0 continues with gotoNextPage, and any other value shows the
        // forced dialog again.
        if (!upgradeRequested) {
            return;
        }
        upgradeRequested = false;
        if (mustUpdate == 0) {
            gotoNextPage();
        } else {
            showForceUpgradeDialog(releaseNotes);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
