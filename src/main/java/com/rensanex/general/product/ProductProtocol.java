/*
 * Builds and sends the UDP reply packets of a production-test protocol. Each send method fills a
 * fresh 1500-byte buffer with a 7-byte header: 4 sequence bytes echoed from the caller's seq, a
 * command byte, and a little-endian 16-bit length. It then appends a command-specific payload,
 * patches the length bytes once the payload size is known, and hands the buffer to the shared
 * static UDPService with source port 10000. setUdpServer must run before any send method, because
 * each one dereferences udpService. The constants hold the command codes; most ask codes pair with
 * a reply code one higher, and the batch requests sit at 0x80–0x86.
 */
package com.rensanex.general.product;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.udp.UDPDataBean;
import com.rensanex.general.udp.UDPService;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 产测协议
 */
public class ProductProtocol {
    private static final String TAG = ProductProtocol.class.getSimpleName();
    /**
     * Payload bytes begin at this offset. Replies that carry a result code put it at index 7, so
     * their data starts at 8.
     */
    public static final int PRODUCT_HEAD_LEN = 7; // 0:SEQ_L 1:SEQ_H 2:SEQ_E 3:SEQ_L2 4：CMD 5:LEN_L 6:LEN_H
    /**
     * A single instance shared by every send method and every caller. It stays null until
     * setUdpServer is called, and a send before that throws NullPointerException at the final
     * sendData call.
     */
    public static UDPService udpService = null;
    /**
     * These values go into header index 4. Each reply method below writes one fixed *_REPLY code,
     * except sendProductCommon and sendProductCommonReply, which take the code from the caller.
     */
    public static final byte PRODUCT_CMD_CONNECT_ASK = (byte) 0x00;                     // 产测连接请求
    public static final byte PRODUCT_CMD_CONNECT_REPLY = (byte) 0x01;                     // 产测连接回复
    public static final byte PRODUCT_CMD_HWVERSION_CONFIG_ASK = (byte) 0x02;            // 硬件版本号配置请求
    public static final byte PRODUCT_CMD_HWVERSION_CONFIG_REPLY = (byte) 0x03;            // 硬件版本号配置回复
    public static final byte PRODUCT_CMD_MAC_CONFIG_ASK = (byte) 0x04;                  // MAC配置请求
    public static final byte PRODUCT_CMD_MAC_CONFIG_REPLY = (byte) 0x05;                  // MAC配置回复
    public static final byte PRODUCT_CMD_MAC_READ_ASK = (byte) 0x06;                    // MAC读取请求
    public static final byte PRODUCT_CMD_MAC_READ_REPLY = (byte) 0x07;                    // MAC读取回复
    public static final byte PRODUCT_CMD_VERSION_READ_ASK = (byte) 0x08;                // 版本号读取请求
    public static final byte PRODUCT_CMD_VERSION_READ_REPLY = (byte) 0x09;                // 版本号读取回复
    public static final byte PRODUCT_CMD_RESET_ASK = (byte) 0x0A;                        // 复位请求
    public static final byte PRODUCT_CMD_RESET_REPLY = (byte) 0x0B;                        // 复位回复
    public static final byte PRODUCT_CMD_REBOOT_ASK = (byte) 0x0C;                        // 重启请求
    public static final byte PRODUCT_CMD_REBOOT_REPLY = (byte) 0x0D;                    // 重启回复
    public static final byte PRODUCT_CMD_TESTCONTROL_ASK = (byte) 0x0E;                // 产测控制请求
    public static final byte PRODUCT_CMD_TESTCONTROL_REPLY = (byte) 0x0F;                // 产测控制回复
    public static final byte PRODUCT_CMD_HAND = (byte) 0x10;
    public static final byte PRODUCT_CMD_PRESET_ASK = (byte) 0x11;                        // 预置控制请求
    public static final byte PRODUCT_CMD_PRESET_REPLY = (byte) 0x12;                    // 预置控制回复
    public static final byte PRODUCT_CMD_SEARCH_ASK = (byte) 0x13;                        // 搜索请求
    public static final byte PRODUCT_CMD_SEARCH_REPLY = (byte) 0x14;                    // 搜索回复
    public static final byte PRODUCT_CMD_CUSTOMCMD_ASK = (byte) 0x15;                    // 设备自定义请求
    public static final byte PRODUCT_CMD_CUSTOMCMD_REPLY = (byte) 0x16;                // 设备自定义回复
    public static final byte PRODUCT_CMD_CUSTOMDEAL_ASK = (byte) 0x17;                    // 设备自定义控制请求
    public static final byte PRODUCT_CMD_CUSTOMDEAL_REPLY = (byte) 0x18;                // 设备自定义控制回复
    public static final byte PRODUCT_CMD_SETTIMEOUT_ASK = (byte) 0x19;                    // 超时未进行认证则自动断开
    public static final byte PRODUCT_CMD_HEAD_CONFIG_ASK = (byte) 0x1A;                        // 头云设置请求
    public static final byte PRODUCT_CMD_HEAD_CONFIG_REPLY = (byte) 0x1B;                        // 头云设置回复
    public static final byte PRODUCT_CMD_HEAD_READ_ASK = (byte) 0x1C;                        // 头云读取
    public static final byte PRODUCT_CMD_HEAD_READ_REPLY = (byte) 0x1D;                        // 回复头云读取

