package com.rensanex.general.video.camera.usb_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.camera.CameraDataBean;
import com.rensanex.general.video.camera.ICameraCallBack;

/**
 * USB 摄像头预览：界面显示时打开 USB 摄像头并显示每一帧（YUV420SP），界面销毁时关闭摄像头
 */
public class CameraPreview extends FaceGLSurfaceView implements ICameraCallBack {
    private static final String TAG = CameraPreview.class.getSimpleName();

    private USB_Camera usbCamera = null;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        LogUtil.d(TAG, "open usb camera...");
        usbCamera = new USB_Camera();
        usbCamera.setiCameraCallBack(this);
        usbCamera.openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, "close usb camera...");
        if (usbCamera != null) {
            usbCamera.setiCameraCallBack(null);
            usbCamera.destory();
            usbCamera = null;
        }
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onPreviewFrame(CameraDataBean cameraDataBean) {
        refreshView(new FaceVideoBean(cameraDataBean.getFormat(), cameraDataBean.getWidth(), cameraDataBean.getHeight(),
                cameraDataBean.getData(), cameraDataBean.getDataLen()));
    }
}
