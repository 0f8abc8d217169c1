/*
 * Stand-in for com.taltavik.rvs.streamer.bean.ScheduleSetting
 * of the RVS remote-video streaming SDK, which no registry serves:
 * one entry of a record schedule set by a cloud viewer.
 */
package com.taltavik.rvs.streamer.bean;

public class ScheduleSetting {
	private boolean enable;
	private int intervalValue;
	private int startSecond;
	private int endSecond;
	private int weekFlag;

	public boolean isEnable() {
		return enable;
	}

	public int getIntervalValue() {
		return intervalValue;
	}

	public int getStartSecond() {
		return startSecond;
	}

	public int getEndSecond() {
		return endSecond;
	}

	public int getWeekFlag() {
		return weekFlag;
	}
}
