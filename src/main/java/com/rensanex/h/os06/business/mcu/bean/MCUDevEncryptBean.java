package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU开机加密数据：操作码2为MCU返回的随机数，操作码3为MCU返回的密文，操作码4为厂商代码
 */

public class MCUDevEncryptBean extends BaseMcuModuleBean {
    private byte[] randomCode;

    public byte[] getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(byte[] randomCode) {
        this.randomCode = randomCode;
    }
}
