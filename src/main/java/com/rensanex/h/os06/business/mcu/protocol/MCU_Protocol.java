/*
 * Builds command frames for the MCU main board and hands each one to MCUDriver's singleton through
 * sendMessageToMCU, tagged with an R.id value that groups the request. Every public send method
 * follows the same order. It lays out the payload bytes, passes data source, command and payload
 * to packCalCRCbuffer, and runs CRC8.calcCrc8 over that buffer. It then passes the same values
 * plus the checksum to packMcuData, which builds the frame that is sent. Both private packers
 * write the same header (sync bytes 0xFF 0x55, total length, data source, command) and payload, so
 * the checksum covers every frame byte before the last. Besides constants the class keeps no
 * state.
 */
package com.rensanex.h.os06.business.mcu.protocol;

import com.rensanex.general.toolutil.CRC8;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.mcu.MCUDriver;

/**
 * MCU协议：MCU主控板
 */
public class MCU_Protocol {

    /**********************CMMB********************/

    //MCU协议数据格式：
    //----------------------------------------------------------------------
    //|起始字节[2]|数据长度[1]|数据源[1]| 命令类型[1] | 数据内容[n]，最长249| CRC8校验[1]|
    //----------------------------------------------------------------------
    public static final byte[] SYN_CODE = {(byte) 0xFF, (byte) 0x55};    //MCU协议头起始字节
    /**
     * Data source values, written into byte 3 of every frame. The send methods also use WATCH_DOG
     * (2), KEY_REPORT (3) and DOOR_CONTROL (4) from the groups below as data sources.
     */
    public static final int DEV_DENCRYPT = 1;         //设备加密数据源
    public static final int CARD_CONTROL = 6;         //刷卡操作数据源
    public static final int AUDIO_CONTROL = 5;        //音频操作数据源
    public static final int SECTORS_CONTROL = 7;      //通道操作数据源
    public static final int DATA_TRANSMISSION = 8;    //数据透传数据源
    public static final int REBOOT = 9;               //重启操作数据源
    public static final int MAC_CONTROL = 10;         //MAC控制数据源
    public static final int MCU_VERSION_CONTROL = 11; //MCU版本控制数据源
    public static final int WEGEN_CONTROL = 12;       //韦根
    public static final int FILL_LIGHT_CONTROL = 13;  //补光灯
    public static final int MOTION_CONTROL = 15;      //活体

    /**
     * Command type values, written into byte 4. Command numbers repeat across groups (OUTPUT_CARD,
     * PRODUCT_CODE and CARD_ENCRYPT_ASK are all 4), so a command is identified only by its pair
     * with the data source byte.
     */
    public static final int OUTPUT_CARD = 4;          //输出卡号命令类型
    public static final int RANDOM_CODE_ASK = 1;      //请求随机数
    public static final int RANDOM_CODE = 2;          //返回随机数
    public static final int KEY_CODE = 3;             //密钥返回
    public static final int PRODUCT_CODE = 4;         //返回产品码
    public static final int CARD_ENCRYPT_ASK = 4;     //刷卡命令类型

    /**
     * Besides the lock commands, command 1 is also sent under DATA_TRANSMISSION by both transport
     * methods.
     */
    public static final int UNLOCK_OR_CLOSE_DOOR = 1; //开关锁
    public static final int MOTION_LEVEL = 2;         //活体

    public static final int KEY_REPORT = 3;            //按键
    /**
     * Used as the data source byte for all four watchdog requests, with SWITCH_WATCH_DOG,
     * SET_WATCH_DOG_TIME or FEED_WATCH_DOG_TIME as the command.
     */
    public static final int WATCH_DOG = 2;             //从机狗指令
    public static final int SWITCH_WATCH_DOG = 1;      //小狗开关
    public static final int FEED_WATCH_DOG_TIME = 3;   //喂狗的时间间隔(外喂)
    public static final int SET_WATCH_DOG_TIME = 2;    //设置喂狗倒计时时间
    public static final int DOOR_CONTROL = 4;          //锁控制
    public static final int DETACH_ALARM_REPORT = 4;   //拆机报警

