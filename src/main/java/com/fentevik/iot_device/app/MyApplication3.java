/*
 * Keeps one process-wide application object that sets up shared resources at start and keeps a
 * list of open activities so they can all be finished together. The platform calls
 * attachBaseContext before onCreate. The first installs multidex support. The second stores the
 * instance, builds the image cache path, loads the font, creates the location service, and
 * initializes analytics, the LitePal database and a VM policy. Screens register themselves through
 * addActivity and removeActivity, and finishAllActivities or finishAllAndExit walk that list.
 */
package com.fentevik.iot_device.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.fentevik.iot_device.location.service.LocationService;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePal;

public class MyApplication3 extends Application {
    private static MyApplication3 instance;

    public static synchronized MyApplication3 getInstance() {
        if (instance == null) {
            instance = new MyApplication3();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Falls back to a root-relative path when no external storage directory is reported;
        // either way the path ends with a slash so file names can be appended directly.
        cacheImgDir = Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().getPath() + "/iot_company/cacheImg/" : "/iot_company/cacheImg/";
        typeface = Typeface.createFromAsset(getAssets(), "fonts/type.otf");
        locationService = new LocationService(getApplicationContext());
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(true);
        LitePal.initialize(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Open activities stay in this list until removeActivity is called, so an activity that never
     * removes itself is still referenced here.
     */
    private List<Activity> activities = new LinkedList<>();
    public LocationService locationService;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so that classes in secondary dex files can
        // be loaded by the time onCreate uses them.
        MultiDex.install(this);
    }

    public void addActivity(Activity activity) {
        if (activities != null) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes each registered activity and then ends the process. System.exit sits in finally, so
     * the process exits even if finishing throws. An exception stops the loop early, leaving later
     * activities unfinished before the exit.
     */
    public void finishAllAndExit() {
        try {
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Same loop without exiting. An exception stops the loop and is only printed, so activities
     * after the failing one stay open.
     */
    public void finishAllActivities() {
        try {
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Typeface typeface;
    public String cacheImgDir;
}
