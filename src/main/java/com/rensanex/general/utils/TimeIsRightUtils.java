/*
 * Checks that a dash-separated date-time string is a real calendar moment between 1971 and 2037.
 * Empty fields are checked first, then ranges, and the code of the first bad field is returned.
 */
package com.rensanex.general.utils;

/**
 * 时间校验工具
 * <br/>
 * 格式为“年-月-日-时-分-秒”
 */
public class TimeIsRightUtils {

    /**
     * @param time 24小时制
     * @return <ul>
     * <li>0：校验成功</li>
     * <li>1：年份错误</li>
     * <li>2：月份错误</li>
     * <li>3：日期错误</li>
     * <li>4：小时错误</li>
     * <li>5：分钟错误</li>
     * <li>6：秒钟错误</li>
     * </ul>
     */
    public static int validate(String time) {
        // Appending six dashes gives at least seven parts, and limit -1 keeps trailing empty
        // parts. So "2020-1-1" yields empty hour fields and returns 4 instead of throwing.
        String[] times = (time + "------").split("-", -1);

        if (times[0].equals("")) {
            return 1;
        } else if (times[1].equals("")) {
            return 2;
        } else if (times[2].equals("")) {
            return 3;
        } else if (times[3].equals("")) {
            return 4;
        } else if (times[4].equals("")) {
            return 5;
        } else if (times[5].equals("")) {
            return 6;
        }

        // A non-numeric field throws NumberFormatException. No field can be negative, because '-'
        // is the separator.
        int y = Integer.valueOf(times[0]);
        int m = Integer.valueOf(times[1]);
        int d = Integer.valueOf(times[2]);
        int h = Integer.valueOf(times[3]);
        int mi = Integer.valueOf(times[4]);
        int s = Integer.valueOf(times[5]);
        if (y < 1971 || y > 2037) {
            return 1;
        }
        if (m < 1 || m > 12) {
            return 2;
        }
        // Index 0 is padding so that a month number indexes its own length; February is filled in
        // from isLeapYear.
        int[] day = {0,
                31, -1, 31, 30, 31,
                30, 31, 31, 30, 31,
                30, 31};
        if (isLeapYear(y)) {
            day[2] = 29;
        } else {
            day[2] = 28;
        }
        int dayOfMonth = day[m];
        if (d < 1 || d > dayOfMonth) {
            return 3;
        }
        // Only upper limits are checked here.
        if (h > 23) {
            return 4;
        }
        if (mi > 59) {
            return 5;
        }
        if (s > 59) {
            return 6;
        }
        return 0;
    }

    private static boolean isLeapYear(int y) {
        // Uses the Gregorian rule, so 2000 and 2024 are leap years but 2100 is not.
        return ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0));
    }

}
