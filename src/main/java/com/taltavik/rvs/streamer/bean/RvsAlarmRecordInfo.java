/*
 * Pairs a camera index with its schedule settings.
 */
package com.taltavik.rvs.streamer.bean;

public class RvsAlarmRecordInfo {
    private int camIndex;
    /**
     * The setter stores the caller's array reference directly, so later changes to that array show
     * through the getter.
     */
    private ScheduleSetting[] scheduleSettings ;

    public int getCamIndex() {
        return camIndex;
    }

    public void setCamIndex(int camIndex) {
        this.camIndex = camIndex;
    }

    public ScheduleSetting[] getScheduleSettings() {
        return scheduleSettings;
    }

    public void setScheduleSettings(ScheduleSetting[] scheduleSettings) {
        this.scheduleSettings = scheduleSettings;
    }
}
