package com.rensanex.h.os06.business.gvs_talkback;

/**
 * 视频分包发送数据：一帧图像按packSize分包，每包从data的offset处取dataLen字节
 */
public class VideoDataBean {

    private int quality;
    private int frameNo;
    private int format;
    private int frameLen;
    private int totalPack;
    private int currentPack;
    private int packSize;
    private byte[] data;
    private int dataLen;
    private int offset;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getFrameLen() {
        return frameLen;
    }

    public void setFrameLen(int frameLen) {
        this.frameLen = frameLen;
    }

    public int getTotalPack() {
        return totalPack;
    }

    public void setTotalPack(int totalPack) {
        this.totalPack = totalPack;
    }

    public int getCurrentPack() {
        return currentPack;
    }

    public void setCurrentPack(int currentPack) {
        this.currentPack = currentPack;
    }

    public int getPackSize() {
        return packSize;
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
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

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
