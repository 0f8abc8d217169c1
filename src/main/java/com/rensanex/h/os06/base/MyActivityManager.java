/*
 * A single background thread, started by backToMain, ticks about once a second and runs several
 * idle countdowns kept in static fields. When the return-to-main count runs out it starts
 * MainActivity. When the screen-saver count runs out it starts BannerActivity. While
 * BannerActivity is current, the LCD-off count writes brightness "0" when it expires. After 30
 * idle ticks on the main screen it dims the screen and closes the key backlight. setLeftTime,
 * called on user input, refills every count and restores brightness and backlight. Activities
 * report themselves through setCurrentActivity and setOnMainActivity, and the thread reads these
 * to choose which timers run and where to start screens.
 */
package com.rensanex.h.os06.base;

import android.app.Activity;
import android.content.Intent;

import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.activity.BannerActivity;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.business.mcu.key.BackLightSwitch;
import com.rensanex.h.os06.business.mcu.key.KeyboardControll;
import com.rensanex.h.os06.business.setting.SettingBusiness;

/**
 * 界面计时管理类（返回主界面、屏保、背光）
 */

public class MyActivityManager {
    /**
     * Decremented once per tick while mIsScreenSaver is true, and refilled from
     * Constants.BANNERTIME on input or when it expires.
     */
    public static int bannerTime = Constants.BANNERTIME; //屏保计时
    /**
     * Read once from the stored "SCREENSAVER_SWITCH" setting and true only for "1". The thread
     * clears it after launching the screen saver, so it stays off until setScreenSaver(true) is
     * called.
     */
    public static boolean mIsScreenSaver = "1".equals(SettingBusiness.getInstance(MyApp.getContext()).readSettingItem("SCREENSAVER_SWITCH"));
    public static int lcdOffTime = Constants.LCDOFFTIME; //lcd关闭计时
    /**
     * A configured LCD-off time of 0 disables that countdown.
     */
    public static boolean lcdCanOff = lcdOffTime != 0;
    public static boolean isMonitor = false;
    private static int mNoTounchTime = 30; //不操作30秒，返回主界面
    private static int mBrightnessTime = 30; //不操作*秒，自动关闭背光
    /**
     * Falls by one each tick and stays at 0 afterwards, since nothing in this class raises it
     * again.
     */
    private static int superpw = 60;//超级密码时间
    /**
     * Records whether the screen was dimmed. The thread then dims only once, and setLeftTime
     * restores brightness only after a dim.
     */
    private static boolean isbright = true;//背光是否已亮
    public static boolean mIsMain;
    /**
     * When false, the return-to-main count is held at 30 and never fires.
     */
    private static boolean mIsOpen = true;
    public static int motion = 0;//移动侦测时间
    private static Activity currentActivity = null;
    private static Thread thread;
    /**
     * Guards the double-checked creation of the timer thread.
     */
    private static Object lock = new Object();
    private static int count = 0;

    /**
     * Starts MainActivity from the registered current activity. If none is registered, it does
     * nothing.
     */
    public static void finishAll() {
        if (currentActivity != null) {
            Intent intent = new Intent();   //回到主界面
            intent.setClass(currentActivity, MainActivity.class);
            currentActivity.startActivity(intent);
        }

    }

    /**
     * Refills the four countdowns to their starting values. If the thread had dimmed the screen,
     * it also writes back the stored "screenBrightness" value and reopens the key backlight.
     */
    public static void setLeftTime(int lefTime) {//按键按下，重置主动回到首页的计时值
        bannerTime = Constants.BANNERTIME;
        lcdOffTime = Constants.LCDOFFTIME;
        mBrightnessTime = 30;
        mNoTounchTime = 30;
        // The thread clears lcdCanOff after turning the LCD off, so input re-arms it here.
        lcdCanOff = lcdOffTime != 0;
        if (!isbright) {
            String mBrightness = SettingBusiness.getInstance(MyApp.getContext()).readSettingItem("screenBrightness");
            if (!"".equals(mBrightness)) {
                setScreenBrightness(mBrightness);
            } else {
                // An empty stored value is only logged; the backlight is still reopened below.
                LogUtil.e("Brightness", "invalid value!");
            }
            KeyboardControll.getInstance().backLightControl(BackLightSwitch.OPEN);
            isbright = true;
        }

    }

    /**
     * Affects only the return-to-main countdown; the other timers keep running.
     */
    public static void setTimmerSwich(boolean isopen) {
        mIsOpen = isopen;
    }

