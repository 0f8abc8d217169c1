package com.rensanex.general.toolutil;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * ASCII字节转字符串: 从offset开始最多len个字节, 遇到0(字符串结束符)截止
     */
    public static String asciiByteToString(byte[] data, int offset, int len) {
        int end = Math.min(offset + len, data.length);
        int i = offset;
        while (i < end && data[i] != 0) {
            i++;
        }
        try {
            return new String(data, offset, i - offset, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ASCII字节转字符串: 从头开始最多len个字节, 遇到0截止
     */
    public static String asciiByteToString(byte[] data, int len) {
        return asciiByteToString(data, 0, len);
    }

    /**
     * 数字串转固定长度: 不足时前面补0, 超出时保留末尾len位(如楼栋号"1" -> "01")
     */
    public static String getStringByLength(String str, int len) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.substring(sb.length() - len);
    }
}
