package com.brivono.commsdk;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * <p>
 * 人脸信息包括人脸区块、得分、模糊度、亮度、特征点和角度
 */

public class FaceInfo {

    /**
     * 人脸检测区块，left
     */
    private float rect_start_x;
    /**
     * 人脸检测区块，top
     */
    private float rect_start_y;
    /**
     * 人脸检测区块，right
     */
    private float rect_end_x;
    /**
     * 人脸检测区块，bottom
     */
    private float rect_end_y;
    /**
     * 人脸检测区块，得分
     */
    private float score;

    /**
     * 人脸检测区块，blur得分
     */
    private float blur;

    /**
     * 人脸检测区块，light得分
     */
    private float light;

    /**
     * number ID
     */
    private int numberID;

    /* 人脸特征点 */
    private ArrayList<Float> facePoints;

    /**
     * eye角度
     */
    private float angleEye;
    /**
     * mouse角度
     */
    private float angleMouse;

    public int getNumberID() {
        return numberID;
    }

    public void setNumberID(int numberID) {
        this.numberID = numberID;
    }

    public float getRect_start_x() {
        return rect_start_x;
    }

    public void setRect_start_x(float rect_start_x) {
        this.rect_start_x = rect_start_x;
    }

    public float getRect_start_y() {
        return rect_start_y;
    }

    public void setRect_start_y(float rect_start_y) {
        this.rect_start_y = rect_start_y;
    }

    public float getRect_end_x() {
        return rect_end_x;
    }

    public void setRect_end_x(float rect_end_x) {
        this.rect_end_x = rect_end_x;
    }

    public float getRect_end_y() {
        return rect_end_y;
    }

    public void setRect_end_y(float rect_end_y) {
        this.rect_end_y = rect_end_y;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }


    public void setFacePoints(ArrayList<Float> facePoints) {
        this.facePoints = facePoints;
    }

    public FaceInfo() {
    }

    public FaceInfo(float rect_start_x, float rect_start_y, float rect_end_x, float rect_end_y, float score,
                    float angleEye, float angleMouse) {
        this.rect_start_x = rect_start_x;
        this.rect_start_y = rect_start_y;
        this.rect_end_x = rect_end_x;
        this.rect_end_y = rect_end_y;
        this.score = score;

        this.angleEye = angleEye;
        this.angleMouse = angleMouse;

        facePoints = new ArrayList<>();
    }

    public FaceInfo(float rect_start_x, float rect_start_y, float rect_end_x, float rect_end_y, float score) {
        this.rect_start_x = rect_start_x;
        this.rect_start_y = rect_start_y;
        this.rect_end_x = rect_end_x;
        this.rect_end_y = rect_end_y;
        this.score = score;

        facePoints = new ArrayList<>();
    }

    public RectF getRectFace() {
        return new RectF(rect_start_x, rect_start_y, rect_end_x, rect_end_y);
    }

    public float getFacePoint(int i) {
        return facePoints.get(i);
    }

    public ArrayList<Float> getFacePoints() {
        return facePoints;
    }

    public void setFacePoint(float point) {
        this.facePoints.add(point);
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public float getLight() {
        return light;
    }

    public void setLight(float light) {
        this.light = light;
    }

    public float getAngle1Face() {
        return angleEye;
    }

    public float getAngle2Face() {
        return angleMouse;
    }

    @Override
    public String toString() {
        return "FaceInfo{"
                + "rect_start_x=" + rect_start_x
                + ", rect_start_y=" + rect_start_y
                + ", rect_end_x=" + rect_end_x
                + ", rect_end_y=" + rect_end_y
                + ", score=" + score
                + ", blur=" + blur
                + ", light=" + light
                + ", numberID=" + numberID
                + ", angleEye=" + angleEye
                + ", angleMouse=" + angleMouse
                + ", facePoints=" + facePoints
                + '}';
    }
}
