/*
 * Maps picture size codes 0, 1 and 2 to HD, NORMAL and ICON.
 */
package com.taltavik.rvs.streamer.constant;

public enum JpegType {

	HD(0), NORMAL(1), ICON(2);

	private int value;

	JpegType(int vaule) {

		this.value = vaule;
	}

	public int intValue() {
		return value;
	}

	public static JpegType valueOfInt(int val) {
		switch (val) {
		case 0:
			return HD;

		case 1:
			return NORMAL;

		case 2:
			return ICON;

		default:
			return NORMAL;
		}
	}

	/**
	 * Gives the same names as the enum constants; like valueOfInt, any unknown code is treated as
	 * NORMAL.
	 */
	public static String valueToString(int val) {
		switch (val) {
		case 0:
			return "HD";
		case 1:
			return "NORMAL";
		case 2:
			return "ICON";

		default:
			return "NORMAL";
		}
	}

}
