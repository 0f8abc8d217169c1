/*
 * The two commands WatdogControll.swichtWatchdog accepts: start or stop the MCU watchdog.
 */
package com.rensanex.h.os06.business.mcu.watchdog;

public enum WatchdogSwitch { OPEN, CLOSE }
