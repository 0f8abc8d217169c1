package com.rensanex.h.os06.business.cloud.talkback;

import org.json.JSONObject;

/**
 * 云对讲消息(JSON)：sessionId、source、destination、action，整条消息作为参数
 */
public class CloudTalkBackDataBean {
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
