/*
 * Carries an alarm report: the inherited operation code plus two bytes that AlarmControl fills
 * from payload bytes 0 and 1 as alarmType and state.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:Mcu报警信息bean
 */

public class AlarmBean extends BaseMcuModuleBean {
    private byte  alarmType;
    private byte  state;

    public AlarmBean() {

    }

    public byte getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public AlarmBean(byte alarmType, byte state) {
        this.alarmType = alarmType;
        this.state = state;

    }

}
