/*
 * Plain mutable record of one call: caller and callee addresses, room number, call type, whether
 * the call was picked up, whether a snapshot was taken and its picture name, the call time, two
 * durations and whether the lock was opened. It has no logic or checks. Each field is read and
 * written only through its own getter and setter, so any field never set stays at the Java default
 * of null, 0 or false.
 */
package com.rensanex.h.os06.bean;

/**
 * 类描述:通话记录
 */

public class CallRecord {
    private String sourceAddr;//拨打盈称地址
    private String destAddr;//被拨打盈称地址
    private String roomNumber;//盈称名称
    private int callType;//呼叫类型
    private boolean pickFlag;//接听标识
    private boolean snapFlag;//抓拍标识
    private String picName;//图片名称
    /**
     * The call time is kept as a String, so no date format is enforced here; whatever text the
     * caller sets is returned unchanged.
     */
    private String callTime;//呼叫时间
    /**
     * Both durations are plain ints with no unit recorded in this class, and nothing here checks
     * one against the other.
     */
    private int talkTimeLong;//通话时长
    private int callTimeLong;//呼叫时长
    private boolean unLocked;//开锁标识

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) {
        this.sourceAddr = sourceAddr;
    }

    public String getDestAddr() {
        return destAddr;
    }

    public void setDestAddr(String destAddr) {
        this.destAddr = destAddr;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean isPickFlag() {
        return pickFlag;
    }

    public void setPickFlag(boolean pickFlag) {
        this.pickFlag = pickFlag;
    }

    public boolean isSnapFlag() {
        return snapFlag;
    }

    public void setSnapFlag(boolean snapFlag) {
        this.snapFlag = snapFlag;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public int getTalkTimeLong() {
        return talkTimeLong;
    }

    public void setTalkTimeLong(int talkTimeLong) {
        this.talkTimeLong = talkTimeLong;
    }

    public int getCallTimeLong() {
        return callTimeLong;
    }

    public void setCallTimeLong(int callTimeLong) {
        this.callTimeLong = callTimeLong;
    }

    public boolean isUnLocked() {
        return unLocked;
    }

    public void setUnLocked(boolean unLocked) {
        this.unLocked = unLocked;
    }
}
