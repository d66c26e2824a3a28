/*
 * Handles a successful verification by logging it and running the supplied success action; the
 * String argument is ignored.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class VerifyPwdSuccessCallback(private val success: () -> Unit) : (String) -> Unit {
    override fun invoke(p: String) {
        CcmLogger.info("CcmVerifyPwdCardView", "验密成功")
        success()
    }
}
