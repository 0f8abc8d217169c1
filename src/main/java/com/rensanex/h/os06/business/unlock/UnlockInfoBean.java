/*
 * Carries one non-card unlock through UnlockBusiness: the unlock branch reads isOpen, lockNo,
 * sourceAddr and roomNumber, and the snapshot callback reads them back to build the report.
 */
package com.rensanex.h.os06.business.unlock;

public class UnlockInfoBean
{
    private byte type;
    /**
     * Defaults to 1, unlike the card bean's 0; several branches open lock 0 regardless and only
     * report this value.
     */
    private byte lockNo = 1;// 0-主锁 1-副锁
    private byte isOpen = 0;// 0开门失败，1开门成功
    private String sourceAddr = "";
    /**
     * Expected as three dash-separated parts; the last part minus its final two characters is read
     * as the floor.
     */
    private String roomNumber = "";
    private int floor = -1;

    public byte getType()
    {
        return type;
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    public byte getLockNo()
    {
        return lockNo;
    }

    public void setLockNo(byte lockNo)
    {
        this.lockNo = lockNo;
    }

    public byte getIsOpen()
    {
        return isOpen;
    }

    public void setIsOpen(byte isOpen)
    {
        this.isOpen = isOpen;
    }

    public String getSourceAddr()
    {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr)
    {
        this.sourceAddr = sourceAddr;
    }

    public String getRoomNumber()
    {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber)
    {
        this.roomNumber = roomNumber;
    }

    public int getFloor()
    {
        return floor;
    }

    public void setFloor(int floor)
    {
        this.floor = floor;
    }

}
