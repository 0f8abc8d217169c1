/*
 * Stand-in for com.taltavik.rvs.streamer.callback.MotionDetectSettingsCallback
 * of the RVS remote-video streaming SDK, which no registry serves:
 * a cloud viewer changed the alarm-record schedule.
 */
package com.taltavik.rvs.streamer.callback;

import com.taltavik.rvs.streamer.bean.RvsAlarmRecordInfo;

public interface MotionDetectSettingsCallback {

	void onMotionDetectSettingUpdate(RvsAlarmRecordInfo info);
}
