/*
 * Stand-in for com.taltavik.rvs.streamer.bean.RvsTimeRecordInfo
 * of the RVS remote-video streaming SDK, which no registry serves:
 * the timed-record schedule set by a cloud viewer.
 */
package com.taltavik.rvs.streamer.bean;

public class RvsTimeRecordInfo {
	private ScheduleSetting[] scheduleSettings;

	public ScheduleSetting[] getScheduleSettings() {
		return scheduleSettings;
	}
}
