/*
 * Rounds floats to one decimal place and pads small integers to two digits.
 */
package com.rensanex.general.toolutil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

	/**
	 * @功能描述：保留小数点后一位
	 * @param f
	 * @返回参数： float
	 */
	public static float formatDecimal(float f) {

		// 固定使用'.'作小数点，保证Float.parseFloat可以解析
		DecimalFormat fnum = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		// DecimalFormat rounds half-even by default, so 2.25f formats as "2.2", while 2.26f gives
		// "2.3".
		String dx = fnum.format(f);
		return Float.parseFloat(dx);
	}

	/**
	 * @功能描述：LeftPad —— 不足两位时，高位补零
	 * @param temp
	 * @返回参数： String
	 */
	public static String LeftPad_Tow_Zero(int temp) {
		DecimalFormat format = new DecimalFormat("00");
		// For example 7 gives "07", -5 gives "-05", and 123 stays "123".
		return format.format(temp);
	}
}
