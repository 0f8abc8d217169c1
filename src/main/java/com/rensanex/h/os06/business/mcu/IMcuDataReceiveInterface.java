/*
 * Callback contract for handing received raw MCU bytes to a consumer.
 */
package com.rensanex.h.os06.business.mcu;

public interface IMcuDataReceiveInterface {

    public void receiveMcuData(byte[] data);
}
