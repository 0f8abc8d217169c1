package com.rensanex.h.os06.configuration.bean;

/**
 * 配置项公共部分：配置名、配置类型(release/debug...)、优先级(无有效选择时取优先级最高的)
 */
public class ConfigBaseBean {
    private String configName;
    private String configType;
    private int prority;

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public int getPrority() {
        return prority;
    }

    public void setPrority(int prority) {
        this.prority = prority;
    }
}
