/*
 * Holds a sendMcuData method taking a byte array and a length.
 */
package com.rensanex.h.os06.business.mcu.protocol;

public class MCU_Transmission {
    /**
     * 发送数据给MCU
     */
    public void sendMcuData(byte[] data, int length) {

    }
}
