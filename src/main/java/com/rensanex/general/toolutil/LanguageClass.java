package com.rensanex.general.toolutil;

import android.content.Context;

import java.util.Locale;

public class LanguageClass {
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return "_ZH";
		} else if (locale.equals(Locale.ENGLISH)) {
			return "_EN";
		} else if (locale.equals(Locale.ITALIAN)) {
			return "_IT";
		} else if (locale.equals(Locale.GERMAN)) {
			return "_DE";
		} else if (locale.equals(Locale.FRANCE)) {
			return "_FR";
		} else if (locale.equals(new Locale("es"))) {
			return "_ES";
		} else if (locale.equals(new Locale("ar"))) {
			return "_AR";
		} else {
			return "_EN";
		}
	}

}
