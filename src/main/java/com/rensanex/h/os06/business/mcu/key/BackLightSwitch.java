package com.rensanex.h.os06.business.mcu.key;

/**
 * 背光控制
 */
public enum BackLightSwitch{

    /**
     * 打开背光
     */
    OPEN,
    /**
     * 关闭背光
     */
    CLOSE
}
