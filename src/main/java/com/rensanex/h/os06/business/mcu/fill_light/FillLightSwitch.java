package com.rensanex.h.os06.business.mcu.fill_light;

/**
 * 补光灯的开关
 */
public enum FillLightSwitch{
    /**
     * 开
     */
    OPEN,
    /**
     * 关
     */
    CLOSE
}
