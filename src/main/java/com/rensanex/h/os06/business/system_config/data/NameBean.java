/*
 * Persistent record of one resident name, stored through LitePal by extending LitePalSupport; the
 * system config business saves, counts, lists and bulk-deletes these records. Getters and setters
 * only read and write fields. The six-argument constructor fills the identity, apartment, name,
 * address, card and password fields, while index, logicalAddress, devType and version keep their
 * defaults.
 */
package com.rensanex.h.os06.business.system_config.data;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class NameBean extends LitePalSupport implements Serializable {
    /**
     * Row id; LitePal fills it when a new record is saved.
     */
    private long id;//id

    private int index;//索引
    private String uniqueId;//唯一标识
    private String logicalAddress;//逻辑地址
    /**
     * Floor, unit and room as hex text joined by '-', such as "03-a-0102"; the name read-back
     * splits it on '-' into exactly three parts.
     */
    private String apartMentNo;//门牌号
    private String userName;//用户名
    private String logicAddress;//逻辑地址
    private String cardNo;//卡号
    private String userPassword;//密码
    private String devType;//设备类型
    private String version;//版本


    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLogicalAddress() {
        return logicalAddress;
    }

    public void setLogicalAddress(String logicalAddress) {
        this.logicalAddress = logicalAddress;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The name-save path passes only apartMentNo and userName, leaving the other four fields null.
     */
    public NameBean(String uniqueId, String apartMentNo, String userName, String logicAddress, String cardNo, String userPassword) {
        this.uniqueId = uniqueId;
        this.apartMentNo = apartMentNo;
        this.userName = userName;
        this.logicAddress = logicAddress;
        this.cardNo = cardNo;
        this.userPassword = userPassword;
    }

    /**
     * No-argument form, used by LitePal to build instances from query results.
     */
    public NameBean() {
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getApartMentNo() {
        return apartMentNo;
    }

    public void setApartMentNo(String apartMentNo) {
        this.apartMentNo = apartMentNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLogicAddress() {
        return logicAddress;
    }

    public void setLogicAddress(String logicAddress) {
        this.logicAddress = logicAddress;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
