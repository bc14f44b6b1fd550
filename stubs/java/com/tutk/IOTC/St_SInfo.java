// Stand-in for TUTK's IOTC SDK (St_SInfo): the session information IOTC_Session_Check fills.
package com.tutk.IOTC;

/** Only the member the app reads. */
public class St_SInfo {
    /** how the session is connected: 0 P2P, 1 relay, 2 LAN */
    public byte Mode;
}
