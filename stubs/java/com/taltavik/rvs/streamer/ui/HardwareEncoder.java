/*
 * Stand-in for com.taltavik.rvs.streamer.ui.HardwareEncoder
 * of the RVS remote-video streaming SDK, which no registry serves
 * (the SDK's MediaCodec H.264 encoder, writing into a Media's video channel). Its frames go only to
 * the cloud, and there is no cloud here: it takes the YUV frames and produces nothing, so
 * sendVideoData encodes 0 bytes (its failures would be -1 and -2).
 */
package com.taltavik.rvs.streamer.ui;

import com.taltavik.rvs.streamer.Media;

public class HardwareEncoder {

	public HardwareEncoder(Media media, int width, int height, int frameRate, int bitrate, int iframeInterval) {
	}

	public int sendVideoData(byte[] yuv, int colorMode, boolean timeWatermark) {
		return 0;
	}

	public void adjustStreamQuality(int frameRate, int bitrate, int iframeInterval) {
	}

	public void release() {
	}
}
