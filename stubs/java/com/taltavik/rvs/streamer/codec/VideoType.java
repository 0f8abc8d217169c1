/*
 * Stand-in for com.taltavik.rvs.streamer.codec.VideoType
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the video stream's codec and the colour format of the frames given to the encoder.
 */
package com.taltavik.rvs.streamer.codec;

public enum VideoType {

	/** H.264 码流 */
	H264(0),
	/** YUV420SP (NV21) 帧, the number of NativeX264Encoder.ImageFormat_NV21 */
	NV21(4);

	private int value;

	VideoType(int val) {
		this.value = val;
	}

	public int intValue() {
		return value;
	}
}
