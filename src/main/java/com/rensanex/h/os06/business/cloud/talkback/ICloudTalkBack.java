/*
 * Declares three void, no-argument operations for an implementer to supply.
 */
package com.rensanex.h.os06.business.cloud.talkback;

public interface ICloudTalkBack {
    //响铃
    void starRing();
    //停铃
    void stopRing();
    //开锁
    void unLock();
}
