/*
 * Stand-in for com.taltavik.rvs.internal.RvsLog
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the SDK's log, tagged with the calling class and method.
 */
package com.taltavik.rvs.internal;

import android.util.Log;

public class RvsLog {

	public static void i(Class<?> cls, String method, String msg) {
		Log.i(cls.getSimpleName(), method + " " + msg);
	}

	public static void e(Class<?> cls, String method, String msg) {
		Log.e(cls.getSimpleName(), method + " " + msg);
	}
}
