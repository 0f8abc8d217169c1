/*
 * Tracks tamper state reported by the MCU through EventBus and runs the resulting local and remote
 * alarm. When the reported state changes to non-zero and the "tamperswich" setting is "1", it
 * marks the alarm as raised, plays the local sound unless suspended, and registers a 120 000 ms
 * timer. That timer's callback registers a 5 000 ms timer that sends security reports to three
 * destinations, using a sequence number kept in preferences. A protocol reply with opcode 0x81
 * that carries the current sequence number cancels the report timer. A state of 0 or clearAlarm
 * stops the sound and both timers, and the suspend, restore and continue methods control only the
 * sound.
 */
package com.rensanex.h.os06.business.security_alarm;

import android.os.Message;
import android.util.Log;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.mcu.bean.AlarmBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityAlarmBusiness extends BaseBusiness{

    private static final String TAG = "SecurityAlarmBusiness";
    private final String SUB_DOOR_STATE_TIMER = "sub_door_state_timer";
    private final String TEMPER_ALARM_TIMER = "temper_alarm_timer";
    private final String SUB_TEMPER_ALARM_TIMER = "sub_temper_alarm_timer";

    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SecurityAlarmBusiness securityAlarmBusiness;

    private SecurityAlarmBusiness() {
        // Registering here means tamper events are received only after the first getInstance call.
        EventBus.getDefault().register(this);
    }

    public static SecurityAlarmBusiness getInstance() {
        if (securityAlarmBusiness == null) {
            synchronized (SecurityAlarmBusiness.class){
                if (securityAlarmBusiness == null) {
                    securityAlarmBusiness = new SecurityAlarmBusiness();
                }
            }
        }
        return securityAlarmBusiness;
    }

    @Override
    protected void messageDeal(Message message) {
        // Message code 0 is expected to carry a BaseCommonData; any other object type would throw
        // ClassCastException.
        if (message.what == 0) {
            BaseCommonData baseCommonData = (BaseCommonData) message.obj;

            if (baseCommonData.getOperationCode() == 0x81) {
                // The first two payload bytes form the sequence number being answered; a payload
                // shorter than two bytes throws ArrayIndexOutOfBoundsException.
                byte[] dst = new byte[]{baseCommonData.getData()[0], baseCommonData.getData()[1]};
                int data = ChangNumUtils.changeBytesToInt(dst);
                int addr = SharedPreferencesTool.getInt(Constants.ALARMSECURITYORDER, 1);
                // The door-state alarm is checked first, so when both are active a matching number
                // cancels only the door timer. TEMPER_ALARM_TIMER itself stays registered here.
                if(DoorStateBusiness.isAlarm == true && data == addr){
                    ExTimerManage.destoryExTimer(SUB_DOOR_STATE_TIMER);
                }else if(alarmed == true && data == addr){
                    ExTimerManage.destoryExTimer(SUB_TEMPER_ALARM_TIMER);
                }
            }
        }
    }

    // MCU上报抬拆报警
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTamperAlarm(AlarmBean alarmBean) {
        // Holding the lock keeps the state comparison and the alarmed flag consistent with
        // clearAlarm, suspendAlarm, restoreAlarm and continueAlarm.
        synchronized (lock) {
            byte alarm = alarmBean.getState();
            Log.d(TAG, "Mcu report tamperAlarm: " + alarm);
            // Only a change acts: a repeated report of 1 is ignored, and 0 after 1 clears the
            // alarm.
            if (currenState != alarm) {
                currenState = alarm;
                Log.d(TAG, "onTamperAlarm: " + currenState);
                if (currenState == 0) {
                    // 解除推板报警
                    clearAlarm();
                } else {
                    SettingBusiness settingBusiness = SettingBusiness.getInstance(MyApp.getAppContext());
                    String tamperswichState = settingBusiness.readSettingItem("tamperswich");

                    // The alarmed flag stops a second timer chain, so a change from 1 to 2 without
                    // an intervening 0 starts nothing new.
                    if (alarmed == false && "1".equals(tamperswichState)) {
                        alarmed = true;
                        ExTimerManage.registerExTimer(TEMPER_ALARM_TIMER, 0, 0, 120 * 1000, new ExTimerManage.TimerRun() {
                            @Override
                            public void run(String s, int i) {
                                ExTimerManage.registerExTimer(SUB_TEMPER_ALARM_TIMER, 3, 0, 5 * 1000,
                                        new ExTimerManage.TimerRun() {
                                            @Override
                                            public void run(String s, int i) {
                                                // The sequence wraps: a stored 0xFFFF resets to 0
                                                // and is sent as 1, so the numbers stay within 1 to
                                                // 0xFFFF. With nothing stored, the default of 1
                                                // makes the first report 2. All three reports in one
                                                // tick share the same number.
                                                int order = SharedPreferencesTool.getInt(Constants.ALARMSECURITYORDER, 1);
                                                if (order == 0xFFFF) {
                                                    order = 0;
                                                }
                                                order += 1;
                                                SharedPreferencesTool.putInt(Constants.ALARMSECURITYORDER, order);
                                                // 上报安防服务器本室内机报警
                                                GVS_Protocol.securityAlarmReport(GVS_Protocol.getPCAddress(), Constants.PCIP, (byte) 0x10, order);
                                                // 上报安防服务器楼栋层相同室内机报警
                                                GVS_Protocol.securityAlarmReport(addr1, ConvertIP.getMulticastIP(1, addr1), (byte) 0x10, order);
                                                // 上报安防服务器所有楼栋层相同室内机报警
                                                GVS_Protocol.securityAlarmReport(addr2, ConvertIP.getMulticastIP(1, addr2), (byte) 0x10, order);
                                            }
                                        });
                            }
                        });
                        // 本地报警
                        if (!suspendFlag) {
                            // While suspended the sound is skipped here; restoreAlarm plays it
                            // later if the alarm is still raised.
                            MediaBusiness.playDetachAlarm();
                        }
                    }
                }
            }
        }
    }

    /**
     * 停止拆机报警
     */
    public void clearAlarm() {
        synchronized (lock) {
            // Both timers are destroyed, because the inner report timer may already have been
            // started by the outer one.
            alarmed = false;
            MediaBusiness.stopDetachAlarm();
            ExTimerManage.destoryExTimer(SUB_TEMPER_ALARM_TIMER);
            ExTimerManage.destoryExTimer(TEMPER_ALARM_TIMER);
        }
    }

    // suspend and restore alarm process
    public void suspendAlarm() {
        synchronized (lock) {
            LogUtil.d(TAG, "suspendAlarm...");
            suspendFlag = true;
            // Only the sound stops; alarmed stays true and the report timers keep running.
            if (alarmed) {
                MediaBusiness.stopDetachAlarm();
            }
        }
    }

    public void restoreAlarm() {
        synchronized (lock) {
            LogUtil.d(TAG, "restoreAlarm...");
            suspendFlag = false;
            // The setting is checked again so that a tamper switch turned off meanwhile keeps the
            // sound silent.
            if (alarmed && SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("tamperswich").equals("1")) {
                MediaBusiness.playDetachAlarm();
            }
        }
    }

    public void continueAlarm() {
        synchronized (lock) {
            LogUtil.d(TAG, "continueAlarm...");
            // Unlike restoreAlarm, this leaves the suspend flag as it is and plays nothing while
            // suspended.
            if (alarmed && !suspendFlag) {
                if (SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("tamperswich").equals("1")) {
                    MediaBusiness.playDetachAlarm();
                }
            }
        }
    }

    private final byte[] addr1 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private final byte[] addr2 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x02};
    private boolean alarmed = false;
    private boolean suspendFlag = false;
    /**
     * Starting at 0 means the first non-zero report raises the alarm, while a first report of 0
     * does nothing.
     */
    private int currenState = 0;
    /**
     * Field initialisers run before the constructor body, so the lock exists before EventBus
     * registration can deliver an event.
     */
    private Object lock = new Object();
}
