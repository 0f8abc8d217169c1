package com.rensanex.h.os06.business.protocol;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.udp.UDPDataBean;
import com.rensanex.general.udp.UDPService;
import com.rensanex.general.upload.FileDataBean;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.business.gvs_talkback.AudioDataBean;
import com.rensanex.h.os06.business.gvs_talkback.VideoDataBean;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Every sending method and field is static; an instance exists only to hand its UDPService to the
 * static udpService field, so the most recently constructed instance decides where every packet
 * goes.
 */
public class GVS_Protocol {

    public static final String TAG = "GVS_Protocol";

    /**
     * Copy of the 10-byte head that keeps its starting value; publicHead starts with the same
     * bytes but can be overwritten in place.
     */
    public final static byte publicHeadDefault[] = {0x47, 0x56, 0x53, 0x47, 0x56, 0x53, (byte) 0xa5, (byte) 0xa5, (byte) 0xa5, (byte) 0xa5};
    /**
     * Written at offset 0 of every packet built here, including the media and file packets that
     * bypass buildUdpHead. It is shared and mutable, so after setPublicHead every later packet
     * carries the new bytes.
     */
    public static byte[] publicHead = {0x47, 0x56, 0x53, 0x47, 0x56, 0x53, (byte) 0xa5, (byte) 0xa5, (byte) 0xa5, (byte) 0xa5};

    /**
     * Copies exactly publicHead.length (10) bytes from data; a shorter array makes arraycopy
     * throw, and a longer one is read only up to its tenth byte.
     */
    public static void setPublicHead(byte[] data) {
        System.arraycopy(data, 0, publicHead, 0, publicHead.length);
    }

    /**
     * Used as both destination and source port for almost every command packet; it is not final,
     * so changing it moves all later sends.
     */
    public static int COMMON_PORT = 8300;
    /**
     * The audio and video ports are advertised to the peer inside sendCallAsk,
     * sendInterceptCallAsk and sendPickReply, high byte first, and are also the source ports of
     * sendAudioData and sendVideoData.
     */
    public static int AUDIO_PORT = 8302;
    public static int VIDEO_PORT = 8303;
    /**
     * Source and destination port of sendFileData chunks; unlike the other ports it cannot be
     * reassigned.
     */
    public static final int FILE_PORT = 8304;

    public static int CARD_PORT = 8000;

    /**
     * Source address copied into every header and into the linkLift and callRecordUpload payloads;
     * it holds six zeros until setLocalAddr succeeds.
     */
    public static byte[] localAddr = new byte[6];

    /**
     * Arrays whose length is not exactly 6 are ignored without any error, leaving the previous
     * address and both guard multicast IPs unchanged.
     */
    public static void setLocalAddr(byte[] data) {
        if (data.length != localAddr.length)
            return;
        System.arraycopy(data, 0, localAddr, 0, 6);
        //管理机(组播组1)、管理单元(组播组2)的地址随本机网络设置
        guardIp = ConvertIP.getMulticastIP(1, new byte[]{0, 0, 0, 0, 0, 1});
        // Both guard IPs are recomputed on each accepted address change, replacing their initial
        // string defaults; the two calls pass the same first argument 1 and differ only in the
        // last id byte, 1 for guardIp and 2 for guardUnitIp.
        guardUnitIp = ConvertIP.getMulticastIP(1, new byte[]{0, 0, 0, 0, 0, 2});
    }

    //主功能
    public static final int LIFTLINK_FUNCTION = 0x08;   //电梯联动功能

    /**
     * Device-type codes occupy byte 0 of every 6-byte address; strToAddr, strToIdAddrWithType and
     * addrToStrWithType switch on them, and the *_STR constants are the text prefixes of the typed
     * string form.
     */
    public static final int DEV_UNKONW = 0x00; //未知设备
    public static final int DEV_TEST = 0x01; //测试设备
    public static final int DEV_PC = 0x11;
    public static final int DEV_GUARD = 0x12; //卫士机
    public static final String DEV_GUARD_STR = "GUARD";
    public static final int DEV_GUARDUINT = 0x31; //警卫单元
    public static final String DEV_GUARDUINT_STR = "GUARDUINT";
    public static final int DEV_DOORSTATION = 0x32; //门口机
    public static final String DEV_DOORSTATION_STR = "DOORSTATION";
    public static final int DEV_PERIMETERGATE = 0x13; // 围墙机
    public static final String DEV_PERIMETERGATE_STR = "PERIMETERGATE";
    public static final int DEV_CARD = 0x14;     // 读卡器
    public static final int DEV_CARDUINT = 0x34; // 门禁单元
    public static final int DEV_IPCAMERA = 0x15; //IPCamera
    public static final int DEV_POWER = 0x16;    //电源
    public static final int DEV_POWERUINT = 0x36; //电源单元
    public static final int DEV_INDOORPHONE = 0x61; //分机
    /**
     * The indoor-phone prefix is the short "IS", which addrToStrWithType writes and
     * strToIdAddrWithType expects.
     */
    public static final String DEV_INDOORPHONE_STR = "IS";
    public static final int DEV_MINIOS = 0x62; //分机
    public static final String DEV_MINIOS_STR = "MINIOS";
    /**
     * 0x35 is the type byte written by getLiftLinkAddress, getUnLockRelayAddress and
     * getUnLockForThirdAddress.
     */
    public static final int DEV_ELEVOTAR = 0x35; //电梯控制单元

    // 功能码

    public static final int COM_PING_ASK = 0x01;
    /**
     * Sub-command values repeat across main functions (0x01 serves ping, call, lift link, notice,
     * alarm and others), so a sub-command only means something together with the main function
     * byte passed beside it to buildUdpHead. Most replies are the ask value with bit 0x80 set.
     */
    public static final int COM_PING_REPLY = 0x81;
    public static final int COM_VERSION_ASK = 0x02;
    public static final int COM_VERSION_REPLY = 0x82;
    public static final int COM_TIME_ASK = 0x03;
    /**
     * The time reply is 0x04 rather than ask | 0x80; remoteTime sends it and synchronizationTime
     * sends the 0x03 ask.
     */
    public static final int COM_TIME_REPLY = 0x04;
    public static final int COM_LINKLIFT_ASK = 0x01;


    /**
     * The 0x02/0x82 pair is used by cardRegisterReplay_No and the 0x22/0xa2 pair by
     * cardRegisterReported and cardRegisterReplay, all under ENTRANCEGUARD_FUNCTION.
     */
    public static final int COM_CARD_REGISTER_NOENCRYPT = 0x02;
    public static final int COM_CARD_REGISTER_REPLAY_NOENCRYPT = 0x82;

    public static final int COM_CARD_REGISTER = 0x22;
    public static final int COM_CARD_REGISTER_REPLAY = 0xa2;
    public static final int COM_CARD_DELETE = 0x03;
    public static final int COM_CARD_DELETE_REPLAY = 0x83;
    public static final int COM_CARD_DELETE_TYPE = 0x04;
    public static final int COM_CARD_DELETE_TYPE_REPLAY = 0x84;
    public static final int COM_CARD_CHECK_TYPE = 0x05;
    public static final int COM_CARD_CHECK_TYPE_REPLAY = 0x85;
    public static final int COM_CARD_READ_SERIAL = 0x06;
    /**
     * Replies written as ask | 0x80 set the top bit of the ask value, for example 0x06 | 0x80 =
     * 0x86.
     */
    public static final int COM_CARD_READ_SERIAL_REPLAY = (COM_CARD_READ_SERIAL | 0x80);
    public static final int COM_CARD_CHECK_PROPERTY = 0x07;
    public static final int COM_CARD_CHECK_PROPERTY_REPLAY = 0x87;
    public static final int COM_CARD_PW_UNLOCK = 0x08;
    public static final int COM_CARD_PW_UNLOCK_REPLAY = (COM_CARD_PW_UNLOCK | 0x80);
    public static final int COM_ROOM_BY_CARD = 0x12;
    public static final int COM_ROOM_BY_CARD_REPLY = (COM_ROOM_BY_CARD | 0x80);
    public static final int COM_CHECK_FAULT_ASK = 0x06;
    public static final int COM_CHECK_FAULT_REPLY = (COM_CHECK_FAULT_ASK | 0x80);
    public static final int COM_CHECK_MAC_ASK = 0x07;
    public static final int COM_CHECK_MAC_REPLY = (COM_CHECK_MAC_ASK | 0x80);
    public static final int COM_CALL_ASK = 0x01;
    public static final int COM_CALL_REPLY = (COM_CALL_ASK | 0x80);
    /**
     * Handshake and time-count sync use consecutive values (0x51/0x52, 0x56/0x57) instead of the
     * 0x80 bit.
     */
    public static final int COM_HAND_ASK = 0x51;
    public static final int COM_HAND_REPLY = 0x52;
    public static final int COM_TIMECOUNTSYNC_ASK = 0x56;
    public static final int COM_TIMECOUNTSYNC_REPLY = 0x57;

    public static final int COM_HANDUP_ASK = 0x02;
    public static final int COM_HANDUP_REPLY = (COM_HANDUP_ASK | 0x80);
    public static final int COM_PICK_ASK = 0x03;
    public static final int COM_PICK_REPLY = (COM_PICK_ASK | 0x80);
    public static final int COM_FAULT_ASK = 0x05;
    public static final int COM_FAULT_REPLY = (COM_FAULT_ASK | 0x80);
    public static final int COM_NAME_LIST_REQUEST = 0x13;
    public static final int COM_NAME_LIST_REQUEST_REPLY = (COM_NAME_LIST_REQUEST | 0x80);
    public static final int COM_UNLOCK_ASK = 0x09;
    public static final int COM_UNLOCK_REPLY = (COM_UNLOCK_ASK | 0x80);
    public static final int COM_UNLOCK_UPLOAD = 0x01;
    public static final int COM_UNLOCK_UPLOAD_REPLAY = (COM_UNLOCK_UPLOAD | 0x80);
    //感应
    public static final int COM_UNLOCK_FOR_ELECTRIC_RELAY_ASK = 0x04;
    public static final int COM_UNLOCK_REPORT_ASK = 0x0A;
    public static final int COM_UNLOCK_REPORT_REPLY = (COM_UNLOCK_REPORT_ASK | 0x80);
    public static final int COM_REMOTE_UNLOCK_ASK = 0x0b;
    public static final int COM_REMOTE_UNLOCK_REPLY = (COM_REMOTE_UNLOCK_ASK | 0x80);
    public static final int COM_REMOTE_SNAP_ASK = 0x0c;
    public static final int COM_REMOTE_SNAP_REPLY = (COM_REMOTE_SNAP_ASK | 0x80);
    public static final int COM_NOTICE_ASK = 0x01;
    public static final int COM_NOTICE_REPLAY = (COM_NOTICE_ASK | 0x80);
    public static final int COM_SEND_START_ASK = 0x02;
    public static final int COM_SEND_START_REPLAY = (COM_SEND_START_ASK | 0x80);
    public static final int COM_SEND_FINISH_ASK = 0x03;
    public static final int COM_SEND_FINISH_REPLAY = (COM_SEND_FINISH_ASK | 0x80);
    public static final int COM_SEND_FILES_ASK = 0x04;
    public static final int COM_SEND_FILES_REPLAY = (COM_SEND_FILES_ASK | 0x80);
    public static final int COM_SENDPC_FILE = 0x02;
    public static final int COM_SENDPC_FILE_REPLAY = (COM_SENDPC_FILE | 0x80);

    public static final int COM_END_FILE = 0x03;
    public static final int COM_END_FILE_REPLAY = (COM_END_FILE | 0x80);

    public static final int COM_SEND_FILE = 0x01;
    public static final int COM_SEND_FILE_REPLAY = (COM_SEND_FILE | 0x80);

    //摄像头添加
    public static final int COM_MONITOR_ASK = 0x04;
    public static final int COM_MONITOR_REPLY = (COM_MONITOR_ASK | 0x80);

    public static final int COM_VIDEO_ASK = 0x55;

