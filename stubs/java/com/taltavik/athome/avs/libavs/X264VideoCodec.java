/*
 * Stand-in for com.taltavik.athome.avs.libavs.X264VideoCodec
 * of the RVS remote-video streaming SDK, which no registry serves
 * (the SDK's x264 software encoder). Its H.264 frames go only to the cloud's video channel, and there
 * is no cloud here: it takes the YUV frames and produces nothing.
 */
package com.taltavik.athome.avs.libavs;

public class X264VideoCodec {

	public static void init(int width, int height, int colorspace, int bitrate, int frameRate, int iframeInterval) {
	}

	public static void sendVideoData(long videoChannel, byte[] yuv, boolean timeWatermark) {
	}

	public static void reqIframe() {
	}

	public static void resetLogloop() {
	}

	public static void adjustStreamQuality(int frameRate, int bitrate, int iframeInterval) {
	}

	public static void destroy() {
	}
}
