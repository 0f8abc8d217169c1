/*
 * Stand-in for com.yzxtcp.tools.tcp.packet.common.UCSTransStock of the UCS (云之讯) cloud SDK, which no
 * registry serves: the body of a pass-through (透传) message, given by the sender.
 */
package com.yzxtcp.tools.tcp.packet.common;

public abstract class UCSTransStock {

    public abstract String onTranslate();
}