    public static final int COM_CALLTRANSFER_ASK = 0x08;
    public static final int COM_CALLTRANSFER_REPLY = (COM_CALLTRANSFER_ASK | 0x80);

    public static final int COM_CALL_RECORD_UPLOAD_ASK = 0x62;
    /**
     * Unlike the other pairs this reply is ask | 0x01, so 0x62 gives 0x63.
     */
    public static final int COM_CALL_RECORD_UPLOAD_REPLY = (COM_CALL_RECORD_UPLOAD_ASK | 0x01);
    /**
     * Version publish and check sub-commands go out under the SYNC main function, through
     * sendVersionPublishReply (0x87) and sendSyncVersionAsk (0x08).
     */
    public static final int VERSION_PUBLISH_ASK = 0x7;
    public static final int VERSION_PUBLISH_REPLY = (VERSION_PUBLISH_ASK | 0x80);
    public static final int VERSION_CHECK_ASK = 0x08;
    public static final int VERSION_CHECK_REPLY = (VERSION_CHECK_ASK | 0x80);

    //主功能
    public static final int TALKBACK_FUNCTION = 0x03;   //可视对讲功能
    /**
     * Main function bytes are written at header offset 38; a sub-command is interpreted relative
     * to the main function it travels with.
     */
    public static final int ENTRANCEGUARD_FUNCTION = 0x04;   //门禁功能
    public static final int SECURITYALARM_FUNCTION = 0x05;   //安防功能
    public static final int NOTICE_FUNCTION = 0x06;   //通知功能
    public static final int MANAGER_FUNCTION = 0x07;
    public static final int NETWORKUPDATE_FUNCTION = 0x20;   // 网络升级功能
    /**
     * MONITORING has the same value 0x06 as NOTICE_FUNCTION.
     */
    public static final int MONITORING = 0x06;   //监视功能

    /**
     * Cloud senders are split between these two values: account, cell-code and push-to messages
     * use 0x90, while add, push, licence and get-cid use 0x8f. This is how the overlapping cloud
     * sub-command values are kept apart.
     */
    public static final int CLOUD_FUNCTION = 0x8f;  // 云通信
    public static final int CLOUD_MANAGE_FUNCTION = 0x90;   // 云管理

    // 可视对讲的子功能
    public static final int GATETOINDOOR = 0x00;// 门口机（围墙机、管理中心）和室内机通讯
    public static final int MANAGETOINDOOR = 0x01;// 管理中心和室内机通讯
    public static final int GATETOMANAGE = 0x02;// 门口机（围墙机）和管理中心通讯
    public static final int HOUSETOHOUSE = 0x03;// 室内机和室内机通讯
    public static final int INDOORCALL = 0x04;  // 室内机呼叫
    public static final int INDOORRADIO = 0x05; // 室内机广播
    public static final int IPCAM_MONITORING = 0x08;   //IPcam监视
    public static final int MINIOSCALL = 0x07;  // miniOS呼叫

    /**
     * Main function of every sync and version sender near the end of the class; all of them target
     * the PC address at Constants.PCIP.
     */
    public static final int SYNC = 0xa1;    // 数据同步
    // 数据同步
    public static final int SYNC_COMMIT_ASK = 0x01;
    public static final int SYNC_COMMIT_REPLY = (SYNC_COMMIT_ASK | 0x80);
    public static final int SYNC_COMMIT_FINISH_ASK = 0x02;
    public static final int SYNC_COMMIT_FINISH_REPLY = (SYNC_COMMIT_FINISH_ASK | 0x80);
    public static final int SYNC_ALL_ASK = 0x03;
    public static final int SYNC_ALL_REPLY = (SYNC_ALL_ASK | 0x80);
    public static final int SYNC_ALL_FINISH_ASK = 0x04;
    public static final int SYNC_ALL_FINISH_REPLY = (SYNC_ALL_FINISH_ASK | 0x80);
    public static final int SYNC_NOW_ASK = 0x05;
    public static final int SYNC_NOW_REPLY = (SYNC_NOW_ASK | 0x80);
    public static final int SYNC_NOW_FINISH_ASK = 0x06;
    public static final int SYNC_NOW_FINISH_REPLY = (SYNC_NOW_FINISH_ASK | 0x80);

    // 门禁的子功能
    public static final int COM_ROOM_CARD_REQUEST = 0x11;
    /**
     * The room-card reply is 0x90 rather than 0x11 | 0x80; getCardFileReplay sends it.
     */
    public static final int COM_ROOM_CARD_REPLY = 0x90;
    public static final int COM_CARD_BY_ROOM_REQUEST = 0x10;
    public static final int COM_QUERY_ROOM_NO_DAC = 0x18;
    public static final int COM_QUERY_ROOM_NO_DAC_ACK = 0x98;

    // 安防的子功能
    public static final int SYSTEM_CONFIG = 8600;
    public static final int COM_INTERCEPT_STAT_ASK = 0x58;
    public static final int COM_INTERCEPT_STAT_REPLY = 0x59;
    public static final int COM_INTERCEPT_CALL_ASK = 0x5a;
    public static final int COM_INTERCEPT_CALL_REPLY = 0x5b;
    public static final int COM_CALL_SUSPEND_ASK = 0x5c;
    public static final int COM_CALL_SUSPEND_REPLY = 0x5d;
    public static final int COM_CALL_RECOVER_ASK = 0x5e;
    public static final int COM_CALL_RECOVER_REPLY = 0x5f;
    public static final int COM_CALL_TURN_ASK = 0x60;
    public static final int COM_CALL_TURN_REPLY = 0x61;
    /**
     * Sent by sendBusy under TALKBACK_FUNCTION with an empty payload.
     */
    public static final int COM_BUSY = 0x50;
    public static final int COM_CALLLOG_ASK = 0x10;
    public static final int COM_CALLLOG_REPLY = (COM_CALLLOG_ASK | 0x80);
    // 通知消息的子功能
    public static final int COM_ALARM_ASK = 0x01;
    public static final int COM_ALARM_REPLAY = (COM_ALARM_ASK | 0x80);
    public static final int COM_DOOR_ALARM_ASK = 0x03;
    public static final int COM_FLOOR_ASK = 0x0a;
    public static final int COM_FLOOR_REPLY = (COM_FLOOR_ASK | 0x80);

    // 云通信的子功能
    public static final int COM_CLOUD_GETCID_ASK = 0x01;
    public static final int COM_CLOUD_GETCID_REPLY = (COM_CLOUD_GETCID_ASK | 0x80);
    public static final int COM_CLOUD_ACCOUNT_ASK = 0x01;
    public static final int COM_CLOUD_ACCOUNT_REPLY = (COM_CLOUD_ACCOUNT_ASK | 0x80);
    public static final int COM_CLOUD_PUSHTO_ASK = 0x02;
    public static final int COM_CLOUD_PUSHTO_REPLY = (COM_CLOUD_PUSHTO_ASK | 0x80);
    public static final int COM_CLOUD_CELLCODE_ASK = 0x03;
    public static final int COM_CLOUD_CELLCODE_REPLY = (COM_CLOUD_CELLCODE_ASK | 0x80);
    public static final int COM_CLOUD_CELLCODE_QUERY_ASK = 0x04;
    public static final int COM_CLOUD_CELLCODE_QUERY_REPLY = (COM_CLOUD_CELLCODE_QUERY_ASK | 0x80);
    /**
     * Shares 0x04 with COM_CLOUD_CELLCODE_QUERY_ASK; the two are told apart only by their main
     * function, 0x8f versus 0x90.
     */
    public static final int COM_CLOUD_ADD_ASK = 0x04;
    public static final int COM_CLOUD_ADD_REPLY = (COM_CLOUD_ADD_ASK | 0x80);
    public static final int COM_CLOUD_PUSH_ASK = 0x05;
    public static final int COM_CLOUD_PUSH_REPLY = (COM_CLOUD_PUSH_ASK | 0x80);
    public static final int COM_CLOUD_LISENCE_ASK = 0x07;
    public static final int COM_CLOUD_LISENCE_REPLY = (COM_CLOUD_LISENCE_ASK | 0x80);
    public static final int COM_CLOUD_ACTIVATION_ASK = 0x08;
    public static final int COM_CLOUD_ACTIVATION_REPLY = (COM_CLOUD_ACTIVATION_ASK | 0x80);

    /**
     * Set by the constructor and read by sendUdpBean for every send; while it is null, all packets
     * are discarded.
     */
    public static UDPService udpService = null;

    public GVS_Protocol(UDPService udpService) {

        GVS_Protocol.udpService = udpService;
    }

    /**
     * Packs a value from 0 to 99 into one byte, with the tens digit in the high nibble and the
     * units digit in the low nibble: 37 gives 0x37. The input is narrowed to a byte before
     * dividing, so values above 127 turn negative first.
     */
    public static byte intToBCD(int input) {
        return (byte) ((((((byte) input) / 10) << 4) & 0xf0) + ((((byte) input) % 10) & 0x0f));
    }

    /**
     * Type byte followed by five 0xff bytes, the same shape strToIdAddrWithType produces for a
     * GUARD or GUARDUINT string whose number parses to zero.
     */
    public static byte[] guardUnitAddr = {0x31, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}; // 获取组播的时候，需要的参数
    public static byte[] guardAddr = {0x12, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}; // 获取组播的时候，需要的参数
    /**
     * Initial multicast groups, used until setLocalAddr recomputes both from the local address.
     */
    public static String guardUnitIp = "238.0.0.2";
    public static String guardIp = "238.0.0.1";

    /**
     * 字符串地址转化成byte地址
     */
    public static byte[] strToAddr(int type, String addr) {
        // A fresh zeroed buffer, so an unknown type, or an indoor-phone string without exactly
        // four dash parts, yields six zero bytes rather than null.
        byte[] buf = new byte[6];
        String[] addrStr = addr.split("-");


        switch (type) {
            case DEV_INDOORPHONE:
                // An indoor phone needs four dash parts. If hexStr2Bytes returns two or more bytes
                // for the third part, the first two fill bytes 3 and 4; a single byte goes to byte
                // 4 with byte 3 left zero.
                if (addrStr.length == 4) {
                    buf[0] = (byte) type;
                    buf[1] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];

                    buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[1])[0];
                    byte[] temp = ChangNumUtils.hexStr2Bytes(addrStr[2]);
                    if (temp.length >= 2) {
                        buf[3] = temp[0];
                        buf[4] = temp[1];
                    } else {
                        buf[3] = 0x00;
                        buf[4] = temp[0];
                    }
                    buf[5] = ChangNumUtils.hexStr2Bytes(addrStr[3])[0];
                }
                break;

