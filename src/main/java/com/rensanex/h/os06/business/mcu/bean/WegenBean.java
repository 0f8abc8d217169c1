/*
 * Holds a raw byte buffer beside the operation code. The buffer is kept by reference, and the
 * no-argument constructor leaves it null.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:wiegand data bean
 */

public class WegenBean extends BaseMcuModuleBean {
    private byte[] wegenBuffer;

    public WegenBean() {
    }

    public WegenBean(byte[] wegenBuffer) {
        this.wegenBuffer = wegenBuffer;
    }

    public byte[] getWegenBuffer() {
        return wegenBuffer;
    }

    public void setWegenBuffer(byte[] wegenBuffer) {
        this.wegenBuffer = wegenBuffer;
    }
}
