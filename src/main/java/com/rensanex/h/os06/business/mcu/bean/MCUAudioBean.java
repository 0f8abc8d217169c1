package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU音频参数：8个寄存器及其对应的值
 */

public class MCUAudioBean extends BaseMcuModuleBean {
    private byte[] register = new byte[8];
    private byte[] value = new byte[8];

    public byte[] getRegister() {
        return register;
    }

    public byte[] getValue() {
        return value;
    }
}
