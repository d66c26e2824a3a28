/*
 * Both methods send the event to CJPayCallBackCenter unchanged, with null params becoming an empty
 * JSON object. logFaceLiveEvent simply calls logEvent.
 */
package com.android.ttcjpaysdk.facelive.utils

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import org.json.JSONObject

/** The face-live events, reported to the host's analytics. */
object CJPayFaceLiveLogUtil {
    @JvmStatic
    fun logEvent(event: String, params: JSONObject?) = CJPayCallBackCenter.getInstance().onEvent(event, params ?: JSONObject())

    @JvmStatic
    fun logFaceLiveEvent(event: String, params: JSONObject?) = logEvent(event, params)
}
