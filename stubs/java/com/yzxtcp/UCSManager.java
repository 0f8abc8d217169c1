/*
 * Stand-in for com.yzxtcp.UCSManager of the UCS (云之讯) cloud SDK, which no registry serves.
 * There is no UCS cloud here: connect never logs in and reports that to its ILoginListener, and a
 * pass-through message is never sent and reports that to its OnSendTransRequestListener; both
 * asynchronously on the main thread, as the SDK does. No message ever comes in.
 */
package com.yzxtcp;

import android.os.Handler;
import android.os.Looper;

import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.listener.OnRecvTransUCSListener;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

public class UCSManager {
    // this stand-in's own code: no UCS server can be reached (300107 would be "logged in")
    private static final int NO_SERVER = -1;

    public static void connect(String token, final ILoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLogin(new UcsReason(NO_SERVER, "no UCS server reachable"));
            }
        });
    }

    public static void disconnect() {
    }

    public static boolean isConnect() {
        return false;
    }

    public static void setTransAckData(String data) {
    }

    public static void setOnRecvTransUCSListener(OnRecvTransUCSListener listener) {
    }

    public static void sendTransData(final String target, UCSTransStock stock, final OnSendTransRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_SERVER, "not connected, not sent to " + target);
            }
        });
    }
}
