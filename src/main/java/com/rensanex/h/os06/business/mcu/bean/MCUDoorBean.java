/*
 * Pairs a lock number with a state value beside the inherited operation code. The no-argument
 * constructor leaves both at zero until the setters are called.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * door state and action bean
 */

public class MCUDoorBean extends BaseMcuModuleBean {
    private int lockNumber;
    private int state;

    public MCUDoorBean(int lockNumber, int state) {
        this.lockNumber = lockNumber;
        this.state = state;
    }

    public MCUDoorBean() {
    }

    public int getLockNumber() {
        return lockNumber;
    }

    public void setLockNumber(int lockNumber) {
        this.lockNumber = lockNumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
