/*
 * Stand-in for com.yzxtcp.tools.StringUtils of the UCS (云之讯) cloud SDK, which no registry serves:
 * its string helper that the app calls.
 */
package com.yzxtcp.tools;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
