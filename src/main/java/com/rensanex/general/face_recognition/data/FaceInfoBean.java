package com.rensanex.general.face_recognition.data;

/**
 * 人脸信息（TB_FACE 表的一行）
 */
public class FaceInfoBean {
    private String faceid;  // 人脸 id
    private int count;      // 人脸图片数
    private String images;  // 人脸图片本地路径
    private String time;    // 注册时间

    public FaceInfoBean() {
    }

    public FaceInfoBean(String faceid, int count, String images, String time) {
        this.faceid = faceid;
        this.count = count;
        this.images = images;
        this.time = time;
    }

    public String getFaceid() {
        return faceid;
    }

    public void setFaceid(String faceid) {
        this.faceid = faceid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTime() {
        return time;
    }
}
