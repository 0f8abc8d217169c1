/*
 * Selects which low-power request MCUAudioControl.audioPWDControl sends.
 */
package com.rensanex.h.os06.business.mcu.audio_control;

/**
 * 该枚举用来设置进/退低功耗模式的枚举值
 */

public enum  PWDSwitch {
    GOIN,
    GOOUT;
}
