package com.rensanex.h.os06.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸框：覆盖在视频预览上，画出检测到的人脸位置。
 * 坐标为人脸服务所用视频帧（640x480，见 FaceServer）中的像素坐标，按视图大小缩放后绘制。
 */
public class FaceDetectView extends View {
    private static final float VIDEO_WIDTH = 640f;
    private static final float VIDEO_HEIGHT = 480f;

    private final Paint paint = new Paint();
    private final RectF faceRect = new RectF();

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
    }

    /**
     * 设置人脸框（视频帧坐标）
     */
    public void setRectValuesArray(int left, int top, int width, int height) {
        faceRect.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceRect.isEmpty()) {
            return;
        }
        float sx = getWidth() / VIDEO_WIDTH;
        float sy = getHeight() / VIDEO_HEIGHT;
        canvas.drawRect(faceRect.left * sx, faceRect.top * sy, faceRect.right * sx, faceRect.bottom * sy, paint);
    }
}
