/*
 * Singleton that drives the MCU watchdog. OPEN sends the open command and starts a background
 * thread that feeds the watchdog every feedDogDelay milliseconds while mFeedDogFlag is true.
 * stopFeeddog clears that flag to end feeding, and CLOSE only sends the close command. Replies
 * from the MCU are not parsed.
 */
package com.rensanex.h.os06.business.mcu.watchdog;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUWatchdogBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

public class WatdogControll extends BaseMCUModule<MCUWatchdogBean> {
    private static WatdogControll instance;

    /**
     * Private, and stopFeeddog is its only writer, so once cleared it stays false for the
     * singleton's life. This also applies to feed threads started by later OPEN calls.
     */
    private boolean mFeedDogFlag = true;
    /**
     * Milliseconds between feeds, default 3000. The loop reads it on every pass, so
     * setFeedDogDelayTime takes effect after the current sleep.
     */
    private int feedDogDelay = 3000;
    private String TAG = "WatdogControll";
    private String Msg = "feeding the dog...";

    private WatdogControll() {

    }

    public static WatdogControll getInstance() {
        if (instance == null)
            instance = new WatdogControll();
        return instance;
    }

    public void setFeedDogDelayTime(int time){
        feedDogDelay = time;
    }

    public void swichtWatchdog(WatchdogSwitch watchdogSwitch) {
        switch (watchdogSwitch) {
            case OPEN:
                // Each OPEN call starts a separate feeding thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MCU_Protocol.sendOpenWatchDog();
                        while (true){
                            if(mFeedDogFlag){
                                LogUtil.i(TAG,Msg);
                                feedWatchdog();
                                try {
                                    Thread.sleep(feedDogDelay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
                break;
            case CLOSE:
                LogUtil.i(TAG, "看门狗已关闭...");
                // Does not touch mFeedDogFlag, so a running feed thread keeps sending feed
                // commands.
                MCU_Protocol.sendCloseWatchDog();
                break;
            default:
                break;
        }
    }

    public void feedWatchdog(){
        MCU_Protocol.sendFeedWatchDog();
    }

    public void setWatchdogTime(byte time){
        MCU_Protocol.sendSetWatchDogTime(time);
    }

    public void stopFeeddog(){
        LogUtil.i(TAG, "看门狗已停止...");
        mFeedDogFlag = false;
    }

    @Override
    public void analyzeData(McuFrameDataBean mcuFrameDataBean) {

    }
}
