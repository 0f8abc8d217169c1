/*
 * Stand-in for com.taltavik.rvs.streamer.callback.CustomDataRecvCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * custom data and custom commands from a cloud viewer.
 */
package com.taltavik.rvs.streamer.callback;

public interface CustomDataRecvCallback {

	void onReceiveCustomData(long cid, byte[] data);

	void onCustomCommandListener(long remoteCid, int protocol, String data);
}
