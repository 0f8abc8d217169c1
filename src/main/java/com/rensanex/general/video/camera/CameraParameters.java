/*
 * Mutable holder for the requested preview width, height, pixel format and frame rate.
 * setCameraParameters stores it by reference, so the camera module and its caller share one
 * object.
 */
package com.rensanex.general.video.camera;

import android.graphics.PixelFormat;

public class CameraParameters {
    /**
     * LocalCamera treats zero or less as unset and substitutes 640x480 and 25 frames per second,
     * writing those values back into this object.
     */
    public int preViewWidth;
    public int preViewHeigh;
    public PixelFormat format;
    public int previewFrameRate;

    public int getPreViewWidth() {
        return preViewWidth;
    }

    public void setPreViewWidth(int preViewWidth) {
        this.preViewWidth = preViewWidth;
    }

    public int getPreViewHeigh() {
        return preViewHeigh;
    }

    public void setPreViewHeigh(int preViewHeigh) {
        this.preViewHeigh = preViewHeigh;
    }

    public PixelFormat getFormat() {
        return format;
    }

    public void setFormat(PixelFormat format) {
        this.format = format;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public void setPreviewFrameRate(int previewFrameRate) {
        this.previewFrameRate = previewFrameRate;
    }
}
