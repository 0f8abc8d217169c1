package com.rensanex.h.os06.business.event_manage;

import org.json.JSONObject;

/**
 * 应用内EventBus事件：event为事件名(见EventDefine)，source为发送模块，arg~arg3为事件参数
 */
public class EventBean {
    public String event;
    public String source;
    public JSONObject arg;
    public int arg1;
    public String arg2;
    public boolean arg3;

    public EventBean(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public JSONObject getArg() {
        return arg;
    }

    public void setArg(JSONObject arg) {
        this.arg = arg;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
