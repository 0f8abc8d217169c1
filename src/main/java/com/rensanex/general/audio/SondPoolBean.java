/*
 * Data holder for one loaded sound: the id from loading, a type code saying which source field is
 * filled, the priority, and the stream id of its last playback. SondPoolPlay creates one per load
 * call and searches its list of them by resource id.
 */
package com.rensanex.general.audio;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;

public class SondPoolBean {

    /**
     * 唯一ID 当前表示加载音频的ID
     */
    private int sondId;
    /**
     * 数据源方式，0：R 1：Path 2：AssetFileDescriptor 3：FileDescriptor
     */
    private int type;
    /**
     * 优先级
     */
    private int pority;
    // 以下表示根据不同的数据源进行加载
    /**
     * R
     */
    private int resId;
    /**
     * Path
     */
    private String path;
    /**
     * AssetFileDescriptor
     */
    private AssetFileDescriptor afd;
    /**
     * FileDescriptor
     */
    private FileDescriptor fd;
    /**
     * Byte offset here and length on the next line, both within fd; set only for type 3 entries.
     */
    private long fdOffet;
    private long fdLength;
    // 以下表示为播放控制
    /**
     * 当前播放ID
     */
    private int streamId;

    public int getSondId() {
        return sondId;
    }

    public void setSondId(int sondId) {
        this.sondId = sondId;
    }

    /**
     * Callers compare this with 0 to find entries loaded from a resource id; the other source
     * fields stay at their defaults for other types.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPority() {
        return pority;
    }

    public void setPority(int pority) {
        this.pority = pority;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public AssetFileDescriptor getAfd() {
        return afd;
    }

    public void setAfd(AssetFileDescriptor afd) {
        this.afd = afd;
    }

    public FileDescriptor getFd() {
        return fd;
    }

    public void setFd(FileDescriptor fd) {
        this.fd = fd;
    }

    public long getFdOffet() {
        return fdOffet;
    }

    public void setFdOffet(long fdOffet) {
        this.fdOffet = fdOffet;
    }

    public long getFdLength() {
        return fdLength;
    }

    public void setFdLength(long fdLength) {
        this.fdLength = fdLength;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStreamId() {
        return streamId;
    }

    /**
     * Set by SondPoolPlay after play; stays 0 until the sound is first played.
     */
    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
