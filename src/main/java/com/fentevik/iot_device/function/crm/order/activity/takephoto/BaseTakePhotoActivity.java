/*
 * Base for screens built on TakePhoto's activity. onCreate locks portrait, drops the title bar,
 * registers the screen in the app-wide activity list and sets the subclass layout. It then injects
 * the annotated views and calls the subclass hooks initView, loadData and initViewListener in that
 * order. onResume and onPause report to Umeng analytics, and onDestroy removes the screen from the
 * activity list.
 */
package com.fentevik.iot_device.function.crm.order.activity.takephoto;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fentevik.iot_device.app.MyApplication3;
import com.jph.takephoto.app.TakePhotoActivity;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseTakePhotoActivity extends TakePhotoActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws if a window feature is requested after content has been added, so this
        // call precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题，这一句需要写在下面那一句的前面
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//可防止横竖屏切换
        super.onCreate(savedInstanceState);
        MyApplication3.getInstance().addActivity(this);
        setContentView(getLayoutId());
        setContentView(getLayoutId());
        // Injection runs after the layout is set so the annotated views can be found, and initView
        // can then rely on them.
        ViewUtils.inject(this);
        initView(savedInstanceState);
        loadData();
        initViewListener();
    }

    /**
     * 初始化布局
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * Activity初始页面
     *
     * @param savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 初始化监听器
     */
    protected abstract void initViewListener();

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication3.getInstance().removeActivity(this);
    }
    /**
     * 启动传入的Intent
     *
     * @param intent
     */
    public void swithActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * 启动传入的Intent并等待返回结果
     *
     * @param intent
     * @param requestCode
     */
    public void swithActivityForresut(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

}
