/*
 * Builds and sends the binary datagrams of a firmware update exchange, with one method per request
 * or reply of the management, protocol-sync and file-transfer services. Each sender fills a fresh
 * 1500-byte array and starts it with the 16-byte header from buildUpdateComHead. It then appends
 * fixed-width and NUL-terminated body fields, writes the finished size into header bytes 14-15,
 * and passes the array and size to the instance's UpdateConnect. Nine of the fifteen senders put
 * an 8-byte random value and its GVS_Encrypt.UDP_Encrypt output right after the header. Management
 * and protocol-sync senders read address and model from the held UpdateDevInfo; multi-byte
 * integers go out low byte first.
 */
package com.rensanex.general.update;

import com.rensanex.general.encrypt.GVS_Encrypt;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class UpdateProtocol {
    private static final String TAG = UpdateProtocol.class.getSimpleName();

    /**
     * keyEncrypt XORs header bytes 0-5 against this table one position at a time, so it must hold
     * exactly six entries to match that loop.
     */
    private final byte[] cipherCode = {0x47, 0x56, 0x53, 0x47, 0x56, 0x53};

    /**
     * Every sender ends with sendData(ip, port, array, size), passing the whole 1500-byte array
     * plus the count of bytes actually filled; a null here surfaces as a NullPointerException only
     * at that final call, after the packet is built.
     */
    private UpdateConnect connect = null;
    /**
     * Supplies the 6-byte address (getAddr) and the model string (getDevModel) for the management
     * and protocol-sync senders; getAddr must return at least 6 bytes or System.arraycopy throws
     * before anything is sent.
     */
    private UpdateDevInfo updateDevInfo = null;

    public static final String SDP_SOFTWARE = "SOFTWAREVER";
    public static final String SDP_HARDWARE = "HARDWAREVER";
    public static final String SDP_MAC = "MACADDR";
    public static final String SDP_SECCODE = "IDENTIFYCODE";
    public static final String SDP_MCU = "MCUVER";
    public static final String SDP_TRANS_PROTOCOL = "TRANS_PROTOCOL";
    public static final String SDP_CONCURRENCY = "CONCURRENCY";
    public static final String SDP_MODE = "TRANSPORT";
    public static final String SDP_TIME_OUT = "TIMEOUT";
    public static final String SDP_RESEND_DELAY = "RESENDTIME";
    public static final String SDP_PACK_SIZE = "PACKSIZE";
    public static final String SDP_PROTOCOL = "PROTOCOL";
    public static final String SDP_PORT = "PORT";
    public static final String SDP_ACCOUNT = "ACCOUNT";
    public static final String SDP_PASSWORD = "PASSWORD";

    // 固件管理服务命令
    public static final int CMD_UPDATE_SEARCH = (0x01);
    /**
     * This reply code ORs 0x80 into its request code, 0x01 | 0x80 = 0x81; the small request
     * numbers recur across the groups below, so the service code in header byte 4 is what tells a
     * management command from a file-transfer one.
     */
    public static final int CMD_UPDATE_SEARCH_R = (CMD_UPDATE_SEARCH | 0x80);
    public static final int CMD_UPDATE_READVERSION = (0x02);
    public static final int CMD_UPDATE_READVERSION_R = (CMD_UPDATE_READVERSION | 0x80);
    public static final int CMD_UPDATE_RELEASE = (0x03);
    public static final int CMD_UPDATE_RELEASE_R = (CMD_UPDATE_RELEASE | 0x80);
    public static final int CMD_UPDATE_ADDDIR = (0x02);
    public static final int CMD_UPDATE_ADDDIR_R = (CMD_UPDATE_ADDDIR | 0x80);
    public static final int CMD_UPDATE_DELETEDIR = (0x03);
    public static final int CMD_UPDATE_DELETEDIR_R = (CMD_UPDATE_DELETEDIR | 0x80);
    public static final int CMD_UPDATE_REFRESHDIR = (0x01);
    public static final int CMD_UPDATE_REFRESHDIR_R = (CMD_UPDATE_REFRESHDIR);
    public static final int CMD_UPDATE_CHECK = (0x04);
    public static final int CMD_UPDATE_CHECK_R = (CMD_UPDATE_CHECK | 0x80);
    public static final int CMD_UPDATE_ASK = (0x05);
    public static final int CMD_UPDATE_REPLY = (CMD_UPDATE_ASK | 0x80);
    public static final int CMD_UPDATE_END = (0x06);
    public static final int CMD_UPDATE_END_R = (CMD_UPDATE_END | 0x80);

    // 协议传输命令
    public static final int CMD_UPDATE_PROTOCOL = (0x01);
    /**
     * Same pattern: 0x01 | 0x80 gives 0x81 for the protocol-sync reply.
     */
    public static final int CMD_UPDATE_PROTOCOL_R = (CMD_UPDATE_PROTOCOL | (0x80));

    // 文件传输命令
    public static final int CMD_UPDATE_FILE_ASK = 0x01;
    /**
     * The file-transfer senders below send these codes under service FUN_UPDATE_TRANSFER (0x84),
     * not FUN_UPDATE_FILE; FILE_REPLY is 0x81, FILEEND_R 0x82 and FILESTREAM_R 0x83.
     */
    public static final int CMD_UPDATE_FILE_REPLY = (CMD_UPDATE_FILE_ASK | (0x80));
    public static final int CMD_UPDATE_FILESTREAM = 0x03;
    public static final int CMD_UPDATE_FILESTREAM_R = (CMD_UPDATE_FILESTREAM | (0x80));
    public static final int CMD_UPDATE_FILEEND = 0x02;
    public static final int CMD_UPDATE_FILEEND_R = (CMD_UPDATE_FILEEND | (0x80));

    // 固件管理服务
    public static final int FUN_UPDATE_MANAGE = 0x81;
    // 协议同步服务
    public static final int FUN_UPDATE_PROTOCOL = 0x82;
    // 文件传输服务
    public static final int FUN_UPDATE_FILE = 0x83;
    // 文件传输服务
    public static final int FUN_UPDATE_TRANSFER = 0x84;

    // 默认设备型号
    public static final String DEV_MODEL_DEFAULT = "ALLOF";

    // 默认安全码
    public static final String SEC_CODE_DEFAULT = "ALLOF";

    // 设备型号长度
    private static final int DEV_MODEL_LEN = 50;

    /**
     * Stores both collaborators as given with no null check; a null UpdateDevInfo fails with
     * NullPointerException on the first sender that reads the address, and a null connection fails
     * at sendData.
     */
    public UpdateProtocol(UpdateConnect connect, UpdateDevInfo devInfo) {
        this.connect = connect;
        this.updateDevInfo = devInfo;
    }

    /**
     * Later sender calls read address and model from the object passed here, so packets built
     * after this call carry the new device's data.
     */
    public void setUpdateDevInfo(UpdateDevInfo devInfo){
        this.updateDevInfo = devInfo;
    }

    // 密钥生成
    public int keyEncrypt(byte[] bPlainCode, int nOffset, byte[] bCipherCode) {
        // Derives an 8-byte block from six input bytes starting at nOffset: bytes 0-5 are the
        // input XORed with cipherCode, byte 6 is the input's byte sum and byte 7 the sum of output
        // bytes 0-6, each wrapping modulo 256 because compound assignment to a byte narrows. For
        // input 01 02 03 04 81 85 the signed sum is 1+2+3+4-127-123 = -240, stored as 0x10.
        // bPlainCode needs nOffset+6 bytes, bCipherCode at least 8, and the method always returns
        // 0.
        int i = 0;

        for (i = 0; i < 6; i++) {
            bCipherCode[i] = (byte) (bPlainCode[i + nOffset] ^ cipherCode[i]);
        }

        bCipherCode[6] = 0x00;
        for (i = 0; i < 6; i++) {
            bCipherCode[6] += bPlainCode[i + nOffset];
        }

        // Byte 7 includes byte 6 in its sum, so it has to be computed after the loop above has
        // finished byte 6.
        bCipherCode[7] = 0;
        for (i = 0; i < 7; i++) {
            bCipherCode[7] += bCipherCode[i];
        }

        return 0;
    }

    // 构建请求通用包头(固定16字节)
    public int buildUpdateComHead(byte[] bPackage, byte[] bDevID, int nCmdFilter, int nCmd) {
        // Lays out header bytes 0-15 as device ID 0-3, service code 4, command 5, key block 6-13
        // and size 14-15. ID, service and command must be written before keyEncrypt runs because
        // it reads bytes 0-5 of this same array. Only the low byte of nCmdFilter and nCmd is kept,
        // and bDevID must have at least 4 bytes.
        byte[] bTmpPackage = new byte[8];

        System.arraycopy(bDevID, 0, bPackage, 0, 4);
        bPackage[4] = (byte) (nCmdFilter & 0xFF);
        bPackage[5] = (byte) (nCmd & 0xFF);
        // The key block is built in a scratch array and copied in afterwards, so keyEncrypt never
        // writes over bytes 0-5 while still reading them.
        keyEncrypt(bPackage, 0, bTmpPackage);
        System.arraycopy(bTmpPackage, 0, bPackage, 6, 8);
        // Size is zeroed as a placeholder; every sender overwrites bytes 14-15 once its body is
        // complete, and the returned 16 doubles as the offset where the body starts.
        bPackage[14] = 0;
        bPackage[15] = 0;

        return 16;
    }

    // 发送设备搜索应答
    public void sendUpdateSearchReply(String serverIP,
                                      int port,
                                      byte[] bDevID,
                                      String version){
        // Body is the address at 16-21, a 50-byte model field at 22-71, then version plus NUL. For
        // model "AB12" and version "1.0": model ends at 26, NUL makes 27, skipping 45 padding
        // bytes gives 72, version fills 72-74, NUL at 75, size 76 = 0x4C.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_SEARCH_R);

        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);
        // The offset advances past the 6 address bytes, so the model field starts at 22 and the
        // address stays intact.
        nPacketSize += 6;

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes("US-ASCII");
            // A model of 50 or more bytes leaves no room for its terminator inside the fixed
            // field, so the method returns without sending anything and without any report to the
            // caller.
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            // The skipped padding bytes stay zero because Java zero-fills a new array, which keeps
            // the version field exactly 50 bytes after the model field's start whatever the model
            // length.
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            // Version has no length or null check: it must fit in the rest of the 1500-byte array
            // or arraycopy throws IndexOutOfBoundsException, and null throws NullPointerException.
            temp = version.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch, which drops
            // the packet, is not expected to run.
            e.printStackTrace();
            return;
        }

        // Size counts the 16 header bytes plus the body, low byte first; with a 1500-byte array it
        // never needs more than these two bytes.
        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 发送设备版本应答
    public void sendUpdateReadVersionReply(String serverIP,
                                           int port,
                                           byte[] bDevID,
                                           String version){
        // Same field sequence as the search reply under CMD_UPDATE_READVERSION_R, but the offset
        // is left at 16 after the address copy, so the model field starts at 16; with model "AB12"
        // and version "1.0" the size is 16 + 50 + 4 = 70.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_READVERSION_R);

        // 设备型号与地址写在同一偏移处
        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            // A model of 50 or more bytes ends the method without sending.
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            temp = version.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 查询更新请求
    public void sendUpdateCheckAsk(String serverIP,
                                   int port,
                                   byte[] bDevID,
                                   String version){
        // Same layout and size as the read-version reply, sent as request CMD_UPDATE_CHECK (0x04);
        // model "AB12" with version "1.0" again gives 70 bytes.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_CHECK);

        // 设备型号与地址写在同一偏移处
        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            temp = version.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 自动升级请求
    public void sendUpdateAsk(String serverIP,
                              int port,
                              byte[] bDevID,
                              String version){
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        // A new java.util.Random is created on every call, so each packet carries its own freshly
        // drawn 8-byte value.
        Random random = new Random();

        // After the header, random bytes fill 16-23 and their UDP_Encrypt result 24-31; the
        // address copy at 32 leaves the offset there, so the model field spans 32-81 and the
        // version starts at 82. Model "AB12" with version "1.0" gives 86 bytes.
        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_ASK);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        // The raw value and its encrypted form go out side by side, so both must come from the
        // same 8 bytes; refilling bDevNum after the encrypt call would make the two fields
        // disagree.
        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        // 设备型号与地址写在同一偏移处
        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            // Same 50-byte model limit; an oversized model sends nothing.
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            temp = version.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    /**
     * 自动升级应答
     *
     * @param serverIP   服务器地址
     * @param port       服务器端口
     * @param bDevID     设备认证ID
     * @param nermitFlag 升级权限标志
     * @param path       升级模块的路径，可为null
     */
    public void sendUpdateReply(String serverIP,
                                int port,
                                byte[] bDevID,
                                byte nermitFlag,
                                String path){
        // Layout is random 16-23, encrypted 24-31, address 32-37, model 38-87, nermitFlag at 88,
        // then path plus NUL when given. With path null the size is 89; with "/fw" it is 89 + 3 +
        // 1 = 93.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_REPLY);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);
        // Unlike sendUpdateAsk, the offset moves past the address here, which shifts the model
        // field to 38-87.
        nPacketSize += 6;

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);
            // The flag sits right after the padded model field, so its offset is fixed at 88
            // whatever the model length.
            bPacket[nPacketSize++] = nermitFlag;

            // A null path ends the packet after the flag; an empty path still adds a lone NUL,
            // giving 90 bytes.
            if(path != null) {
                temp = path.getBytes("US-ASCII");

                System.arraycopy(temp, 0, bPacket, nPacketSize,
                        temp.length);
                nPacketSize += temp.length;
                bPacket[nPacketSize++] = 0x00;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 自动升级结束请求
    public void sendUpdateEndAsk(String serverIP,
                                 int port,
                                 byte[] bDevID,
                                 byte updateReuslt,
                                 String version){
        // Same layout as sendUpdateReply, with updateReuslt at 88 and an optional version string
        // in place of the path.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_END);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);
        nPacketSize += 6;

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            // The result byte lands at 88 because the model field above is always padded out to
            // its full 50 bytes.
            bPacket[nPacketSize++] = updateReuslt;

            // With version null the packet stops at 89 bytes; "2.0" makes it 89 + 3 + 1 = 93.
            if(version != null) {
                temp = version.getBytes("US-ASCII");
                System.arraycopy(temp, 0, bPacket, nPacketSize,
                        temp.length);
                nPacketSize += temp.length;
                bPacket[nPacketSize++] = 0x00;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    /**
     * 固件管理服务-自动升级结束应答
     *
     * @param serverIP    服务器IP
     * @param port        服务器端口
     * @param bDevID      设备认证ID
     * @param reserved    保留位
     * @param serverAddr  文件传输服务器，可为null
     */
    public void sendUpdateEndReply(String serverIP,
                                   int port,
                                   byte[] bDevID,
                                   byte reserved,
                                   String serverAddr){
        // Same layout as sendUpdateEndAsk under reply code CMD_UPDATE_END_R (0x86): reserved at
        // 88, then serverAddr plus NUL when it is not null.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_MANAGE,
                CMD_UPDATE_END_R);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);
        nPacketSize += 6;

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            bPacket[nPacketSize++] = reserved;

            if(serverAddr != null) {
                temp = serverAddr.getBytes("US-ASCII");
                System.arraycopy(temp, 0, bPacket, nPacketSize,
                        temp.length);
                nPacketSize += temp.length;
                bPacket[nPacketSize++] = 0x00;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 发送协议同步请求
    public void sendUpdateProtocolAsk(String serverIP,
                                      int port,
                                      byte[] bDevID,
                                      String version){
        // Same body as the search reply, address 16-21, model 22-71, then version plus NUL, but
        // under service FUN_UPDATE_PROTOCOL with request code 0x01.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_PROTOCOL,
                CMD_UPDATE_PROTOCOL);

        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);
        nPacketSize += 6;

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            temp = version.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 发送协议同步应答
    public void sendUpdateProtocolReply(String serverIP,
                                        int port,
                                        byte[] bDevID,
                                        String path){
        // Same layout as sendUpdateProtocolAsk with the path in the version slot; path is not
        // null-checked, so null throws NullPointerException before anything is sent.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_PROTOCOL,
                CMD_UPDATE_PROTOCOL_R);

        System.arraycopy(updateDevInfo.getAddr(), 0, bPacket,
                nPacketSize, 6);
        nPacketSize += 6;

        try {
            byte temp[] = updateDevInfo.getDevModel().getBytes(
                    "US-ASCII");
            if (temp.length >= DEV_MODEL_LEN){
                return;
            }

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize] = 0x00;
            nPacketSize += 1;
            nPacketSize += (DEV_MODEL_LEN - temp.length - 1);

            temp = path.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 文件传输请求
    public void sendUpdateFileAsk(String serverIP,
                                  int port,
                                  byte[] bDevID,
                                  byte[] transID,
                                  int packetSize,
                                  byte transProtocol,
                                  String path,
                                  int type){
        // No device info is used: random 16-23, encrypted 24-31, transID 32-33, transProtocol 34,
        // packetSize 35-36, type 37-40, path plus NUL from 41. With path "/a.bin" the size is 41 +
        // 6 + 1 = 48.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_TRANSFER,
                CMD_UPDATE_FILE_ASK);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        // transID must hold at least 2 bytes; only its first two are sent.
        System.arraycopy(transID, 0, bPacket, nPacketSize, 2);
        nPacketSize += 2;

        bPacket[nPacketSize++] = transProtocol;
        // Only the low 16 bits of packetSize are sent: 70000 (0x11170) goes out as 0x70, 0x11 and
        // reads back as 4464.
        bPacket[nPacketSize++] = (byte) (packetSize & 0xFF);
        bPacket[nPacketSize++] = (byte) ((packetSize >> 8) & 0xFF);

        // type keeps all 32 bits, low byte first.
        bPacket[nPacketSize++] = (byte) (type & 0xFF);                  // 文件分区
        bPacket[nPacketSize++] = (byte) ((type >> 8) & 0xFF);           // 文件分区
        bPacket[nPacketSize++] = (byte) ((type >> 16) & 0xFF);          // 文件分区
        bPacket[nPacketSize++] = (byte) ((type >> 24) & 0xFF);          // 文件分区

        try {
            // Path has no null or length check: null throws NullPointerException and anything over
            // 1458 bytes (1500 - 41 - 1) overflows the array.
            byte temp[] = path.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 文件传输应答
    public void sendUpdateFileReply(String serverIP,
                                    int port,
                                    byte[] bDevID,
                                    byte[] transID,
                                    int packetSize,
                                    byte maxstream,
                                    int maxSize,
                                    byte transProtocol,
                                    String path){
        // Field order differs from sendUpdateFileAsk: random 16-31, transID 32-33, packetSize
        // 34-35 before transProtocol 36, then maxstream 37, maxSize 38-41 low byte first, and path
        // plus NUL from 42; "/a.bin" gives 49 bytes.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_TRANSFER,
                CMD_UPDATE_FILE_REPLY);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(transID, 0, bPacket, nPacketSize, 2);
        nPacketSize += 2;

        // packetSize is cut to its low 16 bits, as in the request.
        bPacket[nPacketSize++] = (byte) (packetSize & 0xFF);
        bPacket[nPacketSize++] = (byte) ((packetSize >> 8) & 0xFF);

        bPacket[nPacketSize++] = transProtocol;
        bPacket[nPacketSize++] = maxstream;

        bPacket[nPacketSize++] = (byte) (maxSize & 0xFF);           // 最大缓存
        bPacket[nPacketSize++] = (byte) ((maxSize >> 8) & 0xFF);    // 最大缓存
        bPacket[nPacketSize++] = (byte) ((maxSize >> 16) & 0xFF);   // 最大缓存
        bPacket[nPacketSize++] = (byte) ((maxSize >> 24) & 0xFF);   // 最大缓存

        try {
            byte temp[] = path.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 发送文件流请求包
    public void sendUpdateStreamAsk(String serverIP,
                                    int port,
                                    byte[] bDevID,
                                    byte[] transID,
                                    long startPos,
                                    long readSize){
        // No random prefix: transID 16-17, startPos 18-21, readSize 22-25, so every packet is
        // exactly 26 bytes (0x1A, 0x00 in the size field).
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_TRANSFER,
                CMD_UPDATE_FILESTREAM);

        System.arraycopy(transID, 0, bPacket, nPacketSize, 2);
        nPacketSize += 2;

        // startPos and readSize are longs, but only their low 32 bits are written; 0x100000010 is
        // sent as 0x10, 0x00, 0x00, 0x00.
        bPacket[nPacketSize++] = (byte) (startPos & 0xFF);              // 起始地址
        bPacket[nPacketSize++] = (byte) ((startPos >> 8) & 0xFF);       // 起始地址
        bPacket[nPacketSize++] = (byte) ((startPos >> 16) & 0xFF);      // 起始地址
        bPacket[nPacketSize++] = (byte) ((startPos >> 24) & 0xFF);      // 起始地址

        bPacket[nPacketSize++] = (byte) (readSize & 0xFF);              // 读取长度
        bPacket[nPacketSize++] = (byte) ((readSize >> 8) & 0xFF);       // 读取长度
        bPacket[nPacketSize++] = (byte) ((readSize >> 16) & 0xFF);      // 读取长度
        bPacket[nPacketSize++] = (byte) ((readSize >> 24) & 0xFF);      // 读取长度

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 发送文件流应答包
    public void sendUpdateStreamReply(String serverIP,
                                      int port,
                                      byte[] bDevID,
                                      byte[] transID,
                                      int packetSize,
                                      int dataSize,
                                      byte cmdResult,
                                      byte[] fileData){
        // Layout is random 16-31, transID 32-33, cmdResult 34, packetSize 35-38, dataSize 39-42,
        // then dataSize bytes of fileData from 43. dataSize 1024 gives 1067 = 0x042B, written as
        // 0x2B, 0x04.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_TRANSFER,
                CMD_UPDATE_FILESTREAM_R);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(transID, 0, bPacket, nPacketSize, 2);
        nPacketSize += 2;

        bPacket[nPacketSize++] = cmdResult;

        bPacket[nPacketSize++] = (byte) (packetSize & 0xFF);              // 起始地址
        bPacket[nPacketSize++] = (byte) ((packetSize >> 8) & 0xFF);       // 起始地址
        bPacket[nPacketSize++] = (byte) ((packetSize >> 16) & 0xFF);      // 起始地址
        bPacket[nPacketSize++] = (byte) ((packetSize >> 24) & 0xFF);      // 起始地址

        bPacket[nPacketSize++] = (byte) (dataSize & 0xFF);              // 读取长度
        bPacket[nPacketSize++] = (byte) ((dataSize >> 8) & 0xFF);       // 读取长度
        bPacket[nPacketSize++] = (byte) ((dataSize >> 16) & 0xFF);      // 读取长度
        bPacket[nPacketSize++] = (byte) ((dataSize >> 24) & 0xFF);      // 读取长度

        // Copies from index 0 of fileData, so the chunk must start there. dataSize above 1457
        // (1500 - 43), negative, or larger than fileData makes arraycopy throw before sending.
        System.arraycopy(fileData, 0, bPacket, nPacketSize, dataSize);
        nPacketSize += dataSize;

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 文件传输结束请求
    public void sendUpdateFileEndAsk(String serverIP,
                                     int port,
                                     byte[] bDevID,
                                     byte[] transID,
                                     byte trantProtocol,
                                     byte cmdResult,
                                     int reserved){
        // Random 16-31, transID 32-33, trantProtocol 34, cmdResult 35, reserved 36-39 low byte
        // first, so the packet is always 40 bytes.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_TRANSFER,
                CMD_UPDATE_FILEEND);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(transID, 0, bPacket, nPacketSize, 2);
        nPacketSize += 2;

        bPacket[nPacketSize++] = trantProtocol;
        bPacket[nPacketSize++] = cmdResult;

        bPacket[nPacketSize++] = (byte) (reserved & 0xFF);              // 预留
        bPacket[nPacketSize++] = (byte) ((reserved >> 8) & 0xFF);       // 预留
        bPacket[nPacketSize++] = (byte) ((reserved >> 16) & 0xFF);      // 预留
        bPacket[nPacketSize++] = (byte) ((reserved >> 24) & 0xFF);      // 预留

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }

    // 文件传输结束应答
    public void sendUpdateFileEndReply(String serverIP,
                                       int port,
                                       byte[] bDevID,
                                       byte[] transID,
                                       byte trantProtocol,
                                       byte cmdResult,
                                       int reserved,
                                       String version){
        // Same first 40 bytes as sendUpdateFileEndAsk under CMD_UPDATE_FILEEND_R, then version
        // plus NUL; "2.1" gives 44 bytes.
        byte[] bPacket = new byte[1500];
        int nPacketSize = 0;
        Random random = new Random();

        nPacketSize = buildUpdateComHead(bPacket, bDevID,
                FUN_UPDATE_TRANSFER,
                CMD_UPDATE_FILEEND_R);

        // 生成随机数
        byte[] bDevNum = new byte[8];
        byte[] bDevNumEnc = new byte[8];
        random.nextBytes(bDevNum);

        // 对随机数进行加密
        GVS_Encrypt.UDP_Encrypt(bDevNum, bDevNumEnc);

        System.arraycopy(bDevNum, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(bDevNumEnc, 0, bPacket, nPacketSize, 8);
        nPacketSize += 8;

        System.arraycopy(transID, 0, bPacket, nPacketSize, 2);
        nPacketSize += 2;

        bPacket[nPacketSize++] = trantProtocol;
        bPacket[nPacketSize++] = cmdResult;

        bPacket[nPacketSize++] = (byte) (reserved & 0xFF);              // 预留
        bPacket[nPacketSize++] = (byte) ((reserved >> 8) & 0xFF);       // 预留
        bPacket[nPacketSize++] = (byte) ((reserved >> 16) & 0xFF);      // 预留
        bPacket[nPacketSize++] = (byte) ((reserved >> 24) & 0xFF);      // 预留

        try {
            // Version is not null-checked here, unlike sendUpdateEndAsk, so null throws
            // NullPointerException before sending.
            byte temp[] = version.getBytes("US-ASCII");

            System.arraycopy(temp, 0, bPacket, nPacketSize,
                    temp.length);
            nPacketSize += temp.length;
            bPacket[nPacketSize++] = 0x00;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        bPacket[14] = (byte) (nPacketSize & 0xFF);
        bPacket[15] = (byte) ((nPacketSize >> 8) & 0xFF);

        connect.sendData(serverIP, port, bPacket, nPacketSize);
    }
}
