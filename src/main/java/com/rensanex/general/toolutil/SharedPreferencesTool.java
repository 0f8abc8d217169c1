/*
 * Static get and put helpers over the private "config" SharedPreferences file, opened lazily from
 * MyApp.mContext. That context must therefore be set before the first call.
 */
package com.rensanex.general.toolutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensanex.h.os06.MyApp;

public class SharedPreferencesTool {
	/**
	 * Public, so other code may read it or replace it; once non-null, getConfigsp returns it
	 * unchanged.
	 */
	public static SharedPreferences configsp;
	
	private static SharedPreferences getConfigsp() {
		if (configsp == null) {
			configsp = MyApp.mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return configsp;
	}
	public static void putString(String key, String value) {
		// commit() writes synchronously, blocking the calling thread until the write finishes.
		getConfigsp().edit().putString(key, value).commit();
	}
	public static String getString(String key, String defvalue) {
		return getConfigsp().getString(key, defvalue);
	}
	
	public static void putBoolean(String key , boolean value) {
		getConfigsp().edit().putBoolean(key, value).commit();
	}
	public static boolean getBoolean(String key, boolean defvalue) {
		return getConfigsp().getBoolean(key, defvalue);
	}
	
	public static int getInt (String key ,int defvalue) {
		return getConfigsp().getInt(key, defvalue);		
	}
	public static void putInt (String key, int value) {
		getConfigsp().edit().putInt(key, value).commit();
	}

	public static void putFloat (String key, float value) {
		getConfigsp().edit().putFloat(key, value).commit();
	}

	public static float getFloat (String key ,float defvalue) {
		return getConfigsp().getFloat(key, defvalue);		
	}

	/**
	 * Removes the key whatever type it was stored as.
	 */
	public static void removeString(String key) {
		getConfigsp().edit().remove(key).commit();
	}
}
