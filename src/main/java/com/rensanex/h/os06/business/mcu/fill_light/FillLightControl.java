/*
 * Singleton that switches the fill light on or off by sending a one-byte request through
 * MCU_Protocol; openFillLight and closeFillLight both go through switchFillLight. It only sends:
 * analyzeData is empty, so frames routed here are dropped.
 */
package com.rensanex.h.os06.business.mcu.fill_light;

import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.FillLightBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

/**
 *
 * 补光灯控制
 */
public class FillLightControl extends BaseMCUModule<FillLightBean>{
    private static final int RIGISTER_LENGTH = 8;
    private static final int VALUE_LENGTH = 8;

    /**
     * 单利
     */
    private static FillLightControl instance;

    /**
     * 获取单例
     */
    public static FillLightControl getInstance(){
        // Created lazily on the first call; every later call returns the same object.
        if (null == instance){
            instance = new FillLightControl();
        }
        return instance;
    }

    /**
     * 开关补光灯
     */
    public void switchFillLight(FillLightSwitch fls){

        // OPEN sends byte 1 and CLOSE sends byte 0; a null argument throws NullPointerException at
        // the switch.
        switch (fls) {
            case OPEN:
                MCU_Protocol.snedSwitchFillLightAsk((byte)1);
                break;
            case CLOSE:
                MCU_Protocol.snedSwitchFillLightAsk((byte)0);
                break;
            default:
                break;
        }
    }

    /**
     * 开启补光灯
     */
    public void openFillLight(){
        switchFillLight(FillLightSwitch.OPEN);
    }

    /**
     * 关闭补光灯
     */
    public void closeFillLight(){
        switchFillLight(FillLightSwitch.CLOSE);
    }


    /**
     * Left empty, so any frame the analyzer hands to this module has no effect.
     */
    @Override
    public void analyzeData(McuFrameDataBean data) {

    }
}
