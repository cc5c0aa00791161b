/*
 * Base for these screens that fixes their setup order. onCreate drops the title bar, locks
 * portrait, registers the activity with MyApplication3, sets the layout from getLayoutId and
 * injects @ViewInject fields. It then calls initView, loadData and initViewListener in that order,
 * so views are injected before any hook runs and values read in loadData are ready for the
 * listeners. Resume and pause are reported to MobclickAgent, and back presses can be guarded by a
 * confirm dialog while isEdit is true. getPersimmions reports already-granted permissions through
 * permissionResultCode.
 */
package com.fentevik.iot_device.function.crm.product.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.function.crm.order.intef.PermissionCallBack;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,PermissionCallBack {

    /**
     * When true, back shows a confirm dialog; dialog_tips, sureStr and cancelStr set its texts,
     * and empty values fall back to the edit_tips, sure and cancle strings.
     */
    protected boolean isEdit = false;
    protected String dialog_tips;
    protected String cancelStr;
    protected String sureStr;
    public int state;
    public final int SDK_PERMISSION_REQUEST = 127;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        MyApplication3.getInstance().addActivity(this);
        setContentView(getLayoutId());
        // Injection runs after setContentView so the annotated views exist before initView and the
        // other hooks use them.
        ViewUtils.inject(this);
        initView(savedInstanceState);
        loadData();
        initViewListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void loadData();

    protected abstract void initViewListener();

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added to MyApplication3 in onCreate.
        MyApplication3.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        if (isEdit) {
            showBackDialog(dialog_tips, sureStr, cancelStr);
        } else {
            super.onBackPressed();
        }
    }

    private void showBackDialog(String dialog_tips, String sureStr, String cancelStr) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(TextUtils.isEmpty(dialog_tips) ? BaseActivity.this.getString(R.string.edit_tips) : dialog_tips);
        dialog.setPositiveButton(TextUtils.isEmpty(sureStr) ? this.getString(R.string.sure) : sureStr, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming closes the screen directly, without going through onBackPressed
                // again.
                finish();
            }
        });
        dialog.setNegativeButton(TextUtils.isEmpty(cancelStr) ? this.getString(R.string.cancle) : cancelStr, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void swithActivity(Intent intent) {
        startActivity(intent);
    }

    public void swithActivityForresut(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getPersimmions(Map<Integer, String> map) {
        // Below API 23, or with a null map, nothing is requested or reported.
        if (null != map && Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                //add permissions
                if (ActivityCompat.checkSelfPermission(this, entry.getValue()) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(entry.getValue());
                } else {
                    // Granted permissions are reported at once by their map key; for example, an
                    // entry keyed 1 whose permission is held triggers permissionResultCode(1).
                    permissionResultCode(entry.getKey());
                }
            }
            if (permissions.size() > 0) {
                // The missing permissions are requested together under SDK_PERMISSION_REQUEST;
                // their answers are not reported through permissionResultCode here.
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[permissions.size()]),
                        SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted and no rationale should be shown.
     *
     * @param permissionsList
     * @param permission
     * @return false if the permission was added to the list, otherwise true
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empty default; subclasses override it to act on granted permission codes.
     */
    @Override
    public void permissionResultCode(int code) {

    }
}
