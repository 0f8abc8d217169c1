/*
 * Stand-in for com.yzxtcp.listener.OnSendTransRequestListener of the UCS (云之讯) cloud SDK, which no
 * registry serves: the result of UCSManager.sendTransData.
 */
package com.yzxtcp.listener;

public interface OnSendTransRequestListener {

    void onError(int code, String msg);

    void onSuccess(String target, String msg);
}
