package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU串口透传数据：通道号、数据长度及数据
 */

public class TransparentTransmissionBean extends BaseMcuModuleBean {
    private byte channel;
    private int dataLen;
    private byte[] data;

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
