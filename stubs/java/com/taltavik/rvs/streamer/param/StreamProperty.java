/*
 * Stand-in for com.taltavik.rvs.streamer.param.StreamProperty
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the camera stream's size, bitrate, frame rate, key-frame interval and codec, given to
 * Media.setCameraStreamProperty.
 */
package com.taltavik.rvs.streamer.param;

import com.taltavik.rvs.streamer.codec.VideoType;

public class StreamProperty {
	private int width;
	private int height;
	private int streamIndex;
	private int bitrate;
	private int frameRate;
	private int iframeInterval;
	private VideoType videoType;

	public StreamProperty(int width, int height, int streamIndex, int bitrate, int frameRate, int iframeInterval,
			VideoType videoType) {
		this.width = width;
		this.height = height;
		this.streamIndex = streamIndex;
		this.bitrate = bitrate;
		this.frameRate = frameRate;
		this.iframeInterval = iframeInterval;
		this.videoType = videoType;
	}
}
