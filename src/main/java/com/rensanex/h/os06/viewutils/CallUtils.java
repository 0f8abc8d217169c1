/*
 * Converts room codes between a three-part standard form and a two-part short form, and re-pads
 * each form. Every method splits on hyphens and reformats the parsed numbers. It returns null when
 * the part count is wrong, and a NumberFormatException escapes for non-numeric parts. The
 * isAddZero flag picks zero-padded or bare output.
 */
package com.rensanex.h.os06.viewutils;

public class CallUtils {
    private static final int SHORT_CODE_SIZE = 2;
    private static final int STANDARD_SIZE = 3;

    /**
     * 标准码转短码
     */
    public static String standardToShort(String code, boolean isAddZero){
        String[] ss = code.split("-");
        if(ss.length != STANDARD_SIZE){
            return null;
        }
        // The first two parts are joined as text before parsing. For example, "01-2-0003" gives
        // "012" = 12 and second 3, so the output is "012-0003" padded or "12-3" bare.
        int first = Integer.parseInt(ss[0] + ss[1]);
        int second = Integer.parseInt(ss[2]);
        if(isAddZero){
            return String.format("%03d-%04d", first, second);
        }else{
            return String.format("%d-%d", first, second);
        }
    }

    /**
     * 短码转标准码
     */
    public static String  shortToStandard(String code, boolean isAddZero){
        String[] ss = code.split("-");
        if(ss.length != SHORT_CODE_SIZE){
            return null;
        }
        // The last digit of the first part becomes the middle part and the rest becomes the
        // leading part. "012-0003" gives 1, 2 and 3, then "01-2-0003". Only a one-digit middle
        // part survives a round trip through standardToShort.
        int first = Integer.parseInt(ss[0]) / 10;
        int first2 = Integer.parseInt(ss[0]) % 10;
        int second = Integer.parseInt(ss[1]);

        if(isAddZero){
            return String.format("%02d-%d-%04d", first, first2, second);
        }else{
            return String.format("%d-%d-%d", first, first2, second);
        }
    }
    /**
     * 标准房间号 补零
     */
    public static String standardRoom(String code, boolean isAddZero){
        String[] ss = code.split("-");
        if(ss.length != STANDARD_SIZE){
            return null;
        }
        int first = Integer.parseInt(ss[0]);
        int second = Integer.parseInt(ss[1]);
        int third = Integer.parseInt(ss[2]);

        if(isAddZero){
            return String.format("%02d-%d-%04d", first, second, third);
        }else{
            return String.format("%d-%d-%d", first, second, third);
        }
    }
    /**
     * 短码房间号（门口机）补零
     */
    public static String shortRoom(String code, boolean isAddZero){
        String[] ss = code.split("-");
        if(ss.length != SHORT_CODE_SIZE){
            return null;
        }
        int first = Integer.parseInt(ss[0]);
        int second = Integer.parseInt(ss[1]);

        if(isAddZero){
            return String.format("%03d-%04d", first, second);
        }else{
            return String.format("%d-%d", first, second);
        }
    }
}
