/*
 * Turns an MCU alarm frame into an AlarmBean and posts it on the default EventBus, but only when
 * its operation code equals MCU_Protocol.DETACH_ALARM_REPORT. analyzeData fills the bean from
 * payload bytes 0 and 1, then hands it to callbackMcuData, which does that filtering.
 */
package com.rensanex.h.os06.business.mcu.alram;

import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.AlarmBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.greenrobot.eventbus.EventBus;

public class AlarmControl extends BaseMCUModule<AlarmBean>{

    private static AlarmControl instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AlarmControl getInstance()
    {
        if(instance==null)
        {
            instance=new AlarmControl();
        }
        return instance;
    }
    public AlarmControl() {
    }

    public void callbackMcuData(AlarmBean alarmBean) {
        if (alarmBean.getOpCode() == MCU_Protocol.DETACH_ALARM_REPORT)
            EventBus.getDefault().post(alarmBean);
    }

    @Override
    public void analyzeData(McuFrameDataBean mcuFrameDataBean) {
        AlarmBean alarmBean=new AlarmBean();
        alarmBean.setOpCode(mcuFrameDataBean.getOperationCode());
        byte[] data=mcuFrameDataBean.getData();
        alarmBean.setAlarmType(data[0]);
        alarmBean.setState(data[1]);
        callbackMcuData(alarmBean);
    }



}
