/*
 * Carries a caller's options into the verify flow as public fields. Each starts as null, false or
 * 0 until the caller sets it.
 */
package com.android.ttcjpaysdk.base.service

import org.json.JSONObject

/** What a caller of [ICJPayDyVerifyService.startVerify] asks of the verify flow. */
class CustomizedConfig {
    /** Extra parameters added to every log event of the flow. */
    @JvmField var logParams: JSONObject? = null
    /** Data to be signed with the user's certificate when [needCertSign] is set. */
    @JvmField var signData: String? = null
    /**
     * Nullable, so null (never set) stays distinct from an explicit false.
     */
    @JvmField var needCertSign: Boolean? = null
    /** Verify products the caller allows, as [DyVerifyFlow.value]s; null allows all. */
    @JvmField var verifyTypes: List<String>? = null
    @JvmField var needMask: Boolean = false
    @JvmField var isNewAnim: Boolean = false
    @JvmField var preViewHeightDp: Float = 0f
}
