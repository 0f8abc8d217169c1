/*
 * Carries six raw bytes of MCU version data: main and second version numbers, two year bytes, a
 * month and a day. The six-argument constructor takes them in exactly that field order, and the
 * no-argument constructor leaves all six at zero.
 */
package com.rensanex.h.os06.business.mcu.bean;

/**
 * MCU version bean
 */

public class MCUVersionBean extends BaseMcuModuleBean {
    private byte mainVersion;
    private byte secondVersion;
    /**
     * The year is kept as two separate bytes, and nothing here joins them. Java bytes are signed,
     * so a raw 0xE3 reads back as -29 and needs & 0xFF to give 227.
     */
    private byte yearHeihg;
    private byte yearLow;
    private byte month;
    private byte day;

    public MCUVersionBean(byte mainVersion, byte secondVersion, byte yearHeihg, byte yearLow, byte month, byte day) {
        this.mainVersion = mainVersion;
        this.secondVersion = secondVersion;
        this.yearHeihg = yearHeihg;
        this.yearLow = yearLow;
        this.month = month;
        this.day = day;
    }

    public MCUVersionBean() {
    }

    public byte getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(byte mainVersion) {
        this.mainVersion = mainVersion;
    }

    public byte getSecondVersion() {
        return secondVersion;
    }

    public void setSecondVersion(byte secondVersion) {
        this.secondVersion = secondVersion;
    }

    public byte getYearHeihg() {
        return yearHeihg;
    }

    public void setYearHeihg(byte yearHeihg) {
        this.yearHeihg = yearHeihg;
    }

    public byte getYearLow() {
        return yearLow;
    }

    public void setYearLow(byte yearLow) {
        this.yearLow = yearLow;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }
}
