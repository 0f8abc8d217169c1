/*
 * Holds one card read for the card branch of UnlockBusiness.unlock, which sets type, lockNo and
 * isOpen and reads cardType, cardNumber and encrypt.
 */
package com.rensanex.h.os06.business.unlock;

public class UnlockCardInfoBean
{
    private byte type;
    private byte cardType;
    private byte lockNo = 0;// 0-主锁 1-副锁
    private byte isOpen = 0;// 0开门失败，1开门成功
    /**
     * Parsed with Long.parseLong when the card is registered or sent for encryption, so it must be
     * decimal digits.
     */
    private String cardNumber = "";
    /**
     * Values 0 and 1 choose the copy-prevention path, and 2 marks a rejected copy in the report.
     */
    private int encrypt = 0;

    public int getEncrypt()
    {
        return encrypt;
    }

    public void setEncrypt(int encrypt)
    {
        this.encrypt = encrypt;
    }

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

    public byte getCardType()
    {
        return cardType;
    }

    public void setCardType(byte cardType)
    {
        this.cardType = cardType;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

}
