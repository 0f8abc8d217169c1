/*
 * Pairs a room string with an array of face IDs. The two-argument constructor stores the array
 * reference as given; the empty constructor leaves both fields null until the setters are used.
 */
package com.rensanex.h.os06.bean;

public class FaceUserInfoBean {
    private String room;
    private String[] faceIdList;

    public FaceUserInfoBean(String room, String[] faceIdList) {
        this.room = room;
        this.faceIdList = faceIdList;
    }
    public FaceUserInfoBean() {

    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String[] getFaceIdList() {
        return faceIdList;
    }

    public void setFaceIdList(String[] faceIdList) {
        this.faceIdList = faceIdList;
    }
}
