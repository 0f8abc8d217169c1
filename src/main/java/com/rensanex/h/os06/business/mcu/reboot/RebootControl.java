/*
 * Singleton MCU module that only sends a reboot request to the MCU; it ignores every MCU frame
 * routed to it.
 */
package com.rensanex.h.os06.business.mcu.reboot;

import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

public class RebootControl extends BaseMCUModule{
    private static RebootControl instance;
    private RebootControl() {}

    public static RebootControl getInstance() {
        if (instance == null)
            instance = new RebootControl();
        return instance;
    }

    @Override
    public void analyzeData(McuFrameDataBean mcuFrameDataBean) {

    }

    /**
     * Sends the request and returns at once; no reply is awaited here, since analyzeData discards
     * every frame.
     */
    public void reboot(){
        MCU_Protocol.sendRebootAsk();
    }
}
