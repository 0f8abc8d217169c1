/*
 * Describes a key event: a key code, a keyDowmSeconds value and a key state, plus the operation
 * code. The only constructor requires the key code, so the bean cannot be built empty. The
 * overridden opCode accessors behave exactly like the inherited ones.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU key bean
 */

public class MCUKeyBean extends BaseMcuModuleBean {
    private int keyCode;

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public MCUKeyBean(int keyCode) {
        this.keyCode = keyCode;
    }
    @Override
    public int getOpCode() {
        return opCode;
    }

    @Override
    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    private int keyDowmSeconds;
    private int keyState;

    public int getKeyDowmSeconds() {
        return keyDowmSeconds;
    }

    public void setKeyDowmSeconds(int keyDowmSeconds) {
        this.keyDowmSeconds = keyDowmSeconds;
    }

    public int getKeyState() {
        return keyState;
    }

    public void setKeyState(int keyState) {
        this.keyState = keyState;
    }
}
