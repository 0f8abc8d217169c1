package com.rensanex.h.os06.business.cloud.server.bean;

/**
 * 云服务器登录应答；getInstance()保存当前登录的用户id、会话id与云之讯licence
 */
public class LoginResultBean extends BaseResultBean {
    private static LoginResultBean instance = null;

    private String userId;
    private String sessionId;
    private String licence;

    public static LoginResultBean getInstance() {
        synchronized (LoginResultBean.class) {
            if (instance == null) {
                instance = new LoginResultBean();
            }
            return instance;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }
}
