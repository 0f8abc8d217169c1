package com.rensanex.general.face_recognition.view;

/**
 * 人脸模块使用、送显的一帧视频
 */
public class FaceVideoBean {
    public String format;  // "YUV420SP"（NV21）
    public int width;
    public int height;
    public byte[] data;
    public int len;

    public FaceVideoBean(String format, int width, int height, byte[] data, int len) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.data = data;
        this.len = len;
    }
}
