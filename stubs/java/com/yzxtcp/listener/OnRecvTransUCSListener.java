/*
 * Stand-in for com.yzxtcp.listener.OnRecvTransUCSListener of the UCS (云之讯) cloud SDK, which no
 * registry serves: a pass-through (透传) message came from the cloud.
 */
package com.yzxtcp.listener;

public abstract class OnRecvTransUCSListener {

    public abstract void onRecvTranslate(String callId, String data, String fromUserId, String targetUserId);
}
