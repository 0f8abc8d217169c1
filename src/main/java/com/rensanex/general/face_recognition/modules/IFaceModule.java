package com.rensanex.general.face_recognition.modules;

import android.graphics.Bitmap;

import com.rensanex.general.face_recognition.modules.FaceModule.FaceDetectionInfo;
import com.rensanex.general.face_recognition.view.FaceVideoBean;

public interface IFaceModule {
    public int faceDetection(FaceDetectionInfo detectionInfo);
    public int faceIdentifyCallBack(int result, FaceDetectionInfo detectionInfo, boolean antiSpoofing);
    public int faceRegCallBack(int result, String faceId, Bitmap bm);
    public void faceRegProgressCallback(int progress);
    public int faceVideoShow(FaceVideoBean bean);
}
