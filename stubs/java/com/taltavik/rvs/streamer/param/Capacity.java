/*
 * Stand-in for com.taltavik.rvs.streamer.param.Capacity
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the streamer's run options, given to Streamer.setCapacity.
 */
package com.taltavik.rvs.streamer.param;

public class Capacity {
	private int echoCancelMode;
	private int recordMode;
	private int runMode;
	private int timeZoneMode;

	public void setEchoCancelMode(int echoCancelMode) {
		this.echoCancelMode = echoCancelMode;
	}

	public void setRecordMode(int recordMode) {
		this.recordMode = recordMode;
	}

	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	public void setTimeZoneMode(int timeZoneMode) {
		this.timeZoneMode = timeZoneMode;
	}
}
