/*
 * Order passed to WegenSettingControl.setWegenOrder; ASC is sent as 0x00 and DESC as 0x01.
 */
package com.rensanex.h.os06.business.mcu.wegen;

public enum WegenOrder { ASC, DESC }
