package com.rensanex.h.os06.base;

/**
 * 界面事件：event为Handler消息号(见UiEventDefine)，source为发送模块，arg1~arg3为参数
 */
public class UiEventBean {
    private int event;
    private String source;
    public int arg1;
    private String arg2;
    private boolean arg3;

    public UiEventBean(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public void setSource(String source) {
        this.source = source;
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

    public boolean isArg3() {
        return arg3;
    }

    public void setArg3(boolean arg3) {
        this.arg3 = arg3;
    }
}
