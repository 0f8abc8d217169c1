package com.brivono.commsdk;

/**
 * 描述，识别结果
 *
 */
public class FaceCompInfo {

    /**
     * Name
     */
    private String name;

    /**
     * 数据库ID
     */
    private int idx;

    /**
     * Feature
     */
    private String feature;

    /**
     * 置信度
     */
    private float score;


    /**
     * image bitmap path
     */
    private String imgPath;

    public FaceCompInfo(){}

    public FaceCompInfo(int idx, String feature, float score, String name, String imgPath) {
        this.idx = idx;
        this.feature = feature;
        this.score = score;
        this.name = name;
        this.imgPath = imgPath;
    }

    public int getIdx() {
        return idx;
    }

    public String getFeature() {
        return feature;
    }

    public float getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public String getImgPath() {
        return imgPath;
    }
}
