/*
 * Stand-in for com.taltavik.rvs.streamer.param.CameraCapacity
 * of the RVS remote-video streaming SDK, which no registry serves:
 * what the camera offers to cloud viewers, given to Media.setCameraCapacity.
 */
package com.taltavik.rvs.streamer.param;

public class CameraCapacity {
	private int streamType;
	private boolean torchEnable;

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setTorchEnable(boolean torchEnable) {
		this.torchEnable = torchEnable;
	}
}
