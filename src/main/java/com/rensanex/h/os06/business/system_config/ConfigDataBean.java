package com.rensanex.h.os06.business.system_config;

/**
 * 系统配置端口(8600)收到的一帧数据
 *
 * 帧格式：帧头(2) + 数据长度(1) + 版本协议号(1) + 目标地址(3) + 源地址(3) + 帧序号(1) + 标志(1) + 数据(数据长度)
 * 数据：模组(1) + 控制命令(1) + 参数...
 * 回复时源地址与目标地址互换：source为请求方地址，addr为本机被请求的地址。
 */
public class ConfigDataBean {
    private String remoteIp;
    private byte[] frameHead;
    private byte dataLength;
    private byte[] source;
    private byte[] addr;
    private int frameId;
    private byte flag;
    private byte[] data;
    private int buffLength;

    public ConfigDataBean(String remoteIp, byte[] frameHead, byte dataLength, byte version, byte[] source, byte[] addr,
                          byte frameId, byte flag, byte[] data, int buffLength) {
        this.remoteIp = remoteIp;
        this.frameHead = frameHead;
        this.dataLength = dataLength;
        this.source = source;
        this.addr = addr;
        this.frameId = frameId & 0xff;
        this.flag = flag;
        this.data = data;
        this.buffLength = buffLength;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public byte[] getFrameHead() {
        return frameHead;
    }

    public byte getDataLength() {
        return dataLength;
    }

    public byte[] getSource() {
        return source;
    }

    public byte[] getAddr() {
        return addr;
    }

    public int getFrameId() {
        return frameId;
    }

    public byte getFlag() {
        return flag;
    }

    public byte[] getData() {
        return data;
    }

    public int getBuffLength() {
        return buffLength;
    }
}
