package com.rensanex.h.os06.model;

/**
 * 主界面名称列表项：用户名、房号及头像文件名（/sdcard/name_list/下）
 */
public class NameItem {
    private String name;
    private String room;
    private String logicAddress;

    public NameItem(String name, String room, String logicAddress) {
        this.name = name;
        this.room = room;
        this.logicAddress = logicAddress;
    }

    public String getName() {
        return name;
    }

    public String getRoom() {
        return room;
    }

    public String getLogicAddress() {
        return logicAddress;
    }
}