            // A door station reads three parts into bytes 1, 2 and 4; with fewer parts the split
            // array is too short and indexing throws ArrayIndexOutOfBoundsException.
            case DEV_DOORSTATION:
                buf[0] = (byte) type;
                buf[1] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];
                buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[1])[0];
                buf[3] = 0x00;
                buf[4] = ChangNumUtils.hexStr2Bytes(addrStr[2])[0];
                buf[5] = 0;
                break;
            // Perimeter gates and guard units use only the first part, placed in byte 2 with every
            // other byte after the type zero.
            case DEV_PERIMETERGATE:
                buf[0] = (byte) type;
                buf[1] = 0x00;
                buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];
                buf[3] = 0x00;
                buf[4] = 0;
                buf[5] = 0;
                break;
            case DEV_GUARDUINT:
                buf[0] = (byte) type;
                buf[1] = 0x00;
                buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];
                buf[3] = 0x00;
                buf[4] = 0;
                buf[5] = 0;
                break;
            default:
                break;
        }
        return buf;
    }

    /**
     * Returns a new array on each call, so a caller may change it without affecting others. The
     * type byte 0x11 equals DEV_PC. Every report sent to Constants.PCIP uses this as its header
     * target.
     */
    public static byte[] getPCAddress() {
        byte[] buf = new byte[6];
        buf[0] = 0x11;
        buf[1] = 0x00;
        buf[2] = 0x01;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        return buf;
    }

    //地址初分配
    public static byte[] getLiftLinkAddress() {
        // Reads the door settings on every call, so a settings change takes effect on the next
        // lift packet. Only an OUTDOORSTATION door fills bytes 1 and 2 from the door number; any
        // other door type yields 0x35 followed by five zeros.
        String doortype = SharedPreferencesTool.getString("doortype", "");
        String doorNumber = SharedPreferencesTool.getString("doorNumber", "");

        byte[] buf = new byte[6];
        buf[0] = (byte) 0x35;
        String[] addrStr;
        if (doortype.equals("OUTDOORSTATION")) {
            addrStr = doorNumber.split("-");
            buf[1] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];
            buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[1])[0];
            ChangNumUtils.hexStr2Bytes(addrStr[2]);
            buf[3] = 0;
            // Byte 4 is fixed at 1 here, whereas the relay addresses take byte 4 from the door
            // number or a stored relay number.
            buf[4] = 1;
            buf[5] = 0;
        }
        return buf;
    }

    /**
     * Each constant carries the SharedPreferences key under which its relay number is stored, and
     * getUnLockRelayAddress reads that key. setNumber changes the key on the shared enum constant,
     * which affects every later caller.
     */
    public enum ControlNumber {
        RELAY_1_NUMBER("RELAY_1_NUMBER"),
        RELAY_2_NUMBER("RELAY_2_NUMBER");


        private String number;

        ControlNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
    /*
    * 控制继电器地址
    * 继电器1/2
    * 注意为空
    * 不作处理
    *
    * */

    public static byte[] getUnLockRelayAddress(GVS_Protocol.ControlNumber controlNumber) {

        // A stored relay number of "0", which is also the default when nothing is saved, means
        // that no explicit relay is configured.
        String doortype = SharedPreferencesTool.getString("doortype", "");
        String doorNumber = SharedPreferencesTool.getString("doorNumber", "");
        String relayNumber = SharedPreferencesTool.getString(controlNumber.getNumber(), "0");

        // Relay 2 has no fallback, so an unset relay 2 returns null, and sendUnlockRelayAsk then
        // sends nothing. Relay 1 instead falls back to the door-number address.
        if (controlNumber.getNumber().equals("RELAY_2_NUMBER") && "0".equals(relayNumber)) {
            LogUtil.w("GVS_Protocol", "getUnLockRelayAddress: relay 2 is empty!");
            return null;
        }
        byte[] buf = new byte[6];
        buf[0] = (byte) 0x35;
        String[] addrStr;
        int number = 0;
        // Door types other than OUTDOORSTATION and WALLDOORSTATION leave bytes 1 to 5 zero.
        if (doortype.equals("OUTDOORSTATION")) {
            addrStr = doorNumber.split("-");
            if ("0".equals(relayNumber)) {
                // The third door-number part, or the stored relay number, is parsed as decimal and
                // offset by 16. A part "3" gives 19, and the text "19" is then passed to
                // hexStr2Bytes for byte 4. Non-numeric text throws NumberFormatException.
                number = Integer.parseInt(addrStr[2]) + 16;
            } else {
                number = Integer.parseInt(relayNumber) + 16;
            }

            buf[1] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];
            buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[1])[0];
            buf[3] = 0;
            buf[4] = ChangNumUtils.hexStr2Bytes(String.valueOf(number))[0];
            buf[5] = 0;
        } else if (doortype.equals("WALLDOORSTATION")) {
            addrStr = doorNumber.split("-");
            // Wall door stations put 0xa0 in byte 1 and zero in bytes 2 and 3. Byte 4 comes from
            // the first door-number part unless a relay number is stored, and no +16 offset is
            // applied on this branch.
            buf[1] = (byte) 0xa0;

            byte[] temp2 = ChangNumUtils.hexStr2Bytes(addrStr[0]);
            buf[2] = 0;
            buf[3] = 0;
            if ("0".equals(relayNumber)) {

                buf[4] = temp2[0];
            } else {
                // The stored relay number passes through Integer.parseInt before hexStr2Bytes sees
                // it, so only decimal text is accepted, and leading zeros or signs are normalised.
                buf[4] = ChangNumUtils.hexStr2Bytes(String.valueOf(Integer.parseInt(relayNumber)))[0];
            }
            buf[5] = 0;
        }
        return buf;
    }

    // 获取组播地址的第三路继电器控制地址
    public static byte[] getUnLockForThirdAddress() {

        // Follows the same address rules as getUnLockRelayAddress with RELAY_1_NUMBER, with two
        // differences: a wall door station always takes byte 4 from the first door-number part and
        // ignores any stored relay number, and this method never returns null.
        String doortype = SharedPreferencesTool.getString("doortype", "");
        String doorNumber = SharedPreferencesTool.getString("doorNumber", "");
        String relayNumber = SharedPreferencesTool.getString("RELAY_1_NUMBER", "0");

        byte[] buf = new byte[6];
        buf[0] = (byte) 0x35;
        String[] addrStr;
        int number = 0;
        if (doortype.equals("OUTDOORSTATION")) {
            addrStr = doorNumber.split("-");
            if ("0".equals(relayNumber)) {
                number = Integer.parseInt(addrStr[2]) + 16;
            } else {
                number = Integer.parseInt(relayNumber) + 16;
            }

            buf[1] = ChangNumUtils.hexStr2Bytes(addrStr[0])[0];
            buf[2] = ChangNumUtils.hexStr2Bytes(addrStr[1])[0];
            buf[3] = 0;
            buf[4] = ChangNumUtils.hexStr2Bytes(String.valueOf(number))[0];
            buf[5] = 0;
        } else if (doortype.equals("WALLDOORSTATION")) {
            addrStr = doorNumber.split("-");
            buf[1] = (byte) 0xa0;

            byte[] temp2 = ChangNumUtils.hexStr2Bytes(addrStr[0]);
            buf[2] = 0;
            buf[3] = 0;

            buf[4] = temp2[0];
            buf[5] = 0;
        }
        return buf;
    }

    /**
     * byte地址转化成字符串地址
     */
    public static String addrToStr(byte addr[]) {
        // Skips the type byte 0 and formats bytes 1 to 5 as two-digit lowercase hex, with bytes 3
        // and 4 joined without a dash. For example, {0x61,0x01,0x02,0x00,0x0a,0x03} gives
        // "01-02-000a-03". addr must have at least six bytes.
        String addrStr = "";

        String temp = Integer.toHexString(addr[1] & 0xff);
        // Masking with 0xff yields 0 to 255, whose hex form has one or two digits, so this pads
        // every byte to exactly two.
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
        addrStr = addrStr + "-";

        temp = Integer.toHexString(addr[2] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
        addrStr = addrStr + "-";

        temp = Integer.toHexString(addr[3] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));

        temp = Integer.toHexString(addr[4] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
        addrStr = addrStr + "-";
        temp = Integer.toHexString(addr[5] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));

        return addrStr;
    }

    /**
     * byte地址转化成字符串地址
     */
    public static String addrToRoomStr(byte addr[]) {
        // Uses the same formatting as addrToStr but stops after byte 4 and drops byte 5, so the
        // example address gives "01-02-000a".
        String addrStr = "";

        String temp = Integer.toHexString(addr[1] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
        addrStr = addrStr + "-";

        temp = Integer.toHexString(addr[2] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
        addrStr = addrStr + "-";

        temp = Integer.toHexString(addr[3] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));

        temp = Integer.toHexString(addr[4] & 0xff);
        addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));

        return addrStr;
    }

    /**
     * byte地址转化成字符串地址
     */
    public static String addrToRoomNumberStr(byte addr[]) {
        Integer.toHexString(addr[1]);
        Integer.toHexString(addr[2]);
        String result = "-" + "-";
        Integer.toHexString(addr[3]);
        return result;
    }

    public static byte[] strToIdAddrWithType(String addr) {
        // Expects "PREFIX:parts" with exactly one colon; any other shape is logged and returns
        // null.
        byte[] buf = new byte[6];
        String[] addrStr = addr.split(":");
        if (addrStr.length != 2) {
            LogUtil.e("GVS_Protocol", "invalid device addr string-->" + addr);
            return null;
        }


        Arrays.fill(buf, (byte) 0x00);

        String[] straddr = addrStr[1].split("-");

        int type = -1;
        // Maps the prefix to a local code: IS 0, MINIOS 1, DOORSTATION 2, PERIMETERGATE 3,
        // GUARDUINT 4, GUARD 5. An unknown prefix keeps -1 and ends in the default branch, which
        // logs and returns null.
        switch (addrStr[0]) {
            case DEV_GUARD_STR:
                type = 5;
                break;
            case DEV_GUARDUINT_STR:
                type = 4;
                break;
            case DEV_DOORSTATION_STR:
                type = 2;
                break;
            case DEV_PERIMETERGATE_STR:
                type = 3;
                break;
            case DEV_INDOORPHONE_STR:
                type = 0;
                break;
            case DEV_MINIOS_STR:
                type = 1;
                break;
            default:
                break;
        }

        switch (type) {
            case 1:
                // The MINIOS and IS layouts match strToAddr's indoor-phone layout. With anything
                // other than four dash parts, the buffer comes back all zero rather than null.
                if (straddr.length == 4) {
                    buf[0] = (byte) 0x62;
                    buf[1] = ChangNumUtils.hexStr2Bytes(straddr[0])[0];
                    buf[2] = ChangNumUtils.hexStr2Bytes(straddr[1])[0];
                    byte[] temp = ChangNumUtils.hexStr2Bytes(straddr[2]);
                    if (temp.length >= 2) {
                        buf[3] = temp[0];
                        buf[4] = temp[1];
                    } else {
                        buf[3] = 0x00;
                        buf[4] = temp[0];
                    }
                    buf[5] = ChangNumUtils.hexStr2Bytes(straddr[3])[0];
                }
                break;
            case 5:
                buf[0] = 0x12;
                byte[] temp = ChangNumUtils.hexStr2Bytes(straddr[0]);
                // A guard number whose first parsed byte is zero selects the all-0xff form that
                // matches guardAddr; any other value goes into byte 2, with the remaining bytes
                // zero.
                if (temp[0] != 0) {
                    buf[1] = 0;
                    buf[2] = temp[0];
                    buf[3] = 0;
                    buf[4] = 0;
                    buf[5] = 0;
                } else {
                    buf[1] = (byte) 0xff;
                    buf[2] = (byte) 0xff;
                    buf[3] = (byte) 0xff;
                    buf[4] = (byte) 0xff;
                    buf[5] = (byte) 0xff;
                }
                break;
            case 4:
                buf[0] = 0x31;
                temp = ChangNumUtils.hexStr2Bytes(straddr[0]);
                if (temp[0] != 0) {
                    buf[1] = 0;
                    buf[2] = temp[0];
                    buf[3] = 0;
                    buf[4] = 0;
                    buf[5] = 0;
                } else {
                    buf[1] = (byte) 0xff;
                    buf[2] = (byte) 0xff;
                    buf[3] = (byte) 0xff;
                    buf[4] = (byte) 0xff;
                    buf[5] = (byte) 0xff;
                }
                break;
            case 3:
                buf[0] = 0x13;
                buf[1] = 0x00;
                buf[2] = ChangNumUtils.hexStr2Bytes(straddr[0])[0];
                buf[3] = 0x00;
                buf[4] = 0;
                buf[5] = 0;
                break;
            case 2:
                // Door station bytes 1, 2 and 4 come from the first three dash parts, so fewer
                // than three parts throws.
                buf[0] = (byte) 0x32;
                buf[1] = ChangNumUtils.hexStr2Bytes(straddr[0])[0];
                buf[2] = ChangNumUtils.hexStr2Bytes(straddr[1])[0];
                buf[3] = 0x00;
                buf[4] = ChangNumUtils.hexStr2Bytes(straddr[2])[0];
                buf[5] = 0;
                break;
            case 0:
                if (straddr.length == 4) {
                    buf[0] = (byte) 0x61;
                    buf[1] = ChangNumUtils.hexStr2Bytes(straddr[0])[0];

                    buf[2] = ChangNumUtils.hexStr2Bytes(straddr[1])[0];
                    byte[] temp1 = ChangNumUtils.hexStr2Bytes(straddr[2]);
                    if (temp1.length >= 2) {
                        buf[3] = temp1[0];
                        buf[4] = temp1[1];
                    } else {
                        buf[3] = 0x00;
                        buf[4] = temp1[0];
                    }
                    buf[5] = ChangNumUtils.hexStr2Bytes(straddr[3])[0];
                }
                break;
            default:
                LogUtil.e("GVS_Protocol", "unknow device type-->" + straddr[0]);
                buf = null;
                break;
        }

        return buf;
    }

    /**
     * byte地址转化成字符串地址,加上设备前缀
     */
    public static String addrToStrWithType(byte[] addr) {
        // Builds the typed text form by dispatching on byte 0; any type not listed returns null.
        // Unlike addrToStr, most bytes are written here without zero padding.
        String addrStr = null;
        switch (addr[0]) {
            case DEV_MINIOS:
                addrStr = "MINIOS" + ":" + Integer.toHexString(addr[1] & 0xff);
                addrStr = addrStr + "-";
                addrStr = addrStr + Integer.toHexString(addr[2] & 0xff);
                addrStr = addrStr + "-";
                // Byte 3 is written only when it is non-zero, and byte 4 is always padded to two
                // digits. So {0x61,0x01,0x02,0x00,0x0a,0x03} gives "IS:1-2-0a-3", and a byte 3 of
                // 0x01 would instead give "IS:1-2-10a-3".
                if (addr[3] != 0) {
                    addrStr = addrStr + Integer.toHexString(addr[3] & 0xff);
                }

                String temp = Integer.toHexString(addr[4] & 0xff);
                addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
                addrStr = addrStr + "-";
                addrStr = addrStr + Integer.toHexString(addr[5] & 0xff);
                break;
            case DEV_INDOORPHONE:
                addrStr = "IS" + ":" + Integer.toHexString(addr[1] & 0xff);
                addrStr = addrStr + "-";
                addrStr = addrStr + Integer.toHexString(addr[2] & 0xff);
                addrStr = addrStr + "-";
                if (addr[3] != 0) {
                    addrStr = addrStr + Integer.toHexString(addr[3] & 0xff);
                }

                temp = Integer.toHexString(addr[4] & 0xff);
                addrStr = addrStr + ((temp.length() % 2 == 0) ? temp : ("0" + temp));
                addrStr = addrStr + "-";
                addrStr = addrStr + Integer.toHexString(addr[5] & 0xff);
                break;
            case DEV_GUARD:
                addrStr = "GUARD";
                // Byte 1 is written only when non-zero and is followed directly by byte 2 with no
                // separator, so {0x12,0,0x05,...} gives "GUARD:5".
                if (addr[1] != 0)
                    addrStr = addrStr + ":" + Integer.toHexString(addr[1] & 0xff);
                else
                    addrStr = addrStr + ":";
                addrStr = addrStr + Integer.toHexString(addr[2] & 0xff);
                break;
            case DEV_GUARDUINT:
                addrStr = "GUARDUNIT";
                if (addr[1] != 0)
                    addrStr = addrStr + ":" + Integer.toHexString(addr[1] & 0xff);
                else
                    addrStr = addrStr + ":";
                addrStr = addrStr + Integer.toHexString(addr[2] & 0xff);
                break;
            case DEV_DOORSTATION:
                addrStr = "DOORSTATION";
                addrStr = addrStr + ":" + Integer.toHexString(addr[1] & 0xff);
                addrStr = addrStr + "-";
                addrStr = addrStr + Integer.toHexString(addr[2] & 0xff);
                addrStr = addrStr + "-";
                // Door station text covers bytes 1 to 4 only; byte 3 appears only when non-zero,
                // and byte 5 is never written.
                if (addr[3] != 0)
                    addrStr = addrStr + Integer.toHexString(addr[3] & 0xff);
                addrStr = addrStr + Integer.toHexString(addr[4] & 0xff);
                break;
            case DEV_PERIMETERGATE:
                addrStr = "PERIMETERGATE";
                if (addr[1] != 0)
                    addrStr = addrStr + ":" + Integer.toHexString(addr[1] & 0xff);
                else
                    addrStr = addrStr + ":";
                addrStr = addrStr + Integer.toHexString(addr[2] & 0xff);
                break;
        }

        return addrStr;
    }

    /**
     * @param addr    目标地址
     * @param Cmd     主命令
     * @param SubCmd  子命令
     * @return 报文头之后的偏移
     */
    private static int buildUdpHead(byte[] dataBuf, byte[] addr, byte Cmd,
                                    byte SubCmd) {
        // Each header gets 8 fresh SecureRandom bytes plus what UDP_Encrypt leaves in plight for
        // them, so two otherwise identical packets differ in bytes 22 to 37.
        SecureRandom random = new SecureRandom();
        byte src[] = new byte[8];
        byte plight[] = new byte[8];
        // Layout: head at 0-9, target address at 10-15, source address at 16-21, random bytes at
        // 22-29, the encrypted form at 30-37, main command at 38 and sub command at 39. The
        // returned offset is 40, where callers write their two-byte length.
        int offset = 0;
        // 1 生成加密字串b2-b9
        random.nextBytes(src);
        GVS_Encrypt.UDP_Encrypt(src, plight);
        // 2 确认公共头
        System.arraycopy(publicHead, 0, dataBuf, offset, publicHead.length);
        offset += publicHead.length;
        // 3 确认目标地址
        System.arraycopy(addr, 0, dataBuf, offset, 6);
        offset = offset + 6;
        // 4 确认源地址
        System.arraycopy(localAddr, 0, dataBuf, offset, 6);
        offset = offset + 6;
        // 5 确认加密方式
        System.arraycopy(src, 0, dataBuf, offset, 8);
        offset = offset + 8;
        // 6 确认加密字串
        System.arraycopy(plight, 0, dataBuf, offset, 8);
        offset = offset + 8;
        // 7 确认主命令
        dataBuf[offset++] = Cmd;
        // 8 确认子命令
        dataBuf[offset++] = SubCmd;

        return offset;
    }

    /**
     * Hands the whole 1500-byte buffer together with the used length comLen to the UDP service.
     * The port argument is the local source port, the source IP is left null, and the analyzer
     * module name is fixed.
     */
    private static void sendUdpBean(String strDestIP, int DestPort, int comLen, byte[] buf, int port) {
        UDPDataBean udpData = new UDPDataBean();
        udpData.setDestIp(strDestIP);
        udpData.setDestPort(DestPort);
        udpData.setModuleName("UDPDataAnalyzer");
        udpData.setSrcPort(port);
        udpData.setSrcIp(null);
        udpData.setBuff(buf);
        udpData.setLen(comLen);

        // Without a UDPService from the constructor, the packet is discarded with no log or
        // exception.
        if (udpService != null)
            udpService.sendData(udpData);
    }

    /**
     * The payload is 9 fixed bytes (a zero, the video port high byte first, the broadcast flag,
     * the video flag, 0x00 0x1e, the status and 0x01) plus the optional 6-byte address. The
     * declared length 0x0f = 9 + 6 counts that address.
     */
    public static void sendCallAsk(byte[] sDestIpAddr, String strDestIP, int DestPort, int dwStatus, int e_eRemoteBroadcast, boolean isSupportVideo, byte[] addr) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCallAsk...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_CALL_ASK);
        // if videocall
        buf[comLen++] = (byte) 0x0f;
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        // Ports go out big-endian here, while the length fields throughout this class are
        // little-endian.
        buf[comLen++] = (byte) (VIDEO_PORT >> 8);
        buf[comLen++] = (byte) VIDEO_PORT;
        buf[comLen++] = (byte) e_eRemoteBroadcast;
        if (isSupportVideo)
            buf[comLen++] = (byte) 0x01;
        else
            buf[comLen++] = (byte) 0x00;
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x1e;
        buf[comLen++] = (byte) dwStatus;
        buf[comLen++] = 0x01;

        // The caller's address is appended only for a video call with a non-null addr.
        if (isSupportVideo && null != addr) {
            System.arraycopy(addr, 0, buf, comLen, 6);
            comLen = comLen + 6;
        }

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 3 covers the three payload bytes 0x1e, 0x00 and 0x01.
     */
    public static void sendMonitorReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendMonitorReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_MONITOR_REPLY);
        buf[comLen++] = (byte) 0x03;
        buf[comLen++] = (byte) 0x00;
        buf[comLen++] = (byte) 0x1e;
        buf[comLen++] = (byte) 0x00;
        buf[comLen++] = 0x01;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Sends only the header plus a zero length field, 42 bytes in all.
     */
    public static void sendTransferReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendTransferReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_CALLTRANSFER_REPLY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Like sendHandReply, sendBusy, sendHandUpReply and the suspend, recover and turn replies,
     * this carries only the header and a zero length, 42 bytes.
     */
    public static void sendHandAsk(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendHandAsk...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_HAND_ASK);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendHandReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendHandReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_HAND_REPLY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 1; the single payload byte is the low byte of e_eRemoteBroadcast.
     */
    public static void sendHandUpAsk(byte[] sDestIpAddr, String strDestIP, int DestPort, int e_eRemoteBroadcast) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendHandUpAsk...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_HANDUP_ASK);
        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) e_eRemoteBroadcast;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendHandUpReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        LogUtil.d("GVS_Protocol", "sendHandUpReply...");
        byte[] buf = new byte[1500];
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_HANDUP_REPLY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Seven payload bytes: a zero, the video port high byte first, a zero, the audio port high
     * byte first, then 0x1e. With the defaults 8303 and 8302, the ports go out as 0x20 0x6f and
     * 0x20 0x6e.
     */
    public static void sendPickReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendPickReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_PICK_REPLY);
        buf[comLen++] = 0x07;
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) (VIDEO_PORT >> 8);
        buf[comLen++] = (byte) VIDEO_PORT;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) (AUDIO_PORT >> 8);
        buf[comLen++] = (byte) AUDIO_PORT;
        buf[comLen++] = 0x1e;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);

    }

    public static void sendBusy(byte[] sDestIpAddr, String strDestIP, int DestPort)
    {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendBusy...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_BUSY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Location is cut to its low byte, so values above 255 wrap.
     */
    public static void sendTimeCountSyncReply(byte[] sDestIpAddr, String strDestIP, int DestPort, int Location) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendTimeCountSyncReply-->" + Location);
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_TIMECOUNTSYNC_REPLY);
        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) Location;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * The length is declared as 6 for the target address, and withAddr must hold at least six
     * bytes when non-null.
     */
    public static void sendInterceptStatASK(byte[] sDestIpAddr, String strDestIP, int DestPort, byte[] withAddr) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendInterceptStatASK...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_INTERCEPT_STAT_ASK);
        buf[comLen++] = 0x06;
        buf[comLen++] = 0x00;

        //目标地址
        if (null != withAddr) {
            System.arraycopy(withAddr, 0, buf, comLen, 6);
            comLen = comLen + 6;
        }

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);

    }

    public static void sendCallSuspendReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCallSuspendReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_CALL_SUSPEND_REPLY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendCallRecoverReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCallRecoverReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_CALL_RECOVER_REPLY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendCallTurnReply(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCallTurnReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_CALL_TURN_REPLY);
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Same layout as sendCallAsk, except that the 6-byte address is appended whenever addr is
     * non-null, regardless of isSupportVideo.
     */
    public static void sendInterceptCallAsk(byte[] sDestIpAddr, String strDestIP, int DestPort, int dwStatus, int e_eRemoteBroadcast, boolean isSupportVideo, byte[] addr) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendInterceptCallAsk...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) TALKBACK_FUNCTION, (byte) COM_INTERCEPT_CALL_ASK);
        // if videocall
        buf[comLen++] = (byte) 0x0f;
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) (VIDEO_PORT >> 8);
        buf[comLen++] = (byte) VIDEO_PORT;
        buf[comLen++] = (byte) e_eRemoteBroadcast;
        if (isSupportVideo)
            buf[comLen++] = (byte) 0x01;
        else
            buf[comLen++] = (byte) 0x00;
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x1e;
        buf[comLen++] = (byte) dwStatus;
        buf[comLen++] = 0x01;

        if (null != addr) {
            System.arraycopy(addr, 0, buf, comLen, 6);
            comLen = comLen + 6;
        }

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    // ==========================云通信协议接口========================================================
    public static void sendCloudAccountReply(byte[] sDestIpAddr, String strDestIP, int DestPort, String account) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudAccountReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_MANAGE_FUNCTION, (byte) COM_CLOUD_ACCOUNT_REPLY);

        byte[] accountBuff = new byte[0];
        try {
            accountBuff = account.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The length sits in one byte with a fixed 0 high byte, so it holds for text up to 254
        // bytes. A failed encoding leaves accountBuff empty and sends length 1 with just the
        // terminator.
        buf[comLen++] = (byte) (accountBuff.length + 1);
        buf[comLen++] = (byte) 0x00;

        System.arraycopy(accountBuff, 0, buf, comLen, accountBuff.length);
        comLen = comLen + accountBuff.length;

        buf[comLen++] = 0x00;


        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Sent under CLOUD_MANAGE_FUNCTION with an empty payload.
     */
    public static void sendCloudCellCodeQueryAsk(byte[] sDestIpAddr, String strDestIP, int DestPort) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudCellCodeQueryAsk...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_MANAGE_FUNCTION, (byte) COM_CLOUD_CELLCODE_QUERY_ASK);

        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Same zero-terminated ASCII layout as sendCloudAccountReply, with codeStr as the text.
     */
    public static void sendCloudCellCodeReply(byte[] sDestIpAddr, String strDestIP, int DestPort, String codeStr) {

        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudCellCodeReply...");

        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_MANAGE_FUNCTION, (byte) COM_CLOUD_CELLCODE_REPLY);


        byte[] accountBuff = new byte[0];
        try {
            accountBuff = codeStr.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buf[comLen++] = (byte) (accountBuff.length + 1);
        buf[comLen++] = (byte) 0x00;

        System.arraycopy(accountBuff, 0, buf, comLen, accountBuff.length);
        comLen = comLen + accountBuff.length;

        buf[comLen++] = 0x00;


        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * One-byte result; errCode is cut to its low byte.
     */
    public static void sendCloudPushToReply(byte[] sDestIpAddr, String strDestIP, int DestPort, int errCode) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudPushToReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_MANAGE_FUNCTION, (byte) COM_CLOUD_PUSHTO_REPLY);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) errCode;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);

    }

    public static void sendCloudAddAsk(byte[] sDestIpAddr, String strDestIP, int DestPort, String cid) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudAddAsk...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_FUNCTION, (byte) COM_CLOUD_ADD_ASK);

        // A '#' is appended before encoding, so cid "123" travels as "123#" plus a zero byte, with
        // length 5.
        cid += "#";
        byte[] accountBuff = new byte[0];
        try {
            accountBuff = cid.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buf[comLen++] = (byte) (accountBuff.length + 1);
        buf[comLen++] = (byte) 0x00;

        System.arraycopy(accountBuff, 0, buf, comLen, accountBuff.length);
        comLen = comLen + accountBuff.length;

        buf[comLen++] = 0x00;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * This reply, sendCloudPushReply and sendCloudLisenceReply share the one-byte errCode layout
     * under CLOUD_FUNCTION and differ only in sub-command.
     */
    public static void sendCloudAddReply(byte[] sDestIpAddr, String strDestIP, int DestPort, int errCode) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudAddReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_FUNCTION, (byte) COM_CLOUD_ADD_REPLY);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) errCode;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendCloudPushReply(byte[] sDestIpAddr, String strDestIP, int DestPort, int errCode) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudPushReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_FUNCTION, (byte) COM_CLOUD_PUSH_REPLY);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) errCode;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendCloudLisenceReply(byte[] sDestIpAddr, String strDestIP, int DestPort, int errCode) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudLisenceReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_FUNCTION, (byte) COM_CLOUD_LISENCE_REPLY);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) errCode;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    public static void sendCloudGetCidReply(byte[] sDestIpAddr, String strDestIP, int DestPort, String cid) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCloudGetCidReply...");
        comLen = buildUdpHead(buf, sDestIpAddr, (byte) CLOUD_FUNCTION, (byte) COM_CLOUD_GETCID_REPLY);

        // "#admin#" is appended before encoding, so cid "42" is sent as the 9 characters
        // "42#admin#" plus a zero byte, with length 10.
        cid += "#admin#";
        byte[] accountBuff = new byte[0];
        try {
            accountBuff = cid.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buf[comLen++] = (byte) (accountBuff.length + 1);
        buf[comLen++] = (byte) 0x00;


        System.arraycopy(accountBuff, 0, buf, comLen, accountBuff.length);
        comLen = comLen + accountBuff.length;

        buf[comLen++] = 0x00;


        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);

    }


    // ==========================命令发送接口========================================================

    public static void sendVideoData(byte[] addr, String cameraIP, int videoPort, VideoDataBean vData) {
        byte[] buf = new byte[1500];
        System.arraycopy(publicHead, 0, buf, 0, publicHead.length);
        int offset = publicHead.length;

        System.arraycopy(addr, 0, buf, offset, 6);
        offset += 6;

        System.arraycopy(localAddr, 0, buf, offset, 6);
        offset += 6;

        // Multi-byte frame fields are little-endian: frame number, pack counts, data length and
        // pack size take 2 bytes each, and the frame length takes 4. Only the low 16 bits of the
        // two-byte fields are sent.
        buf[offset++] = (byte) vData.getQuality();
        buf[offset++] = (byte) vData.getFormat();
        buf[offset++] = (byte) vData.getFrameNo();
        buf[offset++] = (byte) (vData.getFrameNo() >> 8);
        buf[offset++] = (byte) vData.getFrameLen();
        buf[offset++] = (byte) (vData.getFrameLen() >> 8);
        buf[offset++] = (byte) (vData.getFrameLen() >> 16);
        buf[offset++] = (byte) (vData.getFrameLen() >> 24);
        buf[offset++] = (byte) vData.getTotalPack();
        buf[offset++] = (byte) (vData.getTotalPack() >> 8);
        buf[offset++] = (byte) vData.getCurrentPack();
        buf[offset++] = (byte) (vData.getCurrentPack() >> 8);
        buf[offset++] = (byte) vData.getDataLen();
        buf[offset++] = (byte) (vData.getDataLen() >> 8);
        buf[offset++] = (byte) vData.getPackSize();
        buf[offset++] = (byte) (vData.getPackSize() >> 8);


        // getDataLen bytes are copied from getData starting at getOffset; with the 1500-byte
        // buffer, a chunk may be at most 1462 bytes.
        System.arraycopy(vData.getData(), vData.getOffset(), buf, offset,
                vData.getDataLen());
        offset += vData.getDataLen();

        // Sent from VIDEO_PORT to the peer's videoPort.
        sendUdpBean(cameraIP, videoPort, offset, buf, VIDEO_PORT);
    }

    /**
     * Same layout as sendVideoData, except that byte 22 is a fixed 0 instead of quality and four
     * zero bytes follow the frame header. The data therefore starts at offset 42 and may be at
     * most 1458 bytes.
     */
    public static void sendAudioData(byte[] addr, String cameraIP, int audioPort, AudioDataBean aData) {
        byte[] buf = new byte[1500];
        System.arraycopy(publicHead, 0, buf, 0, publicHead.length);
        int offset = publicHead.length;

        System.arraycopy(addr, 0, buf, offset, 6);
        offset += 6;

        System.arraycopy(localAddr, 0, buf, offset, 6);
        offset += 6;

        buf[offset++] = 0x00; // no use
        buf[offset++] = (byte) aData.getFormat();
        buf[offset++] = (byte) aData.getFrameNo();
        buf[offset++] = (byte) (aData.getFrameNo() >> 8);
        buf[offset++] = (byte) aData.getFrameLen();
        buf[offset++] = (byte) (aData.getFrameLen() >> 8);
        buf[offset++] = (byte) (aData.getFrameLen() >> 16);
        buf[offset++] = (byte) (aData.getFrameLen() >> 24);
        buf[offset++] = (byte) aData.getTotalPack();
        buf[offset++] = (byte) (aData.getTotalPack() >> 8);
        buf[offset++] = (byte) aData.getCurrentPack();
        buf[offset++] = (byte) (aData.getCurrentPack() >> 8);
        buf[offset++] = (byte) aData.getDataLen();
        buf[offset++] = (byte) (aData.getDataLen() >> 8);
        buf[offset++] = (byte) aData.getPackSize();
        buf[offset++] = (byte) (aData.getPackSize() >> 8);
        buf[offset++] = (byte) 0;
        buf[offset++] = (byte) 0;
        buf[offset++] = (byte) 0;
        buf[offset++] = (byte) 0;

        System.arraycopy(aData.getData(), aData.getOffset(), buf, offset, aData
                .getDataLen());
        offset += aData.getDataLen();

        sendUdpBean(cameraIP, audioPort, offset, buf, AUDIO_PORT);
    }

    /**
     * The payload is six bytes. Normally it is the MAC stored under "mac", split on colons; when
     * that string does not split into exactly six parts, the first two bytes of addr1 are sent,
     * followed by four zeros.
     */
    public static void sendPingReply(byte[] addr, String destIP, int destPort, byte[] addr1) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_PING_REPLY);

        buf[comLen++] = (byte) 0x06;
        buf[comLen++] = 0x00;

        String pingAck = SharedPreferencesTool.getString("mac", "");
        String[] mac = pingAck.split(":");

        if (mac.length == 6) {

            buf[comLen++] = ChangNumUtils.hexStr2Bytes(mac[0])[0];
            buf[comLen++] = ChangNumUtils.hexStr2Bytes(mac[1])[0];
            buf[comLen++] = ChangNumUtils.hexStr2Bytes(mac[2])[0];
            buf[comLen++] = ChangNumUtils.hexStr2Bytes(mac[3])[0];
            buf[comLen++] = ChangNumUtils.hexStr2Bytes(mac[4])[0];
            buf[comLen++] = ChangNumUtils.hexStr2Bytes(mac[5])[0];
        } else {

            // An empty or unset MAC string lands here, and then addr1 must hold at least two
            // bytes.
            buf[comLen++] = addr1[0];
            buf[comLen++] = addr1[1];
            buf[comLen++] = 0x00;
            buf[comLen++] = 0x00;
            buf[comLen++] = 0x00;
            buf[comLen++] = 0x00;

        }

        sendUdpBean(destIP, destPort, comLen, buf, COMMON_PORT);
    }

    /**
     * The target IP is derived from the target address through ConvertIP.change_IDToIP, and the
     * packet goes to COMMON_PORT with payload 0x00 0x01.
     */
    public static void sendPingAsk(byte[] addr) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_PING_ASK);

        buf[comLen++] = (byte) 0x02;
        buf[comLen++] = 0x00;
        buf[comLen++] = 0x00;
        buf[comLen++] = (byte) 0x01;

        ConvertIP.change_IDToIP(addr);
        String strIP = ConvertIP.change_IDToIP(addr);
        sendUdpBean(strIP, COMMON_PORT, comLen, buf, COMMON_PORT);

    }

    /**
     * Sends buf1 unchanged behind its little-endian length; after the 40-byte header and 2 length
     * bytes, buf1 may be at most 1458 bytes.
     */
    public static void checkVersionReply(byte[] addr, String destIP, int destPort, byte[] buf1) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_VERSION_REPLY);

        buf[comLen++] = (byte) buf1.length;
        buf[comLen++] = (byte) (buf1.length >> 8);

        System.arraycopy(buf1, 0, buf, comLen, buf1.length);
        comLen = comLen + buf1.length;

        sendUdpBean(destIP, destPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Reports two status bytes, taken from the first two bytes of buf1.
     */
    public static void sendCheckDefaultReply(byte[] addr, String destIP, int destPort, byte[] buf1) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_CHECK_FAULT_REPLY);

        buf[comLen++] = 0x02;
        buf[comLen++] = 0x00;
        buf[comLen++] = buf1[0];
        buf[comLen++] = buf1[1];

        sendUdpBean(destIP, destPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Overload that reports four bytes: the first two of buf1, then the first two of buf2, with
     * length 4.
     */
    public static void sendCheckDefaultReply(byte[] addr, String destIP, int destPort, byte[] buf1, byte[] buf2) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_CHECK_FAULT_REPLY);

        buf[comLen++] = 0x04;
        buf[comLen++] = 0x00;
        buf[comLen++] = buf1[0];
        buf[comLen++] = buf1[1];
        buf[comLen++] = buf2[0];
        buf[comLen++] = buf2[1];

        sendUdpBean(destIP, destPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Answers a time request with COM_TIME_REPLY (0x04), copying the caller's time bytes unchanged
     * behind their little-endian length.
     */
    public static void remoteTime(byte[] addr, String destIP, int destPort, byte[] time) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_TIME_REPLY);

        buf[comLen++] = (byte) (time.length);
        buf[comLen++] = (byte) (time.length >> 8);

        System.arraycopy(time, 0, buf, comLen, time.length);
        comLen = comLen + time.length;

        sendUdpBean(destIP, destPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Sends only the 40-byte header, with no length field or payload, to the PC at Constants.PCIP
     * to ask for the time.
     */
    public static void synchronizationTime() {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) MANAGER_FUNCTION, (byte) COM_TIME_ASK);

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Answers under COM_CHECK_MAC_REPLY with ConfigData behind its little-endian length;
     * ConfigData may be at most 1458 bytes.
     */
    public static void sendConfitReply(byte[] addr, String destIP, int destPort, byte[] ConfigData) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        comLen = buildUdpHead(buf, addr, (byte) MANAGER_FUNCTION, (byte) COM_CHECK_MAC_REPLY);

        buf[comLen++] = (byte) (ConfigData.length);
        buf[comLen++] = (byte) (ConfigData.length >> 8);

        System.arraycopy(ConfigData, 0, buf, comLen, ConfigData.length);
        comLen = comLen + ConfigData.length;

        sendUdpBean(destIP, destPort, comLen, buf, COMMON_PORT);

    }

    /**
     * userID must be non-null, because its bytes are taken outside the null check. userName is
     * optional and is only placed in the packet when isSnap is 1.
     */
    public static void sendUnlockReportAsk(byte[] desAddr, String strDestIP, int DestPort, byte byMethod, byte type, byte option, byte isSnap, String userName, String userID) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        comLen = GVS_Protocol.buildUdpHead(buf, desAddr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_UNLOCK_REPORT_ASK);

        int snapOption = 0;
        byte[] jpgBuff = {0x00};
        byte[] useridBuff = {0x00};


        try {
            if (null != userName) {
                jpgBuff = userName.getBytes("US-ASCII");
            }
            useridBuff = userID.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The length counts the 6 fixed bytes (DestPort as two bytes, method, type, option and
        // snap flag) plus the user id, plus 200 when a snapshot name is included. For userID "A12"
        // without a snapshot, it is 9.
        if (isSnap == 1) {
            snapOption = useridBuff.length + 206;
        } else {
            snapOption = useridBuff.length + 6;
        }

        buf[comLen++] = (byte) snapOption;
        buf[comLen++] = (byte) (snapOption >> 8);


        // DestPort is written into the payload little-endian, while the packet itself always goes
        // to COMMON_PORT.
        buf[comLen++] = (byte) DestPort;
        buf[comLen++] = (byte) (DestPort >> 8);
        buf[comLen++] = byMethod;
        buf[comLen++] = type;
        buf[comLen++] = option;
        buf[comLen++] = isSnap;

        // 抓拍时固定占用200字节
        if (isSnap == 1) {
            // The snapshot name occupies a fixed 200-byte field. Bytes after the name stay zero
            // because buf is freshly allocated, and the cursor moves by 200 whatever the name's
            // length.
            System.arraycopy(jpgBuff, 0, buf, comLen, jpgBuff.length);
            comLen = comLen + 200;
        }

        System.arraycopy(useridBuff, 0, buf, comLen, useridBuff.length);
        comLen = comLen + useridBuff.length;

        sendUdpBean(strDestIP, COMMON_PORT, comLen, buf, COMMON_PORT);

        LogUtil.v("sendUnlockReportAsk上报开锁记录", "上报类型:" + type + "--是否开锁:" + byMethod + "--是否抓拍:" + isSnap + "--参数:" + userID + "--所有参数" + ChangNumUtils.byte2HexStr(buf, ""));
    }

    /**
     * Reports a newly registered card to the PC with a running 16-bit order number kept under
     * Constants.REGISTERCARDORDER.
     */
    public static void cardRegisterReported(byte byType, byte ControlNo, byte[] cCardID) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) ENTRANCEGUARD_FUNCTION, (byte) 0x22);

        int order = SharedPreferencesTool.getInt(Constants.REGISTERCARDORDER, 1);

        // The stored default is 1 and the counter is incremented before use, so the first report
        // carries 2. A stored 0xffff is reset to 0, so the next report carries 1.
        if (order == 0xffff)
            order = 0;
        //上报数据
        order += 1;
        // The length is the card id plus 5 bytes: order (2), type, control number and card class.
        buf[comLen++] = (byte) (cCardID.length + 5);
        buf[comLen++] = (byte) ((cCardID.length + 5) >> 8);
        buf[comLen++] = (byte) order;
        buf[comLen++] = (byte) (order >> 8);
        // The new order is saved before sending, so a lost datagram still uses up its number.
        SharedPreferencesTool.putInt(Constants.REGISTERCARDORDER, order);

        buf[comLen++] = byType;    //门禁1类  电梯2类
        buf[comLen++] = ControlNo; //控制编号
        buf[comLen++] = 0x01;      //卡类别 门禁IC

        //上报数据卡号
        System.arraycopy(cCardID, 0, buf, comLen, cCardID.length);
        comLen = comLen + cCardID.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Echoes source card bytes 0 to 2 and byte 4, skipping byte 3, so srcCardNo needs at least
     * five bytes. The length counts those 4 bytes plus dstCardNo.
     */
    public static void cardRegisterReplay(byte[] srcCardNo, byte[] dstCardNo, byte[] addr, String destIP) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_REGISTER_REPLAY);

        int iLen = dstCardNo.length + 4;

        buf[comLen++] = (byte) iLen;
        buf[comLen++] = (byte) (iLen >> 8);

        System.arraycopy(srcCardNo, 0, buf, comLen, 3);
        comLen = comLen + 3;
        buf[comLen++] = srcCardNo[4];
        System.arraycopy(dstCardNo, 0, buf, comLen, dstCardNo.length);
        comLen = comLen + dstCardNo.length;


        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }


    /**
     * Identical to cardRegisterReplay except for the sub-command
     * COM_CARD_REGISTER_REPLAY_NOENCRYPT (0x82).
     */
    public static void cardRegisterReplay_No(byte[] srcCardNo, byte[] dstCardNo, byte[] addr, String destIP) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_REGISTER_REPLAY_NOENCRYPT);

        int iLen = dstCardNo.length + 4;

        buf[comLen++] = (byte) iLen;
        buf[comLen++] = (byte) (iLen >> 8);

        System.arraycopy(srcCardNo, 0, buf, comLen, 3);
        comLen = comLen + 3;
        buf[comLen++] = srcCardNo[4];
        System.arraycopy(dstCardNo, 0, buf, comLen, dstCardNo.length);
        comLen = comLen + dstCardNo.length;


        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Keeps its own counter under Constants.DELETECARDORDER, with the same 0xffff reset and
     * pre-increment as cardRegisterReported.
     */
    public static void cardDeleteReported(byte byType, byte[] cCardID) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) ENTRANCEGUARD_FUNCTION, (byte) 0x03);

        int order = SharedPreferencesTool.getInt(Constants.DELETECARDORDER, 1);
        if (order == 0xffff)
            order = 0;

        //上报数据
        buf[comLen++] = 0x08;
        buf[comLen++] = 0x00;

        order += 1;
        buf[comLen++] = (byte) order;
        buf[comLen++] = (byte) (order >> 8);

        buf[comLen++] = byType;
        buf[comLen++] = 0x01;    //cardClass : 0x01    F1=IC Card;波特率：0xF2=9600;0xF3=19200;0xF4=1200

        SharedPreferencesTool.putInt(Constants.DELETECARDORDER, order);
        //上报数据卡号
        System.arraycopy(cCardID, 0, buf, comLen, cCardID.length);
        comLen = comLen + cCardID.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Unlike the register replies, this copies the first four source bytes in order; the length is
     * dstCardNo plus 4.
     */
    public static void cardDeleteReplay(byte[] srcCardNo, byte[] dstCardNo, byte[] addr, String destIP) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_DELETE_REPLAY);

        int iLen = dstCardNo.length + 4;
        buf[comLen++] = (byte) iLen;
        buf[comLen++] = (byte) (iLen >> 8);


        System.arraycopy(srcCardNo, 0, buf, comLen, 4);
        comLen = comLen + 4;
        System.arraycopy(dstCardNo, 0, buf, comLen, dstCardNo.length);
        comLen = comLen + dstCardNo.length;

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Acknowledges a notice by echoing the first five bytes of datas, which must hold at least
     * five.
     */
    public static void noticeReplay(byte[] datas, String ip) {

        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) NOTICE_FUNCTION, (byte) COM_NOTICE_REPLAY);

        buf[comLen++] = 0x05;
        buf[comLen++] = 0x00;

        System.arraycopy(datas, 0, buf, comLen, 5);
        comLen = comLen + 5;

        sendUdpBean(ip, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 3: the order number from Constants.DELETECARDTYPEORDER, under the same reset and
     * increment rules, followed by the card type.
     */
    public static void cardDeleteTypeReported(byte byType) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) ENTRANCEGUARD_FUNCTION, (byte) 0x04);

        buf[comLen++] = 0x03;
        buf[comLen++] = 0x00;
        int order = SharedPreferencesTool.getInt(Constants.DELETECARDTYPEORDER, 1);
        if (order == 0xffff)
            order = 0;

        //上报数据
        order += 1;
        buf[comLen++] = (byte) order;
        buf[comLen++] = (byte) (order >> 8);
        SharedPreferencesTool.putInt(Constants.DELETECARDTYPEORDER, order);
        buf[comLen++] = byType;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * The length equals the length of dstCardNo, which is copied unchanged.
     */
    public static void cardDeleteTypeReplay(byte[] dstCardNo, byte[] addr, String destIP) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_DELETE_TYPE_REPLAY);

        buf[comLen++] = (byte) dstCardNo.length;
        buf[comLen++] = (byte) (dstCardNo.length >> 8);


        System.arraycopy(dstCardNo, 0, buf, comLen, dstCardNo.length);
        comLen = comLen + dstCardNo.length;

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Writes byUserNum directly after the header, with no length field of its own, and sends to
     * COMMON_PORT.
     */
    public static void cardCheckTypeNumReplay(byte[] addr, String destIP, int destPort, byte[] byUserNum) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_CHECK_TYPE_REPLAY);

        System.arraycopy(byUserNum, 0, buf, comLen, byUserNum.length);
        comLen = comLen + byUserNum.length;


        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Declares a fixed length of 14 and copies all of byaData behind it.
     */
    public static void cardCheckTypeReplay(byte[] addr, String destIP, byte[] byaData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_CHECK_PROPERTY_REPLAY);

        buf[comLen++] = 0x0e;
        buf[comLen++] = 0x00;

        System.arraycopy(byaData, 0, buf, comLen, byaData.length);
        comLen = comLen + byaData.length;

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Writes byaData directly after the header with no length field.
     */
    public static void cardCheckType(byte[] addr, String destIP, byte[] byaData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_CHECK_PROPERTY);

        System.arraycopy(byaData, 0, buf, comLen, byaData.length);
        comLen = comLen + byaData.length;

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * byaData is the target address: it goes into the header and, with group 3, selects the
     * multicast IP through ConvertIP.getMulticastIP. The password bytes follow their little-endian
     * length.
     */
    public static void userPwUnlock(byte[] byaData, byte[] byPwBuf) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, byaData, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_PW_UNLOCK);

        int iLen = byPwBuf.length;

        buf[comLen++] = (byte) iLen;
        buf[comLen++] = (byte) (iLen >> 8);

        System.arraycopy(byPwBuf, 0, buf, comLen, byPwBuf.length);
        comLen = comLen + byPwBuf.length;

        String strIP = ConvertIP.getMulticastIP(3, byaData);
        sendUdpBean(strIP, COMMON_PORT, comLen, buf, COMMON_PORT);

    }

    /**
     * Length 7: moreInfo little-endian (2 bytes), then 0x01 0x01 0x00, the alarm type and a
     * closing 0x00. securityNo serves as the header target address.
     */
    public static void securityAlarmReport(byte[] securityNo, String destIp, byte alarmType, int moreInfo) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        byte[] addr = securityNo;

        comLen = buildUdpHead(buf, addr, (byte) SECURITYALARM_FUNCTION, (byte) 0x01);

        buf[comLen++] = 0x07;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) moreInfo;
        buf[comLen++] = (byte) (moreInfo >> 8);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) alarmType;

        buf[comLen++] = 0x00;

        sendUdpBean(destIp, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 3: 0x01 0x01, then the alarm status as 1 or 0, under sub-command 0x03.
     */
    public static void securityAlarmReportIndoor(byte[] securityNo, String destIp, boolean alarmStatus) {
        LogUtil.d("GVS_Protocol", "securityAlarmReportIndoor-->" + alarmStatus);
        int comLen = 0;
        byte[] buf = new byte[1500];

        byte[] addr = securityNo;

        comLen = buildUdpHead(buf, addr, (byte) SECURITYALARM_FUNCTION, (byte) 0x03);

        buf[comLen++] = 0x03;
        buf[comLen++] = 0x00;

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x01;

        buf[comLen++] = alarmStatus ? (byte) 0x01 : (byte) 0x00;

        sendUdpBean(destIp, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Each argument gets a 2-byte slot and the cursor moves by 2 whatever the array lengths, so
     * the layout and the declared length 4 assume two bytes per argument.
     */
    public static void getCardByRoom(byte[] roomno, byte[] byaData) {
        int comLen = 0;
        byte[] buf = new byte[1500];


        comLen = buildUdpHead(buf, getPCAddress(), (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_CARD_BY_ROOM_REQUEST);

        buf[comLen++] = 0x04;
        buf[comLen++] = 0x00;

        System.arraycopy(roomno, 0, buf, comLen, roomno.length);
        comLen = comLen + 2;

        System.arraycopy(byaData, 0, buf, comLen, byaData.length);
        comLen = comLen + 2;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 5: the card type plus a 4-byte card-number slot; the cursor moves by 4 whatever the
     * length of byCardNo.
     */
    public static void getRoomNameByCardId(byte byCardType, byte[] byCardNo) {
        int comLen = 0;
        byte[] buf = new byte[1500];


        comLen = buildUdpHead(buf, getPCAddress(), (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_ROOM_BY_CARD);

        buf[comLen++] = 0x05;
        buf[comLen++] = 0x00;

        buf[comLen++] = byCardType;

        System.arraycopy(byCardNo, 0, buf, comLen, byCardNo.length);
        comLen = comLen + 4;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * One payload byte, fileNo[0], under sub-command 0x90.
     */
    public static void getCardFileReplay(byte[] fileNo, String destIP, byte[] addr) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_ROOM_CARD_REPLY);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;

        buf[comLen++] = fileNo[0];

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 4; fileNo is copied in full, but the cursor moves by 4.
     */
    public static void getNameListReplay(byte[] fileNo, String destIP, byte[] addr) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) ENTRANCEGUARD_FUNCTION,
                (byte) (COM_NAME_LIST_REQUEST_REPLY));

        buf[comLen++] = 0x04;
        buf[comLen++] = 0x00;

        System.arraycopy(fileNo, 0, buf, comLen, fileNo.length);
        comLen = comLen + 4;

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 1, holding the low byte of dwPlace.
     */
    public static void sendUnlockReply(byte[] desAddr, String strDestIP, int DestPort, int dwPlace) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendUnlockReply-->" + dwPlace);
        comLen = buildUdpHead(buf, desAddr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_UNLOCK_REPLY);

        buf[comLen++] = 0x01;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) dwPlace;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 3: dwtime as a 16-bit little-endian value, then the low byte of dwPlace. For example,
     * dwtime 300 gives 0x2c 0x01.
     */
    public static void sendRemoteUnlockReply(byte[] desAddr, String strDestIP, int DestPort, int dwtime, int dwPlace) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendRemoteUnlockReply-->" + dwPlace);
        comLen = buildUdpHead(buf, desAddr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_REMOTE_UNLOCK_REPLY);

        buf[comLen++] = 0x03;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) (dwtime & 0xff);
        buf[comLen++] = (byte) ((dwtime >> 8) & 0xff);
        buf[comLen++] = (byte) dwPlace;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * picdata is sent as ASCII without a terminator; when it is null, a single zero byte takes its
     * place, so the length is 4. The length adds 3 for dwtime (2 bytes) and result (1 byte).
     */
    public static void sendRemoteSnapReply(byte[] desAddr, String strDestIP, int DestPort, int dwtime, int result, String picdata) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendRemoteSnapReply-->" + result + "," + picdata);
        comLen = buildUdpHead(buf, desAddr, (byte) ENTRANCEGUARD_FUNCTION, (byte) COM_REMOTE_SNAP_REPLY);

        byte[] data = {0x00};
        try {
            if (null != picdata) {
                data = picdata.getBytes("US-ASCII");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int iLen = data.length + 3;

        buf[comLen++] = (byte) (iLen & 0xff);
        buf[comLen++] = (byte) ((iLen >> 8) & 0xff);

        buf[comLen++] = (byte) (dwtime & 0xff);
        buf[comLen++] = (byte) ((dwtime >> 8) & 0xff);
        buf[comLen++] = (byte) result;

        System.arraycopy(data, 0, buf, comLen, data.length);
        comLen = comLen + data.length;

        sendUdpBean(strDestIP, DestPort, comLen, buf, COMMON_PORT);
    }

    /**
     * Both the header target and the destination IP come from getLiftLinkAddress, which rereads
     * the door settings each time. Length 0x17 = 23: type, floor, local address (6), target (9)
     * and talk address (6).
     */
    public static void linkLift(byte type, byte[] targetAddr, byte[] talkAddr) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getLiftLinkAddress(), (byte) LIFTLINK_FUNCTION, (byte) COM_LINKLIFT_ASK);
        buf[comLen++] = 0x17;
        buf[comLen++] = 0x00;

        buf[comLen++] = type; // dispatch

        String strfloor = SharedPreferencesTool.getString("doorfloor", "1");
        // doorfloor is parsed as decimal from preferences, with "1" as the default; non-numeric
        // text throws NumberFormatException.
        int doorfloor = Integer.parseInt(strfloor);
        // Negative floors are encoded as 128 plus their magnitude, so floor -2 is sent as 130
        // (0x82); the & 0xFF keeps only the low byte.
        if (doorfloor < 0) {//负数处理
            doorfloor = Math.abs(doorfloor);
            doorfloor = doorfloor + 128;
        }
        buf[comLen++] = (byte) (doorfloor & 0xFF);
        System.arraycopy(localAddr, 0, buf, comLen, 6);//dispath addr
        comLen = comLen + 6;

        // targetAddr must hold at least 9 bytes and talkAddr at least 6.
        System.arraycopy(targetAddr, 0, buf, comLen, 9);
        comLen = comLen + 9;

        System.arraycopy(talkAddr, 0, buf, comLen, 6);
        comLen = comLen + 6;

        String strIP = ConvertIP.change_IDToIP(getLiftLinkAddress());
        sendUdpBean(strIP, COMMON_PORT, comLen, buf, COMMON_PORT);

    }

    /**
     * Empty payload with COM_FLOOR_ASK under LIFTLINK_FUNCTION; the caller supplies the IP, while
     * the header target is the lift address.
     */
    public static void sendLiftFloorAsk(String strIP) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getLiftLinkAddress(), (byte) LIFTLINK_FUNCTION, (byte) COM_FLOOR_ASK);

        buf[comLen++] = ((byte) 0);
        buf[comLen++] = 0x00;

        sendUdpBean(strIP, COMMON_PORT, comLen, buf, COMMON_PORT);

    }

    /**
     * 通话记录上报
     *
     * @param bAddr        通话对方地址
     * @param connectType  接通类型
     * @param talkPlace    通话位置
     * @param recordNo     记录首字节
     * @param dwStartTimet 开始时间
     * @param dwFullFlag   标志位，大于0时置位
     * @param dwDuration   持续时间
     */
    public static void callRecordUpload(byte[] bAddr, byte connectType, int talkPlace, int recordNo, int dwStartTimet, int dwFullFlag, int dwDuration) {
        // Length 0x1d = 29: record number (1), local and peer addresses (6 each), connect type,
        // talk place and full flag (1 each), start time and duration (4 each), two fixed two-byte
        // fields, and dwFullFlag's low byte.
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) TALKBACK_FUNCTION, (byte) COM_CALLLOG_ASK);
        buf[comLen++] = 0x1d;
        buf[comLen++] = 0x00;

        buf[comLen++] = (byte) recordNo;

        System.arraycopy(localAddr, 0, buf, comLen, 6); //本机地址;
        comLen = comLen + 6;

        System.arraycopy(bAddr, 0, buf, comLen, 6); //对方地址;
        comLen = comLen + 6;

        buf[comLen++] = connectType;
        buf[comLen++] = (byte) talkPlace;
        // dwFullFlag appears twice in the payload: here reduced to 1 or 0, and again at the end as
        // its own low byte.
        if (dwFullFlag > 0)
            buf[comLen++] = 0x01;
        else
            buf[comLen++] = 0x00;

        // Start time and duration are 32-bit little-endian values.
        buf[comLen++] = (byte) dwStartTimet; //通话开始时间
        buf[comLen++] = (byte) (dwStartTimet >> 8);
        buf[comLen++] = (byte) (dwStartTimet >> 16);
        buf[comLen++] = (byte) (dwStartTimet >> 24);

        buf[comLen++] = (byte) dwDuration; //通话持续时间
        buf[comLen++] = (byte) (dwDuration >> 8);
        buf[comLen++] = (byte) (dwDuration >> 16);
        buf[comLen++] = (byte) (dwDuration >> 24);

        buf[comLen++] = (byte) 0xE0;  //摄像控制
        buf[comLen++] = 0x01;

        buf[comLen++] = (byte) 0x80;  //摄像控制设备地址
        buf[comLen++] = 0x02;

        buf[comLen++] = (byte) dwFullFlag;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * The length is the name's ASCII byte count plus 2 for the requester port, so a null name
     * sends length 2. destPort goes into the payload little-endian, while the packet itself goes
     * to COMMON_PORT.
     */
    public static void sendCallRecordUploadAsk(byte[] addr, String destIP, int destPort, String name) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendCallRecordUploadAsk...");

        comLen = buildUdpHead(buf, addr, (byte) TALKBACK_FUNCTION, (byte) COM_CALL_RECORD_UPLOAD_ASK);
        byte[] nameBuff = null;
        try {
            if (null != name) {
                nameBuff = name.getBytes("US-ASCII");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int iLen = (nameBuff != null ? nameBuff.length : 0) + 2;

        buf[comLen++] = (byte) iLen;
        buf[comLen++] = (byte) (iLen >> 8);

        //请求人端口号
        buf[comLen++] = (byte) destPort;
        buf[comLen++] = (byte) (destPort >> 8);
        if (nameBuff != null && nameBuff.length > 0) {
            System.arraycopy(nameBuff, 0, buf, comLen, nameBuff.length);
            comLen = comLen + nameBuff.length;
        }

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Announces a file under NETWORKUPDATE_FUNCTION with its type, 32-bit serial and 32-bit
     * length, all little-endian, for a length of 9. The upload host IP comes from
     * Constants.UPLOAD_ACCESS_CONTROL_FILE_IP, with a fixed fallback.
     */
    public static void sendFileStart(FileDataBean fileData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) NETWORKUPDATE_FUNCTION, (byte) COM_SEND_START_ASK);

        buf[comLen++] = (byte) 0x09;
        buf[comLen++] = (byte) 0x00;

        buf[comLen++] = (byte) (fileData.getFileType());

        int fileno = fileData.getFileSerialNO();
        buf[comLen++] = (byte) fileno;
        buf[comLen++] = (byte) (fileno >> 8);
        buf[comLen++] = (byte) (fileno >> 16);
        buf[comLen++] = (byte) (fileno >> 24);

        int flen = fileData.getFileLen();
        buf[comLen++] = (byte) flen;
        buf[comLen++] = (byte) (flen >> 8);
        buf[comLen++] = (byte) (flen >> 16);
        buf[comLen++] = (byte) (flen >> 24);

        String destIP = SharedPreferencesTool.getString(Constants.UPLOAD_ACCESS_CONTROL_FILE_IP, "10.0.0.1");
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Carries the same fields as sendFileStart followed by 0x31 and three zero bytes, hence length
     * 13.
     */
    public static void sendFileFinish(FileDataBean fileData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) NETWORKUPDATE_FUNCTION, (byte) COM_SEND_FINISH_ASK);

        buf[comLen++] = (byte) 0x0d;
        buf[comLen++] = (byte) 0x00;

        buf[comLen++] = (byte) (fileData.getFileType());

        int fileno = fileData.getFileSerialNO();
        buf[comLen++] = (byte) fileno;
        buf[comLen++] = (byte) (fileno >> 8);
        buf[comLen++] = (byte) (fileno >> 16);
        buf[comLen++] = (byte) (fileno >> 24);

        int flen = fileData.getFileLen();
        buf[comLen++] = (byte) flen;
        buf[comLen++] = (byte) (flen >> 8);
        buf[comLen++] = (byte) (flen >> 16);
        buf[comLen++] = (byte) (flen >> 24);

        buf[comLen++] = (byte) 0x31;

        buf[comLen++] = (byte) 0x00;
        buf[comLen++] = (byte) 0x00;
        buf[comLen++] = (byte) 0x00;

        String destIP = SharedPreferencesTool.getString(Constants.UPLOAD_ACCESS_CONTROL_FILE_IP, "10.0.0.1");
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Reply form sent to Constants.PCIP with only the type and serial, length 5.
     */
    public static void sendFileStartReplay(FileDataBean fileData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) NETWORKUPDATE_FUNCTION, (byte) COM_SEND_START_REPLAY);

        buf[comLen++] = (byte) 0x05;
        buf[comLen++] = (byte) 0x00;

        buf[comLen++] = (byte) (fileData.getFileType());

        int fileno = fileData.getFileSerialNO();
        buf[comLen++] = (byte) fileno;
        buf[comLen++] = (byte) (fileno >> 8);
        buf[comLen++] = (byte) (fileno >> 16);
        buf[comLen++] = (byte) (fileno >> 24);

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Adds a result byte fixed at 0x01, for length 6.
     */
    public static void sendFileFinishReplay(FileDataBean fileData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) NETWORKUPDATE_FUNCTION, (byte) COM_SEND_FINISH_REPLAY);

        buf[comLen++] = (byte) 0x06;
        buf[comLen++] = (byte) 0x00;

        buf[comLen++] = (byte) (fileData.getFileType());

        int fileno = fileData.getFileSerialNO();
        buf[comLen++] = (byte) fileno;
        buf[comLen++] = (byte) (fileno >> 8);
        buf[comLen++] = (byte) (fileno >> 16);
        buf[comLen++] = (byte) (fileno >> 24);
        //result
        buf[comLen++] = (byte) 0x01;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Length 4: the first two bytes of fileno, the file handle and the total block count.
     */
    public static void sendFilesReplay(byte[] fileno, byte bFileHandle, byte bTotalBlock) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) NETWORKUPDATE_FUNCTION, (byte) COM_SEND_FILES_REPLAY);

        buf[comLen++] = (byte) 0x04;
        buf[comLen++] = (byte) 0x00;

        System.arraycopy(fileno, 0, buf, comLen, 2);
        comLen = comLen + 2;

        buf[comLen++] = (byte) bFileHandle;

        buf[comLen++] = (byte) bTotalBlock;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Chunks skip buildUdpHead: the head, PC address and local address take 22 bytes. Operation,
     * serial (4), file length (4), total packs (2) and pack number (2) then bring the data offset
     * to 35.
     */
    public static void sendFileData(FileDataBean fileData) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        System.arraycopy(publicHead, 0, buf, 0, publicHead.length);
        comLen = publicHead.length;

        byte[] dstAddr = getPCAddress();
        System.arraycopy(dstAddr, 0, buf, comLen, dstAddr.length);
        comLen = comLen + dstAddr.length;

        System.arraycopy(localAddr, 0, buf, comLen, localAddr.length);
        comLen = comLen + localAddr.length;

        int operation = 1;
        // File type 8 switches the operation byte from 1 to 2.
        if (fileData.getFileType() == 8)
            operation = 2;

        buf[comLen++] = (byte) (operation);

        int fileno = fileData.getFileSerialNO();
        buf[comLen++] = (byte) fileno;
        buf[comLen++] = (byte) (fileno >> 8);
        buf[comLen++] = (byte) (fileno >> 16);
        buf[comLen++] = (byte) (fileno >> 24);

        int flen = fileData.getFileLen();
        buf[comLen++] = (byte) flen;
        buf[comLen++] = (byte) (flen >> 8);
        buf[comLen++] = (byte) (flen >> 16);
        buf[comLen++] = (byte) (flen >> 24);

        int totalpack = fileData.getTotalPack();
        buf[comLen++] = (byte) totalpack;
        buf[comLen++] = (byte) (totalpack >> 8);

        int packno = fileData.getCurrentPackNO();
        buf[comLen++] = (byte) packno;
        buf[comLen++] = (byte) (packno >> 8);

        // With no data, only the 35-byte chunk header is sent.
        if (fileData.getData() != null && fileData.getData().length > 0) {
            int data_len = fileData.getPackLen();

            System.arraycopy(fileData.getData(), fileData.getOffset(), buf, comLen, data_len);
            comLen = comLen + fileData.getPackLen();

            // 不足1024字节时补0
            if (data_len < 1024) {
                // Chunks shorter than 1024 bytes are zero-padded to 1024: a 300-byte chunk is
                // followed by 724 zeros, and comLen becomes 35 + 1024 = 1059. Longer chunks are
                // sent as they are and must fit in the 1465 bytes left in the buffer.
                int add_len = 1024 - data_len;
                for (int i = 0; i < add_len; i++) {
                    buf[comLen++] = (byte) 0;
                }
            }
        }

        String destIP = SharedPreferencesTool.getString(Constants.UPLOAD_ACCESS_CONTROL_FILE_IP, "10.0.0.1");
        // Uses FILE_PORT as both source and destination, unlike the control packets.
        sendUdpBean(destIP, FILE_PORT, comLen, buf, FILE_PORT);
    }

    /**
     * The sync senders from here on share one layout: SYNC main function, PC address as target,
     * and buff behind its little-endian length, sent to Constants.PCIP. They differ only in
     * sub-command, and buff may be at most 1458 bytes.
     */
    public static void syncNowReply(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) SYNC_NOW_REPLY);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    public static void syncNowFinishAsk(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) SYNC_NOW_FINISH_ASK);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    public static void sendSyncAllAsk(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) SYNC_ALL_ASK);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    public static void sendSyncCommitAsk(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) SYNC_COMMIT_ASK);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    public static void sendSyncAllFinishAsk(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) SYNC_ALL_FINISH_ASK);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    public static void sendSyncCommitFinishReply(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) SYNC_COMMIT_FINISH_REPLY);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Version check ask, travelling under SYNC with sub-command 0x08.
     */
    public static void sendSyncVersionAsk(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) VERSION_CHECK_ASK);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Version publish reply, using sub-command 0x87 under SYNC.
     */
    public static void sendVersionPublishReply(byte[] buff) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, getPCAddress(), (byte) SYNC, (byte) VERSION_PUBLISH_REPLY);

        int buf_len = buff.length;

        buf[comLen++] = (byte) buf_len;
        buf[comLen++] = (byte) (buf_len >> 8);

        System.arraycopy(buff, 0, buf, comLen, buff.length);
        comLen = comLen + buff.length;

        String destIP = Constants.PCIP;
        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
    }

    /**
     * Sends buff exactly as given, with no header, from source port SYSTEM_CONFIG (8600) to the
     * caller's IP and port.
     */
    public static void sendBuff(String ipAddr, int port, byte[] buff) {
        sendUdpBean(ipAddr, port, buff.length, buff, SYSTEM_CONFIG);
    }

    /**
     * addr is both the header target and the 6-byte payload, sent with sub-command 0x18 under
     * TALKBACK_FUNCTION; the cursor moves by 6 whatever the length of addr.
     */
    public static void sendAnalogConvertRadioAsk(byte[] addr, String destIP) {
        int comLen = 0;
        byte[] buf = new byte[1500];

        comLen = buildUdpHead(buf, addr, (byte) TALKBACK_FUNCTION, (byte) 0x18);

        buf[comLen++] = (byte) (6);
        buf[comLen++] = (byte) (0);

        System.arraycopy(addr, 0, buf, comLen, addr.length);
        comLen += 6;

        sendUdpBean(destIP, COMMON_PORT, comLen, buf, COMMON_PORT);
        LogUtil.d("GVS_Protocol", "sendAnalogConvertRadioAsk...");
    }

    /**
     * Builds the relay address first and returns without sending when it is null, which is the
     * case for an unset relay 2.
     */
    public static void sendUnlockRelayAsk(ControlNumber controlNumber, int times) {
        int comLen = 0;
        byte[] buf = new byte[1500];
        LogUtil.d("GVS_Protocol", "sendUnlockRelayAsk--> ControlNumber " + controlNumber.getNumber() + " controlType " + times);
        byte[] addr = getUnLockRelayAddress(controlNumber);
        if (addr == null) {
            return;
        }
        // Main byte 0x08 with COM_UNLOCK_FOR_ELECTRIC_RELAY_ASK; the one-byte payload is the low
        // byte of times.
        comLen = buildUdpHead(buf, addr, (byte) 0x08, (byte) COM_UNLOCK_FOR_ELECTRIC_RELAY_ASK);

        buf[comLen++] = (byte) (1);
        buf[comLen++] = (byte) (0);

        buf[comLen++] = ((byte) times);

        /*发送控制继电器地址*/
        String doortype = SharedPreferencesTool.getString("doortype", "");
        // The door type is read again to choose how the address becomes an IP: change_IDToIP for
        // an outdoor station, change_IDToIPForUnlockThree for a wall station. Any other door type
        // sends nothing.
        if (doortype.equals("OUTDOORSTATION")) {
            String unlockAddr = ConvertIP.change_IDToIP(addr);


            sendUdpBean(unlockAddr, COMMON_PORT, comLen, buf, COMMON_PORT);
        } else if (doortype.equals("WALLDOORSTATION")) {
            String unlockAddr = ConvertIP.change_IDToIPForUnlockThree(addr);


            sendUdpBean(unlockAddr, COMMON_PORT, comLen, buf, COMMON_PORT);
        }
    }

    /**
     * Drives relay 1, which falls back to the door-number address when no relay number is stored.
     */
    public static void sendUnlockThirdForAsk(int times) {
        sendUnlockRelayAsk(ControlNumber.RELAY_1_NUMBER, times);

    }

    /**
     * Drives relay 2, which is skipped entirely when RELAY_2_NUMBER is unset.
     */
    public static void sendUnlockFiveSixAsk(int times) {
        sendUnlockRelayAsk(ControlNumber.RELAY_2_NUMBER, times);
    }
}
