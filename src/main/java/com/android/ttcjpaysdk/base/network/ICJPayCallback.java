/*
 * The network manager calls at most one of the two per request, and none after cancel, on the
 * thread the caller chose.
 */
package com.android.ttcjpaysdk.base.network;

import org.json.JSONObject;

/**
 * Answer of a JSON request: onResponse gets the server's JSON answer, onFailure a JSON with
 * "error_code" (the HTTP status, or -1 when no answer came) and "error_message".
 * Java on purpose: its platform types let Kotlin callers override with JSONObject or JSONObject?.
 */
public interface ICJPayCallback {
    void onResponse(JSONObject json);

    void onFailure(JSONObject json);
}
