/*
 * Application object that installs the default EventBus with its generated subscriber index, keeps
 * the application context in a static field and watches whether any activity is visible through
 * activity lifecycle callbacks. A count of started activities drives the foreground and background
 * switches. Going to the foreground hides the floating assistive-touch control when its setting is
 * "0". Going to the background shows that control and pushes the stored screen brightness into
 * MyActivityManager. Static helpers restart the app at the splash screen, look up running services
 * or processes by name, and keep a weak-reference list of theme observers that
 * notifyByThemeChanged walks.
 */
package com.rensanex.h.os06;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.rensanex.eventbus.MyEventBusIndex;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.motiondetection.MotionDetector;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.udp.UDPService;
import com.rensanex.h.os06.activity.SplashActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.cloud.transmission.modules.ICloudInterface;
import com.rensanex.h.os06.business.media.AudioControl;
import com.rensanex.h.os06.business.product.ProductBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.update.UpdateBusiness;
import com.rensanex.h.os06.business.video.VideoControl;
import com.rensanex.h.os06.theme.ThemeChangeObserver;
import com.rensanex.www.systemservera.AssistiveTouchHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

public class MyApp extends LitePalApplication {

    private final String TAG = MyApp.class.getSimpleName();
    /**
     * Assigned in onCreate and null before that, so getAppContext and restartApp rely on onCreate
     * having run.
     */
    public static Context mContext;

    public static ICloudInterface mCloudModule;

    public static UDPService udpService;

    //ota
    public static UpdateBusiness updateBusiness;

    //setting
    public static SettingBusiness settingBusiness;

    //Product
    public static ProductBusiness productBusiness;

    //motiondetector
    public static MotionDetector motionDetector;

    //faceserver
    public static FaceServer faceServer;
    public static FaceModule faceModule;

    public static VideoControl videoControl;

    public static AudioControl audioControl;

    public static int APP_STATUS;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it counts activities that
     * are started and not yet stopped. Going from activity A to B starts B (count 2) before A
     * stops (count 1), so moving inside the app never reaches zero.
     */
    private static int activityCount;
    private static String currentActivityName = "";

    public final static int APP_STATUS_KILLED = 0;
    public final static int APP_STATUS_NORMAL = 1;
    /**
     * Keyed by class name, so a second instance of the same activity class replaces the first
     * entry. The weak references let finished activities be collected.
     */
    private HashMap<String, WeakReference<Activity>> activityList = new HashMap<>();//缓存activity的表

    public static ICloudInterface getmCloudModule() {
        return mCloudModule;
    }

    public static UDPService getUdpService() {
        return udpService;
    }

    public static UpdateBusiness getUpdateBusiness() {
        return updateBusiness;
    }
    public static SettingBusiness getSettingBusiness() {
        return settingBusiness;
    }

    public static MotionDetector getMotionDetector() {
        return motionDetector;
    }

    public static Context getAppContext()
    {
        return mContext;
    }

    /**
     * Registered in onCreate; the start and stop callbacks carry all the foreground/background
     * logic.
     */
    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            currentActivityName = activity.getLocalClassName();
            activityList.put(activity.getClass().getName(), new WeakReference<Activity>(activity));//将启动的activity缓存到表中
            // Runs only on the 0 to 1 step, not for every activity start.
            if (activityCount == 1) {//应用从后台进入前台
                Log.w(TAG, "app is in the foreground...");
                MyActivityManager.setTimmerSwich(true);
                // The default "0" also applies when the setting was never stored, so the helper is
                // hidden in the foreground unless a different value was saved.
                if (SharedPreferencesTool.getString("swichassistivetouch","0").equals("0")){
                    AssistiveTouchHelper.getInstance().hideAssistiveTouch();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Using <= rather than == still treats the app as backgrounded if the count ever drops
            // below zero.
            if (activityCount <= 0) {//应用从前台切换到后台
                Log.w(TAG, "app is on background...");
                MyActivityManager.setTimmerSwich(true);
                //设置activityManager中亮度参数为设置项中的亮度
                MyActivityManager.setScreenBrightness(SettingBusiness.getInstance(getContext()).readSettingItem("screenBrightness"));
                AssistiveTouchHelper.getInstance().showAssistiveTouch();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                // Removal is by class name, matching how onActivityStarted stores entries.
                activityList.remove(activity.getClass().getName());
            }
        }
    };

    public static void restartApp() {
        Intent intent = new Intent(MyApp.getAppContext(), SplashActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. CLEAR_TASK drops the existing task, so the splash screen becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApp.getAppContext().startActivity(intent);
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are returned, so a service beyond that limit is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        // The loop does not stop at the first match; it logs every matching entry before
        // returning.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                LogUtil.i("Service1进程", "" + serviceList.get(i).service.getClassName());
            }
        }
        return isRunning;
    }
    public static boolean isProessRunning(Context context, String proessName) {

        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context

                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();

        // Matches the full process name exactly; a prefix or a ":suffix" name does not count.
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
                LogUtil.i("Service2进程", "" + info.processName);
            }

        }
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("First","MyApp init...");

        // 使用编译时注解配置
        EventBus.builder().
                addIndex(new MyEventBusIndex()).
                installDefaultEventBus();

        mContext = getApplicationContext();
        registerActivityLifecycleCallbacks(callbacks);
    }

    // 启用MultiDex分包
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so classes from secondary dex files can be loaded before
        // onCreate.
        MultiDex.install(this);
    }

    /**
     * Created on first use by obtainThemeChangeObserverStack, so callers go through that method
     * and never see null.
     */
    private static ArrayList<WeakReference<ThemeChangeObserver>> mThemeChangeObserverStack;

    private static ArrayList<WeakReference<ThemeChangeObserver>> obtainThemeChangeObserverStack() {
        if (mThemeChangeObserverStack == null)
            mThemeChangeObserverStack = new ArrayList<>();
        return mThemeChangeObserverStack;
    }

    /**
     * Null observers are ignored; each accepted call wraps the observer in a new weak reference.
     */
    public static void registerObserver(ThemeChangeObserver mThemeChangeObserver) {
        if (mThemeChangeObserver != null && !obtainThemeChangeObserverStack().contains(mThemeChangeObserver))
            obtainThemeChangeObserverStack().add(new WeakReference<>(mThemeChangeObserver));
    }

    public static void unregisterObserver(ThemeChangeObserver mThemeChangeObserver) {
        if (mThemeChangeObserver != null) {
            // 列表保存的是弱引用，需按引用的对象查找并移除
            Iterator<WeakReference<ThemeChangeObserver>> iterator = obtainThemeChangeObserverStack().iterator();
            // Goes through the whole list, so every entry pointing at this observer is removed,
            // including duplicates.
            while (iterator.hasNext()) {
                if (iterator.next().get() == mThemeChangeObserver) {
                    iterator.remove();
                }
            }
        }
    }

    public static void notifyByThemeChanged() {
        for (WeakReference<ThemeChangeObserver> mThemeChangeObserverWeakReference : obtainThemeChangeObserverStack()) {
            // References whose observer was collected are skipped but left in the list. Each live
            // observer reloads the current theme first and is then told the theme changed.
            if (mThemeChangeObserverWeakReference.get() != null) {
                mThemeChangeObserverWeakReference.get().loadingCurrentTheme();
                mThemeChangeObserverWeakReference.get().notifyThemeChanged();
            }
        }
    }
}
