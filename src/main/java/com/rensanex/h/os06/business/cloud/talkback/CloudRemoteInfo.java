/*
 * Plain holder for three public strings (address, app account, room number). They are filled by
 * the three-argument constructor or the setters, and read directly or through the getters. Nothing
 * here validates or copies them.
 */
package com.rensanex.h.os06.business.cloud.talkback;

public class CloudRemoteInfo {
    public String addr;
    public String appAccount;
    public String roomNumber;

    /**
     * Leaves every field null until a setter or direct assignment runs.
     */
    public CloudRemoteInfo(){}

    public CloudRemoteInfo(String addr, String appAccount, String roomNumber) {
        this.addr = addr;
        this.appAccount = appAccount;
        this.roomNumber = roomNumber;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void setAppAccount(String appAccount) {
        this.appAccount = appAccount;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
}
