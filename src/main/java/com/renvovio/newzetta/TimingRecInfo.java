/*
 * Serializable timed-recording setting holding start and end times, an on flag and a mode from the
 * MODE_ constants.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

/**
 * 定时录像结构体
 */
public class TimingRecInfo implements Serializable
{
	public static final int MODE_OFF    = 0x00;
	public static final int MODE_ALWAYS = 0x09;
	public static final int MODE_VOICE  = 0x81;
	public static final int MODE_MOTION = 0x21;
	public static final int MODE_VOICE_AND_MOTION = 0xa1;
	/**
	 * 开始时间
	 */
	private int   startTime = 0;
	/**
	 * 结束时间
	 */
	private int   endTime   = 1440;//24*60
	/**
	 * 是否打开
	 */
    private boolean isOn        = false;

	/**
	 * 录像模式
	 */
	private int recordMode=MODE_OFF;

	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		// An end time of 0 is stored as 1440, the same value as the default.
		this.endTime = (endTime == 0 ? 1440 : endTime);
	}
	public boolean isOn() {
		return isOn;
	}
	public void setOn(boolean on) {
		isOn = on;
	}
	public int getRecordMode()
	{
		return recordMode;
	}
	public void setRecordMode(int recordMode)
	{
		// The flag follows the mode: MODE_OFF sets it false and any other mode true, until setOn
		// is called again.
		isOn=(recordMode!=MODE_OFF);
		this.recordMode = recordMode;
	}
}
