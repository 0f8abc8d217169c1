/*
 * Stand-in for com.yzx.api.UCSService of the UCS (云之讯) cloud call SDK, which no registry serves.
 * There is no UCS cloud here: the service holds nothing, and since UCSManager.connect never gets a
 * connection, no ConnectionListener is ever told of one (the failure goes to the ILoginListener).
 */
package com.yzx.api;

import android.content.Context;

import com.yzx.listenerInterface.ConnectionListener;

public class UCSService {

    public static void init(Context context, boolean isLog) {
    }

    public static void addConnectionListener(ConnectionListener listener) {
    }
}
