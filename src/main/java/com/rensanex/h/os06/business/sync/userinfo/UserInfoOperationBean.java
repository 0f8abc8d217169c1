package com.rensanex.h.os06.business.sync.userinfo;

/**
 * 人员信息全同步json中的一个人员
 */
public class UserInfoOperationBean {
    private String userId;      // 服务器人员id
    private String name;
    private int age;
    private int gender;
    private String cid;         // 证件号
    private int cType;          // 证件类型
    private int personType;     // 人员类型
    private String roomList;    // 房号列表，逗号分隔，如 1-1-101,1-1-102

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getCid() {
        return cid;
    }

    public int getcType() {
        return cType;
    }

    public int getPersonType() {
        return personType;
    }

    public String getRoomList() {
        return roomList;
    }
}
