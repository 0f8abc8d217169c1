/*
 * Pads a hyphenated room number so the first part has at least two digits and the third at least
 * four; for example, "1-2-3" becomes "01-2-0003".
 */
package com.rensanex.h.os06.viewutils;

public class RoomAddZero {
    public static String addZero(String s) {
        String[] ss = s.split("-");
        // Input with fewer than three parts is returned as given, and parts past the third are
        // dropped from the result.
        if (ss.length < 3) {
            return s;
        }
        StringBuilder stringBuilder = new StringBuilder();
        ss[0] = getStringByLength(ss[0], 2);
        stringBuilder.append(ss[0]).append("-").append(ss[1]).append("-");
        ss[2] = getStringByLength(ss[2], 4);
        stringBuilder.append(ss[2]);
        return stringBuilder.toString();
    }

    /**
     * Left-pads with zeros up to len; strings already that long or longer come back unchanged.
     */
    private static String getStringByLength(String s, int len) {
        int l = s.length();
        for (int i = l; i < len; i++) {
            s = "0" + s;
        }
        return s;
    }
}
