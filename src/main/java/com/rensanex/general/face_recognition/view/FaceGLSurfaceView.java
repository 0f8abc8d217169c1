package com.rensanex.general.face_recognition.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rensanex.general.video.codecs.VideoProcessing;

/**
 * 显示摄像头视频（YUV420SP 帧）的视图，refreshView 可在视频线程调用，画面缩放铺满视图
 */
public class FaceGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final Object lock = new Object();
    private boolean surfaceReady = false;
    private final Rect dst = new Rect();

    public FaceGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * 显示一帧视频
     */
    public void refreshView(FaceVideoBean bean) {
        synchronized (lock) {
            if (!surfaceReady || bean == null || bean.data == null) {
                return;
            }
            Bitmap bitmap = VideoProcessing.yuv2Bitmap(bean.data, bean.width, bean.height);
            Canvas canvas = getHolder().lockCanvas();
            if (canvas == null) {
                return;
            }
            dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
            getHolder().unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            surfaceReady = false;
        }
    }
}
