package com.rensanex.h.os06.bean;

import java.util.List;

/**
 * 名单配置(name_list/conf.json)，解析时包成{"result":[...]}
 */
public class NameResultBean {
    private List<NameListBean> result;

    public List<NameListBean> getResult() {
        return result;
    }

    public static class NameListBean {
        private int index;              // 索引
        private String devType;         // 设备类型
        private String name;            // 用户名
        private String room;            // 房号
        private String img;             // 图片，导入时存于NameBean的logicAddress
        private String logicalAddress;  // 逻辑地址
        private String userCard;        // 卡号
        private String userPassword;    // 密码

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getLogicalAddress() {
            return logicalAddress;
        }

        public void setLogicalAddress(String logicalAddress) {
            this.logicalAddress = logicalAddress;
        }

        public String getUserCard() {
            return userCard;
        }

        public void setUserCard(String userCard) {
            this.userCard = userCard;
        }

        public String getUserPassword() {
            return userPassword;
        }

        public void setUserPassword(String userPassword) {
            this.userPassword = userPassword;
        }
    }
}
