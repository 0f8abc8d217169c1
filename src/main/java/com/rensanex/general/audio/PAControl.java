/*
 * Reference-counts named holders of the amplifier and switches it through the registered
 * IAudioControl. requestLock and releaseLock add or remove a name, counting each name once, then
 * call controlDeal. controlDeal opens the amplifier at the first holder; after the last one
 * leaves, it schedules a close 5 s later, which a new request cancels. cleanLock drops all holders
 * and closes at once. Every counter, list and timer change runs under the class lock.
 */
package com.rensanex.general.audio;

import com.rensanex.general.toolutil.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PAControl{
    private static final String TAG = PAControl.class.getSimpleName();

    public static final int PA_CLOSE = 0;
    public static final int PA_OPEN = 1;

    /**
     * Always equals moduleList.size(), because each change to one is paired with the other and
     * cleanLock resets both.
     */
    private static int lockCount = 0;
    private static int state = PA_CLOSE;
    private static List<String> moduleList = new ArrayList<>();
    private static IAudioControl iAudioControl = null;
    private static Timer timer = null;

    public static boolean requestLock(String moduleName){
        synchronized (PAControl.class){
            // A name already held is refused, so a module that requests twice needs only one
            // release.
            if(!findModule(moduleName)) {
                lockCount++;
                moduleList.add(moduleName);
                controlDeal();
                LogUtil.d(TAG,"requestLock-->" + moduleName + " lockCount = " + lockCount);
                return true;
            }else
                return false;
        }
    }

    public static void setiAudioControl(IAudioControl iAudioControl) {
        PAControl.iAudioControl = iAudioControl;
    }

    public static int getState() {
        return state;
    }

    public static boolean releaseLock(String moduleName){
        synchronized (PAControl.class){
            if(lockCount > 0 && findModule(moduleName)) {
                lockCount--;
                moduleList.remove(moduleName);
                controlDeal();
                LogUtil.d(TAG,"releaseLock-->" + moduleName + " lockCount = " + lockCount);
                return true;
            }else {
                // Even an unmatched release re-runs controlDeal, which starts the delayed close if
                // nothing is held while the amplifier is open.
                controlDeal();
                LogUtil.d(TAG,"releaseLock-->" + moduleName + " erro! lockCount = " + lockCount);
                return false;
            }
        }
    }

    public static void cleanLock(){
        synchronized (PAControl.class){
            lockCount = 0;
            moduleList.clear();
            state = PA_CLOSE;
            if(timer != null){
                timer.cancel();
                timer = null;
            }
            // Closes immediately, without the 5 s delay.
            paEnable(false);
        }
    }

    private static boolean findModule(String moduleName) {
        for(String name:moduleList)
            if(name.equals(moduleName))
                return true;

        return false;
    }

    private static void controlDeal(){
        try {
            if(lockCount > 0){
                if(state == PA_CLOSE){
                    state = PA_OPEN;
                    paEnable(true);
                    LogUtil.d(TAG,"PA open...!");
                }else {
                    // A new holder during the pending delay cancels the close and keeps the
                    // amplifier on.
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                        LogUtil.d(TAG,"cancel PA delay close...!");
                    }
                }
            }else {
                if(state == PA_OPEN) {
                    if (timer == null) {
                        LogUtil.d(TAG,"PA delay 5s to close...!");
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (PAControl.class) {
                                    // Re-checked under the class lock because the task may already
                                    // be running when a requestLock cancels the timer.
                                    if (lockCount == 0) {
                                        state = PA_CLOSE;
                                        paEnable(false);
                                        LogUtil.d(TAG,"PA close...!");
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            }
                        }, 5*1000);
                    }
                }
            }
        }
        catch (OutOfMemoryError o){o.printStackTrace();}
        catch (NullPointerException n){n.printStackTrace();}
    }

    /**
     * With no IAudioControl registered this does nothing, though state is still tracked.
     */
    public static void paEnable(boolean isEnable) {
        if(isEnable){
            if(iAudioControl != null)
                iAudioControl.paEnable();
        }else
        {
            if(iAudioControl != null)
                iAudioControl.paDisable();
        }
    }
}
