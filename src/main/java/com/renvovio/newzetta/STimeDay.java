/*
 * Carries a device's date and time as separate fields set once by the constructor, and is
 * Serializable so it can be passed whole; only the hour and minute can be read back.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

/**
 * 设备时间结构体
 */
public class STimeDay implements Serializable {
    private int year;
    private int month;
    private int day;
    private int wday;
    private int hour;
    private int minute;
    private int second;

    public STimeDay(int year, int month, int day, int wday, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.wday = wday;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
