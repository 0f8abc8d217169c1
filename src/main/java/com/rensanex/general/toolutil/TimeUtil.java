package com.rensanex.general.toolutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getDate() {
        return getDateFromMillisecond(System.currentTimeMillis());
    }

    /**
     * 日期 yyyy-MM-dd
     */
    public static String getDateFromMillisecond(long millisecond) {
        return format("yyyy-MM-dd", millisecond);
    }

    /**
     * 时间 HH:mm:ss
     */
    public static String getTimeFromMillisecond(long millisecond) {
        return format("HH:mm:ss", millisecond);
    }

    /**
     * 日期时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeFromMillisecond(long millisecond) {
        return format("yyyy-MM-dd HH:mm:ss", millisecond);
    }

    private static String format(String pattern, long millisecond) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millisecond));
    }
}
