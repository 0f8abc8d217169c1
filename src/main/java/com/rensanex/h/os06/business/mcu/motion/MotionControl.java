/*
 * Passes motion-detection events from the MCU to EventBus subscribers. Frames reaching analyzeData
 * are posted as they are when their operation code is 1. callbackMcuData posts an AlarmBean whose
 * operation code is 4.
 */
package com.rensanex.h.os06.business.mcu.motion;

import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.AlarmBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 移动侦测控制
 */
public class MotionControl extends BaseMCUModule<AlarmBean>{
    /**
     * 移动侦测控制单例
     */
    private static MotionControl instance;

    /**
     * 获取单例
     */
    public static MotionControl getInstance(){
        if (null == instance){
            instance = new MotionControl();
        }
        return instance;
    }

    public void callbackMcuData(AlarmBean data) {
        if(data.getOpCode() == (byte) 0x04){
            EventBus.getDefault().post(data);
        }
    }

    @Override
    public void analyzeData(McuFrameDataBean data) {
        // Subscribers receive the McuFrameDataBean itself, not an AlarmBean; frames with other
        // operation codes are dropped.
        if(data.getOperationCode() == (byte) 1){
            EventBus.getDefault().post(data);
        }
    }



}
