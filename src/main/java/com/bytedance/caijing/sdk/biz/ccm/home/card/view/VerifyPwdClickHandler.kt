/*
 * Handles a tap on the verify button. Without a VerifyPara it shows a toast; otherwise it opens
 * the verification flow through CcmRouter with success, cancel and failure callbacks. Either way
 * it reports the click, using the para's pageFrom or an empty check type.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import android.widget.Button
import com.bytedance.caijing.sdk.biz.ccm.CcmRouter
import com.bytedance.caijing.sdk.biz.ccm.cert.VerifyPara
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI

class VerifyPwdClickHandler(
    private val verifyPara: VerifyPara?,
    private val view: VerifyPwdCardView,
    private val success: () -> Unit
) : (Button) -> Unit {
    override fun invoke(it: Button) {
        if (verifyPara == null) {
            CcmUI.showToast(view.context, R.string.ccm_verify_pwd_empty_para)
            view.reportVerifyClick("")
        } else {
            CcmLogger.info("CcmVerifyPwdCardView", "拉起验密组件")
            CcmRouter.openVerify(
                view.context,
                verifyPara,
                VerifyPwdSuccessCallback(success),
                VerifyPwdCancelCallback(),
                VerifyPwdFailureCallback(view)
            )
            view.reportVerifyClick(verifyPara.pageFrom)
        }
    }
}