    public static final int WRITE_MAC = 1;             //写mac地址
    public static final int READ_MAC = 2;              //读mac

    public static final int DO_REBOOT = 1;             //重启

    public static final int DOOR_STATE_ASK = 2;        //查询锁的状态

    public static final int SWITCH_FILL_LIGHT = 1;     //补光灯开关

    /**
     * Sent under the KEY_REPORT data source with a one-byte payload of 1 from sendOpenBackLightAsk
     * or 0 from sendCloseBackLightAsk; the level byte goes through ADJUST_LEVEL.
     */
    public static final int SWITCH_BACK_LIGHT = 2;     //控制补光灯，背光灯的开关亮度

    public static final int SWITCH_AUDIO_AMPLIFIER = 1;//功放开关
    public static final int INDOOR_UNLOCK = 4;         //对讲开锁
    public static final int RESTORE_AMPLIFIER = 3;     //功放复位
    public static final int WRITE_AUDIO_PARAM = 4;     //音频写入参数:初始化
    /**
     * Sent under AUDIO_CONTROL with payload 1 by sendGoinLowPowerAsk and 0 by
     * sendGooutLowPowerAsk.
     */
    public static final int SWITCH_PWD_CONTROL = 2;    //设置密码控制

    public static final int READ_MCU_VERSION = 2;      //读mcu版本号
    public static final int WEGEN_OUTPUT_ORDER = 1;    //韦根码
    public static final int CLOSE_WEGEN = 2;           //关闭韦根输出
    public static final int OPEN_WEGEN = 3;            //打开韦根输出
    public static final int ADJUST_LEVEL = 3;          //控制补光灯，背光灯的开关亮度
    public static final int READ_AUDIO_PARAM = 5;      //音频读取参数
    public static final int SET_PA_GAIN = 6;           //设置pa增益


