/*
 * Serializable record of one push message: the device UID, the message text and a time value. It
 * travels as an intent extra, and MainActivity uses the UID to find the camera's name and
 * position.
 */
package com.renvovio.newzetta;

import java.io.Serializable;

public class PushMessageInfo implements Serializable {
    private String uid;
    private String msg;
    private STimeDay cTime;

    public PushMessageInfo(String uid, STimeDay cTime, String msg) {
        this.uid = uid;
        this.cTime = cTime;
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public String getMsg() {
        return msg;
    }

    public STimeDay getcTime() {
        return cTime;
    }

    public void setcTime(STimeDay cTime) {
        this.cTime = cTime;
    }
}
