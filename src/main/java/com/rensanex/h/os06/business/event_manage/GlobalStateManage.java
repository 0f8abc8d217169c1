/*
 * Keeps a process-wide bit set of busy states in one long, indexed by GlobalStateDefine positions;
 * every read and write locks the singleton so concurrent updates don't lose bits.
 */
package com.rensanex.h.os06.business.event_manage;

public class GlobalStateManage {

    private final String TAG = GlobalStateManage.class.getSimpleName();
    private static GlobalStateManage globalStateManage;
    private long globalStateMask = 0;

    public static GlobalStateManage getInstance(){

        synchronized (GlobalStateManage.class){

            if (globalStateManage == null) {

                globalStateManage = new GlobalStateManage();
            }
        }

        return globalStateManage;
    }

    public void setGlobalStateBit(int n) {

        //使用同步块机制，确保参数操作的安全
        synchronized (this) {

            // The shift is done in int arithmetic, so n must stay within 0–30 to set a single bit;
            // setting positions 0 and 2 gives a mask of 5.
            globalStateMask |= 1 << n;
        }

    }

    public void clearGlobalStateBit(int n) {

        //使用同步块机制，确保参数操作的安全
        synchronized (this) {
            globalStateMask &= ~(1 << n);
        }
    }

    public long getGlobalStateMask(){

        synchronized (this) {

            return globalStateMask;
        }

    }

    public void clearGlobalStateMask(){

        //使用同步块机制，确保参数操作的安全
        synchronized (this) {

            globalStateMask = 0;
        }

    }
}
