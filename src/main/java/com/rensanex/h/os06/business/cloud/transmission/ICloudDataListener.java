/*
 * Single callback taking raw message text, registered through
 * ICloudInterface.addCloudDataListener.
 */
package com.rensanex.h.os06.business.cloud.transmission;

public interface ICloudDataListener
{
    void callbackCommandData(String cloudData);
}
