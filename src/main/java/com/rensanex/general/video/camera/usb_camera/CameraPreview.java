package com.rensanex.general.video.camera.usb_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.camera.CameraDataBean;
import com.rensanex.general.video.camera.ICameraCallBack;
import com.rensanex.general.video.codecs.VideoProcessing;

/**
 * USB 摄像头预览：界面显示时打开 USB 摄像头，把每一帧（YUV420SP）缩放画到界面上，界面销毁时关闭摄像头
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, ICameraCallBack {
    private static final String TAG = CameraPreview.class.getSimpleName();

    private USB_Camera usbCamera = null;
    private final Rect dst = new Rect();

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, "open usb camera...");
        usbCamera = new USB_Camera();
        usbCamera.setiCameraCallBack(this);
        usbCamera.openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, "close usb camera...");
        if (usbCamera != null) {
            usbCamera.setiCameraCallBack(null);
            usbCamera.destory();
            usbCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(CameraDataBean cameraDataBean) {
        Bitmap bitmap = VideoProcessing.yuv2Bitmap(cameraDataBean.getData(), cameraDataBean.getWidth(), cameraDataBean.getHeight());
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
            getHolder().unlockCanvasAndPost(canvas);
        }
        bitmap.recycle();
    }
}
