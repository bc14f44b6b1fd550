/*
 * Holds device details for the about page as values fixed once by the constructor, with getters
 * and no setters, and is Serializable so the whole object can be passed as one value.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

/**
 * 设备信息（关于页面）
 */
public class AboutDevInfo implements Serializable {
    private String mode;
    private String version;
    private String manufacturer;
    /**
     * No unit is applied to total or free; each getter returns the number exactly as the caller
     * gave it.
     */
    private long total;
    private long free;

    public AboutDevInfo(String mode, String version, String manufacturer, long total, long free) {
        this.mode = mode;
        this.version = version;
        this.manufacturer = manufacturer;
        this.total = total;
        this.free = free;
    }

    public String getMode() {
        return mode;
    }

    public String getVersion() {
        return version;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public long getTotal() {
        return total;
    }

    public long getFree() {
        return free;
    }
}
