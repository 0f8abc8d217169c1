package com.rensanex.general.video;

/**
 * 分发给视频观察者（VideoWatcher）的一帧视频
 */
public class VideoFrameData {
    private final String format;  // 视频格式：VideoServer.VIDEO_YUV420SP / VIDEO_JPEG
    private final int width;
    private final int height;
    private final byte[] buff;
    private final int len;        // buff 中有效数据的长度

    public VideoFrameData(String format, int width, int height, byte[] buff, int len) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.buff = buff;
        this.len = len;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getBuff() {
        return buff;
    }

    public int getLen() {
        return len;
    }
}
