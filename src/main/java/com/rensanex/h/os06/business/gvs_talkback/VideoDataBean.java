package com.rensanex.h.os06.business.gvs_talkback;

/**
 * 视频分包发送数据：一帧图像按packSize分包，每包从data的offset处取dataLen字节(同音频分包)，另有图像质量
 */
public class VideoDataBean extends AudioDataBean {

    private int quality;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
