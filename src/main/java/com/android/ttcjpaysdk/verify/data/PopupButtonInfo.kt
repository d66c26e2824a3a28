/*
 * Holds one popup button's value, label, link, highlight flag and color as a CJPayObject. An enum
 * maps the motions agree, cancel, block and link to integer callback types taken from the first
 * element of DyVerifyResultCode pairs.
 */
package com.android.ttcjpaysdk.verify.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode

class PopupButtonInfo(
    var value: String = "",
    var label: String = "",
    var url: String = "",
    var is_highlight: Boolean = false,
    var color: String = ""
) : CJPayObject {
    enum class DyPopupValue(
        val motion: String,
        val callbackType: Int
    ) {
        AGREE(
            motion = "agree",
            callbackType = DyVerifyResultCode.CJ_PAY_DY_VERIFY_SUCCESS.first
        ),
        CANCEL(
            motion = "cancel",
            callbackType = DyVerifyResultCode.CJ_PAY_DY_VERIFY_CANCEL.first
        ),
        BLOCK(
            motion = "block",
            callbackType = DyVerifyResultCode.CJ_PAY_DY_VERIFY_BLOCK.first
        ),
        /**
         * Link maps to the not-callback code, unlike the other three, which map to success, cancel
         * and block results.
         */
        LINK(
            motion = "link",
            callbackType = DyVerifyResultCode.CJ_PAY_DY_VERIFY_NOT_CALLBACK.first
        )
    }
}
