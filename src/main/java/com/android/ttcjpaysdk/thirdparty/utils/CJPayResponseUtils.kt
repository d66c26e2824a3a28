package com.android.ttcjpaysdk.thirdparty.utils

import org.json.JSONObject

/** Reading the gateway's answers: {"response": {...}}. */
object CJPayResponseUtils {
    /**
     * The "response" object of an answer as JSON text, when the answer has one (whatever its code:
     * the caller reads the code); null otherwise.
     */
    @JvmStatic
    fun getCJPayResponseDataIfSuccess(json: JSONObject?): String? = json?.optJSONObject("response")?.toString()
}