    /*********************请求随机数************************/
    //随机数请求类型 (发送数据给从板)
    public static void sendRandomCodeAsk() {
        //无额外数据
        byte[] data = null;
        // With no payload both packers skip the copy and the frame is six bytes: FF 55 06 01 01
        // followed by the CRC.
        byte[] datamcu = packMcuData((byte) DEV_DENCRYPT, (byte) RANDOM_CODE_ASK,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DEV_DENCRYPT, (byte) RANDOM_CODE_ASK, data)),
                data);
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_encrypt, datamcu);
    }

    /*********************返回密钥************************/
    //密钥返回类型 (发送数据给从板)
    public static void sendEncryptKeyReply(byte[] key) {
        // The key array is passed on as it is. A null key yields a six-byte frame with no payload,
        // and a key longer than 249 bytes makes the packers return null instead of a frame.
        byte[] data = key;
        byte[] datamcu = packMcuData((byte) DEV_DENCRYPT, (byte) KEY_CODE,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DEV_DENCRYPT, (byte) KEY_CODE, data)), data);
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_encrypt, datamcu);
    }

    /*********************返回加密后的随机数************************/
    //随机数返回类型 (发送数据给从板)
    public static void sendEncryptRandomCode(byte[] randomCode) {
        byte[] data = randomCode;
        byte[] datamcu = packMcuData((byte) DEV_DENCRYPT, (byte) RANDOM_CODE,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DEV_DENCRYPT, (byte) RANDOM_CODE, data)), data);
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_encrypt, datamcu);
    }

    //********************************卡操作******************************
    /**
     * @param cardNum -卡长度4B
     * 卡请求(请求加密数据)
     */
    public static void sendCardEncryptAsk(byte[] cardNum) {
        // Payload is five bytes: a leading 0, then the first four bytes of cardNum. Extra bytes
        // are ignored, and a shorter array makes System.arraycopy throw, so nothing is sent.
        byte[] data = new byte[5];
        data[0] = (byte) 0;
        System.arraycopy(cardNum, 0, data, 1, 4);
        // CARD_CONTROL (6) with CARD_ENCRYPT_ASK (4) and a five-byte payload gives an 11-byte
        // frame.
        byte[] datamcu = packMcuData((byte) CARD_CONTROL, (byte) CARD_ENCRYPT_ASK,
                CRC8.calcCrc8(packCalCRCbuffer((byte) CARD_CONTROL, (byte) CARD_ENCRYPT_ASK, data)), data);
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_card_encrypt, datamcu);
    }

    //********************************开关锁******************************
    /**
     * @param number 锁编号
     * 开锁请求
     */
    public static void sendUnlockAsk(int number) {
        // The lock number keeps only its low 8 bits. For sendUnlockAsk(2) the frame is FF 55 08 04
        // 01 02 01 plus the CRC.
        byte[] data = new byte[2];
        data[0] = (byte) number;
        data[1] = (byte) 1;
        // The frame gets a new two-byte array holding the same bytes as data, so the CRC over data
        // matches the payload that is sent; the two must stay equal.
        byte[] datamcu = packMcuData((byte) DOOR_CONTROL, (byte) UNLOCK_OR_CLOSE_DOOR,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DOOR_CONTROL, (byte) UNLOCK_OR_CLOSE_DOOR, data)), new byte[]{data[0], data[1]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_unlock, datamcu);
    }

    /**
     * @param number 锁编号
     * 查询锁的状态请求
     */
    public static void sendDoorStateAsk(int number) {
        byte[] data = new byte[2];
        data[0] = (byte) number;
        data[1] = (byte) 1;
        // Same payload layout as the unlock request, second byte fixed at 1, but with
        // DOOR_STATE_ASK as command and tagged with R.id.mcu_key.
        byte[] datamcu = packMcuData((byte) DOOR_CONTROL, (byte) DOOR_STATE_ASK,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DOOR_CONTROL, (byte) DOOR_STATE_ASK, data)), new byte[]{data[0], data[1]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_key, datamcu);
    }

    /**
     * @param number 锁编号
     * 关锁请求
     */
    public static void sendCloseDoorAsk(int number) {
        byte[] data = new byte[2];
        data[0] = (byte) number;
        // A 0 in the second byte is the only difference from sendUnlockAsk; data source and
        // command are the same.
        data[1] = (byte) 0;
        byte[] datamcu = packMcuData((byte) DOOR_CONTROL, (byte) UNLOCK_OR_CLOSE_DOOR,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DOOR_CONTROL, (byte) UNLOCK_OR_CLOSE_DOOR, data)), new byte[]{data[0], data[1]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_unlock, datamcu);
    }

    //********************************看门狗******************************
    /**
     * 开狗
     * MCU_Protocol
     */
    public static void sendOpenWatchDog() {
        LogUtil.i("WatdogControll", "the dog is going...");
        byte[] data = new byte[1];
        data[0] = (byte) 1;
        // Payload 1 turns the watchdog on; sendCloseWatchDog sends 0 with the same data source and
        // command.
        byte[] datamcu = packMcuData((byte) WATCH_DOG, (byte) SWITCH_WATCH_DOG,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WATCH_DOG, (byte) SWITCH_WATCH_DOG, data)), new byte[]{data[0]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_watchdog, datamcu);
    }

    /**
     * 关狗
     * MCU_Protocol
     */
    public static void sendCloseWatchDog() {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        byte[] datamcu = packMcuData((byte) WATCH_DOG, (byte) SWITCH_WATCH_DOG,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WATCH_DOG, (byte) SWITCH_WATCH_DOG, data)), new byte[]{data[0]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_watchdog, datamcu);
    }

    /**
     * 外喂狗
     * MCU_Protocol
     */
    public static void sendFeedWatchDog() {
        byte[] data = null;
        // No payload, so the frame is FF 55 06 02 03 plus the CRC.
        byte[] datamcu = packMcuData((byte) WATCH_DOG, (byte) FEED_WATCH_DOG_TIME,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WATCH_DOG, (byte) FEED_WATCH_DOG_TIME, data)), data);

        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_watchdog, datamcu);
    }

    /**
     * @param time 需要设置的时间
     * 设置喂狗的时间
     * MCU_Protocol
     */
    public static void sendSetWatchDogTime(byte time) {
        byte[] data = new byte[1];
        // The byte goes out unchecked; any value from -128 to 127 is accepted.
        data[0] = time;
        byte[] datamcu = packMcuData((byte) WATCH_DOG, (byte) SET_WATCH_DOG_TIME,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WATCH_DOG, (byte) SET_WATCH_DOG_TIME, data)), new byte[]{data[0]});

        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_watchdog, datamcu);
    }

    //********************************重启******************************
    /**
     * 重启
     * MCU_Protocol
     */
    public static void sendRebootAsk() {
        //无额外数据
        byte[] data = null;
        // Six-byte frame FF 55 06 09 01 plus the CRC.
        byte[] datamcu = packMcuData((byte) REBOOT, (byte) DO_REBOOT, CRC8.calcCrc8(packCalCRCbuffer((byte) REBOOT, (byte) DO_REBOOT, data)), data);
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_reboot, datamcu);
    }

    /**
     * Lays out the frame that is sent. The CRC is passed in, so it must come from packCalCRCbuffer
     * called with the same dev, cmd and args.
     */
    private static byte[] packMcuData(byte dev, byte cmd, byte crc, byte[] args) {
        if (args != null)
            if ((args.length + 6) > 255) return null;
        int len = args == null ? 0 : args.length;
        // Two sync bytes, length, data source and command, then the payload and one CRC byte:
        // payload length plus 6.
        byte[] packMessage = new byte[2 + 3 + len + 1];//2字节同步字+3字节状态参数+参数长度+1字节检验码
        System.arraycopy(SYN_CODE, 0, packMessage, 0, 2);
        // The length byte counts the whole frame, sync and CRC included, e.g. 8 for a two-byte
        // payload.
        packMessage[2] = (byte) packMessage.length;
        packMessage[3] = dev;
        packMessage[4] = cmd;
        if (args != null)
            System.arraycopy(args, 0, packMessage, 5, len);
        // The checksum is always the final byte, after the payload.
        packMessage[packMessage.length - 1] = crc;
        return packMessage;
    }

    /**
     * Builds the bytes the CRC is computed over: the same header and payload as packMcuData,
     * without the trailing CRC byte.
     */
    private static byte[] packCalCRCbuffer(byte dev, byte cmd, byte[] args) {
        if (args != null)
            if ((args.length + 6) > 255) return null;
        int len = args == null ? 0 : args.length;
        byte[] crcbuffer = new byte[2 + 3 + len];
        System.arraycopy(SYN_CODE, 0, crcbuffer, 0, 2);
        // Written as len + 6, the full frame length, although this buffer is one byte shorter;
        // this makes the header identical to the frame's, so the checksum matches the frame's
        // bytes.
        crcbuffer[2] = (byte) (len + 6);//总字节数
        crcbuffer[3] = dev;
        crcbuffer[4] = cmd;
        if (args != null)
            System.arraycopy(args, 0, crcbuffer, 5, len);
        return crcbuffer;
    }

    /***************************mac***************************************/
    /**
     * 写mac地址
     *
     * @param mac mac地址
     */
    public static void sendWriteMacAsk(byte[] mac) {
        // The MAC array is used as it is with no length check beyond the 249-byte cap in the
        // packers.
        byte[] data = mac;
        byte[] datamcu = packMcuData((byte) MAC_CONTROL, (byte) WRITE_MAC,
                CRC8.calcCrc8(packCalCRCbuffer((byte) MAC_CONTROL, (byte) WRITE_MAC, data)), data);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_mac, datamcu);
    }

    /**
     * 读mac地址
     * MCU_Protocol
     */
    public static void sendReadMacAsk() {
        // Read request with no payload; the reply is not handled here.
        byte[] data = null;
        byte[] datamcu = packMcuData((byte) MAC_CONTROL, (byte) READ_MAC,
                CRC8.calcCrc8(packCalCRCbuffer((byte) MAC_CONTROL, (byte) READ_MAC, data)), data);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_mac, datamcu);
    }

    /*********************************背光灯***************************/
    /**
     * 打开背光灯
     * MCU_Protocol
     */
    public static void sendOpenBackLightAsk() {
        byte[] data = new byte[1];
        data[0] = (byte) 1;
        // Backlight on/off goes under the KEY_REPORT data source with a one-byte payload of 1.
        byte[] datamcu = packMcuData((byte) KEY_REPORT, (byte) SWITCH_BACK_LIGHT,
                CRC8.calcCrc8(packCalCRCbuffer((byte) KEY_REPORT, (byte) SWITCH_BACK_LIGHT, data)), new byte[]{data[0]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_key, datamcu);
    }

    /**
     * 关闭背光灯
     * MCU_Protocol
     */
    public static void sendCloseBackLightAsk() {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        byte[] datamcu = packMcuData((byte) KEY_REPORT, (byte) SWITCH_BACK_LIGHT,
                CRC8.calcCrc8(packCalCRCbuffer((byte) KEY_REPORT, (byte) SWITCH_BACK_LIGHT, data)), new byte[]{data[0]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_key, datamcu);
    }


    /**
     * 调节补光灯和背光灯的亮度
     *
     * @param Level 背光灯和补光灯的亮度
     *              MCU_Protocol
     */
    public static void sendAdjustLightLevelAsk(byte Level) {
        // The level byte is passed through unchanged, with no range check.
        byte[] data = new byte[1];
        data[0] = Level;
        byte[] datamcu = packMcuData((byte) KEY_REPORT, (byte) ADJUST_LEVEL,
                CRC8.calcCrc8(packCalCRCbuffer((byte) KEY_REPORT, (byte) ADJUST_LEVEL, data)), new byte[]{data[0]});
        //添加
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_key, datamcu);
    }

    /*********************************读版本号***************************/
    /**
     * 读mcu版本号
     * MCU_Protocol
     */
    public static void sendReadVersionAsk() {
        // Six-byte frame with no payload under MCU_VERSION_CONTROL (11).
        byte[] data = null;
        byte[] datamcu = packMcuData((byte) MCU_VERSION_CONTROL, (byte) READ_MCU_VERSION,
                CRC8.calcCrc8(packCalCRCbuffer((byte) MCU_VERSION_CONTROL, (byte) READ_MCU_VERSION, data)), data);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_version, datamcu);
    }

    /************************************功放********************************************/
    /**
     * 打开功放
     * MCU_Protocol
     */
    public static void sendOpenAudioAmplifierAsk() {
        byte[] data = new byte[1];
        data[0] = (byte) 1;
        // Payload 1 switches the amplifier on; sendCloseAudioAmplifierAsk sends 0 with the same
        // command.
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) SWITCH_AUDIO_AMPLIFIER,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) SWITCH_AUDIO_AMPLIFIER, data)), new byte[]{data[0]});

        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 关闭功放
     * MCU_Protocol
     */
    public static void sendCloseAudioAmplifierAsk() {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) SWITCH_AUDIO_AMPLIFIER,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) SWITCH_AUDIO_AMPLIFIER, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 功放状态复位
     * MCU_Protocol
     */
    public static void sendRestoreAmplifierAsk() {
        // The reset carries no payload.
        byte[] data = null;
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) RESTORE_AMPLIFIER,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) RESTORE_AMPLIFIER, data)), data);

        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 读取音频参数
     * MCU_Protocol
     */
    public static void sendReadAudioParamAsk() {
        byte[] data = null;
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) READ_AUDIO_PARAM,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) READ_AUDIO_PARAM, data)), data);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 音频数据写入
     * MCU_Protocol
     */
    public static void sendAudioParamControlAsk(byte[] data, byte[] audioParam) {
        // Payload is data followed by audioParam. A 2-byte data and 10-byte audioParam give 12
        // bytes and an 18-byte frame. Either argument being null throws a NullPointerException.
        byte[] audioData = new byte[data.length + audioParam.length];
        System.arraycopy(data, 0, audioData, 0, data.length);
        System.arraycopy(audioParam, 0, audioData, data.length, audioParam.length);

        // The same audioData array feeds both packers, so checksum and payload come from identical
        // bytes.
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) WRITE_AUDIO_PARAM,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) WRITE_AUDIO_PARAM, audioData)), audioData);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 进入低功耗模式
     * MCU_Protocol
     */
    public static void sendGoinLowPowerAsk() {
        byte[] data = new byte[1];
        data[0] = (byte) 1;
        // Under AUDIO_CONTROL, SWITCH_PWD_CONTROL with payload 1 enters low power and 0 leaves it.
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) SWITCH_PWD_CONTROL,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) SWITCH_PWD_CONTROL, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 退出低功耗模式
     * MCU_Protocol
     */
    public static void sendGooutLowPowerAsk() {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) SWITCH_PWD_CONTROL,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) SWITCH_PWD_CONTROL, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 设置音频功放的增益大小
     * MCU_Protocol
     */
    public static void sendPAgainAsk(byte gain) {
        byte[] data = new byte[1];
        data[0] = gain;
        // The gain byte is forwarded as it is.
        byte[] datamcu = packMcuData((byte) AUDIO_CONTROL, (byte) SET_PA_GAIN,
                CRC8.calcCrc8(packCalCRCbuffer((byte) AUDIO_CONTROL, (byte) SET_PA_GAIN, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_audio_control, datamcu);
    }

    /**
     * 透传的请求
     * MCU_Protocol
     */
    public static void snedTransportDataAsk(byte equipment, int uartBandRateValue, byte[] data) {
        // Payload is target byte, one parameter byte, then data. The int keeps only its low 8
        // bits, so 300 becomes 44. Data over 247 bytes makes the packers return null.
        byte[] transportData = new byte[2 + data.length];
        transportData[0] = equipment;
        transportData[1] = (byte) uartBandRateValue;
        System.arraycopy(data, 0, transportData, 2, data.length);
        // Uses command value 1 under the DATA_TRANSMISSION data source.
        byte[] datamcu = packMcuData((byte) DATA_TRANSMISSION, (byte) UNLOCK_OR_CLOSE_DOOR,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DATA_TRANSMISSION, (byte) UNLOCK_OR_CLOSE_DOOR, transportData)), transportData);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_transparent_transmission, datamcu);
    }

    /**
     * 控制韦根响应时间和输出方式
     * MCU_Protocol
     */
    public static void sendOpenWegenOutputAsk(byte controlCommand) {
        byte[] data = new byte[1];
        data[0] = controlCommand;
        // The caller's control byte is the single payload byte under OPEN_WEGEN (3).
        byte[] datamcu = packMcuData((byte) WEGEN_CONTROL, (byte) OPEN_WEGEN,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WEGEN_CONTROL, (byte) OPEN_WEGEN, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_wegen, datamcu);
    }

    /**
     * 关闭韦根输出
     * MCU_Protocol
     */
    public static void sendCloseWegenOutputAsk() {
        byte[] data = null;
        // Closing needs no payload: FF 55 06 0C 02 plus the CRC.
        byte[] datamcu = packMcuData((byte) WEGEN_CONTROL, (byte) CLOSE_WEGEN,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WEGEN_CONTROL, (byte) CLOSE_WEGEN, data)), data);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_wegen, datamcu);
    }

    /**
     * 发送韦根码
     * MCU_Protocol
     */
    public static void sendWegenOrderAsk(byte order) {
        byte[] data = new byte[1];
        data[0] = order;
        byte[] datamcu = packMcuData((byte) WEGEN_CONTROL, (byte) WEGEN_OUTPUT_ORDER,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WEGEN_CONTROL, (byte) WEGEN_OUTPUT_ORDER, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_wegen, datamcu);
    }

    /**
     * 外接韦根透传功能
     * MCU_Protocol
     */
    public static void sendOutputWegenAsk(int uartBandRateValue, byte[] data) {
        // Payload is one parameter byte (the int's low 8 bits) followed by data. Data longer than
        // 248 bytes makes the packers return null.
        byte[] wegenData = new byte[1 + data.length];
        wegenData[0] = (byte) uartBandRateValue;
        System.arraycopy(data, 0, wegenData, 1, data.length);
        // OUTPUT_CARD (4) under WEGEN_CONTROL (12).
        byte[] datamcu = packMcuData((byte) WEGEN_CONTROL, (byte) OUTPUT_CARD,
                CRC8.calcCrc8(packCalCRCbuffer((byte) WEGEN_CONTROL, (byte) OUTPUT_CARD, wegenData)), wegenData);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_wegen, datamcu);
    }

    /**
     * 补光灯开关
     * MCU_Protocol
     */
    public static void snedSwitchFillLightAsk(byte switch_state) {
        byte[] data = new byte[1];
        data[0] = switch_state;
        // The on/off byte is sent as the caller gives it; no value is enforced here.
        byte[] datamcu = packMcuData((byte) FILL_LIGHT_CONTROL, (byte) SWITCH_FILL_LIGHT,
                CRC8.calcCrc8(packCalCRCbuffer((byte) FILL_LIGHT_CONTROL, (byte) SWITCH_FILL_LIGHT, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.fill_light, datamcu);
    }

    /**
     * 发送活体等级
     * MCU_Protocol
     */
    public static void sendMotionLevelAsk(byte level) {
        byte[] data = new byte[1];
        data[0] = level;
        // The level byte is sent under MOTION_CONTROL (15) with command MOTION_LEVEL (2).
        byte[] datamcu = packMcuData((byte) MOTION_CONTROL, (byte) MOTION_LEVEL,
                CRC8.calcCrc8(packCalCRCbuffer((byte) MOTION_CONTROL, (byte) MOTION_LEVEL, data)), new byte[]{data[0]});
        MCUDriver.getInstance().sendMessageToMCU(R.id.motion_level, datamcu);
    }

    /**
     * @param equipment 透传对象
     * @param uartBandRateValue 透传参数
     * @param data  为透传的值
     * 透传的请求
     * MCU_Protocol
     */
    public static void sendTransportDataAsk(byte equipment, int uartBandRateValue, byte[] data) {
        // Builds the same bytes and sends them with the same R.id as snedTransportDataAsk given
        // the same arguments.
        byte[] transportData = new byte[2 + data.length];
        transportData[0] = equipment;
        transportData[1] = (byte) uartBandRateValue;
        System.arraycopy(data, 0, transportData, 2, data.length);
        byte[] datamcu = packMcuData((byte) DATA_TRANSMISSION, (byte) UNLOCK_OR_CLOSE_DOOR,
                CRC8.calcCrc8(packCalCRCbuffer((byte) DATA_TRANSMISSION, (byte) UNLOCK_OR_CLOSE_DOOR, transportData)), transportData);
        MCUDriver.getInstance().sendMessageToMCU(R.id.mcu_transparent_transmission, datamcu);
    }

}
