/*
 * Logs byte arrays at info level through LogUtil, as space-separated signed decimals or as hex.
 */
package com.rensanex.general.toolutil;

public class PrintUtil {
	/**
	 * 打印 byte[]
	 * 
	 * @param buff
	 */
	public static void printBuffer(String tag, byte[] buff) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buff.length; i++) {
			// Java bytes are signed, so 0xFF prints as -1.
			sb.append("" + buff[i]);
			sb.append(" ");
		}
		LogUtil.i(tag, sb.toString());
	}

	/**
	 * 打印 byte[]
	 * 
	 * @param buff
	 */
	public static void printBuffer(String tag, byte[] buff, int length) {
		StringBuilder sb = new StringBuilder();
		// The caller must keep length within buff.length, or an ArrayIndexOutOfBoundsException is
		// thrown.
		for (int i = 0; i < length; i++) {
			sb.append("" + buff[i]);
			sb.append(" ");
		}
		LogUtil.i(tag, sb.toString());
	}

	/**
	 * 打印 byte[]
	 * 
	 * @param buff
	 */
	public static void printBufferHex(String tag, byte[] buff, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// The mask gives an unsigned value with no zero padding: -1 prints "0xff" and 5 prints
			// "0x5".
			sb.append("0x" + Integer.toHexString(buff[i] & 0xFF));
			sb.append(" ");
		}
		LogUtil.i(tag, sb.toString());
	}

	/**
	 * 打印 byte[]
	 * 
	 * @param buff
	 *            打印输出缓冲区
	 * @param index
	 *            打印起始下标
	 * @param len
	 *            打印个数
	 */
	public static void printBufferHex(String tag, byte[] buff, int index, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// Reads buff[index] through buff[index+len-1]; those must all lie inside the array.
			sb.append("0x" + Integer.toHexString(buff[i + index] & 0xFF));
			sb.append(" ");
		}
		LogUtil.i(tag, sb.toString());
	}
}
