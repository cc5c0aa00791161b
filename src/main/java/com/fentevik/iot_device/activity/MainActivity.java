package com.fentevik.iot_device.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.compressor.AddAirDeviceActivity;
import com.fentevik.iot_device.activity.flowmeter.AddFlowMeterActivity;
import com.fentevik.iot_device.adapter.MainFragmentAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.EventUtil;
import com.fentevik.iot_device.fragment.HomeFragment;
import com.fentevik.iot_device.fragment.KnowledgeFragment;
import com.fentevik.iot_device.fragment.MineFragment;
import com.fentevik.iot_device.fragment.message.MessageFragment;
import com.fentevik.iot_device.location.helper.LocationHelper;
import com.fentevik.iot_device.push.DemoIntentService;
import com.fentevik.iot_device.push.DemoPushService;
import com.fentevik.iot_device.service.MessageService;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts four tab fragments in a ViewPager. Page indices are 0 home, 1 knowledge (deviceLayout
 * tab), 2 message (crmLayout tab) and 3 mine. The tab listeners, showPage and initViews must keep
 * this order.
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    @ViewInject(R.id.main_vp)
    private ViewPager viewPager;

    private MainFragmentAdapter mainFragmentAdapter;
    private List<Fragment> mainFragmentList;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private KnowledgeFragment knowledgeFragment;
    private MessageFragment messageFragment;

    @ViewInject(R.id.main_home)
    private RelativeLayout homeLayout;

    @ViewInject(R.id.main_mine)
    private RelativeLayout mineLayout;

    @ViewInject(R.id.main_device)
    private RelativeLayout deviceLayout;

    @ViewInject(R.id.main_crm)
    private RelativeLayout crmLayout;

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;

    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addFlowMeterDevice;

    @ViewInject(R.id.actionbar_add_device2)
    private ImageView addAirDevice;

    private int selectedTab;

    private Timer msgTimer;
    private TimerTask msgTimerTask;
    private int userLevel;

    private int flowMeterCount;
    private static final int MSG_CHECK = 0;
    private static final int MSG_UNCHECK = 1;
    private static final int PERMISSION_REQUEST_STORAGE = 0;
    /**
     * Static, so every instance shares it. It is true only during the exit window that follows a
     * first back press.
     */
    private static boolean isExit = false;
    private static final int EXIT_DELAY_MS = 3 * 1000;
    private Intent mServiceIntent;
    private final int permissionRequestCode = 0x7f;
    private String permissionLog;

    @ViewInject(R.id.main_mine_tips)
    private TextView mineTips;

    /**
     * Created on the main thread with the activity, so its messages are handled there. The timer
     * task and the delayed exit message rely on this to touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler tipsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK:
                    mineTips.setVisibility(View.GONE);
                    break;

                case MSG_UNCHECK:
                    mineTips.setVisibility(View.VISIBLE);
                    break;

                // Sent by exitApp after EXIT_DELAY_MS to close the double-press window.
                case 2:
                    isExit = false;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        userLevel = (Integer) PrefsUtils.getValue(MainActivity.this, "level", 0);
        EventBus.getDefault().register(this);

        initViews();
        setTabListeners();
        setAddButtonListeners();

        // onCreate already runs on the UI thread, so location starts at once, before any
        // permission prompt is answered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationHelper hlper = new LocationHelper(getApplicationContext(), null);
                hlper.setIsFirstSet(true);
                hlper.startLocation();
            }
        });

        if (Build.VERSION.SDK_INT >= 23) {
            requestLocationPermissions();
        }

        PackageManager pkgManager = getPackageManager();
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // && binds tighter than ||, so this reads (API 23+ and no storage write) or (no phone
        // state). A missing phone-state grant triggers the request at any API level, and push init
        // then happens in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            requestStoragePermissions();
        } else {
            PushManager.getInstance().initialize(getApplicationContext(), pushServiceClass);
        }

        // Registered whatever the permission outcome.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
    }

    /**
     * Instance initializers run at construction, so this is set before onCreate reads it.
     */
    private Class pushServiceClass = DemoPushService.class;

    private void setAddButtonListeners() {
        addFlowMeterDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is passed on when no flow type was stored.
                int mFlowType = (Integer) PrefsUtils.getValue(MainActivity.this, "flow_type", -1);
                Intent addFlowMeterIntet = new Intent(MainActivity.this, AddFlowMeterActivity.class);
                addFlowMeterIntet.putExtra("flow_type", mFlowType);
                startActivity(addFlowMeterIntet);
            }
        });

        addAirDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addAirDeviceIntent = new Intent(MainActivity.this, AddAirDeviceActivity.class);
                startActivity(addAirDeviceIntent);
            }
        });
    }

    @ViewInject(R.id.actionbar_add_device3)
    ImageView addDevice3;

    /**
     * The result comes back under PERMISSION_REQUEST_STORAGE, with grantResults in this array
     * order.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_STORAGE);
    }

    /**
     * Fragments are added in page-index order. The adapter must be set before showPage, which
     * calls selectFragment on it. MessageService started here is stopped in exitApp and onDestroy.
     */
    private void initViews() {
        actionBar.initialize(this);
        actionBar.setVisibility(View.GONE);

        mainFragmentList = new ArrayList<Fragment>();
        homeFragment = new HomeFragment();
        knowledgeFragment = new KnowledgeFragment();
        messageFragment = new MessageFragment();
        mineFragment = new MineFragment();

        mainFragmentList.add(homeFragment);
        mainFragmentList.add(knowledgeFragment);
        mainFragmentList.add(messageFragment);
        mainFragmentList.add(mineFragment);

        mainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(), mainFragmentList);
        viewPager.setAdapter(mainFragmentAdapter);

        showPage(0);
        viewPager.setOffscreenPageLimit(2);
        mServiceIntent = new Intent(MainActivity.this, MessageService.class);
        startService(mServiceIntent);
    }

    /**
     * 设置底部Tab监听器
     */
    private void setTabListeners() {
        // Swipes and tab clicks both end in showPage, so tab highlighting follows the pager either
        // way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showPage(i);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The add-device icons are hidden on every tab. The action bar shows only on the knowledge
        // and mine tabs.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, false);
                addFlowMeterDevice.setVisibility(View.GONE);
                addAirDevice.setVisibility(View.GONE);
                addDevice3.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
            }
        });
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false jumps without the scroll animation, and onPageSelected still fires when
                // the page changes.
                viewPager.setCurrentItem(3, false);

                addFlowMeterDevice.setVisibility(View.GONE);
                addAirDevice.setVisibility(View.GONE);
                addDevice3.setVisibility(View.GONE);
                actionBar.updateActionBarTitle(getResources().getString(R.string.mine));
                actionBar.setVisibility(View.VISIBLE);
            }
        });
        crmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);

                addFlowMeterDevice.setVisibility(View.GONE);
                addAirDevice.setVisibility(View.GONE);
                addDevice3.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
            }
        });
        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);

                addFlowMeterDevice.setVisibility(View.GONE);
                addAirDevice.setVisibility(View.GONE);
                addDevice3.setVisibility(View.GONE);

                actionBar.updateActionBarTitle(getResources().getString(R.string.knowledge_string));
                actionBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Marks tab i selected. Values outside 0 to 3 leave every tab cleared but are still passed to
     * the adapter.
     */
    public void showPage(int i) {
        clearTabSelection();
        switch (i) {
            case 0:
                homeLayout.setSelected(true);
                break;

            case 1:
                deviceLayout.setSelected(true);
                break;

            case 2:

                crmLayout.setSelected(true);
                break;

            case 3:
                mineLayout.setSelected(true);
                break;

            default:
                break;
        }
        mainFragmentAdapter.selectFragment(i);
    }

    private void clearTabSelection() {
        homeLayout.setSelected(false);
        mineLayout.setSelected(false);
        deviceLayout.setSelected(false);
        crmLayout.setSelected(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed without calling super, so the default back handling does not finish the
        // activity; exitApp decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first back press shows a hint and opens a 3 second window. A second press inside it
     * stops MessageService and finishes.
     */
    private void exitApp() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), R.string.exit_tips, Toast.LENGTH_SHORT).show();

            tipsHandler.sendEmptyMessageDelayed(2, EXIT_DELAY_MS);
        } else {
            if (mServiceIntent != null) {
                stopService(mServiceIntent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // mServiceIntent is set in initViews, and stopping a service that is already stopped has
        // no effect.
        stopService(mServiceIntent);
    }

    //flowMeterCount判断是否删除或者添加
    public void onEvent(EventUtil event) {
        // EventBus delivers posted EventUtil objects here. Type 0 carries the flow meter count,
        // and the title changes only when getisAddOrDel() is true; a count of 5 gives the flow
        // meter title followed by "(5)". Other types are ignored.
        switch (event.getType()) {
            case 0:
                flowMeterCount = event.getMsg();
                if (event.getisAddOrDel()) {
                    actionBar.updateActionBarTitle(getResources().getString(R.string.flow_meter) + "(" + flowMeterCount + ")");
                }
                break;

            default:
                break;
        }
    }

    //  消息提示
    private void startPolling() {
        // Cancels the previous task, so repeated onResume calls leave a single polling task on the
        // timer.
        if (msgTimer != null && msgTimerTask != null) {
            msgTimerTask.cancel();
            msgTimerTask = null;
        }
        msgTimerTask = new TimerTask() {
            @Override
            public void run() {
                updateMessageTip();
            }
        };
        // The first run comes after 1 second and then every 5 seconds, on the timer's thread.
        msgTimer.schedule(msgTimerTask, 1 * 1000, 5 * 1000);
    }

    /**
     * Reads the unread count stored as a string under "get_message", where empty means 0. A
     * non-numeric value makes Integer.valueOf throw NumberFormatException. A positive count shows
     * the tip and zero or less hides it, posted through tipsHandler because this can run off the
     * main thread.
     */
    private void updateMessageTip() {
        int count = 0;
        String exitCountStr = (String) PrefsUtils.getValue(MainActivity.this, "get_message", "");
        if (!TextUtils.isEmpty(exitCountStr)) {

            count = Integer.valueOf(exitCountStr);
        }

        int exitCount = Integer.valueOf(count);
        if (exitCount > 0) {
            Message message = tipsHandler.obtainMessage();
            message.what = MSG_UNCHECK;
            tipsHandler.sendMessage(message);
        } else {
            Message message = tipsHandler.obtainMessage();
            message.what = MSG_CHECK;
            tipsHandler.sendMessage(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (msgTimer == null) {
            // Daemon timer, so its thread does not keep the process alive.
            msgTimer = new Timer(true);
        }

        MobclickAgent.onResume(this);
        // Refreshes at once, since the first polled run is delayed by 1 second.
        updateMessageTip();
        startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * super is not called, so nothing is saved, including fragment manager state. A recreated
     * activity builds fresh fragments in initViews.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks only for permissions not yet granted, under permissionRequestCode (0x7f = 127). That
     * result falls through to super in onRequestPermissionsResult, and nothing is requested when
     * the list is empty.
     */
    @TargetApi(23)
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }

            if (collectDeniedPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionLog += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny" + " \n";
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        permissionRequestCode);
            }
        }
    }

    /**
     * Adds the permission only when it is not granted and no rationale is due. Returns false
     * exactly when it added it.
     */
    @TargetApi(23)
    private boolean collectDeniedPermission(ArrayList<String> deniedPermission, String permission) {
        boolean isGranted = true;
        // 未授权且不需要显示说明时，加入申请表
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(permission)) {
            deniedPermission.add(permission);
            isGranted = false;
        }
        return isGranted;
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // Two results are expected, matching the two permissions requested. An empty array
            // from a cancelled dialog takes the else branch, and push is initialized in both
            // branches.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(getApplicationContext(), pushServiceClass);
            } else {
                Log.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");
                PushManager.getInstance().initialize(getApplicationContext(), pushServiceClass);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
