package com.rensanex.h.os06;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The device's JPEG encoder for camera frames (YuvImage.compressToJpeg, native in Android), which
 * Robolectric lacks on this machine: NV21 to RGB (BT.601), encoded by the JDK. A test that needs the
 * panel's snapshots names it in {@code @Config(shadows = ...)}.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {

    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] nv21 = image.getYuvData();
        int width = image.getWidth();
        int frame = width * image.getHeight();
        int[] rgb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                int uv = frame + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(1.164 * luma + 1.596 * v);
                int g = clamp(1.164 * luma - 0.813 * v - 0.391 * u);
                int b = clamp(1.164 * luma + 2.018 * u);
                rgb[(y - rect.top) * rect.width() + x - rect.left] = r << 16 | g << 8 | b;
            }
        }
        BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, rect.width(), rect.height(), rgb, 0, rect.width());
        try {
            return ImageIO.write(out, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
