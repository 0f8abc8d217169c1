package com.rensanex.www.systemservera;

/**
 * 设置项：键名、出厂默认值、当前值，notResetFlag为true时恢复出厂设置不重置该项（如MAC、型号）
 */
public class SettingItem {
    private String settingKey;
    private String defaultValue;
    private String settingValue;
    private boolean notResetFlag;

    public SettingItem(String settingKey, String defaultValue) {
        this(settingKey, defaultValue, false);
    }

    public SettingItem(String settingKey, String defaultValue, boolean notResetFlag) {
        this.settingKey = settingKey;
        this.defaultValue = defaultValue;
        this.settingValue = defaultValue;
        this.notResetFlag = notResetFlag;
    }

    public String getSettingKey() {
        return settingKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    public boolean getNotResetFlag() {
        return notResetFlag;
    }
}
