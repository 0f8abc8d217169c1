/*
 * Stand-in for com.taltavik.rvs.streamer.callback.VideoCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the cloud viewer wants (or no longer wants) the encoded video or the YUV frames, a key frame, or a
 * snapshot.
 */
package com.taltavik.rvs.streamer.callback;

public interface VideoCallback {

	void onVideoDataNotify(boolean need);

	void onYuvDataNotify(boolean need);

	void onKeyFrameRequired();

	byte[] onGetOneJpegFrame(int type);
}
