package com.rensanex.general.userinfo;

/**
 * 人员信息，对应TB_USERINFO表
 */
public class UserInfo {
    private int id = -1;            // 本地人员id，未入库为-1
    private String name;
    private int age;
    private int gender;
    private String cid;             // 证件号
    private int cType;              // 证件类型
    private int personType;         // 人员类型
    private int remote_userid;      // 服务器下发的人员id
    private int sync;               // 同步标志(4为已与服务器同步)

    public UserInfo(String name, int age, int gender, String cid) {
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.cid = cid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setcType(int cType) {
        this.cType = cType;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public int getRemote_userid() {
        return remote_userid;
    }

    public void setRemote_userid(int remote_userid) {
        this.remote_userid = remote_userid;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }
}
