/*
 * Stand-in for com.yzx.listenerInterface.ConnectionListener of the UCS (云之讯) cloud call SDK, which no
 * registry serves: the connection to the UCS server came up or went down.
 */
package com.yzx.listenerInterface;

import com.yzxtcp.data.UcsReason;

public interface ConnectionListener {

    void onConnectionSuccessful();

    void onConnectionFailed(UcsReason reason);
}
