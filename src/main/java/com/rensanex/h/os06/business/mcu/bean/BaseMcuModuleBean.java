/*
 * Holds the operation code that controllers copy from the incoming frame into each module bean.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:Mcu module level1 bean
 */

public class BaseMcuModuleBean {
    protected int opCode;

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

}
