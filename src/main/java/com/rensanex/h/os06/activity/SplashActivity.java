/*
 * Gates start-up of the app behind an initialisation result that arrives as an EventBus EventBean
 * rather than as a return value. onStart marks the app status normal, subscribes this activity and
 * starts InitService, and onStop unsubscribes it, so events reach the activity only while it is
 * started. When CUSTOM_APP_INIT_FINISH_EVENT arrives with arg3 true, the activity opens either the
 * first-run language screen or the main screen and then closes itself. Otherwise arg1 selects a
 * warning dialog and what follows it: ending the process, restoring backed-up files, a factory
 * reset with reboot, a plain reboot, or nothing further.
 */
package com.rensanex.h.os06.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensanex.general.backup.BackUpManage;
import com.rensanex.general.card.CardManager;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.InitService;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;
import com.rensanex.h.os06.business.mcu.watchdog.WatchdogSwitch;
import com.rensanex.h.os06.business.mcu.watchdog.WatdogControll;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends Activity {
    private final String TAG = SplashActivity.class.getSimpleName();
    private BroadcastReceiver initReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LogUtil.d("First", "SplashActivity init...");
        // Full screen, screen kept on and a fixed portrait orientation are applied before the
        // splash layout is first drawn.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * startService returns nothing useful here; the activity only moves on when a matching
     * EventBean is posted, and because onStart calls this on every start, each return to the
     * foreground sends the start request again.
     */
    private void startInitService() {
        Intent service = new Intent(SplashActivity.this, InitService.class);
        startService(service);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The status is reset to normal on every start, before the subscription and service start
        // below.
        MyApp.APP_STATUS = MyApp.APP_STATUS_NORMAL;
        // Subscribing comes before startInitService so that a completion event posted soon after
        // the service starts finds a subscriber; an ordinary post with no subscriber would be
        // lost.
        EventBus.getDefault().register(this);
        startInitService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("First", "Splash onStop...");
        // This balances the register call in onStart, so an event posted while the activity is
        // stopped is not delivered; the next onStart subscribes again and restarts the service.
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN thread mode lets the handler build dialogs and start activities directly. Only the
     * init-finish event name is handled, and any other event falls through the switch unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeal(EventBean event) {
        switch (event.getEvent()) {
            case "CUSTOM_APP_INIT_FINISH_EVENT":
                // arg3 true is the success path; every failure detail is carried in arg1 instead.
                if (event.arg3) {
                    Intent startIntent = null;
                    // The "firstin" preference defaults to "1", so with no stored value (a first
                    // boot) the language screen opens, and any other stored value opens the main
                    // screen.
                    if (SharedPreferencesTool.getString("firstin", "1").equals("1")) {
                        startIntent = new Intent(SplashActivity.this, FirstLanguageActivity.class);
                    } else {
                        startIntent = new Intent(SplashActivity.this, MainActivity.class);
                    }

                    startActivity(startIntent);
                    // finish comes right after the launch so that Back from the next screen does
                    // not return to the splash.
                    SplashActivity.this.overridePendingTransition(0, 0);//无动画
                    SplashActivity.this.finish();
                } else {
                    // Only arg1 values 0, 1, 2, 3, 5 and 6 are handled; any other value, for
                    // example 4, leaves the splash showing with no dialog. For 0 the process ends
                    // 3000 ms after the unauthorised message appears.
                    if (event.arg1 == 0) {
                        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                        dialog.show();
                        TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText(R.string.app_unauthorized);
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 3000);
                    } else if (event.arg1 == 1) {
                        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                        dialog.show();
                        TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText(R.string.app_recovery);
                        // 恢复文件
                        BackUpManage.getInstance().recoveryAllFile(new BackUpManage.RecoveryCallback() {
                            @Override
                            public void onRecoveryResult(boolean result) {
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }, 3000);
                            }
                        });
                    } else if (event.arg1 == 2) {
                        LogUtil.e(TAG, "App recovery unfinish...");
                        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                        dialog.show();
                        TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText(R.string.app_recovery_unfinish);
                        // For 2 the reset starts 2000 ms after the message appears, and it runs on
                        // a new thread, not on the Timer's thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 重启之前关闭看门狗
                                        WatdogControll.getInstance().swichtWatchdog(WatchdogSwitch.CLOSE);
                                        LogUtil.d(TAG, "recovery now...");
                                        // A resetting flag of 2 adds a deep reset, which deletes
                                        // cards and face data and blanks CELL_CODE; any other
                                        // value runs only the general reset that follows.
                                        if (SettingBusiness.getResetingFlag() == 2) {
                                            // 深度复位
                                            LogUtil.d(TAG, "Deep recovery...");
                                            CardManager.deleteAllCard();
                                            FaceServer.getInstance().clearFaceData();
                                            // 清除设备号
                                            SettingBusiness.getInstance(MyApp.mContext).setSettingItem("CELL_CODE", "");
                                        }
                                        // 恢复出厂设置
                                        SettingBusiness.getInstance(MyApp.mContext).resetConfig();
                                        // 删除logo
                                        File logoFile=new File(Environment.getExternalStorageDirectory(),"logo.png");
                                        // The logo is deleted only if it exists as a regular file,
                                        // so a missing logo is skipped quietly.
                                        if(logoFile.isFile()){
                                            logoFile.delete();
                                        }
                                        // 删除通知信息
                                        SharedPreferencesTool.removeString("NOTICEMESSAGE");
                                        // 清除重置模式
                                        SettingBusiness.clearResetingFlag();
                                        LogUtil.d(TAG, "recovery success!");
                                        // The confirmation dialog is built through runOnUiThread
                                        // because this code runs on a worker thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                                                dialog.show();
                                                TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                                                tv_dialog_content.setText(R.string.reset_ok);
                                            }
                                        });
                                        //保证文件已全部更新
                                        try {
                                            // Files are synced and the thread waits 3000 ms before
                                            // the reboot; an interrupt only cuts the wait short,
                                            // and the reboot below still runs.
                                            SuperServer.getInstance().shell("sync");
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        LogUtil.d(TAG, "reboot now!");
                                        // 系统重启
                                        RebootControl.getInstance().reboot();
                                    }
                                }).start();

                            }
                        }, 2000);
                    } else if (event.arg1 == 3) {
                        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                        dialog.show();
                        TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText(R.string.update_success);
                        // For 3 the device reboots 2000 ms after the update-success message.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // 系统重启
                                RebootControl.getInstance().reboot();
                            }
                        }, 2000);
                    } else if (event.arg1 == 5) {
                        // For 5 only the patch message is shown, with no timer, so the splash
                        // stays on screen.
                        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                        dialog.show();
                        TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText(R.string.update_patch);
                    } else if (event.arg1 == 6) {
                        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.DialogStyle, R.layout.dialog_warn);
                        dialog.show();
                        TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText(R.string.update_reboot);

                        // For 6 the device reboots 2000 ms after the update-reboot message, the
                        // same as for 3 but with different text.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // 系统重启
                                RebootControl.getInstance().reboot();
                            }
                        }, 2000);
                    }
                }
                break;
        }
    }

}
