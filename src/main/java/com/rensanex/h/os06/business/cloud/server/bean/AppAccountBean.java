package com.rensanex.h.os06.business.cloud.server.bean;

/**
 * 房号绑定的APP账号
 */
public class AppAccountBean {
    private String account;

    public String getAccount() {
        return account;
    }
}
