/*
 * Turns MCU key reports into Android key events and sends backlight commands to the MCU.
 * analyzeData builds an MCUKeyBean from the first three payload bytes plus the frame's operation
 * code and passes it to callbackMcuData. That method acts only on operation code 0x01 with key
 * state 0x00, adding 500 to the MCU key code and injecting the result through Instrumentation as a
 * down/up pair. Backlight on/off and brightness requests go out through MCU_Protocol.
 */
package com.rensanex.h.os06.business.mcu.key;

import android.app.Instrumentation;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUKeyBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

/**
 * Mcu按键控制
 */
public class KeyboardControll extends BaseMCUModule<MCUKeyBean>{

    /*mcu与手机keykey value 对应*/
    public static final int KEY_0 = 500 + 13;
    /**
     * Each constant is the MCU key code plus 500, e.g. MCU code 0 gives KEY_1 = 500. The MCU codes
     * are not in digit order: codes 3, 7 and 11 are UP, DOWN and CALL, and 13 is KEY_0.
     */
    public static final int KEY_1 = 500 + 0;
    public static final int KEY_2 = 500 + 1;
    public static final int KEY_3 = 500 + 2;

    public static final int KEY_4 = 500 + 4;
    public static final int KEY_5 = 500 + 5;
    public static final int KEY_6 = 500 + 6;

    public static final int KEY_7 = 500 + 8;
    public static final int KEY_8 = 500 + 9;
    public static final int KEY_9 = 500 + 10;

    public static final int KEY_START = 500 + 12;
    public static final int KEY_CALL = 500 + 11;
    public static final int KEY_WELL = 500 + 14;

    public static final int KEY_UP = 500 + 3 ;
    public static final int KEY_DOWN = 500 + 7;
    public static final int  KEY_RIGHT = 500 + 15;
    public static final int KEY_ENTER = 500 + 16;

    public static final int  KEY_BACK = 500 + 17;
    public static final int  KEY_DELETE = 500 + 18;

    public static final int KEY_CUSTOM01 = 500 + 19;
    public static final int KEY_CUSTOM02 = 500 + 20;

    /**
     * 单利
     */
    private static KeyboardControll instance;

    /**
     * 获取单例
     * @return 单例
     */
    public static KeyboardControll getInstance(){
        if (null == instance){
            instance = new KeyboardControll();
        }
        return instance;
    }

    private KeyboardControll(){
    }

    /**
     * Operation code 0x01 is the only one handled. Every such report is logged, but only key state
     * 0x00 injects a key; other states are logged and go no further.
     */
    public void callbackMcuData(MCUKeyBean data) {
        if(data.getOpCode() == 0x01){
            LogUtil.d("KEY:",String.valueOf(data.getKeyCode()));
            if(data.getKeyState() == 0x00){
                // MCU键码加500即为对应的系统键值
                sendKeyCode(data.getKeyCode() + 500);
            }

        }
    }

    @Override
    public void analyzeData(McuFrameDataBean data) {
        // The payload needs at least three bytes; a shorter one throws
        // ArrayIndexOutOfBoundsException, which MCUDataAnalyzer catches and prints.
        byte[] databuffer = data.getData();
        MCUKeyBean keyBean = new MCUKeyBean(databuffer[0]);
        keyBean.setOpCode(data.getOperationCode());
        keyBean.setKeyState(databuffer[1]);
        keyBean.setKeyDowmSeconds(databuffer[2]);
        callbackMcuData(keyBean);
    }

    /**
     *发送键值
     * @param keyValue
     */
    private void sendKeyCode(int keyValue){
        // sendKeyDownUpSync sends the down and up events and waits for them to be handled;
        // Instrumentation's sync key methods throw if called on the main thread.
        Instrumentation inst = new Instrumentation();
        inst.sendKeyDownUpSync(keyValue);
    }

    /**
     * 控制背光灯的开关
     */
    public void backLightControl(BackLightSwitch bls){

        switch (bls) {
            case OPEN:
                MCU_Protocol.sendOpenBackLightAsk();
                break;
            case CLOSE:
                MCU_Protocol.sendCloseBackLightAsk();
                break;
            default:
                break;
        }
    }

    /**
     * 调节背光灯亮度
     */
    public void adjustLightLevel(byte gearLevel){
        // gearLevel is passed on unchanged; no range check is made here.
        MCU_Protocol.sendAdjustLightLevelAsk(gearLevel);
    }
}
