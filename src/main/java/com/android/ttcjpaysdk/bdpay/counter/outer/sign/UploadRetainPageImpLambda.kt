/*
 * Records that the retain page was shown by writing the pop type and the logger's retain message
 * list into the passed JSONObject.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 *  上报挽留页弹窗展现
 */
internal class UploadRetainPageImpLambda(
    private val popType: String,
    private val logger: CJPaySignOnlyLogger
) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("keep_pop_type", popType)
        // The list is rebuilt on each invoke, so it reflects the logger's state at that moment.
        p1.safePut("activity_label", logger.buildRetainMsgList())
    }
}
