package com.rensanex.h.os06.model;

/**
 * 状态栏显示的时间与日期
 */
public class TimeData {
    private String time;
    private String date;

    public TimeData(String time, String date) {
        this.time = time;
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }
}
