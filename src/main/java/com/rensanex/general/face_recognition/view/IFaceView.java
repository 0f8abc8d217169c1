package com.rensanex.general.face_recognition.view;

import com.rensanex.general.face_recognition.modules.FaceModule;

/**
 * 人脸注册/识别界面
 */
public interface IFaceView {
    /** 显示视频 */
    void showVideo(FaceVideoBean frameData);

    /** 更新人脸框 */
    void detectionUpdate(FaceModule.FaceDetectionInfo info);

    /** 显示识别结果 */
    void showIdentifyResultView(int result);

    /** 显示注册结果 */
    void showRegisterResultView(int result);

    /** 显示注册进度 0 ~ 100 */
    void showProgress(int progress);

    /** 人脸业务结束 */
    void faceViewExit();
}
