/*
 * Static wrappers over android.util.Log that pass a message only when its level is above a
 * threshold, and can also queue it to a file through SaveLogUtil.
 */
package com.rensanex.general.toolutil;

import android.util.Log;

/**
 * 自己封装的log工具类，按照等级输出LOG.支持输出到控制台和输出到文件
 * 
 */
public class LogUtil {
	/**
	 * A level passes when its value is greater than this. At -1 all six levels pass; a value of 2
	 * would let only warn, error and wtf through.
	 */
	private static int logThreshold = -1;

	/**
	 * Off by default. When on, every accepted message also goes to SaveLogUtil, which records the
	 * class and method that called these wrappers.
	 */
	private static boolean saveLogToFileEnable = false;

	private static int LEVEL_VERBOSE = 0;
	private static int LEVEL_DEBUG = 1;
	private static int LEVEL_INFO = 2;
	private static int LEVEL_WARN = 3;
	private static int LEVEL_ERROR = 4;
	private static int LEVEL_WTF = 5;

	/**
	 * 是否保存Log文件
	 * 
	 * @param saveLogToFileEnable
	 */
	public static void setSaveLogToFileEnable(boolean saveLogToFileEnable) {
		LogUtil.saveLogToFileEnable = saveLogToFileEnable;
	}

	public static void v(String tag, String msg) {
		if (LEVEL_VERBOSE > logThreshold) {
			// Verbose queues to the file before printing, while the other levels print first.
			if (saveLogToFileEnable)
				SaveLogUtil.getInstance().saveLogToFile("v", msg);
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LEVEL_DEBUG > logThreshold) {
			Log.d(tag, msg);
			if (saveLogToFileEnable)
				SaveLogUtil.getInstance().saveLogToFile("d", msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LEVEL_INFO > logThreshold) {
			Log.i(tag, msg);
			if (saveLogToFileEnable)
				SaveLogUtil.getInstance().saveLogToFile("i", msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LEVEL_WARN > logThreshold) {
			Log.w(tag, msg);
			if (saveLogToFileEnable)
				SaveLogUtil.getInstance().saveLogToFile("w", msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LEVEL_ERROR > logThreshold) {
			Log.e(tag, msg);
			if (saveLogToFileEnable)
				SaveLogUtil.getInstance().saveLogToFile("e", msg);
		}
	}

	public static void wtf(String tag, String msg) {
		if (LEVEL_WTF > logThreshold) {
			Log.wtf(tag, msg);
			if (saveLogToFileEnable)
				SaveLogUtil.getInstance().saveLogToFile("wtf", msg);
		}
	}
}
