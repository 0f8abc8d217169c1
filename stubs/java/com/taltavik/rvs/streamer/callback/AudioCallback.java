/*
 * Stand-in for com.taltavik.rvs.streamer.callback.AudioCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the cloud viewer wants (or no longer wants) the microphone's audio.
 */
package com.taltavik.rvs.streamer.callback;

public interface AudioCallback {

	void onAudioDataNotify(boolean need);
}
