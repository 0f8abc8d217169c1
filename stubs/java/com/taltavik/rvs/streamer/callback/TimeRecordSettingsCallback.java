/*
 * Stand-in for com.taltavik.rvs.streamer.callback.TimeRecordSettingsCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * a cloud viewer changed the timed-record schedule.
 */
package com.taltavik.rvs.streamer.callback;

import com.taltavik.rvs.streamer.bean.RvsTimeRecordInfo;

public interface TimeRecordSettingsCallback {

	void onTimeRecordSettingUpdate(RvsTimeRecordInfo info);
}
