/*
 * Serializable holder for an access point's settings: SSID, password and six single-byte
 * parameters, read and written only through getters and setters.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

public class APModeInfo implements Serializable {
    /**
     * Values for the status field; the -1 default below differs from both, so it shows that no
     * status has been set.
     */
    public static final byte AP_MODE_STATUS_DISABLE = 0x00;
    public static final byte AP_MODE_STATUS_ENABLE = 0x01;


    /**
     * Text fields start empty rather than null, so a default-built instance can be read without
     * null checks.
     */
    private String ssid = "";
    private String password = "";
    /**
     * Every byte field starts at -1 to mark it unset; for status this lies outside the two
     * constants above.
     */
    private byte mode = -1;
    private byte encType = -1;
    private byte channel = -1;
    private byte broadcast = -1;
    private byte hwMode = -1;
    private byte status = -1;

    public APModeInfo (){
        super();
    }
    /**
     * Takes all eight values in field order; nothing is checked, so null strings or any byte value
     * may be stored.
     */
    public APModeInfo(String ssid, String password, byte mode, byte encType, byte channel, byte broadcast, byte hwMode, byte status) {
        this.ssid = ssid;
        this.password = password;
        this.mode = mode;
        this.encType = encType;
        this.channel = channel;
        this.broadcast = broadcast;
        this.hwMode = hwMode;
        this.status = status;
    }


    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getEncType() {
        return encType;
    }

    public void setEncType(byte encType) {
        this.encType = encType;
    }

    public byte getChannel() {
        return channel;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public byte getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(byte broadcast) {
        this.broadcast = broadcast;
    }

    public byte getHwMode() {
        return hwMode;
    }

    public void setHwMode(byte hwMode) {
        this.hwMode = hwMode;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

}
