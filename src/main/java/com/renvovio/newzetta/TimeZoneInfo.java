/*
 * Holds one time zone entry: an offset, a support value and an ID string, each settable.
 */
package com.renvovio.newzetta;

public class TimeZoneInfo
{
	private int offSet;
	private int supportAble;
	private String timeID;

	/**
	 * Arguments come as supportAble, offSet, timeID, not in field order.
	 */
	public TimeZoneInfo(int supportAble, int offSet, String timeID) {
		this.offSet = offSet;
		this.supportAble = supportAble;
		this.timeID = timeID;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public int getSupportAble() {
		return supportAble;
	}

	public void setSupportAble(int supportAble) {
		this.supportAble = supportAble;
	}

	public String getTimeID() {
		return timeID;
	}

	public void setTimeID(String timeID) {
		this.timeID = timeID;
	}
}
