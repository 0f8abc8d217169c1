/*
 * Singleton MCU module for wegen output. The order, open, close and output methods forward
 * straight to MCU_Protocol requests. Each incoming frame's data is wrapped in a WegenBean and
 * posted on the default EventBus for its subscribers.
 */
package com.rensanex.h.os06.business.mcu.wegen;

import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.bean.WegenBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.greenrobot.eventbus.EventBus;

public class WegenSettingControl extends BaseMCUModule<WegenBean>{
    private static WegenSettingControl instance;

    private WegenSettingControl() {}

    public static WegenSettingControl getInstance() {
        if (instance == null)
            instance = new WegenSettingControl();
        return instance;
    }

    public void setWegenOrder(WegenOrder wegenOrder) {
        // A null order throws NullPointerException at the switch, so no request is sent.
        switch (wegenOrder) {
            case ASC:
                MCU_Protocol.sendWegenOrderAsk((byte)0x00);
                break;
            case DESC:
                MCU_Protocol.sendWegenOrderAsk((byte)0x01);
                break;
        }
    }

    public void closeWegenOutput() {
        MCU_Protocol.sendCloseWegenOutputAsk();
    }

    public void openWegenOutput(byte wegenType) {
        MCU_Protocol.sendOpenWegenOutputAsk(wegenType);
    }

    public void outputCardWigen(int len, byte[] wegenBuffer) {
        MCU_Protocol.sendOutputWegenAsk(len,wegenBuffer);
    }

    public void callbackMcuData(WegenBean outBean) {
        EventBus.getDefault().post(outBean);
    }

    @Override
    public void analyzeData(McuFrameDataBean mcuFrameDataBean) {
        // Builds a new bean for each frame from the frame's data alone; no other frame field is
        // used.
        WegenBean wegenBean = new WegenBean();
        wegenBean.setWegenBuffer(mcuFrameDataBean.getData());
        callbackMcuData(wegenBean);
    }
}
