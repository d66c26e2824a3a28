/*
 * Records a click on the retain page by writing four fields into the passed JSONObject: the button
 * name, the activity flag, the logger's retain message list and the button action from the
 * logger's sign info.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

internal class UploadRetainPageClickLambda(
    private val buttonName: String,
    private val isActivity: String,
    private val logger: CJPaySignOnlyLogger
) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("button_name", buttonName)
        p1.safePut("is_activity", isActivity)
        p1.safePut("activity_label", logger.buildRetainMsgList())
        // The safe-call chain yields null when either signInfoResponse or sign_information is
        // null, and that null is what goes to safePut.
        p1.safePut("button_action", logger.signInfoResponse?.sign_information?.button_action)
    }
}
