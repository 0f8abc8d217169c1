package com.rensanex.h.os06.business.cloud_talkback;

import org.json.JSONObject;

/**
 * 云端消息：SESSIONID=..#SRC=..#DEST=..#CMD=..#参数名=参数值...
 */
public class CloudDataBean {
    private String sessionId;
    private String srcAddr;
    private String destAddr;
    private String cmd;
    private JSONObject arg;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSrcAddr() {
        return srcAddr;
    }

    public void setSrcAddr(String srcAddr) {
        this.srcAddr = srcAddr;
    }

    public String getDestAddr() {
        return destAddr;
    }

    public void setDestAddr(String destAddr) {
        this.destAddr = destAddr;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public JSONObject getArg() {
        return arg;
    }

    public void setArg(JSONObject arg) {
        this.arg = arg;
    }
}
