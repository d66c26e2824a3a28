/*
 * Carries the face check's result to bus subscribers as an immutable value: the constructor fixes
 * the ticket, SDK data, verify response and the two origin flags, and the getters only return
 * them.
 */
package com.android.ttcjpaysdk.base.framework.event;

import com.android.ttcjpaysdk.base.eventbus.BaseEvent;

import org.json.JSONObject;

/**
 * Sent once the face check has produced its data and the verification is confirmed: the face
 * ticket, the face SDK's data, the server's verify response (may be null), and where the check was
 * started from (a bullet/JS-bridge call or an H5 page).
 */
public class CJPayConfirmAfterGetFaceDataEvent extends BaseEvent {
    private final String ticket;
    private final String sdkData;
    /**
     * May be null, so readers must handle a missing response.
     */
    private final JSONObject verifyResponse;
    /**
     * The two origin flags are independent booleans; nothing here stops both being true or both
     * false.
     */
    private final boolean fromBullet;
    private final boolean fromH5;

    public CJPayConfirmAfterGetFaceDataEvent(String ticket, String sdkData, JSONObject verifyResponse,
                                             boolean fromBullet, boolean fromH5) {
        this.ticket = ticket;
        this.sdkData = sdkData;
        this.verifyResponse = verifyResponse;
        this.fromBullet = fromBullet;
        this.fromH5 = fromH5;
    }

    public String getTicket() {
        return ticket;
    }

    public String getSdkData() {
        return sdkData;
    }

    public JSONObject getVerifyResponse() {
        return verifyResponse;
    }

    public boolean isFromBullet() {
        return fromBullet;
    }

    public boolean isFromH5() {
        return fromH5;
    }
}