    // 批量操作请求
    public static final byte PRODUCT_CMD_BATCHCODE_ASK = (byte) 0x80;                    // 产测码批量写操作请求
    /**
     * Codes of 0x80 and above become negative as Java bytes, so 0x80 is -128. Compare them against
     * raw packet bytes, not against unsigned int values read with & 0xff.
     */
    public static final byte PRODUCT_CMD_BATCHCUSTOMCMD_ASK = (byte) 0x86;                // 设备自定义批量操作控制请求
    public static final byte PRODUCT_CMD_BATCHHWVERSIONCONFIG_ASK = (byte) 0x85;        // 硬件版本号批量配置请求
    public static final byte PRODUCT_CMD_BATCHREBOOT_ASK = (byte) 0x84;                    // 批量重启请求
    public static final byte PRODUCT_CMD_BATCHPRESET_ASK = (byte) 0x83;                // 批量预置请求
    public static final byte PRODUCT_CMD_BATCHRESET_ASK = (byte) 0x82;                    // 批量复位请求
    public static final byte PRODUCT_CMD_AUTOSETROOMNUMBER_ASK = (byte) 0x81;

    /**
     * Sent as the source port on every outgoing packet built in this class.
     */
    public static final int PRODUCT_CMD_PORT = 10000;

    /**
     * Replaces the shared service for all later sends from any caller. No check is made for null.
     */
    public static void setUdpServer(UDPService udpService1) {
        udpService = udpService1;
    }

    /**
     * 产测连接回复
     *
     * @param destIp        回复目标IP
     * @param destPort      回复目标端口
     * @param seq           序列号
     * @param resultCode    结果码
     * @param resultMessage 结果说明
     */
    public static void sendProductConnectReply(String destIp, int destPort, byte[] seq, byte resultCode, String resultMessage)
    {
        // A new buffer is allocated per call, so no packet state survives between sends. The
        // header plus payload must fit in 1500 bytes, or System.arraycopy throws
        // IndexOutOfBoundsException.
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductConnectReply...");
        // seq must hold at least 4 bytes. Only the first 4 are echoed back so the peer can match
        // the reply to its request.
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_CONNECT_REPLY;   // CMD col 5
        buff[5] = (byte) 0;                 // LEN_L col 6
        buff[6] = (byte) 0;                 // LEN_H col 7

        // 7.DATA:0:ERROR/1:SUCCESS/2:FAIL
        // 8.DATA:ID [NGXWW0700001*]
        buff[7] = resultCode;
        // Starts at 8, not PRODUCT_HEAD_LEN, because byte 7 already holds the result code.
        int len = 8;
        try {
            // US-ASCII turns any non-ASCII character into '?', one byte each. A null resultMessage
            // throws NullPointerException here, and the catch does not handle it.
            byte[] serialIdbyte = resultMessage.getBytes("US-ASCII");
            System.arraycopy(serialIdbyte, 0, buff, len, serialIdbyte.length);
            len += serialIdbyte.length;
            // The zero terminator is counted in len, so it is sent as part of the packet.
            buff[len++] = (byte) 0;
        }
        catch(UnsupportedEncodingException e) {
            // If encoding fails, the packet is still sent with len 8, carrying only the header and
            // the result code.
            e.printStackTrace();
        }

        // The length field holds the whole packet size, header included. For the message "OK": 8 +
        // 2 + 1 = 11, written as 0x0B, 0x00.
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        // The full 1500-byte buffer is passed together with len as the packet's byte count.
        udpService.sendData(udpDataBean);
    }

