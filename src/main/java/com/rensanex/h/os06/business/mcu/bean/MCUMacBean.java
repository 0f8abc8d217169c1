/*
 * Wraps a mac string together with the operation code. The no-argument constructor leaves mac null
 * until setMac is called.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU mac bean
 */

public class MCUMacBean extends BaseMcuModuleBean {
    private String mac;

    public MCUMacBean(String mac) {
        this.mac = mac;
    }

    public MCUMacBean() {
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
