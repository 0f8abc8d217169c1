package com.rensanex.general.motiondetection;

import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;

/**
 * 动体检测：作为视频观察者接收摄像头的 YUV420SP 帧，
 * 每隔 CHECK_INTERVAL 毫秒与上一次的画面逐像素比较亮度，变化的像素足够多时回调 onMotionDetected。
 */
public class MotionDetector extends VideoWatcher implements IMotionDetection {

    private static final long CHECK_INTERVAL = 500;      // 检测间隔 ms
    private static final int PIXEL_THRESHOLD = 50;       // 像素亮度变化超过该值视为变化
    private static final int CHANGED_PERCENT = 2;        // 变化像素超过画面的百分比视为运动

    private final MotionDetectorCallback callback;
    private int[] previous = null;
    private int previousWidth;
    private int previousHeight;
    private long lastCheck = 0;

    public MotionDetector(MotionDetectorCallback callback, int width, int height) {
        super(VideoServer.VIDEO_YUV420SP, width, height);
        this.callback = callback;
    }

    @Override
    public void update(VideoFrameData frameData) {
        long now = System.currentTimeMillis();
        if (now - lastCheck < CHECK_INTERVAL) {
            return;
        }
        lastCheck = now;
        int width = frameData.getWidth();
        int height = frameData.getHeight();
        byte[] yuv = frameData.getBuff();
        // Y 分量转为灰度 RGB
        int[] rgb = new int[width * height];
        long sum = 0;
        for (int i = 0; i < rgb.length; i++) {
            int y = yuv[i] & 0xFF;
            sum += y;
            rgb[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        callback.onBrightness((int) (sum / rgb.length));
        if (detect(rgb, width, height)) {
            callback.onMotionDetected();
        }
    }

    /**
     * 与上一帧比较
     * @return true：检测到运动
     */
    @Override
    public boolean detect(int[] rgbValues, int width, int height) {
        int[] last = previous;
        boolean sameSize = last != null && previousWidth == width && previousHeight == height;
        previous = rgbValues;
        previousWidth = width;
        previousHeight = height;
        if (!sameSize) {
            return false;
        }
        int changed = 0;
        for (int i = 0; i < rgbValues.length; i++) {
            if (Math.abs(luma(rgbValues[i]) - luma(last[i])) > PIXEL_THRESHOLD) {
                changed++;
            }
        }
        return changed * 100 > rgbValues.length * CHANGED_PERCENT;
    }

    @Override
    public int[] getPrevious() {
        return previous;
    }

    private static int luma(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
