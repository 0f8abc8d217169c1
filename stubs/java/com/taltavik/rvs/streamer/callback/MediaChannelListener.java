/*
 * Stand-in for com.taltavik.rvs.streamer.callback.MediaChannelListener
 * of the RVS remote-video streaming SDK, which no registry serves:
 * a cloud viewer's media channel opened or closed.
 */
package com.taltavik.rvs.streamer.callback;

public interface MediaChannelListener {

	void onMediaChannelState(long cid, int channelEventId, int currentChannelCount);
}
