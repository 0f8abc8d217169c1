package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:MCUWatchdogBean
 */

public class MCUWatchdogBean {

}
