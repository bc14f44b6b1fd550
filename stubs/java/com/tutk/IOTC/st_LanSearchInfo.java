// Stand-in for TUTK's IOTC SDK (st_LanSearchInfo): one device found by IOTC_Lan_Search.
package com.tutk.IOTC;

/** Only the member the app reads. */
public class st_LanSearchInfo {
    /** the device's UID: exactly its bytes (ASCII), no padding */
    public byte[] UID;
}
