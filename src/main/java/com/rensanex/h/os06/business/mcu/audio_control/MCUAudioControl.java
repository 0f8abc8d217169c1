/*
 * Links app code and the MCU audio path in both directions. Outgoing calls (amplifier switch,
 * low-power mode, register write, register read, restore, PA gain) each forward to one
 * MCU_Protocol send method. Incoming frames go through analyzeData, which splits the payload into
 * eight register bytes and eight value bytes. callbackMcuData then posts the bean on the default
 * EventBus, but only for operation code 0x85.
 */
package com.rensanex.h.os06.business.mcu.audio_control;

import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUAudioBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;

import org.greenrobot.eventbus.EventBus;

/**
 * 该类主要是MCU音频相关的操作
 */

public class MCUAudioControl extends BaseMCUModule<MCUAudioBean> {
    private static MCUAudioControl instance;
    public static MCUAudioControl getInstance()
    {
        if(instance==null)
        {
            instance=new MCUAudioControl();
        }
        return instance;
    }

    public MCUAudioControl() {
    }

    public void callbackMcuData(MCUAudioBean audioBean) {
        if(audioBean.getOpCode()== 0x85){
            EventBus.getDefault().post(audioBean);
        }
    }

    /**
     * The payload is read as 16 bytes: bytes 0 to 7 go to the register array, and bytes 8 to 15 go
     * to the value array.
     */
    private static final int RIGISTER_LENGTH=8;
    private static final int VALUE_LENGTH=8;
    @Override
    public void analyzeData(McuFrameDataBean mcuFrameDataBean) {
        byte[] buffer=mcuFrameDataBean.getData();
        MCUAudioBean audioBean=new MCUAudioBean();
        audioBean.setOpCode(mcuFrameDataBean.getOperationCode());
        // Copies into the arrays the bean already holds, so getRegister and getValue must return
        // arrays of at least eight bytes. A payload shorter than 16 bytes makes arraycopy throw.
        System.arraycopy(buffer,0,audioBean.getRegister(),0,RIGISTER_LENGTH);
        System.arraycopy(buffer,RIGISTER_LENGTH,audioBean.getValue(),0,VALUE_LENGTH);
        callbackMcuData(audioBean);
    }
    /**
     * 开关功放
     */
    public void  powerAmplifier(PowerAmplifierSwitch amplifierSwitch){
        switch (amplifierSwitch){
            case OPEN:
                MCU_Protocol.sendOpenAudioAmplifierAsk();
                break;
            case CLOSE:
                MCU_Protocol.sendCloseAudioAmplifierAsk();
                break;
        }

    }
    /**
     * 进/退低功耗模式
     */
    public void audioPWDControl(PWDSwitch pwd){
        switch (pwd){
            case GOIN:
                MCU_Protocol.sendGoinLowPowerAsk();
                break;
            case GOOUT:
                MCU_Protocol.sendGooutLowPowerAsk();
                break;
        }
    }
    /**
     * 寄存器写入
     * @param register 要写的寄存器
     * @param value 寄存器的值
     */
    public void audioParamControl(byte[]register,byte[]value){
        MCU_Protocol.sendAudioParamControlAsk(register,value);
    }
    /**
     * 读取寄存器的值
     */
    public void readAudioParam(){
        MCU_Protocol.sendReadAudioParamAsk();
    }
    /**
     * 还原读音频默认参数
     */
    public void restore(){
        MCU_Protocol.sendRestoreAmplifierAsk();
    }

    /**
     * The int is narrowed to a byte, so only its low eight bits are sent: 300 (0x12C) goes out as
     * 44 (0x2C).
     */
    public void setPAgain(int gain){
        MCU_Protocol.sendPAgainAsk((byte) gain);
    }


}
