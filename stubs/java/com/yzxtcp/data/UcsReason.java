/*
 * Stand-in for com.yzxtcp.data.UcsReason of the UCS (云之讯) cloud SDK, which no registry serves:
 * the code and message of a login, connection or call result.
 */
package com.yzxtcp.data;

public class UcsReason {
    private int reason;
    private String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }
}
