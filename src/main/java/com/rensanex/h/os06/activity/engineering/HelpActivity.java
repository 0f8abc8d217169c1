/*
 * Help menu offering version info, factory tests, crash logs, reboot and factory reset. Reset runs
 * on a worker thread and reports back through handler messages. Message 1 shows the "resetting"
 * dialog and message 0 shows the finished dialog, which reboots the device when dismissed. A
 * reading of the MCU version is requested as the screen opens.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Environment;
import android.os.Message;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;
import com.rensanex.h.os06.business.mcu.watchdog.WatchdogSwitch;
import com.rensanex.h.os06.business.mcu.watchdog.WatdogControll;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.File;

public class HelpActivity extends SetBaseActivity{

    private final String TAG="HelpActivity";
    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.help);
    }

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.help);
    }

    @Override
    protected void initView() {
        super.initView();
        // Asks for the MCU version when the screen is built, so it can be read before the version
        // screen is opened.
        MCUVersionControll.getInstance().requestReadMcuVersion();
    }

    @Override
    protected void confirmSkip(int currentSelect) {
        switch (currentSelect) {
            case 0:
                startActivity(VersionNumActivity.class);
                break;
            case 1:
                startActivity(FactoryTestActivity.class);
                break;
            case 2:
                startActivity(CrashLogListActivity.class);
                break;
            case 3:
                showDialog(getResources().getString(R.string.reboot), new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int id) {
                        // Reboots only when dialog id 1 is returned. The shell "sync" and a 200 ms
                        // pause come before the reboot so pending writes reach storage first.
                        if (id == 1) {
                            LogUtil.i("FactoryTestActivity", "REBOOT。。。");
                            try {
                                SuperServer.getInstance().shell("sync");
                                Thread.sleep(200);
                                RebootControl.getInstance().reboot();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case 4:
                showDialog(getResources().getString(R.string.reset), 5000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int id) {
                        if (id == 1) {
                            handler.sendEmptyMessage(1);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The timer switch and the watchdog are turned off first, so
                                    // neither can act while the settings are being rewritten.
                                    MyActivityManager.setTimmerSwich(false);
                                    WatdogControll.getInstance().swichtWatchdog(WatchdogSwitch.CLOSE);
                                    // A positive value from MyActivityManager.getSuperTime selects
                                    // deep recovery. Deep recovery also deletes all cards, face
                                    // data and CELL_CODE. Otherwise a normal recovery runs. The
                                    // resetting flag records which kind of reset is running.
                                    if(MyActivityManager.getSuperTime()>0) {
                                        LogUtil.d(TAG, "deep recovery...");
                                        SettingBusiness.setResetingFlag(2);//深恢复
                                        CardManager.deleteAllCard();//delete all card
                                        FaceServer.getInstance().clearFaceData();
                                        SettingBusiness.getInstance(MyApp.mContext).setSettingItem("CELL_CODE","");
                                    }else{
                                        LogUtil.d(TAG, "recovery...");
                                        SettingBusiness.setResetingFlag(1);//普通恢复
                                    }
                                    SettingBusiness.getInstance(HelpActivity.this).resetConfig();
                                    // Empties the banner folder under external storage. The folder
                                    // itself is kept, and a missing or empty folder is skipped.
                                    File file = new File(Environment.getExternalStorageDirectory().toString() + "/banner");
                                    if(file.exists()&& file.listFiles().length>0) {
                                        File[] subFile = file.listFiles();
                                        if (subFile.length > 0) {
                                            for (File key_file : subFile) {
                                                key_file.delete();//删除banner目录下的文件
                                            }
                                        }
                                    }
                                    LogUtil.d(TAG, "recovery finish!");
                                    // The flag is cleared only after all steps finish, so a reset
                                    // cut off midway leaves it set.
                                    SettingBusiness.clearResetingFlag();
                                    try {
                                        SuperServer.getInstance().shell("sync");
                                        // After the sync, a 3 second pause comes before message 0
                                        // starts the reboot dialog.
                                        Thread.sleep(3000);
                                     } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            }).start();
                        }
                    }
                });
                break;
            default:
                // Positions beyond 4 throw, so the help string array must not have more entries
                // than the cases here.
                throw new IllegalStateException("Unexpected value: " + currentSelect);
        }
    }
    @Override
    public void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        if (msg.what == 0) {
            showDialog(getResources().getString(R.string.reset_ok), 3000, new CustomDialog.DialogDismissCallback() {
                @Override
                public void dismissDeal(int dialog_id) {
                    RebootControl.getInstance().reboot();
                }
            });
            mCurrentSelect = 11;
        } else if (msg.what == 1) {
            showDialog2(getResources().getString(R.string.reseting));
        }
    }
}
