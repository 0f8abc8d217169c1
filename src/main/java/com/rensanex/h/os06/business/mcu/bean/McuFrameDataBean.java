/*
 * Models one parsed MCU frame: two sync bytes, a data length, function and operation codes, the
 * payload and a one-byte CRC. AlarmControl, MCUAudioControl and CardReportControl read only
 * getOperationCode and getData from it. Arrays are stored and returned as the same references that
 * were passed in, so changes made through one holder are seen by every holder.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:mcu communication protocol frame format
 */

public class McuFrameDataBean {

    /**
     * Starts as a zeroed two-byte array. The full constructor and setSynCode replace it with
     * whatever array they are given.
     */
    private byte[] synCode = new byte[2];

    private int dataLen;
    private int functionCode;

    private int operationCode;
    private byte[] data;
    private byte crc;


    public McuFrameDataBean() {
    }

    public McuFrameDataBean(byte[] synCode, int dataLen, int functionCode, int operationCode, byte[] data, byte crc) {
        this.synCode = synCode;
        this.dataLen = dataLen;
        this.functionCode = functionCode;
        this.operationCode = operationCode;
        this.data = data;
        this.crc = crc;
    }

    public byte getCrc() {
        return crc;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    public byte[] getSynCode() {
        return synCode;
    }

    public void setSynCode(byte[] synCode) {
        this.synCode = synCode;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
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

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Prints only the function code, operation code and CRC. The sync bytes, length and payload
     * are left out.
     */
    @Override
    public String toString() {
        return "McuFrameDataBean{" +
                ", functionCode=" + functionCode +
                ", operationCode=" + operationCode +
                ", crc=" + crc +
                '}';
    }
}
