/*
 * Drives door locks. Opening a lock sends an unlock command and starts a per-lock countdown, and a
 * background thread counts down once a second and sends the matching close command when a
 * countdown reaches zero. Locks 2 to 5 are switched through GVS_Protocol and all other locks
 * through MCU_Protocol. Construction reads the default unlock time, registers the singleton as
 * UnlockController's unlock handler and starts that thread. analyzeData turns MCU frames into
 * lock-state updates, which are posted on EventBus and cached per lock for getDoorState, and into
 * indoor unlock requests.
 */
package com.rensanex.h.os06.business.mcu.door;

import android.annotation.SuppressLint;

import com.rensanex.general.door_control_interface.IUnlockInterface;
import com.rensanex.general.door_control_interface.UnlockController;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.IndoorUnlockBean;
import com.rensanex.h.os06.business.mcu.bean.MCUDoorBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("UseSparseArrays")
public class DoorControl extends BaseMCUModule<MCUDoorBean> implements IUnlockInterface {

    private final String TAG = DoorControl.class.getSimpleName();
    /**
     * Default countdown in seconds for openDoor(int). It is read from the "unlocktime" preference,
     * which must parse as an integer, and is changed by setUnlockTime.
     */
    private int TIME_STARP = 30;
    private Thread lockTimeoutThread = null;
    /**
     * Maps a lock number to the remaining seconds of its countdown. A value of 0 sends the close
     * command on the next tick, and -1 means idle. Every access locks on the map itself, which is
     * shared with the countdown thread.
     */
    private static HashMap<Integer, Integer> lockState = new HashMap<Integer, Integer>();

    private static DoorControl instance = null;

    /**
     * Last reported state for each lock, one entry per lock number, guarded by this.
     */
    private List<MCUDoorBean> mDoorStateList = new ArrayList<MCUDoorBean>();


    private DoorControl() {
        TIME_STARP = Integer.parseInt(SharedPreferencesTool.getString("unlocktime", "30"));
        UnlockController unlockController = UnlockController.getInstance();
        unlockController.setUnlcokInterface(DoorControl.this);
        lockTimeoutThread = new Thread(new DoorStateControlRunnable());
        lockTimeoutThread.start();
    }

