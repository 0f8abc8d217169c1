/*
 * Transport contract that the talk-back code sends through. Callers log in with two server
 * strings, connect to or disconnect from a device, and send a message string to a device address.
 * They also register listeners for incoming messages and connection states. The int constants fall
 * in two ranges: the 1000s for server login and the 2000s for audio-video link state.
 */
package com.rensanex.h.os06.business.cloud.transmission.modules;

import com.rensanex.h.os06.business.cloud.transmission.ICloudDataListener;
import com.rensanex.h.os06.business.cloud.transmission.IConnectStateListener;

public interface ICloudInterface {
    int SERVER_LOGIN_SUCCESS = 1000;
    int SERVER_UNLOGIN = 1001;
    int SERVER_DISCONNECT = 1002;
    int SERVER_LOGINING = 1003;
    int SERVER_LOGIN_FAIL = 1004;
    int AV_LINK_STAND_BY = 2000;
    int AV_LINK_ASK = 2001;
    int AV_LINKING = 2002;
    int AV_LINT_BUSY = 2003;
    int WAIT_DICONNECT = 2005;
    void login(String server1, String server2);
    void logout();
    void connect(String device);
    void disconnect();
    boolean checkConnectState();
    void sendCloudData(String device, String cloudData);
    void addCloudDataListener(ICloudDataListener cloudDataListener);
    void addConnectStateListener(IConnectStateListener connectStateListener);
}
