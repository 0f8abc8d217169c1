package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU刷卡上报数据
 * type: 1 用户卡, 2 管理卡, 3 读卡器加密（同操作码）
 * isEncrypt: 1 防拷贝加密卡, 0 未加密
 */

public class MCUCardBean extends BaseMcuModuleBean {
    private byte cardType;
    private byte[] cardNumber;
    private int type;
    private byte isEncrypt;

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte[] getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(byte[] cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(byte isEncrypt) {
        this.isEncrypt = isEncrypt;
    }
}
