/*
 * Handles cancellation of password verification by only logging it, with no other effect.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class VerifyPwdCancelCallback : () -> Unit {
    override fun invoke() {
        CcmLogger.info("CcmVerifyPwdCardView", "用户取消验密")
    }
}
