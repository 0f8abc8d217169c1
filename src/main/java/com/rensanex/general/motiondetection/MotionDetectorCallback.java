package com.rensanex.general.motiondetection;

/**
 * 动体检测结果回调
 */
public interface MotionDetectorCallback {
    /** 画面中检测到运动 */
    void onMotionDetected();

    /** 画面亮度（Y 分量平均值 0 ~ 255） */
    void onBrightness(int brightness);
}
