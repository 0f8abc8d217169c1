package com.rensanex.general.qrcode.zxing.scan;

import com.rensanex.general.face_recognition.view.FaceVideoBean;

/**
 * 扫码界面的回调
 */
public interface IScannerCallback {
    /** 扫到二维码（主线程回调） */
    void callbackQRCode(String QrCode);

    /** 摄像头的一帧视频，用于预览（视频线程回调） */
    void callbackCameraData(FaceVideoBean faceVideoBean);
}
