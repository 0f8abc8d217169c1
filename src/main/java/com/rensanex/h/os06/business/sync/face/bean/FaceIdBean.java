/*
 * Holds a face id, an image path and an integer state together. The constructor sets all three and
 * takes the state first, and each field can later be replaced through its setter.
 */
package com.rensanex.h.os06.business.sync.face.bean;

public class FaceIdBean {

    private String faceId;

    private int state = 0;

    private String facePath;

    public FaceIdBean(int state, String faceId, String facePath) {
        this.state = state;
        this.faceId = faceId;
        this.facePath = facePath;
    }

    public int getState() {
        return state;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }
}