    /**
     * 产测命令回复
     * @param destIp        目标IP
     * @param destPort      目标端口
     * @param seq           序列号
     * @param cmd           回复命令
     * @param resultCode    结果码
     * @param data          可选内容
     * @param dataLen       可选内容长度
     */
    public static void sendProductCommonReply(String destIp, int destPort, byte[] seq, byte cmd, byte resultCode, byte[] data, int dataLen)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductCommonReply..." + cmd);
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = cmd;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7


        // Byte 7 holds the result code, so optional data is appended from 8.
        int len = 8;
        buff[7] = resultCode;

        // With null data, the packet is just header plus result code: len 8, and dataLen is
        // ignored.
        if(data!=null)
        {
            // dataLen must not exceed data.length, nor 1492, the room left in the buffer. A
            // negative dataLen makes arraycopy throw.
            System.arraycopy(data, 0, buff, len, dataLen);
            len += dataLen;
        }

        // Total length again. For example, 3 data bytes give 8 + 3 = 11 (0x0B, 0x00).
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * 产测命令常用
     *
     * @param destIp   目标IP
     * @param destPort 目标端口
     * @param seq      序列号
     * @param cmdType  命令类型
     */
    public static void sendProductCommon(String destIp, int destPort, byte[] seq, byte cmdType)
    {
        byte[] buff = new byte[1500];
        // Sends a header-only packet. No result code or payload is written.
        LogUtil.d(TAG, "sendProductCommon..." + cmdType);
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = cmdType;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        // The length bytes stay 0 here, even though the packet sent is 7 bytes long.
        buff[6] = (byte) 0;    // LEN_H col 7

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        // Only the 7 header bytes are sent.
        udpDataBean.setLen(PRODUCT_HEAD_LEN);

        udpService.sendData(udpDataBean);
    }

    /**
     * 产测命令-读取MAC回复
     *
     * @param destIp   目标IP
     * @param destPort 目标端口
     * @param seq      序列号
     * @param mac      MAC
     */
    public static void sendProductMacReadReply(String destIp, int destPort, byte[] seq, byte[] mac)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductMacReadReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_MAC_READ_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        // Unlike the other replies, no result code is written. The MAC bytes follow the header
        // directly, raw and without a terminator.
        int len = PRODUCT_HEAD_LEN;
        System.arraycopy(mac, 0, buff, len, mac.length);
        len += mac.length;

        // A 6-byte MAC gives len 7 + 6 = 13, written as 0x0D, 0x00.
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * 产测命令-版本号读取回复
     *
     * @param destIp   目标IP
     * @param destPort 目标端口
     * @param seq      序列号
     * @param hareware 硬件版本号
     * @param soft     软件版本号
     * @param bootVer  bootloader版本号
     */
    public static void sendProductVersionReadReply(String destIp, int destPort, byte[] seq, String hareware, String soft, String bootVer)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductVersionReadReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_VERSION_READ_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        // Payload layout: hardware, software and bootloader versions in ASCII, joined by ';' and
        // ended with a single 0.
        int len = PRODUCT_HEAD_LEN;
        try {
            // 硬件版本号
            byte[] versionByte = hareware.getBytes("US-ASCII");
            System.arraycopy(versionByte, 0, buff, len, versionByte.length);
            len += versionByte.length;
            // ';' separates the fields. A version string that itself contains ';' would shift the
            // fields as a reader splits them.
            buff[len++] = (byte) ';';

            // 软件版本号
            versionByte = soft.getBytes("US-ASCII");
            System.arraycopy(versionByte, 0, buff, len, versionByte.length);
            len += versionByte.length;
            buff[len++] = (byte) ';';

            // bootloader版本号
            versionByte = bootVer.getBytes("US-ASCII");
            System.arraycopy(versionByte, 0, buff, len, versionByte.length);
            len += versionByte.length;
            buff[len++] = (byte) 0;
        }
        catch(UnsupportedEncodingException e){
            // An exception partway through leaves len at the last complete field, and the packet
            // is still sent.
            e.printStackTrace();
        }

