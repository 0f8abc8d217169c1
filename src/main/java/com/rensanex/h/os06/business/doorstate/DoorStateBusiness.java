/*
 * Watches door state events, counts how long the door stays in state 1, and once a configurable
 * number of seconds has passed raises a door-open alarm that plays a sound and repeatedly sends
 * security alarm reports. A single lazily built instance registers on the default EventBus and
 * starts one background thread that ticks once a second. Door events, the ticking thread and the
 * public suspend, restore, continue and timeout methods share the same counters and flags under
 * one lock. Reporting runs on named timers that are destroyed when the door leaves state 1 or when
 * stopReportAlarm is called.
 */
package com.rensanex.h.os06.business.doorstate;

import android.content.Context;
import android.util.Log;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.mcu.bean.MCUDoorBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorStateBusiness {
    private static final String TAG = "DoorStateBusiness";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DoorStateBusiness doorStateBusiness;
    private Context context;
    private int ALARM_TIME_REF = 120;
    /**
     * Threshold in ticks of the counting thread; it starts at 120 and is reset to that default
     * each time an alarm fires.
     */
    private int alarmTimeRef = ALARM_TIME_REF;
    /**
     * Ticks counted while the door is in state 1; it stops growing once it reaches alarmTimeRef.
     */
    private int alarmTimeCount = 0;
    private Thread mThread;
    /**
     * Static; it is true from the tick that reaches the threshold until a door event with a state
     * other than 1 arrives, the only place it is cleared.
     */
    public static boolean isAlarm;
    public int doorState = 0;
    private byte[] addr1 = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1};
    private byte[] addr2 = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 2};

    private DoorStateBusiness(Context context) {
        this.context = context;
        // Registering here means door events are delivered from the first call to getInstance
        // onward.
        EventBus.getDefault().register(this);
        if (mThread == null) {
            // Counts seconds while the door is open and raises the alarm once the limit is reached
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // doorAlarmLock is set by a field initializer, which runs before this
                        // constructor body, so it is already non-null when this thread starts even
                        // though it is declared further down.
                        synchronized (doorAlarmLock) {
                            if (doorState == 1) {
                                // Once the count equals the threshold nothing changes until a door
                                // event or setAlarmTime resets the count; with the default 120,
                                // the 120th one-second tick while open fires the alarm.
                                if (alarmTimeRef > alarmTimeCount) {
                                    alarmTimeCount++;
                                    LogUtil.d(TAG, "门开报警开始计时" + alarmTimeCount);
                                    if (alarmTimeCount >= alarmTimeRef) {
                                        isAlarm = true;
                                        startAlarm();
                                        // Restores the default, so a shorter time set by
                                        // setAlarmTime applies only to the alarm it was set for.
                                        alarmTimeRef = ALARM_TIME_REF;
                                    }
                                }
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    public static DoorStateBusiness getInstance() {
        if (doorStateBusiness == null) {
            synchronized (DoorStateBusiness.class) {
                if (doorStateBusiness == null) {
                    doorStateBusiness = new DoorStateBusiness(MyApp.mContext);
                }
            }
        }
        return doorStateBusiness;
    }

    /**
     * EventBus delivers this on a background thread, so the shared state is changed under the
     * lock.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventDoorState(MCUDoorBean bean) {
        int mDoorState = bean.getState();
        Log.d(TAG, "onEventDoorState: " + mDoorState);
        synchronized (doorAlarmLock) {
            doorState = mDoorState;
            // A repeated open event while already alarming keeps the count, so the alarm is not
            // restarted.
            if (mDoorState == 1) {
                if (!isAlarm) {
                    alarmTimeCount = 0;
                }
            } else {
                // Any state other than 1 ends an active alarm: the sound stops, both report timers
                // are destroyed and a separate timer sends indoor reports with the flag false.
                if (isAlarm) {
                    isAlarm = false;
                    MediaBusiness.stopDoorOpenAlarm();
                    ExTimerManage.destoryExTimer(SUB_DOOR_STATE_TIMER);
                    ExTimerManage.destoryExTimer(DOOR_STATE_TIMER);
                    ExTimerManage.registerExTimer("SEND_DOOR_CLOSE", 3, 500, 500, (timeid, iswhat) -> {
                        GVS_Protocol.securityAlarmReportIndoor(GVS_Protocol.localAddr, ConvertIP.getBroadcastIP(), false);
                    });
                }
            }
        }
    }

    /**
     * Called from the counting thread while holding the lock; reporting needs the "doorstateswich"
     * setting to be "1", and the sound also needs "doorstatevolume" to be "1" and no suspension.
     */
    private void startAlarm() {
        if (isAlarm) {
            String doorSwitch = SettingBusiness.getInstance(context).readSettingItem("doorstateswich");
            if (doorSwitch.equals("1")) {
                reportAlarm();
                LogUtil.d(TAG, "开始报警");
                String doorVolume = SettingBusiness.getInstance(context).readSettingItem("doorstatevolume");
                if (doorVolume.equals("1")) {
                    if (!suspendFlag)
                        MediaBusiness.playDoorOpenAlarm();
                }
            }
        }
    }

    private final Object doorAlarmLock = new Object();

    /**
     * Set by suspendAlarm so a firing alarm still reports but stays silent until restoreAlarm.
     */
    private boolean suspendFlag = false;

    /**
     * Only the sound is stopped; isAlarm and the report timers are left as they are.
     */
    public void suspendAlarm() {
        synchronized (doorAlarmLock) {
            LogUtil.d(TAG, "suspendAlarm...");
            suspendFlag = true;
            if (isAlarm) {
                MediaBusiness.stopDoorOpenAlarm();
            }
        }
    }

    /**
     * Clears the suspension and restarts the sound if an alarm is active and both settings are
     * "1".
     */
    public void restoreAlarm() {
        synchronized (doorAlarmLock) {
            LogUtil.d(TAG, "restoreAlarm...");
            suspendFlag = false;
            if (isAlarm) {
                String doorSwitch = SettingBusiness.getInstance(context).readSettingItem("doorstateswich");
                if (doorSwitch.equals("1")) {
                    String doorVolume = SettingBusiness.getInstance(context).readSettingItem("doorstatevolume");
                    if (doorVolume.equals("1")) {
                        MediaBusiness.playDoorOpenAlarm();
                    }
                }
            }
        }
    }

    /**
     * Unlike restoreAlarm this keeps any suspension, so it plays only when not suspended.
     */
    public void continueAlarm() {
        synchronized (doorAlarmLock) {
            LogUtil.d(TAG, "continueAlarm...");
            if (isAlarm && !suspendFlag) {
                String doorSwitch = SettingBusiness.getInstance(context).readSettingItem("doorstateswich");
                if (doorSwitch.equals("1")) {
                    String doorVolume = SettingBusiness.getInstance(context).readSettingItem("doorstatevolume");
                    if (doorVolume.equals("1")) {
                        MediaBusiness.playDoorOpenAlarm();
                    }
                }
            }
        }
    }

    /**
     * Example: while the door is open and no alarm is active, setting 30 restarts the count at 0
     * and the alarm fires after 30 more ticks; during an active alarm only the threshold changes.
     */
    public void setAlarmTime(int alarmTime) {
        synchronized (doorAlarmLock) {
            LogUtil.d(TAG, "setAlarmTime:" + alarmTime);
            alarmTimeRef = alarmTime;
            if (!isAlarm) {
                alarmTimeCount = 0;
            }
        }
    }

    private final String DOOR_STATE_TIMER = "door_state_timer";
    private final String SUB_DOOR_STATE_TIMER = "sub_door_state_timer";

    /**
     * Stops reporting without clearing isAlarm, so startReportAlarm can resume it.
     */
    public void stopReportAlarm(){
        ExTimerManage.destoryExTimer(SUB_DOOR_STATE_TIMER);
        ExTimerManage.destoryExTimer(DOOR_STATE_TIMER);
    }

    public void startReportAlarm(){
        if(isAlarm){
            reportAlarm();
        }
    }

    /**
     * The outer timer registers the inner one each time it fires, and each inner firing sends four
     * reports that share one freshly incremented sequence number.
     */
    private void reportAlarm(){
        ExTimerManage.registerExTimer(DOOR_STATE_TIMER, 0, 0, 120000, (timeid, iswhat) -> {
            ExTimerManage.registerExTimer(SUB_DOOR_STATE_TIMER, 3, 0, 5000, (timeid2, iswhat2) -> {
                // The sequence number persists in SharedPreferences and stays within 1 to 65535:
                // with nothing stored it reads 1 and sends 2, and a stored 65535 wraps to 0 and
                // sends 1.
                int alarmSecurityOrder = SharedPreferencesTool.getInt(Constants.ALARMSECURITYORDER, 1);
                if (alarmSecurityOrder == 65535) {
                    alarmSecurityOrder = 0;
                }
                alarmSecurityOrder++;
                SharedPreferencesTool.putInt(Constants.ALARMSECURITYORDER, alarmSecurityOrder);
                // Reports go to the PC address, to multicast addresses derived from addr1 and
                // addr2, and, with the flag true, as an indoor broadcast.
                GVS_Protocol.securityAlarmReport(GVS_Protocol.getPCAddress(), Constants.PCIP, (byte) 12, alarmSecurityOrder);
                GVS_Protocol.securityAlarmReport(addr1, ConvertIP.getMulticastIP(1, addr1), (byte) 12, alarmSecurityOrder);
                GVS_Protocol.securityAlarmReport(addr2, ConvertIP.getMulticastIP(1, addr2), (byte) 12, alarmSecurityOrder);
                GVS_Protocol.securityAlarmReportIndoor(GVS_Protocol.localAddr, ConvertIP.getBroadcastIP(), true);
            });
        });
    }
}
