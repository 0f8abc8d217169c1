/*
 * Mutable record of one cached picture: a face ID, an integer type, a picture root directory and
 * the path of the image to show. Fields are only set and read through accessors; unset strings
 * stay null and type stays 0.
 */
package com.rensanex.h.os06.bean;

/**
 * 类描述:缓存的图片地址
 */

public class PictureBean {
    private String faceId;
    private int type;
    private String pictureRootPath;//图片根目录
    private String showPicturePath;//展示图片地址

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPictureRootPath() {
        return pictureRootPath;
    }

    public void setPictureRootPath(String pictureRootPath) {
        this.pictureRootPath = pictureRootPath;
    }

    public String getShowPicturePath() {
        return showPicturePath;
    }

    public void setShowPicturePath(String showPicturePath) {
        this.showPicturePath = showPicturePath;
    }


}
