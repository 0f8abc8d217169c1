package com.rensanex.h.os06.business.cloud.server.bean;

/**
 * 云服务器应答的公共部分：结果码(5000成功，-5001失败)
 */
public class BaseResultBean {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
