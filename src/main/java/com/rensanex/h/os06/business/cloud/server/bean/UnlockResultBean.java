package com.rensanex.h.os06.business.cloud.server.bean;

/**
 * 云服务器随机密码/二维码开锁应答：开锁人的手机号与房号
 */
public class UnlockResultBean extends BaseResultBean {
    private String phoneNo;
    private String roomNumber;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getRoomNumber() {
        return roomNumber;
    }
}
