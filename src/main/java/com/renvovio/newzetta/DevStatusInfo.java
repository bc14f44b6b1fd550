/*
 * Holds one camera's status snapshot: SD card, recording, LED, video flip/mirror mode, battery and
 * temperature, each stored as a plain int code. The constants below are the codes for each field.
 * The object is Serializable, so it can be passed whole wherever Java serialization is used.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

public class DevStatusInfo implements Serializable {

    /*
     * the sd card status
	 */
    private int sdStatus;
    /*
     * the record status
	 */
    private int recordStatus;
    /*
     * the led status
	 */
    private int ledStatus;
    /*
     * the video mirror status
	 */
    private int videoMode;
    /*
     * the battery value
	 */
    private int battery;
    /*
     * the temperature
	 */
    private int temperature;

    //---------------------------------------------------
    //sd card status value
    public static final int FCAM_SDCARD_NONE = 0;
    /**
     * SD card codes; the error state is -1, so it sits apart from the non-negative ready, full and
     * none codes.
     */
    public static final int FCAM_SDCARD_FULL = 1;
    public static final int FCAM_SDCARD_READY = 2;
    public static final int FCAM_SDCARD_ERROR = -1;

    //record status value
    public static final int FCAM_RECORD_NONE = 0;
    public static final int FCAM_RECORD_START = 1;

    //led status value
    public static final int FCAM_LED_CLOSE = 0;
    public static final int FCAM_LED_OPENED = 1;

    //battery status value
    public static final int FCAM_BATTERY_DISABLE = -1;
    /**
     * The battery field holds either a reading or one of these two markers; -1 means no battery
     * value and 200 means charging.
     */
    public static final int FCAM_BATTERY_CHARGING = 200;

    //temperature status value
    public static final int FCAM_TEMPERATURE_DISABLE = 0xffFF;

    //video mirror status value
    public static final byte AVIOCTRL_VIDEOMODE_NORMAL = (byte) 0;
    /**
     * These are bytes, but videoMode is an int, so they widen to the int values 0 to 3 when stored
     * or compared.
     */
    public static final byte AVIOCTRL_VIDEOMODE_FLIP = (byte) 1;
    public static final byte AVIOCTRL_VIDEOMODE_MIRROR = (byte) 2;
    public static final byte AVIOCTRL_VIDEOMODE_FLIP_MIRROR = (byte) 3;


    /**
     * Starts with defaults: card ready, not recording, LED off, normal video mode, and battery and
     * temperature set to their disabled markers rather than to real readings.
     */
    public DevStatusInfo() {
        this.sdStatus = FCAM_SDCARD_READY;
        this.recordStatus = FCAM_RECORD_NONE;
        this.ledStatus = FCAM_LED_CLOSE;
        this.videoMode = AVIOCTRL_VIDEOMODE_NORMAL;
        this.battery = FCAM_BATTERY_DISABLE;
        this.temperature = FCAM_TEMPERATURE_DISABLE;
    }

    /**
     * Stores each argument as given, with no range check, so a caller can pass codes that match
     * none of the constants.
     */
    public DevStatusInfo(int sdStatus, int recordStatus, int ledStatus, int videoMode, int battery, int temperature) {
        this.sdStatus = sdStatus;
        this.recordStatus = recordStatus;
        this.ledStatus = ledStatus;
        this.videoMode = videoMode;
        this.battery = battery;
        this.temperature = temperature;
    }

    public int getSdStatus() {
        return sdStatus;
    }

    public void setSdStatus(int sdStatus) {
        this.sdStatus = sdStatus;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public int getLedStatus() {
        return ledStatus;
    }

    public void setLedStatus(int ledStatus) {
        this.ledStatus = ledStatus;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getVideoMode() {
        return videoMode;
    }

    /**
     * Any int is accepted; only the four AVIOCTRL_VIDEOMODE values have a named meaning.
     */
    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }
}
