package com.rensanex.general.video.camera;

/**
 * 摄像头模块（CameraModule）回调给 VideoServer 的一帧预览数据
 */
public class CameraDataBean {
    private String format;  // "YUV420SP"（NV21）
    private int width;
    private int height;
    private byte[] data;
    private int dataLen;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }
}
