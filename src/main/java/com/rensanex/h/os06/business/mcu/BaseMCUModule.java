/*
 * Builds MCU frames laid out as FF 55, length, command type, command code, data, check byte, where
 * the length byte counts the whole frame; subclasses implement analyzeData for received frames.
 * packCalCRCbuffer returns the same frame without the trailing check byte, its length field
 * already counting it.
 */
package com.rensanex.h.os06.business.mcu;

import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;

public abstract class BaseMCUModule<T> {

    protected static byte[] synCode = {(byte) 0xFF,0x55};

    protected byte[] packMcuData(byte cmdType,byte cmdCode,byte checkCode,byte[] cmdData){
        // The length field is one byte, so data is capped at 249 bytes; 250 bytes would make a
        // 256-byte frame, and null is returned.
        if(null != cmdData && (cmdData.length + 6) > 0xff){
            return null;
        }
        int dataLen = null==cmdData?0:cmdData.length;
        byte[] sendData = new byte[dataLen+6];
        System.arraycopy(synCode,0,sendData,0,2);
        sendData[2] = (byte)sendData.length;
        sendData[3] = cmdType;
        sendData[4] = cmdCode;
        if(null != cmdData){
            System.arraycopy(cmdData,0,sendData,5,dataLen);
        }
        sendData[5+dataLen] = checkCode;
        return sendData;
    }

    protected byte[] packCalCRCbuffer(byte cmdType,byte cmdCode,byte[] cmdData){
        if(null != cmdData && (cmdData.length + 6) > 0xff){
            return null;
        }
        int dataLen = null==cmdData?0:cmdData.length;
        byte[] sendData = new byte[dataLen+5];
        System.arraycopy(synCode,0,sendData,0,2);
        sendData[2] = (byte)(sendData.length+1);
        sendData[3] = cmdType;
        sendData[4] = cmdCode;
        if(null != cmdData){
            System.arraycopy(cmdData,0,sendData,5,dataLen);
        }
        return sendData;
    }
    public abstract void analyzeData(McuFrameDataBean frameDataBean);


}