    /**
     * Only one instance is built, so only one countdown thread is started.
     */
    public static DoorControl getInstance() {
        if (instance == null) {
            synchronized (DoorControl.class) {
                if (instance == null) {
                    instance = new DoorControl();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean openDoor(int lockNumber) {
        return openDoor(lockNumber, TIME_STARP);
    }

    /**
     * Sends the unlock command only when the lock has no entry or its countdown is 0 or -1. Either
     * way the countdown restarts at unlockTimeStamp, so reopening an open lock extends its open
     * time. With a value of 30, the close command goes out on the 31st one-second tick.
     */
    public boolean openDoor(int lockNumber, int unlockTimeStamp) {
        // 判断锁状态
        Integer state = null;
        if (lockState != null) {
            synchronized (DoorControl.lockState) {
                state = lockState.get(lockNumber);
            }
        }

        // This local variable shadows the static map, which is why the map is written as
        // DoorControl.lockState below; -1 stands for no entry.
        int lockState = -1;
        if (DoorControl.lockState != null && state != null) {
            lockState = state;
        }

        if (lockState <= 0) {
            // 未开锁
            if (lockNumber == 2) {
                GVS_Protocol.sendUnlockThirdForAsk(1);
            } else if (lockNumber == 3) {
                GVS_Protocol.sendUnlockThirdForAsk(3);
            } else if (lockNumber == 4) {
                GVS_Protocol.sendUnlockFiveSixAsk(1);
            } else if (lockNumber == 5) {
                GVS_Protocol.sendUnlockFiveSixAsk(3);
            } else {
                MCU_Protocol.sendUnlockAsk(lockNumber);
            }
        }

        // Lock 0 always gets a countdown of 1, so its close command is sent on the second tick,
        // about two seconds later.
        if (lockNumber == 0) {
            unlockTimeStamp = 1;
        }

        synchronized (DoorControl.lockState) {
            DoorControl.lockState.put(lockNumber, unlockTimeStamp);
        }
        return true;
    }

    /**
     * Sends the close command at once and leaves any countdown entry as it is.
     */
    public boolean closeDoor(int lockNumber) {
        MCU_Protocol.sendCloseDoorAsk(lockNumber);
        return true;
    }

    /**
     * Every bean is posted on EventBus first, and an opCode of 4 also opens that lock with the
     * default time. The cache keeps one bean per lock: an existing entry takes the new state,
     * otherwise the bean is added.
     */
    public void callbackMcuData(MCUDoorBean bean) {
        EventBus.getDefault().post(bean);
        if (4 == bean.getOpCode()) {
            openDoor(bean.getLockNumber());
        }
        synchronized (this) {
            if (!checkExistLockBean(bean)) {
                mDoorStateList.add(bean);
            }
        }
    }

    /**
     * Opcode 3 carries the lock number and state in bytes 0 and 1. INDOOR_UNLOCK carries the lock
     * number in byte 0, opens that lock with the default time and posts an IndoorUnlockBean. Other
     * opcodes are ignored.
     */
    @Override
    public void analyzeData(McuFrameDataBean mcuBean) {
        LogUtil.d("UNLOCK_TAG", "mcuBean:" + mcuBean);
        int opCode = mcuBean.getOperationCode();
        switch (opCode) {
            case 3:
                MCUDoorBean bean = new MCUDoorBean();
                byte[] datas = mcuBean.getData();
                bean.setLockNumber(datas[0] & 0xff);
                bean.setState(datas[1] & 0xff);
                this.callbackMcuData(bean);
                break;

            case MCU_Protocol.INDOOR_UNLOCK:
                int lockNum = mcuBean.getData()[0] & 0xff;

                openDoor(lockNum);
                IndoorUnlockBean unlockBean = new IndoorUnlockBean();
                unlockBean.setLockNum(lockNum);
                EventBus.getDefault().post(unlockBean);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the MCU for a fresh state but returns the cached value at once, without waiting for the
     * reply; a lock that has never been reported returns 0.
     */
    @Override
    public int getDoorState(int lockNumber) {
        MCU_Protocol.sendDoorStateAsk(lockNumber);
        synchronized (this) {
            for (MCUDoorBean bean : mDoorStateList) {
                if (lockNumber == bean.getLockNumber()) {
                    return bean.getState();
                }
            }
        }
        return 0;
    }

    /**
     * Sets the default time for every later openDoor(int), whatever lock is named; countdowns
     * already running keep their values.
     */
    @Override
    public boolean setUnlockTime(int lockNumber, int time) {
        synchronized (this) {
            TIME_STARP = time;
        }
        return true;
    }

    // 检查当前锁状态列表中是否已经存在相关锁信息
    private boolean checkExistLockBean(MCUDoorBean bean) {
        MCUDoorBean temp = null;
        for (int index = 0; index < mDoorStateList.size(); index++) {
            temp = mDoorStateList.get(index);
            if (bean.getLockNumber() == temp.getLockNumber()) {
                // 根据锁号，更新列表中的锁状态
                temp.setState(bean.getState());
                return true;
            }
        }
        return false;
    }

    /**
     * Once a second, sends the close command for each lock whose countdown is 0 and decrements
     * every value of 0 or more. Each lock therefore stops at -1 after one close command.
     */
    private static class DoorStateControlRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop has no exit.
                    e.printStackTrace();
                }
                synchronized (lockState) {
                    for (Map.Entry<Integer, Integer> entry : lockState.entrySet()) {
                        if (entry.getValue() == 0) {
                            if (entry.getKey() == 2) {
                                GVS_Protocol.sendUnlockThirdForAsk(0);
                            } else if (entry.getKey() == 3) {
                                GVS_Protocol.sendUnlockThirdForAsk(2);
                            } else if (entry.getKey() == 4) {
                                GVS_Protocol.sendUnlockFiveSixAsk(0);
                            } else if (entry.getKey() == 5) {
                                GVS_Protocol.sendUnlockFiveSixAsk(2);
                            } else {
                                MCU_Protocol.sendCloseDoorAsk(entry.getKey());
                            }
                        }
                        if (entry.getValue() >= 0) {
                            int remainTimes = entry.getValue();
                            remainTimes--;
                            // A put on a key already in the map only replaces its value, which is
                            // not a structural change, so the entrySet loop can continue.
                            lockState.put(entry.getKey(), remainTimes);
                        }
                    }
                }
            }
        }
    }
}
