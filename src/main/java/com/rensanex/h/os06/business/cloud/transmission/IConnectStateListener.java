/*
 * Single int-state callback, registered through ICloudInterface.addConnectStateListener.
 */
package com.rensanex.h.os06.business.cloud.transmission;

public interface IConnectStateListener
{
    void callbackAVideoConnectState(int connectState);
}
