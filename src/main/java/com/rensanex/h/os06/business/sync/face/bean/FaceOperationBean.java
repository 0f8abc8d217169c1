package com.rensanex.h.os06.business.sync.face.bean;

import java.util.List;

/**
 * 人脸同步的人员操作：人员信息及其照片列表(每张照片带add/delete操作)，与PC端以json交换
 */
public class FaceOperationBean {

    private String userId;          // 服务器人员id
    private int local_userid;       // 本地人员id
    private String name;
    private int age;
    private int gender;
    private String cid;             // 证件号
    private int cType;              // 证件类型
    private int personType;         // 人员类型
    private String room;            // 房号
    private String roomList;        // 房号列表，逗号分隔
    private List<Picture> pictureList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocal_userid(int local_userid) {
        this.local_userid = local_userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoomList() {
        return roomList;
    }

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * 照片：url为下载地址(提交时为本地路径)，op为add/delete，
     * state为处理状态(1待处理 3处理中 4完成 -1下载失败 -2无人脸)
     */
    public static class Picture {
        private String faceId;
        private String url;
        private int width;
        private int height;
        private String op;
        private int state;

        public void setFaceId(String faceId) {
            this.faceId = faceId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
