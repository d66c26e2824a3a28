/*
 * Serves as the no-argument cancel callback of the password check. Its log uses the same tag as
 * the other activate callbacks.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

/**
 * Cancelling password verification is only logged. Nothing is reported or shown to the user.
 */
internal class VerifyPwdErrorCallback: () -> Unit {

    override fun invoke() {
        CcmLogger.info("CcmActivateFragment", "用户取消验密")
    }

}
