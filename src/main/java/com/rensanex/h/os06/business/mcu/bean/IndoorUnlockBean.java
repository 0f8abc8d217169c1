/*
 * Holds one data byte and a lock number beside the inherited operation code. lockNum is public, so
 * it can be written without setLockNum.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:IndoorUnlockBean
 */

public class IndoorUnlockBean extends BaseMcuModuleBean {
    private byte data;
    public int lockNum;//锁号
    public IndoorUnlockBean() {
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public int getLockNum() {
        return lockNum;
    }

    public void setLockNum(int lockNum) {
        this.lockNum = lockNum;
    }
}
