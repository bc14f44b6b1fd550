/*
 * Serializable description of one Wi-Fi network, passed between activities under EXTRA_WIFI_INFO.
 * The five-argument constructor builds a scanned entry with mode, encryption, signal and
 * connection status and marks it SSID_STATUS_NORMAL. The three-argument constructor builds an
 * entry from an SSID, password and encryption type and marks it SSID_STATUS_HIDE. The byte
 * constants name the mode, encryption and status codes held in the byte fields.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

public class WiFiInfo implements Serializable {
	public static final byte AVIOTC_WIFI_AP_MODE_NULL    = 0;
	public static final byte AVIOTC_WIFI_AP_MODE_MANAGED = 1;
	public static final byte AVIOTC_WIFI_AP_MODE_ADHOC   = 2;

	public static final byte AVIOTC_WIFI_AP_ENC_INVALID        = 0;
	public static final byte AVIOTC_WIFI_AP_ENC_NONE           = 1;
	public static final byte AVIOTC_WIFI_AP_ENC_WEP            = 2;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA_TKIP       = 3;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA_AES        = 4;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA2_TKIP      = 5;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA2_AES       = 6;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA_PSK_TKIP   = 7;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA_PSK_AES    = 8;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA2_PSK_TKIP  = 9;
	public static final byte AVIOTC_WIFI_AP_ENC_WPA2_PSK_AES   = 0x0a;
	public static final String SSID_STATUS_HIDE ="hsta";
	public static final String SSID_STATUS_NORMAL="sta";

	/**
	 * A status equal to this value makes the selection list color the row and show its connected
	 * label.
	 */
	public static final byte AVIOTC_WIFI_AP_STATUS_CONNECTED = 1;

	private String ssid       = "";
	/**
	 * Stays empty for entries built by the five-argument constructor.
	 */
	private String password="";
	/**
	 * Starts as the same text as SSID_STATUS_NORMAL; both constructors then set it explicitly.
	 */
	private String ssidStatus="sta";

	public static final String EXTRA_WIFI_INFO="WiFiInfo";
	private byte   mode;
	private byte   encType;
	private byte   signal;
	private byte   status;

	public WiFiInfo(String ssid, byte mode,
					byte encType, byte signal,
					byte status) {
		this.ssid = ssid;
		this.mode = mode;
		this.encType = encType;
		this.signal = signal;
		this.status = status;
		this.ssidStatus=SSID_STATUS_NORMAL;
	}

	/**
	 * Mode, signal and status stay 0 here, so such an entry would show a weak signal in the
	 * selection list.
	 */
	public WiFiInfo(String ssid,String pwd,byte encType)
	{
		this.ssid=ssid;
		this.password=pwd;
		this.encType=encType;
		this.ssidStatus=SSID_STATUS_HIDE;
	}


	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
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

	public byte getSignal() {
		return signal;
	}

	public void setSignal(byte signal) {
		this.signal = signal;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte getStatus() {
		return status;
	}

	public String getSsidStatus()
	{
		return ssidStatus;
	}

	public void setSsidStatus(String ssidStatus)
	{
		this.ssidStatus = ssidStatus;
	}
}