    public static void backToMain() {
        LogUtil.e("MyActivityManager", "backToMain");
        // The outer check avoids locking once the thread exists. The inner check stops two callers
        // from both creating one. Later calls only log.
        if (thread == null) {
            synchronized (lock) {
                if (thread == null) {
                    thread = new Thread() {
                        @Override
                        public void run() {
                            // Each pass is one tick paced by the sleep at the end, so every count
                            // is in seconds.
                            while (true) {
                                if (mIsOpen) {
                                    if (mNoTounchTime > 0) {
                                        mNoTounchTime--;
                                        LogUtil.i("MyActivityManager", "back to main..." + mNoTounchTime);
                                    } else {
                                        // From 30 the count reaches 0 after 30 ticks, fires on the
                                        // 31st and is refilled. With the timer open and no input,
                                        // it fires every 31 seconds.
                                        finishAll();
                                        mNoTounchTime = 30; //防止多次重置
                                    }
                                } else {
                                    // Holding the count full means resuming gives a fresh 30
                                    // seconds.
                                    mNoTounchTime = 30; //防止多次重置
                                }
                                if (mIsScreenSaver) { //开启了屏保
                                    if (bannerTime > 0) { //屏保倒计时
                                        bannerTime--;
                                        LogUtil.i("MyActivityManager", "banner..." + bannerTime);
                                    } else { //切换到屏保界面
                                        // Refilling the count and clearing the flag stops this
                                        // branch from relaunching the screen saver on the next
                                        // tick. MainActivity and then BannerActivity are started
                                        // from whichever activity is registered as current.
                                        bannerTime = Constants.BANNERTIME; //防止出现多次
                                        mIsScreenSaver = false; //防重入
                                        finishAll();
                                        // Re-arms the LCD-off countdown for this screen-saver
                                        // session.
                                        lcdCanOff = lcdOffTime != 0;
                                        if (currentActivity != null) {
                                            Intent intent = new Intent(currentActivity, BannerActivity.class);
                                            currentActivity.startActivity(intent);
                                        }

                                    }
                                }
                                // Counts only while BannerActivity is the registered activity. At
                                // 0 it writes brightness "0", refills the count, and clears
                                // lcdCanOff so it fires once until setLeftTime re-arms it.
                                if (lcdCanOff && currentActivity instanceof BannerActivity) {
                                    LogUtil.i("MyActivityManager", "lcdOff:" + lcdOffTime);
                                    if (lcdOffTime > 0) {
                                        lcdOffTime--;
                                    } else {
                                        lcdOffTime = Constants.LCDOFFTIME;
                                        setScreenBrightness("0");
                                        lcdCanOff = false;
                                        isbright = false;
                                    }
                                }
                                if (superpw > 0) {
                                    superpw--;
                                }
                                // The motion count runs only on the main screen and stops at 0.
                                if (mIsMain && motion > 0) {
                                    motion--;
                                }
                                // After 30 idle ticks on the main screen, the hardware config
                                // value "Brightness_Low" is written as the brightness and the key
                                // backlight is closed. isbright limits this to once until
                                // setLeftTime runs. Leaving the main screen refills the count.
                                if (mIsMain) {
                                    if (mBrightnessTime > 0) {
                                        mBrightnessTime--;
                                    } else {
                                        if (isbright) {
                                            String mBrightness = HardwareSetConfig.getInstance().getStringConfigByName(MyApp.getAppContext(), "Brightness_Low");
                                            if (!mBrightness.equals("")) {
                                                LogUtil.i("MyActivityManager", "mBrightness value:" + mBrightness);
                                                setScreenBrightness(mBrightness);
                                            } else {
                                                LogUtil.e("Brightness", "invalid value!");
                                            }
                                            KeyboardControll.getInstance().backLightControl(BackLightSwitch.CLOSE);
                                            isbright = false;
                                        }
                                    }
                                } else {
                                    mBrightnessTime = 30; //防止多次重置
                                }
                                // An interrupt is only logged; the loop carries on.
                                try {
                                    sleep(1000);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    };
                    // Numbers the thread name; the guarded creation above means this runs once.
                    thread.setName("screen_thread_" + (++count));
                    thread.start();
                }
            }
        }

    }

    /**
     * 返回超级密码倒计时
     *
     * @return 剩余秒数
     */
    public static int getSuperTime() {
        LogUtil.i("MyActivityManager", "超级密码..." + superpw);
        return superpw;
    }

    /**
     * 改变屏幕亮度
     *
     * @param value 亮度值
     */
    public static void setScreenBrightness(String value) {
        LogUtil.i("MyActivityManager", "setScreenBrightness:" + value);
        // Brightness changes only by being written as the "screenBrightness" setting. Both the
        // thread's dimming and setLeftTime's restore go through this call.
        SettingBusiness.getInstance(MyApp.getAppContext()).setSettingItem("screenBrightness", value);  //同步数据库
    }

    public static void setOnMainActivity(boolean isMain) {
        if (isMain) {
            // Each entry to the main screen refills the motion count to 3 ticks for the thread to
            // run down.
            motion = 3;//每次进入主界面重新设定移动侦测时间
        }
        mIsMain = isMain;
    }

    /**
     * 当前activity处理中
     */
    public static void setCurrentActivity(Activity currentActivity) {
        // The timer thread reads this reference to start screens and to check whether
        // BannerActivity is showing. UiEventManage reads it to route events.
        MyActivityManager.currentActivity = currentActivity;
    }

    public static void setMonitor(boolean ismonitor) {
        isMonitor = ismonitor;
    }

    /**
     * 当前activity
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static int getLeftTime() {
        return 0;
    }

    /**
     * 修改屏保时长
     */
    public static void updateBannerTime(int seconds) {
        // Overwrites only the running count. The next input or expiry refills it from
        // Constants.BANNERTIME, so the value lasts for one countdown.
        bannerTime = seconds;
        LogUtil.i("MyActivityManager", "updateBannerTime:" + seconds);
    }

    /**
     * 修改lcd关闭时长
     */
    public static void updateLcdOffTime(int seconds) {
        // lcdCanOff is recomputed only on input or on screen-saver launch, so a countdown disabled
        // by 0 stays off until then.
        lcdOffTime = seconds;
        LogUtil.i("MyActivityManager", "updateLcdOffTime:" + seconds);
    }

    /**
     * 是否启用屏保程序
     *
     * @param isScreenSaver 是否启用
     */
    public static void setScreenSaver(boolean isScreenSaver) {
        // Enabling resumes counting from the current bannerTime.
        mIsScreenSaver = isScreenSaver;
    }

}
