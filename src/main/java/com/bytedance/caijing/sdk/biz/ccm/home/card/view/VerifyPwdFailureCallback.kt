/*
 * Handles a failed password verification by logging the code and message as an error and showing
 * the message as a toast in the card's context.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI

class VerifyPwdFailureCallback(private val view: VerifyPwdCardView) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        CcmLogger.error("CcmVerifyPwdCardView", "验密失败，code: $code, msg: $msg")
        CcmUI.showToast(view.context, msg)
    }
}
