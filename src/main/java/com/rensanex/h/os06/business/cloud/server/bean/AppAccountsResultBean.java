package com.rensanex.h.os06.business.cloud.server.bean;

import java.util.List;

/**
 * 云服务器APP账号列表应答(appAccountList)
 */
public class AppAccountsResultBean<T> extends BaseResultBean {
    private int total;
    private List<T> appAccountBeans;

    public AppAccountsResultBean(int total, List<T> appAccountBeans) {
        this.total = total;
        this.appAccountBeans = appAccountBeans;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getAppAccountBeans() {
        return appAccountBeans;
    }
}
