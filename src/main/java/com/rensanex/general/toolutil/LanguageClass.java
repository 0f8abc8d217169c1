/*
 * Maps the current configuration locale to a suffix string. Simplified Chinese and English must
 * match the whole locale. The other languages match on language only, and anything unmatched falls
 * back to "_EN".
 */
package com.rensanex.general.toolutil;

import android.content.Context;

import java.util.Locale;

public class LanguageClass {
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Exact match, so zh_TW does not match here; it falls through to the default "_EN".
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return "_ZH";
		} else if (locale.equals(Locale.ENGLISH)) {
			return "_EN";
		} else if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
			return "_IT";
		} else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			return "_DE";
		} else if (locale.getLanguage().equals(Locale.FRANCE.getLanguage())) {
			return "_FR";
		} else if (locale.getLanguage().equals(new Locale("es").getLanguage())) {
			return "_ES";
		} else if (locale.getLanguage().equals(new Locale("ar").getLanguage())) {
			return "_AR";
		} else {
			return "_EN";
		}
	}

}
