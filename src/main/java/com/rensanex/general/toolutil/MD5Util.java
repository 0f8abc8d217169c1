/*
 * Turns strings into hex MD5 digests or a decimal polynomial hash.
 */
package com.rensanex.general.toolutil;

import java.security.MessageDigest;

public class MD5Util {

	protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getMD5(String s) {
		try {
			// Uses the platform default charset, so non-ASCII input can hash differently across
			// devices.
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so the mask keeps only the high nibble. For
				// example, 0xAB gives 'a' here and 'b' on the next line, for 32 lowercase
				// characters in all.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}

			return new String(str);

		} catch (Exception e) {
			// Any failure, including an unavailable algorithm, yields null rather than an
			// exception.
			return null;
		}

	}

	/**
	 * 取一个字符串的哈希码（每个字符按 hash * 87 + char 累加）
	 * 
	 * @param s
	 *            String
	 * @return String
	 */
	public static String getHashCode(String s) {
		int hashcode = 0;
		int i = 0, j = 0, n = s.length();
		while (i < n) {
			// Int arithmetic wraps silently on long strings. For "ab": 0*87+97=97, then
			// 97*87+98=8537. An empty string gives "0".
			hashcode = hashcode * 87 + (int) s.charAt(j++);
			i++;
		}
		String s0 = hashcode + "";
		return s0;
	}

}