        // Here the length field counts only the bytes after the header. For "H1", "S2", "B3":
        // payload 2+1+2+1+2+1 = 9, len is 16, and the field is 0x09, 0x00.
        buff[5] = (byte) ((len-PRODUCT_HEAD_LEN) & 0xff);
        buff[6] = (byte) ((len-PRODUCT_HEAD_LEN) >> 8 & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * 产测命令-测试控制回复
     *
     * @param destIp   目标IP
     * @param destPort 目标端口
     * @param seq      序列号
     * @param func     测试功能
     * @param result   命令结果
     * @param flag     预留标志
     * @param info     测试结果
     */
    public static void sendProductTestControlReply(String destIp, int destPort, byte[] seq, byte func, byte result, byte flag, String info)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductTestControlReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_TESTCONTROL_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        int len = PRODUCT_HEAD_LEN;
        // The three single-byte fields go at indexes 7, 8 and 9, in the order func, result, flag.
        buff[len++] = func;
        buff[len++] = result;
        buff[len++] = flag;
        try {
            byte[] infoByte = info.getBytes("US-ASCII");
            // One byte gives the info length, excluding the terminator. The cast keeps only the
            // low 8 bits, so 300 bytes of info would be announced as 44.
            buff[len++] = (byte) infoByte.length;
            System.arraycopy(infoByte, 0, buff, len, infoByte.length);
            len += infoByte.length;
            buff[len++] = (byte) 0;
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // The field is the total length. For info "PASS": 7 + 3 + 1 + 4 + 1 = 16.
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * 搜索命令回复
     * @param destIp     目标IP
     * @param destPort   目标端口
     * @param seq        序列号
     * @param serverName 服务名称
     */
    public static void sendProductSearchReply(String destIp, int destPort, byte[] seq, String serverName)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductSearchReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_SEARCH_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7


        int len = PRODUCT_HEAD_LEN;
        try
        {
            // GBK, not ASCII, so Chinese characters survive as two bytes each. The terminator
            // follows the byte count, not the character count.
            byte[] serverNamebyte = serverName.getBytes("GBK");
            System.arraycopy(serverNamebyte, 0, buff, len, serverNamebyte.length);
            len += serverNamebyte.length;
            buff[len++] = (byte) 0;
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Total length. A 5-byte encoded name gives 7 + 5 + 1 = 13.
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * 设备自定义回复
     * @param destIp        目标IP
     * @param destPort      目标端口
     * @param seq           序列号
     * @param customCmdList 自定义命令列表
     */
    public static void sendProductCustomCmdReply(String destIp, int destPort, byte[] seq, List<CustomCmd> customCmdList)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductCustomCmdReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_CUSTOMCMD_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        int len = PRODUCT_HEAD_LEN;
        // A constant 1 is always written as the first payload byte, ahead of the command list.
        buff[len++] = (byte) 1;
        try
        {
            // 命令之间以';'分隔，最后以0结尾
            byte[] customCmdByte;
            // With an empty list the loop writes nothing, so the packet ends after the constant
            // byte at len 8 with no terminator.
            for(int i = 0; i<customCmdList.size(); i++)
            {
                // Each entry's command string is encoded as GBK. A null list, entry or command
                // string throws NullPointerException, which the catch does not handle.
                customCmdByte = customCmdList.get(i).getCmd().getBytes("GBK");
                System.arraycopy(customCmdByte, 0, buff, len, customCmdByte.length);
                len += customCmdByte.length;

                // Every command except the last is followed by ';', and the last by 0. For
                // ["A","BC"]: 01 'A' ';' 'B' 'C' 00, so len = 7 + 1 + 1 + 1 + 2 + 1 = 13.
                if(i!=customCmdList.size()-1)
                    buff[len++] = (byte) ';';
                else
                    buff[len++] = (byte) 0;
            }
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // The field is the total length, header included.
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * 设备自定义控制回复
     * @param destIp   目标IP
     * @param destPort 目标端口
     * @param seq      序列号
     * @param result   结果码
     * @param info     结果说明
     */
    public static void sendProductCoustomDealReply(String destIp, int destPort, byte[] seq, byte result, String info)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductCoustomDealReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_CUSTOMDEAL_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        int len = PRODUCT_HEAD_LEN;
        // The result byte comes first at index 7, then the GBK info text and a 0 terminator.
        buff[len++] = result;
        try
        {
            byte[] infoByte = info.getBytes("GBK");
            System.arraycopy(infoByte, 0, buff, len, infoByte.length);
            len += infoByte.length;
            buff[len++] = (byte) 0;
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Total length. Info encoding to 4 bytes gives 7 + 1 + 4 + 1 = 13.
        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * Sends a HEAD_CONFIG_REPLY packet made of the header, one result byte, then the hccmd bytes
     * copied raw with no terminator. The length field holds the total size, so 5 hccmd bytes give
     * 7 + 1 + 5 = 13. A null hccmd throws NullPointerException before anything is sent.
     */
    public static void sendProductHeadConfigReply(String destIp, int destPort, byte[] seq, byte result, byte[] hccmd)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductHeadConfigReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_HEAD_CONFIG_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        int len = PRODUCT_HEAD_LEN;
        buff[len++] = result;
        // hccmd must fit in the remaining 1492 bytes, or arraycopy throws and nothing is sent.
        System.arraycopy(hccmd, 0, buff, len, hccmd.length);
        len += hccmd.length;

        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        udpService.sendData(udpDataBean);
    }

    /**
     * Same layout as sendProductHeadConfigReply but with the HEAD_READ_REPLY code: the header, one
     * result byte, then hrcmd copied raw with no terminator. The length field holds the total
     * size, so an empty hrcmd gives 8.
     */
    public static void sendProductHeadReadReply(String destIp, int destPort, byte[] seq, byte result, byte[] hrcmd)
    {
        byte[] buff = new byte[1500];
        LogUtil.d(TAG, "sendProductHeadReadReply...");
        System.arraycopy(seq, 0, buff, 0, 4);
        buff[4] = PRODUCT_CMD_HEAD_READ_REPLY;   // CMD col 5
        buff[5] = (byte) 0;    // LEN_L col 6
        buff[6] = (byte) 0;    // LEN_H col 7

        int len = PRODUCT_HEAD_LEN;
        buff[len++] = result;
        // hrcmd is copied whole, so its length alone decides how many bytes follow the result
        // code. It must fit in the remaining 1492 bytes.
        System.arraycopy(hrcmd, 0, buff, len, hrcmd.length);
        len += hrcmd.length;

        buff[5] = (byte) (len & 0xff);
        buff[6] = (byte) ((len >> 8) & 0xff);

        UDPDataBean udpDataBean = new UDPDataBean();
        udpDataBean.setDestIp(destIp);
        udpDataBean.setDestPort(destPort);
        udpDataBean.setModuleName(ProductManage.MODULE_NAME);
        udpDataBean.setSrcPort(PRODUCT_CMD_PORT);
        udpDataBean.setSrcIp(null);
        udpDataBean.setBuff(buff);
        udpDataBean.setLen(len);

        // The packet goes out through the shared udpService, which must already be set.
        udpService.sendData(udpDataBean);
    }
}
