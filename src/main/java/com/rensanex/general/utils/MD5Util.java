/*
 * Produces a 32-character lowercase hex MD5 digest from a string or a byte array, and a decimal
 * polynomial hash from a string. Both getMD5 overloads use the hexDigits table and return null if
 * the digest fails.
 */
package com.rensanex.general.utils;

import java.security.MessageDigest;

public class MD5Util {
	protected static char hexDigits[] = { 
		'0', '1', '2', '3', '4', 
		'5', '6', '7', '8', '9',
		'a', 'b', 'c', 'd', 'e', 
		'f' };

	/**
	 * Converts the string with the platform default charset before hashing it.
	 */
	public static String getMD5(String content) {
		try {
			byte[] strTemp = content.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);

			byte tmp[] = mdTemp.digest();

			char str[] = new char[16 * 2];
			int k = 0;
			for (int j = 0; j < 16; j++) {
				byte byte0 = tmp[j];
				// The byte is sign-extended to an int, so the 0xf mask is what isolates the high
				// nibble. For example, byte -1 gives index 15, which is 'f'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMD5(byte[] data) {
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(data);

			byte tmp[] = mdTemp.digest();

			char str[] = new char[16 * 2];
			int k = 0;
			for (int j = 0; j < 16; j++) {
				byte byte0 = tmp[j];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Computes hash*87+char for each char, with int overflow wrapping around. For example, "ab"
	 * gives 97*87+98 = 8537, returned as "8537".
	 */
	public static String getHashCode(String key) {
		int hash = 0;
		int factor = 87;
		for (int i = 0, index = 0; i < key.length(); i++,index++) {
			hash = hash * factor + key.charAt(index);
		}
		return hash+"";
	}
}
