package com.rensanex.general.video.codecs;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.rensanex.general.toolutil.LogUtil;

import java.io.ByteArrayOutputStream;

/**
 * 视频帧处理：摄像头预览帧为 YUV420SP（NV21）
 */
public class VideoProcessing {
    private static final String TAG = VideoProcessing.class.getSimpleName();

    /**
     * 计算画面亮度：Y 分量的平均值（隔 4 个像素取样）
     * @return 0 ~ 255
     */
    public static int getBright(byte[] yuv, int width, int height) {
        long sum = 0;
        int count = 0;
        for (int y = 0; y < height; y += 4) {
            for (int x = 0; x < width; x += 4) {
                sum += yuv[y * width + x] & 0xFF;
                count++;
            }
        }
        return count == 0 ? 0 : (int) (sum / count);
    }

    /**
     * 截取 NV21 帧中的矩形区域并压缩为 JPEG
     * @param left 区域左边
     * @param top 区域上边
     * @param right 区域右边（超出画面时截到画面边缘）
     * @param bottom 区域下边（超出画面时截到画面边缘）
     * @param quality JPEG 质量 0 ~ 100
     * @return JPEG 数据，失败时为 null
     */
    public static byte[] Yuv2Jpeg(byte[] yuv, int width, int height, int left, int top, int right, int bottom, int quality) {
        try {
            YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Rect rect = new Rect(left, top, Math.min(right, width), Math.min(bottom, height));
            if (!image.compressToJpeg(rect, quality, out)) {
                return null;
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, "yuv to jpeg fail: " + e);
            return null;
        }
    }

    /**
     * NV21 帧转为 ARGB_8888 位图（BT.601）
     */
    public static Bitmap yuv2Bitmap(byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xFF) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (yuv[uvp++] & 0xFF) - 128;
                    u = (yuv[uvp++] & 0xFF) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xFF000000 | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
