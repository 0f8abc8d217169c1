package com.rensanex.h.os06.business.protocol;

import java.util.Arrays;

/**
 * GVS通用端口(8300)收到的一帧数据
 *
 * 帧格式：包头(10) + 对端地址(6) + 源地址(6) + 随机码(8) + 认证码(8) + 功能码(1) + 选项码(1) + 数据长度(2,低字节在前) + 数据
 * destIp/destPort为发送方的IP与端口，回复时作为目标使用。
 */
public class BaseCommonData {
    private String destIp;
    private int destPort;
    private byte[] head;
    private byte[] des_address;
    private byte[] sour_address;
    private byte[] randomCode;
    private byte[] encryptionCode;
    private int functionCode;
    private int operationCode;
    private byte[] dataLength;
    private byte[] data;

    public String getDestIp() {
        return destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public byte[] getDes_address() {
        return des_address;
    }

    public void setDes_address(byte[] des_address) {
        this.des_address = des_address;
    }

    public byte[] getSour_address() {
        return sour_address;
    }

    public void setSour_address(byte[] sour_address) {
        this.sour_address = sour_address;
    }

    public void setRandomCode(byte[] randomCode) {
        this.randomCode = randomCode;
    }

    public void setEncryptionCode(byte[] encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public byte[] getDataLength() {
        return dataLength;
    }

    public void setDataLength(byte[] dataLength) {
        this.dataLength = dataLength;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseCommonData{" +
                "destIp=" + destIp +
                ", destPort=" + destPort +
                ", des_address=" + Arrays.toString(des_address) +
                ", sour_address=" + Arrays.toString(sour_address) +
                ", functionCode=" + functionCode +
                ", operationCode=" + operationCode +
                ", dataLength=" + Arrays.toString(dataLength) +
                '}';
    }
}
