/*
 * Selects whether MCUAudioControl.powerAmplifier sends the open or the close request.
 */
package com.rensanex.h.os06.business.mcu.audio_control;

/**
 * 该枚举用来设置功放开关的枚举值
 */

public enum  PowerAmplifierSwitch {
    OPEN,
    CLOSE;
}
