package com.rensanex.general.utils;

/**
 * 数值转换工具: 十六进制字符串、字节数组与整数之间的转换.
 * 协议(GVS/UDP、升级、文件上传)中的多字节整数均为小端(低字节在前);
 * 只有 bytes2Int 按大端(卡拷贝的TCP文件长度)解析.
 */
public class ChangNumUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 十六进制字符串转字节数组, 奇数长度时前面补0("1"->{0x01}, "304"->{0x03,0x04})
     *
     * @return 含非十六进制字符时返回null
     */
    public static byte[] hexStr2Bytes(String src) {
        if (src == null) {
            return null;
        }
        String hex = src.trim();
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            ret[i] = (byte) ((high << 4) | low);
        }
        return ret;
    }

    /**
     * 字节数组转大写十六进制字符串, 每个字节之间插入分隔符(如MAC用":")
     */
    public static String byte2HexStr(byte[] b, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 整数转大写十六进制字符串, 不足len位时前面补0
     */
    public static String int2HexStr(int value, int len) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(value).toUpperCase());
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 比较两个数组从各自偏移开始的len个字节是否相同
     */
    public static boolean bytesCompare(byte[] src, int srcPos, byte[] dest, int destPos, int len) {
        if (src == null || dest == null || srcPos + len > src.length || destPos + len > dest.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (src[srcPos + i] != dest[destPos + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否全为0(如未在通话时的对端地址)
     */
    public static boolean isEmptyByte(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 小端字节数组(1~4字节)转无符号整数, 如协议中的数据长度、功能码、文件序号
     */
    public static int changeBytesToInt(byte[] data) {
        int value = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * 大端: 从offset开始的len个字节转整数
     */
    public static int bytes2Int(byte[] data, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * 小端: 从offset开始的len个字节转整数
     */
    public static int bytes2IntSmallEnd(byte[] data, int offset, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * 小端字节数组转无符号长整数(4字节卡号 -> 十进制卡号)
     */
    public static long bytes2Long(byte[] data) {
        long value = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * 长整数的低4字节, 小端(卡号、文件长度), 与bytes2Long互逆
     */
    public static byte[] longToByte4(long value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /**
     * 长整数转8字节, 小端
     */
    public static byte[] getBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /**
     * 字节数组(最多取2字节)转short
     *
     * @param bBigEnding true:高字节在前
     */
    public static short getShort(byte[] b, boolean bBigEnding) {
        int len = Math.min(b.length, 2);
        int value = 0;
        for (int i = 0; i < len; i++) {
            int idx = bBigEnding ? i : len - 1 - i;
            value = (value << 8) | (b[idx] & 0xFF);
        }
        return (short) value;
    }

    /**
     * 16位PCM字节流(小端)转short数组
     */
    public static short[] Bytes2Shorts(byte[] buf) {
        short[] s = new short[buf.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((buf[i * 2] & 0xFF) | (buf[i * 2 + 1] << 8));
        }
        return s;
    }

    /**
     * short数组转16位PCM字节流(小端)
     */
    public static byte[] Shorts2Bytes(short[] s) {
        byte[] buf = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            buf[i * 2] = (byte) s[i];
            buf[i * 2 + 1] = (byte) (s[i] >> 8);
        }
        return buf;
    }

    /**
     * 楼层转电梯联动的9字节楼层位图: 72个楼层(-8~-1, 1~64)从低到高依次占一位,
     * 第0字节的bit0为-8层, 第1字节的bit0为1层
     */
    public static byte[] intToByteLift(int floor) {
        byte[] bits = new byte[9];
        int index;
        if (floor < 0 && floor >= -8) {
            index = floor + 8;
        } else if (floor > 0 && floor <= 64) {
            index = floor + 7;
        } else {
            return bits;
        }
        bits[index / 8] |= (byte) (1 << (index % 8));
        return bits;
    }

    /**
     * 9字节(楼层位图或卡密钥)转卡记录中保存的19位字符串: 首位为标记("1"有效/"0"无), 后接18位十六进制
     */
    public static String my_itoa(byte[] data, boolean flag) {
        return (flag ? "1" : "0") + byte2HexStr(data, "");
    }

    /**
     * my_itoa的逆过程: 19位字符串(跳过首位标记)转9字节
     */
    public static byte[] my_atoi(String str) {
        byte[] data = new byte[9];
        byte[] hex = hexStr2Bytes(str.substring(1));
        if (hex != null) {
            System.arraycopy(hex, 0, data, 0, Math.min(hex.length, data.length));
        }
        return data;
    }

    /**
     * 字符串转unicode十六进制串, 每个字符4位, 低字节在前(UTF-16LE, 与管理机协议一致)
     */
    public static String strToUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(int2HexStr(c & 0xFF, 2)).append(int2HexStr((c >> 8) & 0xFF, 2));
        }
        return sb.toString();
    }

    /**
     * unicode十六进制串(每字符4位, 低字节在前)转字符串, 遇到0字符结束
     */
    public static String unicodeToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            int low = Integer.parseInt(hex.substring(i, i + 2), 16);
            int high = Integer.parseInt(hex.substring(i + 2, i + 4), 16);
            char c = (char) ((high << 8) | low);
            if (c == 0) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
