/*
 * Builds 16-byte relay command frames and sends them through the transparent transmission channel
 * from a lazily created single instance. Each frame holds the 0x55 0xAA header, fixed address and
 * type bytes, the relay number, the relay type and state codes, a two-byte delay and a check byte.
 * The no-argument variant reads the relay address and delay from settings and always sends a LIGHT
 * relay in DELAY state.
 */
package com.rensanex.h.os06.business.relays;

import com.rensanex.general.toolutil.CRC8;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.mcu.data_transmission.TransparentTransmission;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.util.Arrays;

/**
 * 继电器控制管理类
 * 第几个继电器：继电器0、继电器1、…、继电器N
 */
public class RelaysControl {
    private static RelaysControl instance;

    private RelaysControl() {
    }

    public static RelaysControl getInstance() {
        if(instance == null)
            instance = new RelaysControl();
        return instance;
    }

    /**
     * 发送继电器指令，发送默认延时
     */
    public void sendRelays(){
        SettingBusiness settingBusiness = SettingBusiness.getInstance(MyApp.getAppContext());
        // 获取默认继电器
        byte address = (byte) Integer.parseInt(settingBusiness.readSettingItem("RELAYS_ADDRESS"));
        int delay = Integer.parseInt(settingBusiness.readSettingItem("RELAYS_DELAY"));
        sendRelays(address, RelaysControl.RelaysType.LIGHT, RelaysControl.RelaysState.DELAY, delay);
    }

    /**
     * 发送继电器指令
     * @param relaysID 第几个继电器
     * @param relaysType 继电器类型
     * @param relaysState 继电器状态
     * @param delay 延时时间，在relaysState选择DELAY时有效
     */
    public void sendRelays(byte relaysID, RelaysControl.RelaysType relaysType, RelaysControl.RelaysState relaysState, int delay) {
        byte[] data = new byte[16];

        // 帧头
        data[0] = (byte) 0x55;
        data[1] = (byte) 0xAA;
        // 地址
        data[2] = 0x04;
        data[3] = 0x71;
        // 类型
        data[4] = 0x00;
        data[5] = 0x07;
        // 数据
        data[6] = relaysID;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        data[10] = 1;
        data[11] = relaysType.type;
        data[12] = relaysState.state;
        // The delay is written big-endian and only its low 16 bits survive: 300 (0x012C) gives
        // 0x01 then 0x2C. For other states both bytes are 0.
        data[13] = relaysState == RelaysControl.RelaysState.DELAY ? (byte) (delay >> 8) : 0;
        data[14] = relaysState == RelaysControl.RelaysState.DELAY ? (byte) (delay) : 0;
        data[15] = 0;

        // The CRC covers the first 15 bytes only; the last byte stores its bitwise complement, so
        // a CRC of 0x3A is sent as 0xC5.
        int crc = CRC8.calcCrc8(Arrays.copyOf(data, data.length - 1));
        data[data.length - 1] = (byte) (~crc);
        TransparentTransmission.getInstance().transportData((byte)1, data.length, data);
    }

    /**
     * 继电器类型
     */
    public enum RelaysType {
        LIGHT((byte)0x00),      // 灯光
        LOCK((byte)0x01);        // 锁

        byte type;
        RelaysType(byte type) {
            this.type = type;
        }
    }

    /**
     * 继电器状态
     */
    public enum RelaysState {
        /**
         * These state codes go into byte 12 of the frame; only DELAY makes the delay bytes
         * non-zero.
         */
        ALWAYS((byte)0xFF),
        NEVER((byte)0x00),
        DELAY((byte)0x01);        // 延时

        byte state;
        RelaysState(byte state) {
            this.state = state;
        }
    }
}
