package com.taltavik.rvs.streamer.callback;

/**
 * State arrives as a raw int rather than an enum constant.
 */
public interface RevAudioCallback {
	/**
	 * 托管音频接收状态回调
	 * @param owner
	 * @param viewer
	 * @param state
	 */
	void onRevAudioStatus(long owner, long viewer, int state);
}
